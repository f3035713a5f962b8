/*
 * On a long press, saves the QR code view of the contact screen as a JPEG at blzx/qrcode.jpg on
 * external storage, replacing any earlier file, then shows a confirmation dialog. It returns true
 * only after the image is written and the dialog is shown. When the save fails it returns false,
 * so the long click is not consumed.
 */
package com.oblerix.app_android.view.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.View.OnLongClickListener;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 长按时将二维码图片保存到外部存储的blzx目录下
 */
class SaveQrCodeListener implements OnLongClickListener
{
	final BLShopContactActivity contactActivity;

	SaveQrCodeListener(BLShopContactActivity blShopContactActivity)
	{
		this.contactActivity = blShopContactActivity;
	}

	@Override
	public boolean onLongClick(View v)
	{
		boolean result = false;
		try
		{

			String storagePath = Environment.getExternalStorageDirectory().toString();
			File file = new File(storagePath + "/blzx");
			if (!file.exists())
			{
				// If the folder cannot be made, opening the stream below throws
				// FileNotFoundException and the method returns false.
				file.mkdirs();
			}
			File imageFile = new File(file.getAbsolutePath(), "qrcode.jpg");
			FileOutputStream bos = new FileOutputStream(imageFile);
			try
			{
				// The drawing cache is enabled only long enough to copy it with createBitmap, so
				// the copy outlives the cache. A null cache throws NullPointerException, which
				// also returns false.
				contactActivity.qrCodeImage.setDrawingCacheEnabled(true);
				Bitmap bmp = Bitmap.createBitmap(contactActivity.qrCodeImage.getDrawingCache());
				contactActivity.qrCodeImage.setDrawingCacheEnabled(false);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			}
			finally
			{
				// Closing in finally releases the file even when compression or flushing throws.
				bos.close();
			}

			AppUtils.showDialog(contactActivity, contactActivity.getString(R.string.mydevice_addmannual_title), contactActivity
					.getString(R.string.str_blshopcontact_info04), "",
					contactActivity.getString(R.string.wallet_select_device_positive), null);
			result = true;
		}
		catch (FileNotFoundException e)
		{
			result = false;
		}
		catch (IOException | NullPointerException e)
		{
			result = false;
		}
		return result;
	}
}

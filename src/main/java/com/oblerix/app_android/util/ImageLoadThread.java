/*
 * A worker thread that takes URLs from pendingViews, downloads each bitmap, stores it in the
 * owner's cache and posts a BitmapDisplayTask to the owner's handler with a 100 ms delay. Before
 * downloading, and again before posting, it checks that the view's tag is still the same String
 * object, so a view reassigned to another URL is skipped.
 */
package com.oblerix.app_android.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

class ImageLoadThread extends Thread
{
    LinkedHashMap<String, ImageView> pendingViews = new LinkedHashMap<String, ImageView>();

    int sampleSize = 2;

    final ImageLoader owner;

    public ImageLoadThread(ImageLoader loader, ImageView iv, String url, int inSampleSize)
    {
        owner = loader;
        pendingViews.put(url, iv);
        this.sampleSize = inSampleSize;
    }

    @Override
    public void run()
    {
        while (pendingViews.size() > 0)
        {
            String url = pendingViews.keySet().iterator().next();
            ImageView iv = pendingViews.remove(url);
            // 判断view图像的位置是否还是在同一个位置
            if ((iv.getTag() == url))
            {
                Bitmap bitmap = HttpUtil.downloadBitmap(url, sampleSize);
                // A failed download is cached as a reference to null. loadImage later finds the
                // empty reference, removes the entry and starts a new download.
                owner.bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
                // 判断view图像的位置是否还是在同一个位置
                if ((url == iv.getTag()))
                {
                    BitmapDisplayTask displayTask = new BitmapDisplayTask(this, iv, bitmap);
                    owner.handler.postDelayed(displayTask, 100);
                }
            }
        }
    }
}

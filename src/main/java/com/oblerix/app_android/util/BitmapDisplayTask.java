/*
 * A Runnable that a loader thread posts to the owner's handler, so the downloaded bitmap is set on
 * its ImageView on the handler's thread rather than the download thread.
 */
package com.oblerix.app_android.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

class BitmapDisplayTask implements Runnable
{
    private final ImageView imageView;

    private final Bitmap bitmap;

    final ImageLoadThread thread;

    BitmapDisplayTask(ImageLoadThread thread, ImageView iv, Bitmap bitmap)
    {
        this.thread = thread;
        this.imageView = iv;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        imageView.setImageBitmap(bitmap);
    }
}

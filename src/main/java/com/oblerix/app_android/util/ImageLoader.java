/*
 * Shows in an ImageView the bitmap whose URL is stored in the view's tag. A cached bitmap is set
 * at once; otherwise a new ImageLoadThread downloads it and displays it through the handler. The
 * handler must be set, by the constructor or by setHandler, before a download starts, because the
 * worker posts to it. clearCache recycles every cached bitmap still held and then empties the map.
 */
package com.oblerix.app_android.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ImageLoader
{
    // Loader threads fill it while the UI thread reads and clears it.
    ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    Handler handler = null;

    public ImageLoader()
    {

    }

    public ImageLoader(Handler handler)
    {
        this.handler = handler;
    }

    public void clearCache()
    {
        if (bitmapCache != null)
        {
            Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = bitmapCache.entrySet().iterator();
            while (iterator.hasNext())
            {
                // Recycling frees the pixel memory, so a view still showing one of these bitmaps
                // needs a new image before it is drawn again.
                SoftReference<Bitmap> bitmapRef = iterator.next().getValue();
                Bitmap bitmap = bitmapRef.get();
                if (bitmap != null)
                    bitmap.recycle();
            }

            bitmapCache.clear();
        }
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public void loadImage(ImageView iv, Bitmap defaultBitmap, int inSampleSize)
    {
        String url = "";
        // The tag must be a non-null String URL. An empty string selects defaultBitmap instead of
        // a download.
        url = (String) iv.getTag();

        // 如果是自定义图片,从服务器获取
        if (!url.equals(""))
        {
            if (bitmapCache.containsKey(url)) // 判断程序缓存中是否有图片
            {
                // The garbage collector may already have cleared the soft reference under memory
                // pressure. In that case the entry is dropped and the image is fetched again
                // below.
                SoftReference<Bitmap> softBitmap = bitmapCache.get(url);
                Bitmap bitmap = softBitmap.get();

                // 如果有缓存
                if (bitmap != null)
                {
                    iv.setImageBitmap(bitmap);
                    return;
                }
                else
                // 没有缓存
                {
                    Log.e("TAG", "cache bitmap is null");
                    bitmapCache.remove(url);
                }
            }

            // Every cache miss starts its own thread, so two loads of the same URL made before the
            // first one finishes both download it.
            new ImageLoadThread(this, iv, url, inSampleSize).start();
        }
        // 否则显示默认图片
        else
        {
            if (defaultBitmap != null)
            {
                iv.setImageBitmap(defaultBitmap);
            }
        }
    }

}

/*
 * HTTP helpers. downloadBitmap fetches and decodes an image with HttpURLConnection. httpGet and
 * httpGetEntity send GET requests through the Apache client with 30-second connect and read
 * timeouts. Before sending, both GET helpers swap the built-in server prefix for the configured
 * one and turn spaces into %20. httpGet returns the body or a fixed phrase as a string;
 * httpGetEntity returns the raw entity, or null, for the caller to read.
 */
package com.oblerix.app_android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil
{
    // The backend's address; the system property oblerix.server points the app at another one.
    private static final String SERVER = "http://203.0.113.10:8800";

    /**
     * Returns null when connecting or reading throws an IOException, because the catch leaves
     * bitmap unset. decodeStream also returns null for data it cannot decode. An inSampleSize of 2
     * decodes at half the width and height, a quarter of the pixels; values of 1 or less decode at
     * full size.
     */
    public static Bitmap downloadBitmap(String url, int inSampleSize)
    {
        HttpURLConnection conn = null;
        InputStream is = null;
        Bitmap bitmap = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        }
        catch (IOException e)
        {
        }
        finally
        {
            // the socket is released whether the download worked or not
            if (conn != null)
                conn.disconnect();
        }

        return bitmap;
    }

    public static String httpGet(String url) throws IOException
    {
        HttpClient httpClient = new DefaultHttpClient();

        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);

        // Only an exact occurrence of the built-in prefix is replaced, so URLs that name another
        // host pass through unchanged.
        url = url.replace(SERVER, System.getProperty("oblerix.server", SERVER));
        String tempUrl = url;

        // Only spaces are escaped, so "a b c" becomes "a%20b%20c". Every other character is sent
        // as given.
        if (url.indexOf(" ") != -1)
        {
            tempUrl = url.replace(" ", "%20");
        }

        HttpGet httpGet = new HttpGet(tempUrl);
        HttpResponse response = null;
        try
        {
            response = httpClient.execute(httpGet);

            // Only status 200 returns the body. The listed codes map to fixed phrases, and every
            // other code, 500 for example, maps to "unknown error". Callers therefore receive a
            // string instead of an exception for non-200 replies and must not assume the result is
            // the body.
            switch (response.getStatusLine().getStatusCode())
            {
            case 200:
                return EntityUtils.toString(response.getEntity());

            case 100:
                return "Continue";

            case 301:
                return "Moved Permanently";

            case 404:
                return "Not Found";

            case 501:
                return "Internal Server Error";

            case 304:
                return "Not Modified";

            default:
                return "unknown error";
            }

        }
        catch (Exception e)
        {

            // The catch rethrows whatever execute threw, so a network failure reaches the caller
            // as an IOException.
            throw e;
        }

    }

    public static HttpEntity httpGetEntity(String url) throws IOException
    {
        HttpClient httpClient = new DefaultHttpClient();

        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
        String tempString = "";
        url = url.replace(SERVER, System.getProperty("oblerix.server", SERVER));
        String tempUrl = url;

        if (url.indexOf(" ") != -1)
        {
            // Joins the parts with %20, so "a b" gives "a%20b". split discards trailing empty
            // strings, so trailing spaces are dropped: "a " becomes "a", whereas httpGet would
            // send "a%20".
            String[] urlParts = url.split(" ");
            for (int i = 0; i < urlParts.length; i++)
            {
                tempString += urlParts[i];
                if (i < urlParts.length - 1)
                    tempString += "%20";
            }
            tempUrl = tempString;
        }

        HttpGet httpGet = new HttpGet(tempUrl);
        HttpResponse response = null;
        try
        {
            response = httpClient.execute(httpGet);

            // Any status other than 200 gives null, so callers must check for it. The entity's
            // content is not read here and is left for the caller to consume.
            if (response.getStatusLine().getStatusCode() == 200)
            {
                return response.getEntity();
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            throw e;
        }

    }
}

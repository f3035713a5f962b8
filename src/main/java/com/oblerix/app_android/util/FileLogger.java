/*
 * Appends timestamped lines to a log file in a Logs folder under the app's storage directory. init
 * must run first to set logDir; until it does, writeLog drops every message. info is the only
 * public entry point and writes type i with the fixed tag. writeLog is synchronized because all
 * calls share one Date and one SimpleDateFormat, neither of which may be used by two threads at
 * once.
 */
package com.oblerix.app_android.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger
{
    // 日志内容的TAG 即程序中引用则识别字
    private static String logTag = "com.oblerix.msg";

    // 存放日志的 目录
    private static String logDir = null;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    private static Date now = new Date();

    private static synchronized void writeLog(char type, String tag, String msg)
    {

        if (logDir != null)
        {

            String fullPath = logDir + "/btb.log";

            // The shared Date is reset to the current time under the class lock. Each line is the
            // time, the type character, the tag and the message, separated by spaces and ending in
            // a newline.
            now.setTime(System.currentTimeMillis());
            String time = dateFormat.format(now);

            String line = time + " " + type + " " + tag + " " + msg + "\n";

            // mkdirs runs before every write, so the Logs folder is recreated if it has been
            // removed.
            File f = new File(logDir);
            if (!f.exists())
            {
                f.mkdirs();
            }

            BufferedWriter writer = null;
            try
            {
                // Append mode keeps the earlier lines. The file is opened and closed for each
                // message, so nothing stays buffered between calls.
                FileOutputStream fos = new FileOutputStream(fullPath, true);
                writer = new BufferedWriter(new OutputStreamWriter(fos));
                writer.write(line);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * 设置日志目录
     */
    public static void init(Context context)
    {

        logDir = resolveStorageDir(context) + "/Logs";
    }

    public static void info(String msg)
    {
        writeLog('i', logTag, msg);
    }

    // 返回相对路径的前半部
    private static String resolveStorageDir(Context context)
    {
        // Uses the app's external files directory when external storage is mounted or is not
        // removable. Otherwise it uses the internal files directory.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable() ? context.getExternalFilesDir(null).getPath() : context
                .getFilesDir().getPath();
    }
}

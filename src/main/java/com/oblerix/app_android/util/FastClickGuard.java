/*
 * Debounces clicks using static state that every caller shares: the id and time of the last
 * accepted click decide whether the next call is rejected as fast.
 */
package com.oblerix.app_android.util;

public class FastClickGuard
{
    private static long lastClickTime = 0;

    private static long minInterval = 1000;

    private static int lastId = -1;

    public static boolean isFastClick(int id, long minInterval)
    {
        boolean isFastClick = false;
        long interval;
        long nowTime = System.currentTimeMillis();
        interval = nowTime - lastClickTime;
        // A rejected click leaves the stored time unchanged. With 1000 ms and one id, clicks at 0,
        // 600 and 1100 ms return false, true and false. The first call ever always passes because
        // lastClickTime starts at 0.
        if ((lastId == id) && (lastClickTime > 0) && interval < minInterval)
        {
            isFastClick = true;
        }
        else
        {
            lastClickTime = nowTime;
            lastId = id;
        }

        return isFastClick;
    }

    public static boolean isFastClick()
    {
        return isFastClick(-1, minInterval);
    }

}

package com.pelmeria.zenneria.util;

import android.util.Log;

import com.pelmeria.util.MD5Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receipt text helpers (a Chinese or full-width character takes two columns), the system log
 * line, MD5, input checks and the server reachability check.
 */
public class UtilHelper {
    private static final String TAG = "UtilHelper";
    /** Receipt column where the values after a label start (42-column receipts). */
    private static final int VALUE_COLUMN = 32;
    private static final long DOUBLE_CLICK_MS = 500;
    private static long lastClickTime;

    /** One system_log line: time|action|content|device|staff. */
    public static String GenSystemLogString(String action, String content, String device, String staff) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return time + "|" + action + "|" + content + "|" + device + "|" + staff;
    }

    public static String MD5(String str) {
        return MD5Util.getMD5String(str);
    }

    /** Display width: 2 for each Chinese or full-width character, 1 for any other. */
    public static int length(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += IsChineseOrNot.isChinese(str.substring(i, i + 1)) ? 2 : 1;
        }
        return len;
    }

    /** Only the padding: fill repeated (width - display width of text) times, or "". */
    public static String getEmptyChar(String text, int width, String fill) {
        StringBuilder sb = new StringBuilder();
        for (int i = length(text); i < width; i++) {
            sb.append(fill);
        }
        return sb.toString();
    }

    /** Spaces that move what follows label to the value column; at least one. */
    public static String genSpaceChar(String label) {
        String spaces = getEmptyChar(label, VALUE_COLUMN, " ");
        return spaces.isEmpty() ? " " : spaces;
    }

    /** Splits str into the longest head that fits width columns and the rest. */
    public static String[] getSuitablelengthStr(String str, int width) {
        int len = 0;
        int i = 0;
        for (; i < str.length(); i++) {
            len += length(str.substring(i, i + 1));
            if (len > width) {
                break;
            }
        }
        return new String[]{str.substring(0, i), str.substring(i)};
    }

    /** Half-width ASCII to full-width (space to the ideographic space). */
    public static String ConvertQuan(String str) {
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > ' ' && c[i] < 127) {
                c[i] = (char) (c[i] + 0xFEE0);
            }
        }
        return new String(c);
    }

    /** True when called again within DOUBLE_CLICK_MS of the last accepted click. */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long diff = time - lastClickTime;
        if (diff > 0 && diff < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** True when Integer.parseInt accepts str. */
    public static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Whether the server at url answers HTTP. Blocks up to a few seconds: not for the UI thread. */
    public static boolean isOpenNetwork(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            int code = conn.getResponseCode();
            conn.disconnect();
            return code > 0;
        } catch (IOException e) {
            Log.i(TAG, "isOpenNetwork " + url + ":" + e);
            return false;
        }
    }

    /** Removes spaces, tabs and line breaks. */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s", "");
    }
}

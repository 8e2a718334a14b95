/*
 * Sends messages to the Android log under one tag and can append timestamped lines to files on
 * external storage.
 */
package com.velvemex.grilltempsense.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class LogUtil {
    public static final String TAG = "GrillTempSense";
    public static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/GrillTempSense/Log";

    public static void log(Object msg) {
        // msg must be non-null, since toString is called on it directly.
        Log.e(LogUtil.TAG, msg.toString());
    }

    /**
     * Creates LOG_DIR when missing and returns false if that fails or any write throws; each call
     * appends one line of the form timestamp|content followed by CRLF.
     */
    private static boolean saveLog(String fileName, String content) {
        try {
            File file = new File(LOG_DIR);
            if(!file.exists()) {
                if(!file.mkdirs()) {
                    return false;
                }
            }

            file = new File(file, fileName);
            FileOutputStream fos = new FileOutputStream(file, true);
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtil.DATE_FORMAT.format(new Date())).append("|").append(content);
            fos.write(sb.toString().getBytes());
            fos.write("\r\n".getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }
}

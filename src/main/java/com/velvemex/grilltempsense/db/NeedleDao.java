/*
 * Gives lazily created, process-wide single access to a DBHelper for needle data; it opens no
 * connection and exposes no queries.
 */
package com.velvemex.grilltempsense.db;

import android.content.Context;

public class NeedleDao {
    private static final String TAG = NeedleDao.class.getSimpleName();

    private static final byte[] mLock = new byte[0];
    private static NeedleDao instance;

    private DBHelper dbHelper;

    private NeedleDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Double-checked lock on mLock; the Context from the first call builds the helper and later
     * Context arguments are ignored.
     */
    public static NeedleDao getInstance(Context context) {
        if(instance == null) {
            synchronized (mLock) {
                if(instance == null) {
                    instance = new NeedleDao(context);
                }
            }
        }
        return instance;
    }

}

package com.velvemex.grilltempsense.bean;

import android.os.LocaleList;

import java.util.Locale;

public final class BleDevice$$ExternalSyntheticApiModelOutline0 {
    /**
     * Wraps the LocaleList constructor, which is available from API 24.
     */
    public static LocaleList m(Locale[] locales) {
        return new LocaleList(locales);
    }

    /**
     * Does nothing.
     */
    public static void m() {
    }
}

/*
 * Shared date-time patterns; Locale.US keeps digits and field order the same in every app
 * language.
 */
package com.velvemex.grilltempsense.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtil {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
}

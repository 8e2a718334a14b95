package com.velvemex.grilltempsense.util;

public class ConstantLanguages {


    /**
     * Two-letter ISO 639-1 language codes.
     */
    public static final String ENGLISH="en";
    public static final String GERMAN="de";
    public static final String XIBANYA="es";
    public static final String Turkish="tr";
    public static final String FRANCE="fr";
}

/*
 * Two-letter ISO 639-1 codes for English, German, Spanish, Turkish and French, as string
 * constants.
 */
package com.velvemex.grilltempsense.util;

public class ConstantLanguages {


    public static final String ENGLISH="en";
    public static final String GERMAN="de";
    public static final String SPANISH="es";
    public static final String TURKISH="tr";
    public static final String FRENCH="fr";
}

/*
 * Holds one mutable static string, WX_APP_ID, which starts empty.
 */
package com.ralvenor.sdk.application;

public class Constants {
    public static String WX_APP_ID = "";
}

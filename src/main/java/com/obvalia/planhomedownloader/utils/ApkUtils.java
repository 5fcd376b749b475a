/*
 * Reverses a string's characters; a null string makes StringBuilder throw.
 */
package com.obvalia.planhomedownloader.utils;

public class ApkUtils {
    public static String reverse(String str) {
        return new StringBuilder(str).reverse().toString();
    }
}

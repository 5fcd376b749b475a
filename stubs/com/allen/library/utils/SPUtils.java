// Stand-in for RxHttpUtils' SPUtils (not served here): the app's SharedPreferences.
package com.allen.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.allen.library.RxHttpUtils;

public class SPUtils {
    private static SharedPreferences preferences() {
        return RxHttpUtils.getContext().getSharedPreferences("rxhttp_sp", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String get(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }
}

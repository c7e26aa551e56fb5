/*
 * Wraps one named private SharedPreferences file for string reads and writes. The file is resolved
 * through App's static instance, so App.onCreate must have run before any getInstance call.
 */
package com.selvovel.caibaxian.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvovel.caibaxian.App;

//按名称读写应用的SharedPreferences
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(String spName) {
        sp = App.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String spName) {
        // Each call builds a new wrapper and caches nothing.
        return new SPUtils(spName);
    }

    //不存在时返回""
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        // apply writes to disk asynchronously, so the value can be read back at once but may not
        // be on disk yet.
        sp.edit().putString(key, value).apply();
    }
}

/*
 * Keeps the running Application in a static field so code without a Context, such as SPUtils, can
 * reach it.
 */
package com.selvovel.caibaxian;

import android.app.Application;

//保存应用上下文，供SPUtils使用
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }
}

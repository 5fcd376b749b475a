/*
 * Sets up shared libraries when the app process starts: fragment navigation without a debug stack
 * view, and the single OkHttp client behind every RxHttpUtils call. The setup runs only in the
 * main process.
 */
package com.obvalia.planhomedownloader;

import android.app.Application;
import android.util.Log;

import com.allen.library.RxHttpUtils;
import com.allen.library.config.OkHttpConfig;
import com.blankj.utilcode.util.ProcessUtils;

import me.yokeyword.fragmentation.Fragmentation;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    private final static String TAG = "MyApplicaition";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "MyApplication  onCreate");
        // Other processes of the app skip this setup and never use these libraries.
        if (!ProcessUtils.isMainProcess()) {
            Log.d(TAG, "MyApplication  onCreate  is not MainProcess");
            return;
        }
        initFragmentation();
        initRxHttpUtils();
    }

    private void initFragmentation() {
        Fragmentation.builder()
                .stackViewMode(Fragmentation.NONE)
                .debug(false)
                .install();
    }


    private void initRxHttpUtils() {
        OkHttpClient okHttpClient = buildOkHttpClient();
        RxHttpUtils.getInstance().init(this)
                .config()
                .setOkClient(okHttpClient)
                .setBaseUrl("");
    }

    private OkHttpClient buildOkHttpClient() {
        // Caching is off, and the read, write and connect timeouts are each set to 10 in the
        // library's units.
        return new OkHttpConfig.Builder(MyApplication.this)
                .setCache(false)
                .setHasNetCacheTime(10)
                .setNoNetCacheTime(60 * 60)
                .setReadTimeout(10)
                .setWriteTimeout(10)
                .setConnectTimeout(10)
                .setDebug(false)
                .build();

    }


}

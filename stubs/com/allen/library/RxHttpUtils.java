// Stand-in for RxHttpUtils (com.allen.library, not served here): Retrofit APIs over the
// configured OkHttpClient, and their subscriptions disposed by tag.
package com.allen.library;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RxHttpUtils {
    private static final RxHttpUtils INSTANCE = new RxHttpUtils();
    private static final Map<String, CompositeDisposable> TAGGED = new HashMap<>();
    private static Application context;
    private static OkHttpClient okClient = new OkHttpClient();

    public static RxHttpUtils getInstance() {
        return INSTANCE;
    }

    public static Application getContext() {
        return context;
    }

    public RxHttpUtils init(Application app) {
        context = app;
        return this;
    }

    public RxHttpUtils config() {
        return this;
    }

    public RxHttpUtils setOkClient(OkHttpClient client) {
        okClient = client;
        return this;
    }

    /**
     * This stub ignores the URL, unlike RxHttpUtils, where it becomes the default base URL for
     * created APIs; here every createApi call must pass its own base URL.
     */
    public RxHttpUtils setBaseUrl(String url) {
        return this;
    }

    public static <K> K createApi(String key, String baseUrl, Class<K> cls) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(okClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(cls);
    }

    public static void add(String tag, Disposable disposable) {
        TAGGED.computeIfAbsent(tag, t -> new CompositeDisposable()).add(disposable);
    }

    public static void cancel(String tag) {
        CompositeDisposable disposables = TAGGED.remove(tag);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}

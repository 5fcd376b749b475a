// Stand-in for RxHttpUtils' OkHttpConfig (not served here): applies the timeouts, in seconds.
// The app turns the cache and debug logging off, so those setters do nothing.
package com.allen.library.config;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpConfig {
    public static class Builder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public Builder(Context context) {
        }

        public Builder setCache(boolean cache) {
            return this;
        }

        public Builder setHasNetCacheTime(long seconds) {
            return this;
        }

        public Builder setNoNetCacheTime(long seconds) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setReadTimeout(long seconds) {
            builder.readTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder setWriteTimeout(long seconds) {
            builder.writeTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder setConnectTimeout(long seconds) {
            builder.connectTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public OkHttpClient build() {
            return builder.build();
        }
    }
}

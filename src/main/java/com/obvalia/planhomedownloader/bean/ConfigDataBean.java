/*
 * Parses the configuration JSON with Gson into nested holders: the top object holds data, which
 * holds two lists of string rows, url1 and url2, and the string kf. objectFromData returns null
 * instead of throwing when the text cannot be parsed.
 */
package com.obvalia.planhomedownloader.bean;

import com.google.gson.Gson;

import java.util.List;

public class ConfigDataBean {
    private DataBean data;

    public static ConfigDataBean objectFromData(String str) {
        try {
            return new Gson().fromJson(str, ConfigDataBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<List<String>> url1;
        private List<List<String>> url2;
        private String kf;

        public List<List<String>> getUrl1() {
            return url1;
        }

        public List<List<String>> getUrl2() {
            return url2;
        }

        public String getKf() {
            return kf;
        }
    }
}

/*
 * Holds the app-data server's JSON reply as Gson fills it. Gson matches JSON keys to these field
 * names, so the names must keep the server's spelling, and the nested classes mirror the nested
 * objects meta_values, ad_ratio and the entries of addDatas.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The app-data server's answer, read with Gson.
 */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    /**
     * Stays null when the reply has no meta_values object. Gson leaves missing fields at their
     * Java defaults: null, or 0 for the ints.
     */
    public MetaValues meta_values;

    public static class MetaValues {
        /**
         * Each entry carries a name, an image and a package name, all read as strings.
         */
        public ArrayList<AddData> addDatas;
        public AdRatio ad_ratio;
        public int rate_us_count;
        public int rotate_data;
        public int show_progress;
        public int reload_ad_view;
        public String interstitial_position;
        public String direct_position;
        public String rotate_position;
        public String show_ad_after_days;
        public int update_app;
        public int current_version_code;
        public String update_url;
    }

    public static class AdRatio {
        public int google_ad_ratio;
        public int facebook_ad_ratio;
    }

    public static class AddData {
        public String name;
        public String image;
        public String package_name;
    }
}

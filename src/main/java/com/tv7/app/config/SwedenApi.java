package com.tv7.app.config;

import java.util.Locale;

/**
 * Swedish variant of ApiConfigurable: options 5, 7, 8, 11 and 12 map to relative category-program
 * paths and every other option gives null, and getLocale returns a new sv-SE locale.
 */
public class SwedenApi implements ApiConfigurable {

    @Override
    public String getUrl(int option) {
        switch (option) {
            case 5:
                return "/api/jed/get_tv7_android_category_programs/?cid=7";

            case 7:
                return "/api/jed/get_tv7_android_category_programs/?cid=14";

            case 8:
                return "/api/jed/get_tv7_android_category_programs/?cid=2";

            case 11:
                return "/api/jed/get_tv7_android_category_programs/?cid=12";

            case 12:
                return "/api/jed/get_tv7_android_category_programs/?cid=8";

            // Option 1, which every other variant maps, falls through to null here.
            default:
                return null;
        }
    }

    @Override
    public Locale getLocale() {
        return new Locale("sv", "SE");
    }
}

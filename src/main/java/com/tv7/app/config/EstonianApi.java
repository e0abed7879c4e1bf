/*
 * Estonian variant of ApiConfigurable: getUrl maps option numbers 1, 5, 8 and 9 to relative
 * category-program request paths and returns null for any other option, so callers must handle
 * null, while getLocale builds a new et-EE locale on each call.
 */
package com.tv7.app.config;

import java.util.Locale;

public class EstonianApi implements ApiConfigurable {

    @Override
    public String getUrl(int option) {
        switch (option) {
            case 1:
                return "/api/jed/get_tv7_android_category_programs/?cid=1";

            case 5:
                return "/api/jed/get_tv7_android_category_programs/?cid=7";

            case 8:
                return "/api/jed/get_tv7_android_category_programs/?cid=2";

            case 9:
                return "/api/jed/get_tv7_android_category_programs/?cid=15";

            default:
                return null;
        }
    }

    @Override
    public Locale getLocale() {
        return new Locale("et", "EE");
    }
}

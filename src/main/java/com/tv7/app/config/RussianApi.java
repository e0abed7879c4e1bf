/*
 * Russian variant of ApiConfigurable, mapping its own option set, 1, 2, 3, 7, 8, 11 and 12, to
 * relative category-program paths, with null for any other option. Option numbers do not keep the
 * same category across variants: option 1 here requests cid=26, while the Estonian and Finnish
 * variants send it to cid=1.
 */
package com.tv7.app.config;

import java.util.Locale;

public class RussianApi implements ApiConfigurable {

    @Override
    public String getUrl(int option) {
        switch (option) {
            case 1:
                return "/api/jed/get_tv7_android_category_programs/?cid=26";

            case 2:
                return "/api/jed/get_tv7_android_category_programs/?cid=6";

            case 3:
                return "/api/jed/get_tv7_android_category_programs/?cid=7";

            case 7:
                return "/api/jed/get_tv7_android_category_programs/?cid=4";

            case 8:
                return "/api/jed/get_tv7_android_category_programs/?cid=35";

            case 11:
                return "/api/jed/get_tv7_android_category_programs/?cid=1";

            case 12:
                return "/api/jed/get_tv7_android_category_programs/?cid=14";

            default:
                return null;
        }
    }

    @Override
    public Locale getLocale() {

        // A new ru-RU locale is built on every call.
        return new Locale("ru", "RU");
    }
}

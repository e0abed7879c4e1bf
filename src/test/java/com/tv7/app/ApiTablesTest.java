/*
 * Checks each language's API configuration by asking getUrl for every option from 0 to 13. Each
 * answer is compared with the category-programs URL or with null, and the locale is checked after.
 * The Finnish test also requires the build's configured API to be Finnish.
 */
package com.tv7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tv7.app.config.ApiConfigurable;
import com.tv7.app.config.EstonianApi;
import com.tv7.app.config.FinnishApi;
import com.tv7.app.config.RussianApi;
import com.tv7.app.config.SwedenApi;

import org.junit.Test;

import java.util.Locale;

/**
 * Each language's table maps option numbers to category programs and nothing else.
 */
public class ApiTablesTest {

    /**
     * A mapped option's URL is this prefix followed by its category number, so Finnish option 5
     * ends in cid=7.
     */
    private static final String PROGRAMS = "/api/jed/get_tv7_android_category_programs/?cid=";

    /**
     * cids holds, for each option from 0 to 13, its category, or 0 where the option maps to none.
     */
    private static void assertTable(ApiConfigurable api, Locale locale, int... cids) {
        // Only as many options are checked as values are passed.
        for (int option = 0; option < cids.length; option++) {
            // Because 0 means unmapped, an option mapped to category 0 cannot be expressed here.
            if (cids[option] == 0) {
                assertNull("option " + option, api.getUrl(option));
            } else {
                assertEquals("option " + option, PROGRAMS + cids[option], api.getUrl(option));
            }
        }
        assertEquals(locale, api.getLocale());
    }

    @Test
    public void finnishIsTheBuildsTable() {
        assertTrue(BuildConfig.API_PATH instanceof FinnishApi);
        assertTable(new FinnishApi(), new Locale("fi", "FI"), 0, 1, 0, 0, 0, 7, 0, 0, 2, 15, 0, 0, 0, 0);
    }

    @Test
    public void theOtherLanguagesMapTheirOwnOptions() {
        assertTable(new EstonianApi(), new Locale("et", "EE"), 0, 1, 0, 0, 0, 7, 0, 0, 2, 15, 0, 0, 0, 0);
        assertTable(new RussianApi(), new Locale("ru", "RU"), 0, 26, 6, 7, 0, 0, 0, 4, 35, 0, 0, 1, 14, 0);
        assertTable(new SwedenApi(), new Locale("sv", "SE"), 0, 0, 0, 0, 0, 7, 0, 14, 2, 0, 0, 12, 8, 0);
    }
}

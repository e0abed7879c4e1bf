/*
 * Contract for a per-language API: option-to-path lookup and matching locale.
 */
package com.tv7.app.config;

import java.util.Locale;

public interface ApiConfigurable {

    String getUrl(int option);
    Locale getLocale();
}

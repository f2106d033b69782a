// Stand-in for the tormerix SDK LanguageUtils (device SDK, not on any registry): picks the Chinese
// or the English text by the default locale.
package com.tormerix.language;

import java.util.Locale;

public class LanguageUtils {
    private static final LanguageUtils instance = new LanguageUtils();

    public static LanguageUtils getInstanse() {
        return instance;
    }

    public String getLanguageString(String zh, String en) {
        return "zh".equals(Locale.getDefault().getLanguage()) ? zh : en;
    }
}

/*
 * Keeps the app's current language as a short app code and maps between those codes, system
 * language codes, locales and country codes. initLanguage reads the system language, turns it into
 * an index with getLanguagePosition and passes that index to applyLanguage, which writes the
 * matching locale into the context's resource configuration. The three static arrays share
 * indices, so index 2 is "TW", "hk" and the Taiwan locale together. The query methods all read the
 * shared static currentLanguage, which stays null until initLanguage or applyLanguage runs.
 */
package com.zalrivo.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zalrivo.common.util.log.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;

public class LanguageManager extends Observable {
    private static final String TAG = LanguageManager.class.getSimpleName();

    private static LanguageManager instance = null;
    /**
     * Holds an app code from languageCodes such as "cn" or "hk", not the system code "zh".
     */
    private static String currentLanguage;

    private static final Locale englishLocale    = Locale.ENGLISH;
    private static final Locale chineseLocale    = Locale.PRC;
    private static final Locale taiwanLocale     = Locale.TAIWAN;
    private static final Locale spanishLocale    = new Locale("es", "ES");
    private static final Locale frenchLocale     = Locale.FRANCE;
    private static final Locale germanLocale     = Locale.GERMANY;
    private static final Locale russianLocale    = new Locale("ru", "RU");
    private static final Locale italianLocale    = Locale.ITALY;
    private static final Locale japaneseLocale   = Locale.JAPAN;
    private static final Locale koreanLocale     = Locale.KOREA;
    public static final Locale dutchLocale      = new Locale("nl", "NL");
    private static final Locale polishLocale     = new Locale("pl", "PL");
    private static final Locale portugueseLocale = new Locale("pt", "PT");
    private static final Locale swedishLocale    = new Locale("sv", "SE");
    private static final Locale persianLocale    = new Locale("fa", "AF");

    /**
     * countryCodes, languageCodes and locales all have 15 entries in the same order; changing one
     * array without the others breaks every index lookup.
     */
    private static final String[] countryCodes   = {"GB", "CN", "TW", "ES", "FR", "DE", "RU", "IT", "JP", "KR", "NL", "PL", "PT", "SE", "AF"};
    public static final String[] languageCodes  = {"en", "cn", "hk", "es", "fr", "de", "ru", "it", "jp", "kr", "nl", "pl", "pt", "se", "fa"};

    /**
     * Maps an app code to its shared index, for example "fr" to 4.
     */
    public static final HashMap<String, Integer> languageIndexMap = new HashMap<String, Integer>();
    public final static Locale[] locales = {
            englishLocale, chineseLocale, taiwanLocale,
            spanishLocale, frenchLocale, germanLocale,
            russianLocale, italianLocale, japaneseLocale,
            koreanLocale, dutchLocale, polishLocale,
            portugueseLocale, swedishLocale, persianLocale
    };

    static {
        //
        // Associate the array strings of languages with a map.
        //
        for (int i=0; i < languageCodes.length; i++) {
            languageIndexMap.put(languageCodes[i], i);
        }
    }

    public static String[] getLanguageCodes() {
        return languageCodes;
    }

    public static String getCurrentLanguage() {
        return currentLanguage;
    }

    public static String getNormalizedLanguage() {
        return normalizeLanguage(currentLanguage);
    }

    /**
     * Only "cn" is turned into "zh"; "hk" and every other code are returned unchanged, as is null.
     */
    public static String getResourceLanguage() {
        if ((currentLanguage != null) && (currentLanguage.equalsIgnoreCase("cn")))
            return "zh";
        return currentLanguage;
    }

    public static boolean isChinese() {
        // normalizeLanguage returns null for null, so this needs currentLanguage to be set first.
        return normalizeLanguage(currentLanguage).equals("zh");
    }

    /**
     * Collapses codes to three groups: "cn" and "hk" become "zh", "es" and "de" are kept, and any
     * other code, including "fr" or "ja", becomes "en".
     */
    private static String normalizeLanguage(String language) {
        if (language != null) {
            if (language.equalsIgnoreCase("cn") ||
                    language.equalsIgnoreCase("hk")) {
                language = "zh";
            }
            else if (!language.equalsIgnoreCase("es") && !language.equalsIgnoreCase("de")) {
                language = "en";
            }
        }
        return language;
    }
    /*
        Applies the system's default language.
    */
    public static void initLanguage(Context context) {
        // Passing true makes getLanguagePosition store the app code too; for a system locale of
        // zh_TW this gives index 2, so currentLanguage becomes "hk" and the Taiwan locale is
        // applied.
        currentLanguage = java.util.Locale.getDefault().getLanguage();
        int pos = getLanguagePosition(currentLanguage, true);
        applyLanguage(context, pos);
    }

    /*
    This applies the language to the context provided on the internal level.
*/
    public static void applyLanguage(Context context, int pos) {

        // The application's resources.
        Resources res = context.getResources();

        // The current configuration.
        Configuration configuration = res.getConfiguration();

        // The metrics for this display device.
        DisplayMetrics dm = res.getDisplayMetrics();

        // Fall back to English for unknown positions.
        if (pos >= countryCodes.length) {
            // Indices past the end fall back to 0, the English entry.
            pos = 0;
        }
        // Set the new language on the configuration.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locales[pos]);
        } else{
            configuration.locale=locales[pos];
        }
        // Font scale is forced back to 1.0 each time, overriding any scale in the configuration.
        configuration.fontScale = 1.0f;

        // Save the new language code locally.
        currentLanguage = languageCodes[pos];

        // Update the internal configuration.
        res.updateConfiguration(configuration, dm);
    }

    public static String getCountryCode(int pos) {
        if (pos >= countryCodes.length) {
            pos = 0;
        }
        return countryCodes[pos];
    }

    /**
     * Same lookup as initLanguage but leaves currentLanguage untouched.
     */
    public static int getSystemLanguagePosition() {
        String lan = java.util.Locale.getDefault().getLanguage();
        Logger.log(TAG, "getSetLanguagePosition lan=" + lan);
        return getLanguagePosition(lan, false);
    }

    /**
     * Turns a system language code into a shared index; "en", null and any unmatched code give 0.
     * With changeSoftwareLanguage set, the app code at that index is stored, for example "ja"
     * gives 8 and stores "jp".
     */
    private static int getLanguagePosition(String language, boolean changeSoftwareLanguage) {
        Logger.log(TAG, "getLanguagePositionBySystemLanguage language=" + language + " changeSoftwareLanguage=" + changeSoftwareLanguage);
        int pos = 0;
        if (language == null) {
            if (changeSoftwareLanguage) {
                currentLanguage = languageCodes[pos];
            }
            return pos;
        }

        if(language.equals("zh")) {
            Logger.log(TAG, "getLanguagePositionBySystemLanguage SystemSetting Language=zh Country=" + java.util.Locale.getDefault().getCountry());

            // Chinese splits on the default country: "CN" gives simplified index 1, any other
            // country gives index 2.
            if (java.util.Locale.getDefault().getCountry().equals(chineseLocale.getCountry())) {
                pos = 1;
            } else {
                pos = 2;
            }
        }
        else if (language.equals("es")) {
            pos = 3;
        } else if (language.equals("fr")) {
            pos = 4;
        } else if (language.equals("de")) {
            pos = 5;
        } else if (language.equals("ru")) {
            pos = 6;
        } else if (language.equals("it")) {
            pos = 7;
        } else if (language.equals("ja")) {
            pos = 8;
        } else if (language.equals("ko")) {
            pos = 9;
        } else if (language.equals("nl")) {
            pos = 10;
        } else if (language.equals("pl")) {
            pos = 11;
        } else if (language.equals("pt")) {
            pos = 12;
        } else if (language.equals("sv")) {
            pos = 13;
        } else if (language.equals("fa")) {
            pos = 14;
        }

        if (changeSoftwareLanguage) {
            currentLanguage = languageCodes[pos];
        }

        Logger.log(TAG, "getLanguagePositionBySystemLanguage LanguagePos=" + pos);
        return pos;
    }

    /**
     * Only the simplified code "cn" gets the Chinese pattern; "hk" uses the English one.
     */
    public static String getDateTimeFormat() {
        if (isSimplifiedChinese()) {
            return "yyyy年 MM月 dd日 HH:mm";
        }
        return "MMM dd,yyyy hh:mm aa";
    }

    /**
     * Uses the same branching as getLanguagePosition and also accepts the app codes. Null and
     * unmatched values give English.
     */
    public static Locale getLocale() {
        // Accepts both app codes ("cn", "hk", "jp", "kr", "se") and system codes ("zh", "ja",
        // "ko", "sv"), so it works whichever kind currentLanguage holds.
        int pos = 0;
        String language = getCurrentLanguage();
        if (language == null) {
            return locales[pos];
        }

        if (language.equals("cn")) {
            pos = 1;
        } else if (language.equals("hk")) {
            pos = 2;
        } else if(language.equals("zh")) {
            // A bare "zh" is resolved through the default country exactly as in
            // getLanguagePosition.
            if (java.util.Locale.getDefault().getCountry().equals(chineseLocale.getCountry())) {
                pos = 1;
            } else {
                pos = 2;
            }
        }
        else if (language.equals("es")) {
            pos = 3;
        } else if (language.equals("fr")) {
            pos = 4;
        } else if (language.equals("de")) {
            pos = 5;
        } else if (language.equals("ru")) {
            pos = 6;
        } else if (language.equals("it")) {
            pos = 7;
        } else if (language.equals("ja") || language.equals("jp")) {
            pos = 8;
        } else if (language.equals("ko") || language.equals("kr")) {
            pos = 9;
        } else if (language.equals("nl")) {
            pos = 10;
        } else if (language.equals("pl")) {
            pos = 11;
        } else if (language.equals("pt")) {
            pos = 12;
        } else if (language.equals("sv") || language.equals("se")) {
            pos = 13;
        } else if (language.equals("fa")) {
            pos = 14;
        }
        return locales[pos];
    }



    /**
     * Case-insensitive match on the app code; null gives false rather than throwing.
     */
    public static boolean isSimplifiedChinese() {
        if(currentLanguage != null) {
            return  currentLanguage.equalsIgnoreCase("cn");
        }
        return false;
    }

    public static boolean isTraditionalChinese() {
        if(currentLanguage != null) {
            return  currentLanguage.equalsIgnoreCase("hk");
        }
        return false;
    }

    public static boolean isChineseLocale() {
        return isSimplifiedChinese() || isTraditionalChinese();
    }
}

package com.zalrivo.mobvdt200.bean;

import android.graphics.Bitmap;

/**
 * One language offered on the language screen (an entry of the languages XML read by
 * LanguageParser).
 */
public class LanguageBean {

    private boolean isDefault;
    private String country;
    private String language;
    private String languageDisplay;
    private Bitmap icon;
    private boolean enable;

    public LanguageBean() {
    }

    /** Country code, compared with the app's language name. */
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** Name shown in the list. */
    public String getLanguageDisplay() {
        return languageDisplay;
    }

    public void setLanguageDisplay(String languageDisplay) {
        this.languageDisplay = languageDisplay;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /** The language the app is set to. */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}

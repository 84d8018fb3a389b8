package com.zalrivo.pdfpreview.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The workshop's details printed in report headers. {@link #queryWorkInfoData(Context)} reads
 * them from the shared preferences file {@link #PREFS_NAME} (keys {@code shop_name},
 * {@code shop_address}, {@code city}, {@code state}, {@code postal_code}, {@code shop_phone},
 * {@code shop_fax}, {@code email}, {@code web_page}, {@code header_path}, {@code image_path});
 * when none of them is set there is no current WorkInfo.
 */
public class WorkInfo {

    public static final String PREFS_NAME = "work_info";

    private static WorkInfo workInfo;

    private String shop_name;
    private String shop_address;
    private String city;
    private String state;
    private String postal_code;
    private String shop_phone;
    private String shop_fax;
    private String email;
    private String web_page;
    private String headerPath;
    private String imagePath;

    /** The details read by the last query, or null. */
    public static synchronized WorkInfo getWorkInfo() {
        return workInfo;
    }

    public static synchronized void clearWorkInfo() {
        workInfo = null;
    }

    public static synchronized void queryWorkInfoData(Context context) {
        workInfo = null;
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        WorkInfo info = new WorkInfo();
        info.shop_name = sp.getString("shop_name", null);
        info.shop_address = sp.getString("shop_address", null);
        info.city = sp.getString("city", null);
        info.state = sp.getString("state", null);
        info.postal_code = sp.getString("postal_code", null);
        info.shop_phone = sp.getString("shop_phone", null);
        info.shop_fax = sp.getString("shop_fax", null);
        info.email = sp.getString("email", null);
        info.web_page = sp.getString("web_page", null);
        info.headerPath = sp.getString("header_path", null);
        info.imagePath = sp.getString("image_path", null);
        if (!info.isEmpty()) {
            workInfo = info;
        }
    }

    private boolean isEmpty() {
        String[] values = {shop_name, shop_address, city, state, postal_code, shop_phone, shop_fax,
                email, web_page, headerPath, imagePath};
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_address() {
        return shop_address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public String getShop_fax() {
        return shop_fax;
    }

    public String getEmail() {
        return email;
    }

    public String getWeb_page() {
        return web_page;
    }

    public String getHeaderPath() {
        return headerPath;
    }

    public String getImagePath() {
        return imagePath;
    }
}

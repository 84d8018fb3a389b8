/*
 * Describes one vehicle area for diagnostics: its area key, a numeric index and display names per
 * language code. Static constants give the area keys and indexes, and getAreaIndexByArea maps a
 * name to an index without regard to case.
 */
package com.zalrivo.mobvdt200.bean;

import java.util.HashMap;

public class DiagAreaInfo {
    public static final String AREA_USA = "USA";
    public static final String AREA_EUROPE = "EUROPE";
    public static final String AREA_ASIA = "ASIA";
    public static final String AREA_DOMESTIC = "DOMESTIC";

    /**
     * These negative indexes lie outside the 1 to 4 range of the area constants below them.
     */
    public static final int ALL_CAR = -1;
    public static final int HISTORY_CAR = -2;
    public static final int SEARCH_CAR = -3;
    public static final int USA_CAR = 1;
    public static final int EUROPE_CAR = 2;
    public static final int ASIA_CAR = 3;
    public static final int DOMESTIC_CAR = 4;

    /**
     * Vehicle-type indexes reuse 1 to 4, so AREA_TRUCK equals USA_CAR, AREA_BUS equals EUROPE_CAR
     * and so on; an index alone does not tell a car area from a vehicle type.
     */
    public static final int AREA_TRUCK = 1;
    public static final int AREA_BUS = 2;
    public static final int AREA_MACHINE = 3;
    public static final int AREA_EXPERT = 4;

    public static final String NAME_TRUCK = "Trucks";
    public static final String NAME_BUSES = "Buses";
    public static final String NAME_OFFHIGHWAY = "Machines";
    public static final String NAME_EXPERT = "Expert";

    private HashMap<String, String> i18nName = new HashMap<String, String>();

    private String area;
    private int index;

    public void setArea(String area, int index) {
        this.area = area;
        this.index = index;
    }

    /**
     * A second call with the same langCode replaces the name stored earlier.
     */
    public void addI18nName(String langCode, String name) {
        i18nName.put(langCode, name);
    }

    public String getArea() {
        return area;
    }

    public String getI18nName(String langCode) {
        String name = i18nName.get(langCode);
        // Falls back to the area key when no name was added for langCode; with only "en" added,
        // getI18nName("de") returns area.
        return name == null ? area : name;
    }

    public int getAreaIndex() {
        return index;
    }

    public static int getAreaIndexByArea(String area) {
        if (DiagAreaInfo.AREA_USA.equalsIgnoreCase(area)) {
            return USA_CAR;
        } else if (DiagAreaInfo.AREA_EUROPE.equalsIgnoreCase(area)) {
            return EUROPE_CAR;
        } else if (DiagAreaInfo.AREA_ASIA.equalsIgnoreCase(area)) {
            return ASIA_CAR;
        } else if (DiagAreaInfo.AREA_DOMESTIC.equalsIgnoreCase(area)) {
            return DOMESTIC_CAR;
        } else if (NAME_TRUCK.equalsIgnoreCase(area)) {
            return AREA_TRUCK;
        } else if (NAME_BUSES.equalsIgnoreCase(area)) {
            return AREA_BUS;
        } else if (NAME_OFFHIGHWAY.equalsIgnoreCase(area)) {
            return AREA_MACHINE;
        } else if (NAME_EXPERT.equalsIgnoreCase(area)) {
            return AREA_EXPERT;
        } else {
            // Unknown names and null end here, since equalsIgnoreCase returns false for null;
            // "Trucks" instead matches earlier and gives 1.
            return 0;
        }
    }
}

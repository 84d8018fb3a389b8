/*
 * Holds a key, value and unit; the constructor turns each null argument into an empty string.
 */
package com.zalrivo.pdfpreview.model;

public class KeyValue {
    public String key;
    public String value;
    public String unit;

    public KeyValue(String key, String value, String unit) {
        value = value == null ? "" : value;
        unit = unit == null ? "" : unit;
        this.key = key == null ? "" : key;
        this.value = value;
        this.unit = unit;
    }
}

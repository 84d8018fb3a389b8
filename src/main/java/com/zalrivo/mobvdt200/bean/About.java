package com.zalrivo.mobvdt200.bean;

/**
 * A name/value row of the about screen (AboutAdapter).
 */
public class About {

    private String name;
    private String value;
    private boolean field;

    public About() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The row is clickable (drawn with an arrow). */
    public boolean isField() {
        return field;
    }

    public void setField(boolean field) {
        this.field = field;
    }
}

package com.zalrivo.mobvdt200.diagnose.ui.acttest;

/**
 * One row of the action-test list as ActTestActivity shows it: the name, value and unit texts
 * already picked for the current unit system, whether the row is a title, and the column widths
 * the row was added with. ActTestListAdapter keeps its own copies through clone().
 */
public class ActTestItem implements Cloneable {
    private String name;
    private String value;
    private String unit;
    private boolean title = false;
    private Integer nameLength;
    private Integer valueLength;
    private Integer unitLength;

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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public void setNameLength(Integer nameLength) {
        this.nameLength = nameLength;
    }

    public void setValueLength(Integer valueLength) {
        this.valueLength = valueLength;
    }

    public void setUnitLength(Integer unitLength) {
        this.unitLength = unitLength;
    }

    /**
     * A field-by-field copy; every field is a String, an Integer or a boolean, so the copy
     * shares nothing that can change.
     */
    @Override
    public ActTestItem clone() {
        try {
            return (ActTestItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

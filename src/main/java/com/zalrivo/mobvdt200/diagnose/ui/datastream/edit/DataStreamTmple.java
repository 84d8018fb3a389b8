package com.zalrivo.mobvdt200.diagnose.ui.datastream.edit;

/**
 * Working copy of one data-stream item on the edit screen: its index in the user item list, its
 * name and whether it is shown. DataStreamEditActivity edits these copies and writes the checked
 * state back to the real items by item id when the screen closes.
 */
public class DataStreamTmple {
    private int itemId;
    private String name;
    private boolean checked;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

/*
 * Holds one grid entry: a title, whether it was already selected, and optional help text. The
 * two-argument constructor leaves the help text null; the three-argument constructor sets it after
 * delegating.
 */
package com.zalrivo.mobvdt200.diagnose.ui.menu;

public class SelectGriditem {

    String title;
    boolean alreadySelected;
    String helpDescription;

    public SelectGriditem(String title,boolean alreadySelected) {

        super();
        this.title = title;
        this.alreadySelected = alreadySelected;

    }
    public SelectGriditem(String title,String helpDescription,boolean alreadySelected) {

        this(title,alreadySelected);
        this.helpDescription=helpDescription;

    }

    public String  getHelpDescription(){

        return helpDescription;

    }

    public void setHelpDescription(String helpDescription){

        this.helpDescription = helpDescription;

    }
}

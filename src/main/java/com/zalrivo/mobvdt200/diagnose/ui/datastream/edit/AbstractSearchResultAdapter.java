/*
 * Base for list adapters that filter their rows by a search string passed to setSearchStr.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.edit;

import android.widget.BaseAdapter;

public abstract class AbstractSearchResultAdapter extends BaseAdapter{

    public abstract void setSearchStr(CharSequence charSequence);
}

/*
 * Base for list adapters whose contents follow a search string.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.edit.search;

import android.widget.BaseAdapter;

public abstract class AbstractSearchResultAdapter extends BaseAdapter {
	public abstract void setSearchStr(CharSequence s);
}

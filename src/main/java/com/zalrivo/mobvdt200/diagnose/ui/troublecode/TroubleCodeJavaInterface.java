/*
 * Callbacks a trouble-code screen implements to receive row, help, freeze-frame, search and clear
 * actions, on top of the base message interface.
 */
package com.zalrivo.mobvdt200.diagnose.ui.troublecode;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface TroubleCodeJavaInterface extends BaseJavaInterface{

	void OnFreezeFrameClick(int nIndex);

	void OnHelpClick(int nIndex);

	void OnSearchClick(int nIndex);

	void OnItemSelected(int nIndex);

	void OnClearDtcClick();

}

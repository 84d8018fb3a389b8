/*
 * Callbacks for pause, resume, report, DspDtc, erase, save and OK clicks plus item selection,
 * alongside inherited message sending.
 */
package com.zalrivo.mobvdt200.diagnose.ui.autoscan;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface ScanSelectJavaInterface extends BaseJavaInterface {

	void OnPauseClick();

	void OnResumeClick();

	void OnReportClick();

	void OnDspDtcClick();

	void OnEraseClick();

	void OnSaveClick();

	void OnOkClick();

	void OnItemSelect(int pos);

}

/*
 * Marker interface for the freeze-frame screen; adds nothing to BaseJavaInterface.
 */
package com.zalrivo.mobvdt200.diagnose.ui.freezeframe;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface FreezeFrameJavaInterface extends BaseJavaInterface {
}

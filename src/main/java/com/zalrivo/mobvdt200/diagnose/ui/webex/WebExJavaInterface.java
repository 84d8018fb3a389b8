/*
 * Contract for web screens: a BaseJavaInterface that also accepts result strings.
 */
package com.zalrivo.mobvdt200.diagnose.ui.webex;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface WebExJavaInterface extends BaseJavaInterface {
    public void onResult(String value);
}

/*
 * Adds previous and next click callbacks to the base interface, which PictureActivity implements.
 */
package com.zalrivo.mobvdt200.diagnose.ui.picture;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface PictureJavaInterface extends BaseJavaInterface {

    void OnLastClick();

    void OnNextClick();
}

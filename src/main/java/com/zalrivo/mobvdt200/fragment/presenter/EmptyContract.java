/*
 * Declares a presenter and a view contract that add nothing to the base Presenter and View2 types.
 */
package com.zalrivo.mobvdt200.fragment.presenter;

import com.zalrivo.common.mvp.Presenter;
import com.zalrivo.common.mvp.View2;

public interface EmptyContract {

    interface EmptyPresenter extends Presenter {
    }

    interface EmptyView extends View2<EmptyPresenter> {

    }
}

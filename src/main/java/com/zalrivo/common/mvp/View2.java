/*
 * Generic view contract whose setPresenter binds a view to its Presenter subtype.
 */
package com.zalrivo.common.mvp;

public interface View2<T extends Presenter> {
	void setPresenter(T presenter);
}

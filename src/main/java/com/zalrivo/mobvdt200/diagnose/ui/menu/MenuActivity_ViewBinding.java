/*
 * ButterKnife binding for MenuActivity. The constructor finds the button container and the menu
 * ListView by id in the source view, which defaults to the window's decor view, and assigns them
 * to the activity fields. unbind clears the target and nulls both fields.
 */
package com.zalrivo.mobvdt200.diagnose.ui.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrivo.mobvdt200.R;

public class MenuActivity_ViewBinding implements Unbinder {
  private MenuActivity target;

  @UiThread
  public MenuActivity_ViewBinding(MenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MenuActivity_ViewBinding(MenuActivity target, View source) {
    this.target = target;

    target.layoutBottomButtonContainer = Utils.findRequiredViewAsType(source, R.id.layout_bottom_button_container, "field 'layoutBottomButtonContainer'", LinearLayout.class);
    target.rvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'rvMenu'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBottomButtonContainer = null;
    target.rvMenu = null;
  }
}

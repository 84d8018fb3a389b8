package com.zalrivo.mobvdt200.base;

/**
 * Toolbar template activity of the account, report and web screens. It follows the same template
 * as {@link BaseActivity} (toolbar on top, content layout below, ButterKnife, initViewAndEvents).
 */
public abstract class AbBaseActivity extends BaseActivity {
}

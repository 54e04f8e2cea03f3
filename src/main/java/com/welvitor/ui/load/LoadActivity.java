package com.welvitor.ui.load;

import android.widget.FrameLayout;

/**
 * The launcher: opens the main screen at once.
 */
public class LoadActivity extends LoginBaseActivity {

    @Override
    protected void initView(FrameLayout contentLayout) {
        super.initView(contentLayout);
        forwardMain();
    }
}

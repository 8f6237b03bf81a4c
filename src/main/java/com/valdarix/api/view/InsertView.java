/*
 * An interstitial variant of BaseView: it passes the "insert" adapter type up and changes only how
 * the root view is placed.
 */
package com.valdarix.api.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.DBTDelegate;

/**
 * Interstitial ad view: the creative over a dimmed backdrop, with a close button.
 */
public class InsertView extends BaseView {

    private static final String ADAPTERTYPE = "insert";

    public InsertView(Context context, int apiId, String appId,
                      String pid, DBTDelegate dbtDelegate) {
        super(context, ADAPTERTYPE, apiId, appId, pid, dbtDelegate);
    }

    @Override
    protected void addRootView(RelativeLayout layout) {
        // Full size in both directions, so the backdrop covers the whole view.
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 0xb0000000 is ARGB black at alpha 0xb0 (176 of 255, about 69% opaque), which dims what
        // lies behind.
        rootView.setBackgroundColor(0xb0000000);
        addView(rootView, rootLp);
    }
}

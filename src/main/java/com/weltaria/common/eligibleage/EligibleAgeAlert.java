/*
 * Inflates eligible_age_alert, fills in the title and content, and routes the one confirm button
 * to onItemClick with buttonId 0. Whether the popup then closes depends on the listener's answer.
 */
package com.weltaria.common.eligibleage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weltaria.common.R;

/**
 * 适龄提示: the title (the default one when none is given), the text and one button that closes
 * the popup.
 */
public class EligibleAgeAlert extends CustomBPWindow {

    public interface OnEligibleDismissListener {
        void onEligibleDismiss();
    }

    private final String mTitle;
    private final String mContent;

    public EligibleAgeAlert(Activity activity, String title, String content, ItemClickListener listener) {
        super(activity, listener);
        mTitle = title;
        mContent = content;
    }

    @Override
    protected View createContentView(Activity activity) {
        View view = View.inflate(activity, R.layout.eligible_age_alert, null);
        // A null or empty title keeps the layout's own text. The content is set even when null or
        // empty, which leaves that view blank.
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) view.findViewById(R.id.eligible_title)).setText(mTitle);
        }
        ((TextView) view.findViewById(R.id.eligible_content)).setText(mContent);
        view.findViewById(R.id.eligible_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClick receives the confirm view's id, R.id.eligible_confirm, together with 0
                // as buttonId.
                onItemClick(v, 0);
            }
        });
        return view;
    }
}

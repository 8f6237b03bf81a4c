/*
 * Exposes ContentDialog unchanged, through the constructor that takes only the callbacks and the
 * content.
 */
package com.lorlatra.common.dbtprivacy.ui.d;

import android.content.Context;

public class SimpleContentDialog extends ContentDialog {
    public SimpleContentDialog(Context context, ActionCallback cb, UrlClickListener listener, String content) {
        super(context, cb, listener, content);

    }
}

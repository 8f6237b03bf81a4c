/*
 * Base for dialogs built from one layout resource. Subclasses supply getLayoutId, which is
 * inflated while the PrivacyDialog constructor runs. They report actions through ActionCallback,
 * whose viewDismiss fires whenever the dialog closes, and onSetup runs last.
 */
package com.lorlatra.common.dbtprivacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public abstract class LayoutDialog extends PrivacyDialog {

    protected ActionCallback callback;
    public LayoutDialog(Context context, ActionCallback cb) {
        // Throws ClassCastException unless context is an Activity. Inflation happens inside this
        // call, before callback is set, so click handlers must read callback at tap time.
        super((Activity) context);
        callback = cb;
        setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                callback.viewDismiss();
            }
        });
        onSetup();
    }
    protected void onSetup(){

    }

    private View inflateLayout(Context context,int resId){
        return View.inflate(context,resId,null);
    }

    protected abstract int getLayoutId();


    @Override
    public View inflateView(Context context) {
        return inflateLayout(context, getLayoutId());
    }

    protected int getOrientation(){
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        if (getActivity() == null) {
            return orientation;
        }
        return getActivity().getResources().getConfiguration().orientation;
    }


    public interface ActionCallback{
        boolean itemClick(int what,int arg);
        void viewDismiss();
    }
}

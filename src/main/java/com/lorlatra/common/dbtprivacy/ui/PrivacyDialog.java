/*
 * Wraps an Android Dialog with a fixed, untitled, transparent window and keeps the activity only
 * through a weak reference. The constructor does all the setup and calls the subclass hooks
 * getSize, inflateView, isCanceledOnTouchOutside and isCancelable, so these run before any
 * subclass constructor body or field initializer. show skips a dialog that is already on screen.
 */
package com.lorlatra.common.dbtprivacy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public abstract class PrivacyDialog {

    public interface DismissListener{
        void onDismiss();
    }
    protected WeakReference<Activity> activityRef;
    protected Dialog dialog;
    private DismissListener dismissListener;

    public PrivacyDialog(Activity activity) {
        activityRef = new WeakReference<>(activity);
        dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // activityRef is set first so getSize can read the activity. Only the width is taken here;
        // the height is always wrap-content.
        lp.width = getSize().getWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        // Subclasses that store views found during inflation must declare those fields without
        // initializers, or Java would reset them after this constructor returns.
        dialog.setContentView(buildContentView(activity));
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        dialog.setCancelable(isCancelable());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    protected View buildContentView(Context context){
        return inflateView(context);
    }


    /**
     * Each call replaces the dialog's listener. It fires on every dismissal, including dismiss()
     * below, so listener must not be null.
     */
    public void setDismissListener(DismissListener listener){
        dismissListener = listener;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.onDismiss();
            }
        });
    }
    public void show(){
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }
    public void dismiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }


    //region abstract
    protected abstract DialogSize getSize();
    protected abstract boolean isCancelable();
    protected boolean isCanceledOnTouchOutside(){
        return false;
    }
    public abstract View inflateView(Context context);

    //endregion


    final public class DialogSize{
        private final int width;
        private final int height;
        public DialogSize(int w,int h){
            width = w;
            height = h;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public Activity getActivity() {
        if(activityRef != null){
            return activityRef.get();
        }
        return null;
    }
}

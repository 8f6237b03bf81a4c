/*
 * Subclasses build the content in createContentView and wire their buttons to onItemClick. This
 * class owns the single PopupWindow, showing it and closing it. A fresh content view is built on
 * each show.
 */
package com.weltaria.common.eligibleage;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-screen popup over the Activity, dimmed behind its content view. A button click goes to
 * the listener's itemClick; a click it does not take (false) closes the popup, and every close
 * calls viewDismiss.
 */
public abstract class CustomBPWindow {

    public interface ItemClickListener {
        boolean itemClick(int id, int buttonId);

        void viewDismiss();
    }

    protected final Activity mActivity;
    private final ItemClickListener mItemClickListener;
    private PopupWindow mPopupWindow;

    public CustomBPWindow(Activity activity, ItemClickListener listener) {
        mActivity = activity;
        mItemClickListener = listener;
    }

    protected abstract View createContentView(Activity activity);

    public void showPopupWindow() {
        // Nothing happens while the Activity is finishing, or while this popup is already up, so
        // repeated calls leave a single popup on screen.
        if (mActivity.isFinishing() || (mPopupWindow != null && mPopupWindow.isShowing())) {
            return;
        }
        // Passing true makes the popup focusable: it takes touch and key input, and the back key
        // dismisses it, which also reaches viewDismiss.
        mPopupWindow = new PopupWindow(createContentView(mActivity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mItemClickListener != null) {
                    mItemClickListener.viewDismiss();
                }
            }
        });
        // The popup is anchored to the decor view at the center with no offset; at MATCH_PARENT
        // size it covers the whole window.
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    protected void onItemClick(View view, int buttonId) {
        // The popup closes when there is no listener or itemClick returns false; a true result
        // keeps it open. The first argument is the clicked view's own id, separate from buttonId.
        if (mItemClickListener == null || !mItemClickListener.itemClick(view.getId(), buttonId)) {
            dismiss();
        }
    }

    public void dismiss() {
        // Does nothing before the first show; otherwise it dismisses the most recently created
        // popup.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}

/*
 * Shows an HTML text panel with a confirm button and a decline text, sized from the screen and the
 * orientation. During base construction, inflateView finds the views, wires the click listeners
 * and calls resizeViews. resizeViews sets view sizes from the cached getSize, reports them through
 * onSizeResolved and scales the background padding. The constructor then renders the content as
 * HTML whose links go to a UrlClickListener. Button taps go through onButtonClick, which passes
 * the view id and an index (0 confirm, 1 decline) to the ActionCallback and dismisses when it
 * returns true.
 */
package com.lorlatra.common.dbtprivacy.ui.d;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatra.common.dbtprivacy.ui.ButtonUtils;
import com.lorlatra.common.dbtprivacy.ui.LayoutDialog;
import com.valdarix.adjh.R;

public class ContentDialog extends LayoutDialog {

    public interface UrlClickListener{
        void onUrlClick(String url);
    }

    /**
     * Assigned after super returns. The link spans read it at click time, so it is set before any
     * tap can happen.
     */
    private UrlClickListener urlListener;
    protected LinearLayout background;
    protected TextView contentText;
    protected TextView notAllowText;
    protected Button confirmButton;
    protected Button confirmReplaceButton;
    protected Button notAllowReplaceButton;

    /**
     * Pixel height last applied to the background; onSizeResolved stores it too.
     */
    protected int contentHeight;
    protected DialogSize size;
    /**
     * Last padding factor from applyHeightScale: the dp height divided by 379.
     */
    private double scale;

    public ContentDialog(Context context, ActionCallback cb, UrlClickListener listener, String content) {
        this(context, cb, listener, null, null, content, null);
    }

    /**
     * Null content is replaced by the default before rendering. contentText already exists here
     * because inflation ran inside super.
     */
    public ContentDialog(Context context, ActionCallback cb, UrlClickListener listener, String title, String subtitle, String content, String footer) {
        super(context, cb);

        if(title == null){
            title = defaultTitle();
        }
        if(subtitle == null){
            subtitle = defaultSubtitle();
        }
        if(content == null){
            content = defaultContent();
        }
        if(footer == null){
            footer = defaultFooter();
        }
        urlListener = listener;

        setContent(content);
    }

    protected boolean isCancelable(){
        return false;
    }

    private String defaultContent(){
        return "";
    }
    private String defaultTitle(){
        return "<h4 style=\"text-align:center;color:red\">温馨提示</h4>";
    }
    private String defaultSubtitle(){
        return "";
    }
    private String defaultFooter(){
        return "";
    }

    /**
     * The FROM_HTML_MODE_COMPACT overload exists only from API N. Older versions use the
     * one-argument form. Each URLSpan is then replaced by a clickable span that routes to the listener.
     */
    private CharSequence parseHtml(String source){
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(source);
        }
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // Spans are collected into an array first, so replacing them inside the loop does not
        // affect the iteration.
        URLSpan[] urls = text.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span: urls) {
            makeLinkClickable(text, span);
        }
        return text;
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {

        // The range and flags are read before removeSpan, because they are gone afterwards. The
        // new span reuses them, so the link covers the same text.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        strBuilder.removeSpan(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if(urlListener != null){
                    urlListener.onUrlClick(span.getURL());
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);

    }

    void setContent(String content){
        contentText.setText(parseHtml(content));
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }




    public static int getScreenHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    public static int getScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 25dp at density 2.75 is
     * 68.75, which becomes 69.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Same rounding in reverse: 1399px at density 3 is 466.33, which becomes 466.
     */
    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    protected DialogSize getSize() {
        // Computed once and cached, so the orientation at that moment fixes the height for the
        // life of this dialog.
        if(size == null){
            int maxWidth = dpToPx(getActivity(),350);

            // The width is the screen width minus 25dp per side, capped at 350dp: density 3 on a
            // 1080px screen gives min(930, 1050) = 930.
            int width = (Math.min(getScreenWidth(getActivity()) - dpToPx(getActivity(), 25) * 2, maxWidth));
            int height = 0;
            if(getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses the screen height minus 100dp per side, capped at 1.505 times the
                // width: a 2340px screen gives min(1740, 1399) = 1399.
                height = Math.min(getScreenHeight(getActivity()) - dpToPx(getActivity(), 100) * 2, (int)(width * 1.505f));
            }else {
                // Landscape uses the screen height minus 25dp per side, capped at the 350dp
                // maximum width.
                height = Math.min(getScreenHeight(getActivity()) - dpToPx(getActivity(), 25) * 2, maxWidth);
            }
            size = new DialogSize(width,height);
        }
        return  size;
    }

    @Override
    public View inflateView(Context context) {
        View view = super.inflateView(context);
        background =  view.findViewById(R.id.alertBackground);
        contentText = view.findViewById(R.id.contentT);
        confirmButton =view.findViewById(R.id.alert_confirm);
        notAllowText = view.findViewById(R.id.alert_notAllow);

        // These optional buttons are looked up by resource name in the activity's package. If a
        // layout lacks them, the lookup gives no view and the null checks below skip their wiring.
        confirmReplaceButton = view.findViewById(getActivity().getResources().getIdentifier("alert_confirm_replace", "id", getActivity().getPackageName()));
        notAllowReplaceButton = view.findViewById(getActivity().getResources().getIdentifier("alert_notAllow_replace","id", getActivity().getPackageName()));

        if(confirmReplaceButton != null) {
            confirmReplaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (callback != null) {
                        // Replacement buttons report the same indices as the originals: 0 for
                        // confirm, 1 for decline.
                        onButtonClick(v, 0);
                    }
                }
            });
            ButtonUtils.applyPressAnimator(context, confirmReplaceButton);
        }
        if(notAllowReplaceButton != null) {
            notAllowReplaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (callback != null) {
                        onButtonClick(v, 1);
                    }
                }
            });
            ButtonUtils.applyPressAnimator(context, notAllowReplaceButton);
        }



        // Unlike the replacement buttons, these views are used without a null check, so every
        // layout this class inflates must contain them.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (callback != null) {
                    onButtonClick(v, 0);
                }
            }
        });
        notAllowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (callback != null) {
                    onButtonClick(v, 1);
                }
            }
        });
        ButtonUtils.applyPressAnimator(context, confirmButton,notAllowText);
        // Runs only after all views are found, since it reads background, contentText and
        // confirmButton.
        resizeViews();
        return view;
    }
    protected void resizeViews(){
        if(getActivity() == null)return;
        // The casts require background to sit in a RelativeLayout and confirmButton in a
        // LinearLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) background.getLayoutParams();
        layoutParams.width = getSize().getWidth();
        layoutParams.height = getSize().getHeight();

        background.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams textParams = contentText.getLayoutParams();
        // The text takes 84.16% of the dialog width. The button takes 75.6% of it, with a height
        // of 20.56% of the button width. A width of 930 gives text 782 wide and a button 703 by
        // 144.
        textParams.width = (int)(layoutParams.width*0.8416f);
        contentText.setLayoutParams(textParams);

        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams)confirmButton.getLayoutParams();
        buttonParams.width = (int)(layoutParams.width*0.7560f);
        buttonParams.height =(int)(buttonParams.width*0.2056f);
        confirmButton.setLayoutParams(buttonParams);

        contentHeight = layoutParams.height;
        // Subclasses can override this hook to react to the final pixel size.
        onSizeResolved(layoutParams.width,contentHeight);

        applyHeightScale(contentHeight);
    }
    // Scales the background padding relative to a 379dp reference height
    private void applyHeightScale(int height){
        // pxToDp rounds to a whole dp before the division: 1399px at density 3 gives 466/379,
        // about 1.23.
        applyPaddingScale((float)(scale = pxToDp(getActivity(), height) * 1.0 / 379.0));
    }
    protected  void onSizeResolved(int width, int height){
        contentHeight = height;
    }
    protected void applyPaddingScale(float fSize){
        // Multiplies the current padding, so another call on the same views would scale the
        // already scaled values again. Each result is truncated to an int.
        int leftPadding = background.getPaddingLeft();
        int rightPadding = background.getPaddingRight();
        int topPadding = background.getPaddingTop();
        int bottomPadding = background.getPaddingBottom();
        background.setPadding((int)(leftPadding*fSize),(int)(topPadding*fSize),(int)(rightPadding*fSize),(int)(bottomPadding*fSize));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.userprivacyalert_l;
    }

    /**
     * Below Lollipop the callback is called at once. Otherwise the view is disabled for 60 ms,
     * which blocks repeat taps, and re-enabled only if itemClick declines to close. The Handler
     * binds to the calling thread's looper, so this must run on the UI thread. viewDismiss() is
     * reached through the dismiss listener when dismiss() runs.
     */
    void onButtonClick(final View v,final int index ){
        if (ButtonUtils.isLollipopOrNewer()) {
            v.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback.itemClick(v.getId(), index)) {
                        dismiss();
                    }else {
                        v.setEnabled(true);
                    }
                }
            },60);
        } else {
            if (callback.itemClick(v.getId(), index)) {
                dismiss();
            }
        }
    }

}

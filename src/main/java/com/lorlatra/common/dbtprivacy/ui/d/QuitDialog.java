/*
 * A ContentDialog with fixed button labels. Its layout can be swapped for a named replacement
 * layout, and its aspect ratio can be read from a string resource; both are looked up by name
 * through ResourceUtil. An integer theme resource decides whether the replacement layout applies
 * in landscape.
 */
package com.lorlatra.common.dbtprivacy.ui.d;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import channel.check.ResourceUtil;

import com.valdarix.adjh.R;

public class QuitDialog extends ContentDialog {




    public QuitDialog(Context context, ActionCallback cb, UrlClickListener listener, String content) {
        super(context, cb, listener, content);
        // The check reads this constructor's own argument, after super has already built and
        // rendered the dialog with the default content in its place.
        if(content == null){
            throw new RuntimeException("文件加载异常，请联系开发确认资源文件");
        }
        // Renders the given content over what super set.
        setContent(content);
    }

    public int getThemeType(Context context) {
        ResourceUtil.ResourceRef ref = new ResourceUtil.ResourceRef("dbtprivacy_theme_type","integer");
        // Returns -1 when the resource is absent, which never matches theme 3.
        if (ResourceUtil.hasResource(context, ref)) {
            return ResourceUtil.getResourceInteger(context, ref);
        }
        return -1;
    }

    @Override
    protected DialogSize getSize() {
        if(size == null){
            // The ratio is height over width and defaults to 1. A resource value that is not a
            // number makes Float.parseFloat throw.
            float ratio = 1;
            ResourceUtil.ResourceRef ref = new ResourceUtil.ResourceRef("Privacy_Quit_Alert_Ratio","string");
            if (ResourceUtil.hasResource(getActivity(), ref)) {
                ratio = Float.parseFloat(ResourceUtil.getResourceString(getActivity(), ref));
            }
            int maxWidth = dpToPx(getActivity(),350);

            int width = (Math.min(getScreenWidth(getActivity()) - dpToPx(getActivity(), 25) * 2, maxWidth));
            int height = 0;
            if(getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                height = Math.min(getScreenHeight(getActivity()) - dpToPx(getActivity(), 100) * 2, (int)(width * ratio));
            }else {
                height = Math.min(getScreenHeight(getActivity()) - dpToPx(getActivity(), 25) * 2, maxWidth);
                // Landscape fixes the height first and derives the width from it: with ratio 1.2
                // and height 930, the width becomes 775.
                width = (int)(height / ratio);
            }
            size = new DialogSize(width,height);
        }
        return  size;
    }

    @Override
    public View inflateView(Context context) {
        View view = super.inflateView(context);
        // Finds again the views super already resolved and replaces their listeners with
        // equivalent ones. The sizing and padding applied by super stay in effect.
        background =  view.findViewById(R.id.alertBackground);
        contentText = view.findViewById(R.id.contentT);
        confirmButton =view.findViewById(R.id.alert_confirm);
        notAllowText = view.findViewById(R.id.alert_notAllow);

        // The labels read "agree and continue" and "quit app".
        confirmButton.setText("同意继续");
        notAllowText.setText("退出应用");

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
        return view;
    }



    @Override
    protected int getLayoutId() {
        // Runs from the base constructor through inflateView, so getActivity is already set. Any
        // layout returned must contain the ids that ContentDialog dereferences.
        int themeType = getThemeType(getActivity());
        boolean isThemeThree = themeType == 3;
        // The replacement layout is used unless theme 3 is shown in landscape
        if(!(isThemeThree && getOrientation() == Configuration.ORIENTATION_LANDSCAPE)){
            ResourceUtil.ResourceRef ref = new ResourceUtil.ResourceRef("userprivacyalert_l_replace", "layout");
            if (ResourceUtil.hasResource(getActivity(), ref)) {
                return ResourceUtil.getResourceId(getActivity(), ref);
            }
        }
        return super.getLayoutId();
    }
}

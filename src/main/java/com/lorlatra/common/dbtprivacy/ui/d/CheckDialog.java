/*
 * Shows a consent dialog with a checkbox, a confirm button and two clickable texts. Inflation and
 * sizing run inside the base constructor, and only then does the constructor set the initial check
 * state. Each click goes through onItemClick, which passes an action and a type (0 for confirm, 1
 * and 2 for the texts) to the callback and dismisses the dialog when the callback returns true.
 */
package com.lorlatra.common.dbtprivacy.ui.d;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatra.common.dbtprivacy.ui.LayoutDialog;
import com.valdarix.adjh.R;

public class CheckDialog extends LayoutDialog {

    private DialogSize size;

    private LinearLayout background;
    private Button confirmButton;
    private CheckBox checkBox;
    private TextView clickText;
    private TextView secondClickText;


    public CheckDialog(Context context, ActionCallback cb,boolean checked) {
        super(context, cb);
        // checkBox is already set here because inflateView ran inside super. The field has no
        // initializer, so that value survives.
        checkBox.setChecked(checked);
    }
    @Override
    protected boolean isCancelable(){
        return false;
    }

    @Override
    protected DialogSize getSize() {
        // Computed once and cached. The width is the screen width minus 25dp per side, capped at
        // 350dp: at density 3 on a 1080px screen, min(1080-150, 1050) = 930. The height is stored,
        // but resizeViews applies only widths.
        if(size == null){
            int maxWidth = ContentDialog.dpToPx(getActivity(),350);
            int width = (Math.min(ContentDialog.getScreenWidth(getActivity()) - ContentDialog.dpToPx(getActivity(), 25) * 2, maxWidth));
            int height = -1;
            size = new DialogSize(width,height);
        }
        return  size;
    }

    private void resizeViews(){
        if(getActivity() == null)return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) background.getLayoutParams();
        layoutParams.width = getSize().getWidth();
        background.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams)confirmButton.getLayoutParams();
        // The button width is 76.3% of the dialog width and its height 19.34% of that: 930 gives
        // 709 by 137.
        buttonParams.width = (int)(layoutParams.width*0.763f);
        buttonParams.height =(int)(buttonParams.width*0.1934f);
        confirmButton.setLayoutParams(buttonParams);
    }

    @Override
    public View inflateView(Context context) {
        View view = super.inflateView(context);
        background =  view.findViewById(R.id.alertBackgroud);
        checkBox =  view.findViewById(R.id.checkBox);
        confirmButton = view.findViewById(R.id.alert_confirm);
        clickText = view.findViewById(R.id.clickT);
        secondClickText = view.findViewById(R.id.clickT2);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    onItemClick(v,0);
                }
            }
        });
        clickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    onItemClick(v,1);
                }
            }
        });
        secondClickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    onItemClick(v,2);
                }
            }
        });// 第二个点击事件
        resizeViews();
        return view;
    }

    @Override
    protected void onSetup() {
        super.onSetup();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.userprivacycheck_l;
    }

    void onItemClick(View v,int type){
        int action = v.getId();
        // Confirm reports the checkbox state as 1 or 0 instead of a view id; the two texts report
        // their own view id.
        if(type == 0){
            action = checkBox.isChecked() ? 1 : 0;
        }
        if(callback.itemClick(action,type)){
            dismiss();
        }
    }
}

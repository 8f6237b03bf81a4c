/*
 * Multiplies a view's size-related values by one factor: text size, padding, fixed width and
 * height, and margins when the layout params belong to a LinearLayout or ConstraintLayout.
 * scaleViews applies the same rule to each view it is given. Calling it twice on one view
 * compounds the factor, so each view should be scaled only once.
 */
package view.scale;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ViewScaler {

    /**
     * 缩放界面元素大小，具体指 文字大小，padding，界面宽、高，margin
     */
    public static void scaleView(float scale, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * scale);
        }
        // Padding is truncated to int, so 5px at scale 1.5 becomes 7.
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        // Layout params must already be set, since getLayoutParams returns null for a view that
        // has none.
        ViewGroup.LayoutParams viewGroupParams = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative flag values rather than sizes, so scaling
        // them would destroy their meaning.
        if (viewGroupParams.width != ViewGroup.LayoutParams.MATCH_PARENT &&
                viewGroupParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            viewGroupParams.width = (int) (viewGroupParams.width * scale);
        }
        if (viewGroupParams.height != ViewGroup.LayoutParams.MATCH_PARENT &&
                viewGroupParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            viewGroupParams.height = (int) (viewGroupParams.height * scale);
        }
        if (viewGroupParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewGroupParams;
            layoutParams.topMargin = (int) (layoutParams.topMargin * scale);
            layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * scale);
            layoutParams.leftMargin = (int) (layoutParams.leftMargin * scale);
            layoutParams.rightMargin = (int) (layoutParams.rightMargin * scale);
        } else if (viewGroupParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewGroupParams;
            layoutParams.topMargin = (int) (layoutParams.topMargin * scale);
            layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * scale);
            layoutParams.leftMargin = (int) (layoutParams.leftMargin * scale);
            layoutParams.rightMargin = (int) (layoutParams.rightMargin * scale);
        }
        // Setting the params back triggers a new layout pass with the changed sizes.
        view.setLayoutParams(viewGroupParams);

    }

    /**
     * 对多个元素进行大小适配，具体适配规则由 scaleView确定
     *
     * @param scale 适配系数
     * @param views 需要进行适配的View合集
     */
    public static void scaleViews(float scale, View ...views) {
        for (View view : views) {
            scaleView(scale, view);
        }
    }

}

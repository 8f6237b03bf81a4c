/*
 * Supplies a list adapter that shows partner names as underlined text cells in a grid, aligning
 * each cell by its column. setItems copies the given list and stores the Context that getView
 * inflates with, so it must be called before the adapter is shown. setScale has to be called
 * before cells are created, because scaling is applied only when a cell view is first inflated.
 */
package gdpr.partner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdarix.adjh.R;

import java.util.ArrayList;
import java.util.List;

import view.scale.ViewScaler;

public class GdprPartnerAdapter extends BaseAdapter {

    private List<PartnerItem> items = new ArrayList<>();
    private Context context;
    private Float scale;

    public void setItems(List<PartnerItem> items, Context context) {
        // The list is copied rather than kept, so later changes to the caller's list do not show
        // until setItems runs again; passing null gives an empty list.
        this.items.clear();
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public static class PartnerItem {
        private String label;
        private String code;

        public String getCode() {
            return code;
        }

        public String getName() {
            return label;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String label) {
            this.label = label;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.gdpr_partner_item_layout, null);
            viewHolder.textView = view.findViewById(R.id.grid_item);
            viewHolder.textView.setPaintFlags(viewHolder.textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            view.setTag(viewHolder);
            // Scaling runs once per newly inflated view, and recycled views keep their earlier
            // scale, so it is never applied twice to the same cell.
            if (scale != null) {
                ViewScaler.scaleView(scale, viewHolder.textView);
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Column position assumes 3 columns in portrait and 5 otherwise. In portrait, item 4 gives
        // 4 % 3 = 1, a middle cell that is centered; in landscape, 4 % 5 = 4 marks the last cell,
        // which is aligned right.
        boolean isStart = (i % 3) == 0;
        boolean isEnd = (i % 3) == 2;
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            isStart = i % 5 == 0;
            isEnd = i % 5 == 4;
        }

        if (isStart) {
            viewHolder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (isEnd) {
            viewHolder.textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            viewHolder.textView.setGravity(Gravity.CENTER);
        }

        viewHolder.textView.setText(items.get(i).getName());

        return view;
    }

    class ViewHolder {
        TextView textView;
    }
}

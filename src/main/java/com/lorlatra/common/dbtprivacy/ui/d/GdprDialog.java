/*
 * Extends ContentDialog's view with Accept and Decline labels and a grid of partner names read
 * from resources. The grid is inserted into the inherited background layout.
 */
package com.lorlatra.common.dbtprivacy.ui.d;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valdarix.adjh.R;

import java.util.ArrayList;
import java.util.List;

import gdpr.partner.GdprPartnerAdapter;

/**
 * The GDPR consent dialog: the text, the grid of partners (gdpr_partner_names, scaled with the
 * dialog's width), Accept (index 0) and Decline (index 1).
 */
public class GdprDialog extends ContentDialog {

    public GdprDialog(Context context, ActionCallback cb, String content) {
        super(context, cb, null, content);
    }

    @Override
    public View inflateView(Context context) {
        // The base view must be inflated first, because confirmButton, notAllowText and background
        // are used right after.
        View view = super.inflateView(context);
        confirmButton.setText("Accept");
        notAllowText.setText("Decline");

        List<GdprPartnerAdapter.PartnerItem> items = new ArrayList<>();
        // Builds one grid item per string in the array, in the array's order.
        for (String name : context.getResources().getStringArray(R.array.gdpr_partner_names)) {
            GdprPartnerAdapter.PartnerItem item = new GdprPartnerAdapter.PartnerItem();
            item.setName(name);
            items.add(item);
        }
        GdprPartnerAdapter adapter = new GdprPartnerAdapter();
        // The scale is the dialog width divided by 350 dp in pixels. At 2x density, 350 dp is 700
        // px, so a 700 px dialog gives 1.0 and a 1050 px dialog gives 1.5.
        adapter.setScale(getSize().getWidth() / (float) dpToPx(context, 350));
        adapter.setItems(items, context);
        GridView grid = new GridView(context);
        // Three columns in portrait and five in any other orientation.
        grid.setNumColumns(getOrientation() == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
        grid.setAdapter(adapter);
        // Index 1 places the grid directly after the background layout's first child.
        background.addView(grid, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}

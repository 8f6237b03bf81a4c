package com.valdarix.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.SDKCommonFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Native ad: the creative is the media view; its icon is saved in the local folder before the ad
 * is reported loaded, and getBundle hands the host the icon's file name, the title and the text.
 */
public class NativeAds extends BaseView {

    private static final String ADAPTERTYPE = "native";
    private String iconFileName;

    public NativeAds(Context context, int apiId, String appId,
                     String pid, DBTDelegate dbtDelegate) {
        super(context, ADAPTERTYPE, apiId, appId, pid, dbtDelegate);
    }

    @Override
    protected void addImages(final Bitmap bit) {
        // With no bitmap or no icon URL, nothing is saved, iconFileName stays null, and the ad
        // loads as the base class does.
        if (bit == null || TextUtils.isEmpty(data.getIconUrl())) {
            super.addImages(bit);
            return;
        }
        // super.addImages runs only from this listener, so the ad is reported loaded only after
        // the icon arrives.
        loadBitmap(data.getIconUrl(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap icon) {
                String name = SDKCommonFunc.getUrlFileName(data.getIconUrl(), ".png");
                try (OutputStream out = new FileOutputStream(new File(FileUtils.getLocatDirPath(), name))) {
                    // PNG is lossless and ignores the quality value.
                    icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // Set only after the PNG is written. On a write failure the ad still loads,
                    // without an icon.
                    iconFileName = name;
                } catch (IOException e) {
                    Logger.LogD(ADAPTERTYPE, "icon not saved : " + e);
                }
                // The original bitmap bit, not the icon, is passed on to the base class.
                NativeAds.super.addImages(bit);
            }
        });
    }

    /** "icon": file name in FileUtils.getLocatDirPath() (null without icon), "title", "text". */
    public Bundle getBundle() {
        Bundle b = new Bundle();
        b.putString("icon", iconFileName);
        // data is null before an ad has loaded; title and text are then null.
        b.putString("title", data == null ? null : data.getTitle());
        b.putString("text", data == null ? null : data.getText());
        return b;
    }
}

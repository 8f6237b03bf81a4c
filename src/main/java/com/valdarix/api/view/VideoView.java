/*
 * Runs a video ad in three steps. doVideo loads it through a VideoController and maps the load
 * result to RequestSuccess or RequestFail. showView packs the controller's data into a Bundle and
 * starts VideoAct for a result, and onActivityResult turns that result into click and completion
 * statuses before closing. mVideoController is set only in doVideo, so showView must not run
 * before it, and the root view is opaque black and consumes every touch.
 */
package com.valdarix.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdarix.api.act.VideoAct;
import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.video.VideoController;

public class VideoView extends BaseView {
	
	private static final String ADAPTERTYPE = "video";
	/**
	 * Null until doVideo runs; each doVideo call replaces it with a new controller.
	 */
	private VideoController mVideoController;

	public VideoView(Context context, int apiId, String appId,
                     String pid, DBTDelegate dbtDelegate) {
		super(context, ADAPTERTYPE, apiId, appId, pid, dbtDelegate);		
	}
	
	@Override
	protected void addRootView(RelativeLayout layout) {
		Logger.LogD(ADAPTERTYPE, "addRootView");
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    	rootView.setBackgroundColor(0xff000000);
    	// Returning true consumes every touch on the backdrop, so views beneath it never receive
    	// them.
    	rootView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		addView(rootView, rootLp);
	}
	
	@Override
	public void doVideo() {
        mVideoController = new VideoController(ctx);
        mVideoController.setVideoData(data);
        // The listener is attached before load() so that a result delivered during load() still
        // reaches setAdStatus.
        mVideoController.setVideoStateListener(new VideoController.VideoStateListener() {			
			@Override
			public void LoadSuccess(Boolean isSuccess) {
				setAdStatus(isSuccess?AdStatus.RequestSuccess:AdStatus.RequestFail);
			}
		});
        mVideoController.load();
	}

	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, 0);
		return lp;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.LogD(ADAPTERTYPE, "onActivityResult " + " requestCode : " + requestCode + "  resultCode : " + resultCode+ "  data : " + data);
        // A result with no Intent, such as a cancel, is left alone like any other result.
        if (data == null) {
        	return;
        }
        // A result counts only if it is RESULT_OK, its api_id equals mApiID and its position_type
        // is "video". A missing api_id reads as -1, which fails unless mApiID is also -1, and a
        // missing position_type reads as null, which always fails.
        int api_id = data.getIntExtra("api_id", -1);
        String position_type = data.getStringExtra("position_type");
        if (resultCode != Activity.RESULT_OK
        		|| mApiID != api_id
        		|| !TextUtils.equals(position_type, ADAPTERTYPE)){
        	return;
        }
        
        // Click and completion are checked independently, so one result can report both, click
        // first; close() then runs either way.
        Boolean onClick = data.getBooleanExtra("video_click", false);
        if (onClick){
        	setAdStatus(AdStatus.ClickAPI, "");
        }
        
        Boolean onComplete = data.getBooleanExtra("video_complete", false);
        if (onComplete){
        	setAdStatus(AdStatus.Complete);
        }
        
        close();
	}

	public void onPause() {

	}

	public void onResume() {

	}
	
	@Override
	public void removeVideo(){
        Logger.LogD(ADAPTERTYPE, "removeVideo");
        super.removeVideo();
	}
	
	@Override
	public void showView(){
		// Every value except positionType and mApiID comes from mVideoController, so doVideo must
		// have run; mApiID is the value onActivityResult later compares with the returned api_id.
		Bundle b = new Bundle();
		b.putString("videoPath", mVideoController.getFilePath());
		b.putInt("videoDura", mVideoController.getVideoDura());
		b.putSerializable("videoPgtMap", mVideoController.getPgtMap());
		b.putSerializable("videoEvtMap", mVideoController.getEvtMap());
		b.putString("cadStart", mVideoController.getCadStartFile());
		b.putString("cadEnd", mVideoController.getCadEndFile());
		b.putString("dpUrl", mVideoController.getDeepLink());
		b.putInt("urlAtt", mVideoController.getUrlAtt());
		b.putString("urlAtu", mVideoController.getUrlAtu());
		b.putInt("clickPosType", mVideoController.getClickPosType());
		b.putSerializable("trackMap", mVideoController.getTrackMap());
		b.putString("positionType", positionType);
		b.putInt("apiId", mApiID);
		b.putString("dlpkg", mVideoController.getDlPkg());
		b.putInt("keep", mVideoController.getKeepTime());
		b.putString("icon", mVideoController.getIconFile());
		b.putString("title", mVideoController.getTitle());
		b.putString("subtitle", mVideoController.getSubhead());
		b.putString("text", mVideoController.getText());
		
		// The activity is started before super.showView() runs.
		ClassUtil.startActivityForResult(ctx, VideoAct.class, false, b);	
		super.showView();
	}
}

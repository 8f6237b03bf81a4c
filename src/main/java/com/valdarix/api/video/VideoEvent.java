/*
 * Sends tracking and handles clicks for a video ad, using values another component put in a
 * Bundle. setBundle must run first, because it fills the video path, duration, progress, event and
 * tracking maps and click settings that the other methods read. Event and progress calls look up
 * URL lists by key and send each URL through TrackUtils. onClickAction opens a deep link, web
 * page, APK download or system view, then reports the click, at most once per instance.
 */
package com.valdarix.api.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleySingleton;
import com.valdarix.api.act.InAppWebViewAct;
import com.valdarix.api.utils.DownLoadUtils;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.Position;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.SDKCommonFunc;
import com.valdarix.api.utils.TrackUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoEvent {

    private Map<String, Object> mVideoPgtMap = new HashMap<>();

    private Map<String, Object> mVideoEvtMap = new HashMap<>();

    private Map<String, Object> mTrackMap = new HashMap<>();

    private String mVideoPath;

    private int mVideoDura;

    private int mUrlAtt;

    private String mUrlAtu;

    private String mDeepLink;

    private int mClickPosType;

    private boolean canReportClick = true;

    private VolleySingleton volleySingleton;

    private TrackUtils trackUtils;

    private RequestUtil dbtRequestUtil;

    private String ADAPTERTYPE = "video";

    private long mClickTime;

    private DownLoadUtils mDownLoadUtils;

    private String mPositionType;

    private String mDlPkg;

    /**
     * TrackUtils is built here with the initial "video" tag; the tag set later from the Bundle
     * reaches only this class's logging.
     */
    public VideoEvent(Context context){
        volleySingleton = VolleySingleton.getInstance(context.getApplicationContext());
        if(trackUtils == null)
            trackUtils = new TrackUtils(context,volleySingleton,-1,ADAPTERTYPE);

        dbtRequestUtil=new RequestUtil();
        dbtRequestUtil.initParams(context);
    }

    /**
     * Each of the three map keys must hold a SerializableMap; a missing one makes
     * getSerializableMap throw NullPointerException.
     */
    public void setBundle(Bundle bundle){
        mVideoPath = bundle.getString("videoPath");
        mVideoDura = bundle.getInt("videoDura");
        mVideoPgtMap = getSerializableMap(bundle, "videoPgtMap");
        mVideoEvtMap = getSerializableMap(bundle, "videoEvtMap");
        mUrlAtt = bundle.getInt("urlAtt");
        mUrlAtu = bundle.getString("urlAtu");
        mDeepLink = bundle.getString("dpUrl");
        mClickPosType = bundle.getInt("clickPosType");
        mTrackMap = getSerializableMap(bundle, "trackMap");
        mPositionType = bundle.getString("positionType");
        ADAPTERTYPE = mPositionType;
        mDlPkg = bundle.getString("dlpkg");
    }

    private Map<String, Object> getSerializableMap(Bundle bundle, String key){
        SerializableMap map = (SerializableMap) bundle.getSerializable(key);
        return map.getMap();
    }

    public void doVideoShowTrack(String name, Position position){
        trackUtils.doTrack(mTrackMap, name, position);
    }

    public void doVideoEvtTrack(final String key){
        doVideoEvtTrack(key, -1);
    }

    /**
     * type goes to replaceUrl, and the one-argument form passes -1. An absent key or an empty list
     * sends nothing.
     */
    public void doVideoEvtTrack(final String key, int type){

        if(mVideoEvtMap==null) return;

        List<String> list = (ArrayList<String>)mVideoEvtMap.get(key);

        if(list!=null && list.size()>0){
            for(String url:list){
                url = trackUtils.replaceUrl(url, type);
                trackUtils.doTrack(url);
            }
        }
    }

    /**
     * The key is matched as an exact string, so "23" fires only the list stored under "23".
     * Repeating the call with the same key sends the URLs again.
     */
    public void doVideoTimeTrack(final String key){
        if(mVideoPgtMap.containsKey(key)){//根据cd匹配检测是否存在
            doVideoPgtTrack(key);
        }
    }

    private void doVideoPgtTrack(final String key){
        List<String> list = (List<String>)mVideoPgtMap.get(key);
        if(list!=null && list.size()>0){
            for(String url:list){
                trackUtils.doTrack(url);
            }
        }
    }

    public void onClickAction(Context context, Position position){

        // A second click within 1000 ms of the previous one is ignored.
        if (System.currentTimeMillis() - mClickTime < 1000){
            return;
        }
        mClickTime = System.currentTimeMillis();
        Logger.LogW(ADAPTERTYPE, "onClickAction");
        int deepRes=SDKCommonFunc.deepLink(context,mDeepLink);
        // A result of 1 means the ad's deep link was opened: the deeplink track is sent without a
        // position, then the click.
        if(deepRes==1){
            trackUtils.doTrack(mTrackMap, "Track_deeplink", null);
            doVideoClickTrack("Track_Click", position);
            return;
        }

        // The file name is taken before macro replacement changes the URL; the field keeps its
        // macros for later clicks.
        String downloadFileName = SDKCommonFunc.getUrlFileName(mUrlAtu, ".apk");
        String urlAtu = trackUtils.replaceUrl(mUrlAtu, position);
        if(TextUtils.isEmpty(urlAtu)){
            Logger.LogW(mPositionType, "点击广告URL为空");
            return;
        }

        if(!urlAtu.startsWith("http")){
            deepRes = SDKCommonFunc.deepLink(context, urlAtu);
            if(deepRes == 1){
                doVideoClickTrack("Track_Click", position);
                return;
            }else if(deepRes == 2){
                String[] arr = urlAtu.split("://");
                if(arr.length>1){
                    urlAtu = "http" + urlAtu.substring(arr[0].length());
                }
            }
        }

        // mUrlAtt 1 opens the in-app web view, 2 downloads an APK, and any other value hands the
        // URL to ACTION_VIEW.
        if(1 == mUrlAtt){
            Intent intent = new Intent();
            intent.setClass(context, InAppWebViewAct.class);
            intent.putExtra("url", urlAtu);
            context.startActivity(intent);
        }else if(2 == mUrlAtt){
            downloadAppAction(context, urlAtu, downloadFileName);
        }else{
            Uri uri = Uri.parse(urlAtu);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }

        // The click is reported only after the chosen action has started, and doVideoClickTrack
        // drops it after the first report.
        doVideoClickTrack("Track_Click", position);

    }

    /**
     * The downloader is built once with the first URL. Later calls reuse it and only update the
     * package name, tracking map and file name.
     */
    private void downloadAppAction(Context context, String url, String filename){
        if(mDownLoadUtils == null)
            mDownLoadUtils = new DownLoadUtils(context.getApplicationContext(), url, null, trackUtils);
        mDownLoadUtils.setValue(mDlPkg, mTrackMap, filename);
        mDownLoadUtils.downloadAPK();
    }
	
	/**
	 * True once a click has been reported, whatever the outcome of the action it triggered.
	 */
	public boolean hasClicked(){
            return !canReportClick;
    }

	/**
	 * Click tracking fires at most once per instance; after the first report later keys are
	 * dropped.
	 */
	private void doVideoClickTrack(String key, Position position){
	    if(!canReportClick) return;
        canReportClick = false;
        trackUtils.doTrack(mTrackMap, key, position);
    }
}

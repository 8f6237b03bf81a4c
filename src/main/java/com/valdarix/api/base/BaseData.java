/*
 * Fetches ad data for one position type from the local SQLite store, from a Volley network
 * request, or from the config held by DobestAdsManager, and hands the result to a
 * BaseDataDelegate. request() serves a stored row when one exists and only otherwise queries the
 * server. Each network response is first saved by ResponseUtil and then read back from the store,
 * so callers get the stored form. requestFeed() builds a list the same way, except for apiID 21,
 * which builds it from the config. Both methods first queue a tracking call and then end with a
 * failure when the design-mode flag is 1.
 */
package com.valdarix.api.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.api.config.DobestAdsManager;
import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.config.bean.ConfigRootBean;
import com.valdarix.api.utils.BaseDataDelegate;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.ResponseUtil;
import com.valdarix.api.utils.SDKException;
import com.valdarix.api.utils.SqliteHelper;
import com.valdarix.api.utils.TrackUtils;
import com.weltaria.common.UserApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseData {
    
	/**
	 * Shared request queue used both for tracking calls and for the ad requests themselves.
	 */
	protected VolleySingleton volleySingleton;
    protected Context ctx;     
    protected String positionType;  
    private long mRequestTime = 0;
    
	public BaseData(Context c, String positionType){
		ctx=c;
		this.positionType=positionType;
		volleySingleton=VolleySingleton.getInstance(ctx);
	}
  
	 /**请求广告数据
     */
    protected void request(int apiID, String imgSize, String AdType,String request_url, final BaseDataDelegate delegate) {
		//上报跟踪记录(通过Volley)
    	new TrackUtils(ctx, volleySingleton, apiID, positionType).doTrack(request_url);
    	Response.Listener<String> successListener=new Response.Listener<String>() {
    		 
            @Override
            public void onResponse(String result) {
            	Logger.LogD(positionType,"---------result"+result);
            	ResponseData data;
				try {
					// 请求数据后，保存数据
					ResponseUtil.saveResponseData(result, ctx);
					// The response is saved first and then read back from the local store, so the
					// delegate gets the stored form. If nothing can be read back, that is a failure.
					data = readLocalData(apiID,positionType);//读取本地数据并返回
					if(data!=null) {
						delegate.onRecieveSuccess(data);
					} else {
						delegate.onRecieveFailed("读取本地数据失败");
					}
				} catch (SDKException e) {
					delegate.onRecieveFailed("SDK返回错误："+e.getMessage()); 
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.onRecieveFailed("解析JSON错误");
					e.printStackTrace();
				} 
            }
        };

        Response.ErrorListener errorListener=new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	delegate.onRecieveFailed("API数据请求错误:"+error.getMessage());
            }
        };
        // The tracking call above is already queued, so it still goes out when this check ends the
        // request.
        if (isShenheOpen(ctx)){
        	delegate.onRecieveFailed("shen he kai");
        	return;
        }
        // A stored row wins: when one exists the delegate gets it at once and no network request
        // is made.
        ResponseData data = readLocalData(apiID, positionType);
        if(data == null){
        	String url=new RequestUtil().getURL(ctx, positionType, apiID, imgSize, AdType);
        	StringRequest request=new StringRequest(url,successListener, errorListener);
        	volleySingleton.addToRequestQueue(request);
        }else{
        	delegate.onRecieveSuccess(data);
        }
	}

    /**
     * Returns true only when ctx is non-null and UserApp.getDesignMode returns 1; a null ctx gives
     * false.
     */
    private boolean isShenheOpen(Context ctx){
    	if(ctx != null && UserApp.getDesignMode(ctx) == 1){
    		Logger.LogD(positionType,"isShenheOpen shenhe 1 ");
    		return true;
    	}
    	return false;
    }

    /**
     * 读取assets文件
     */
    private String readAssets(Context ctx, String filename){
    	// Joins the asset's lines with no separator, so line breaks are dropped; on IOException it
    	// returns whatever was read before the error, possibly an empty string. The
    	// try-with-resources block closes the reader even when readLine throws.
    	StringBuilder builder = new StringBuilder();
    	 
		try {
			AssetManager assets = ctx.getAssets();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					assets.open(filename)));
			try (reader) {
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
		} catch (IOException e) { 
			e.printStackTrace();
		}
		return builder.toString(); 
    }

	/** 从本地数据库读取单条数据信息 */
	private ResponseData readLocalData(int apiID,String AdName){ 
		// Returns null both when the store has no row for this apiID and name and when the row's
		// JSON cannot be parsed, so callers cannot tell the two cases apart.
		ResponseData data = null;
		SqliteHelper sqlH = SqliteHelper.getInstance(ctx.getApplicationContext());
		Logger.LogD(AdName,"读取本地数据 readLocalData apiID : "+apiID);
		String dataJson = sqlH.getAdData(apiID , AdName); //读取数据
		if(dataJson != null){
			Logger.LogD(AdName,"读取本地数据");
			try {
				data = ResponseUtil.getDBTResponseData(new JSONObject(dataJson));
				Logger.LogD(AdName,"data : "+data);
				return data;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}   
		return null;
	}
    /**
     * 读取assets文件
     */
    public String readAssestConfig(Context ctx, String filename){
    	// Same logic as readAssets, but public: lines are concatenated without separators and an
    	// IOException yields the partial or empty text.
    	StringBuilder builder = new StringBuilder();
    	 
		try {
			AssetManager assets = ctx.getAssets();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					assets.open(filename)));
			try (reader) {
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
		} catch (IOException e) { 
			e.printStackTrace();
		}
		return builder.toString(); 
    }
    /**
     * request 聚合数据.
     */
    protected void requestFeed(final int apiID, String imgSize, String AdType,final BaseDataDelegate delegate){
    	Logger.LogD(positionType,"-------------------开始请求"+apiID+"广告平台的数据");
		//上报跟踪记录(通过Volley)
    	new TrackUtils(ctx, volleySingleton, apiID, positionType)
    		.doTrack(RequestUtil.getDobestTrackURL(ctx, positionType, "Track_request", apiID));
    	Response.Listener<String> successListener=new Response.Listener<String>() {
    		 
            @Override
            public void onResponse(String result) {
            	ResponseData data;
            	List<ResponseData> datas;
				try {
					// 请求数据后，保存数据
					ResponseUtil.saveResponseData(result, ctx);
					datas = new ArrayList<ResponseData>();
					// Keeps reading until a read returns null; every non-null row becomes one list
					// entry, in the order the store returns them.
					while ((data = readLocalData(apiID,positionType))!=null){//读取本地数据并返回
						datas.add(data);
					}
					// An empty list is reported as a failure rather than passed on as a success.
					if(datas.size()>0) {
						delegate.onRecieveSuccess(datas);
					}else{
						delegate.onRecieveFailed("SDK返回错误广告数量为0");
					}
				} catch (SDKException e) {
					delegate.onRecieveFailed("SDK返回错误："+e.getMessage()); 
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.onRecieveFailed("解析JSON错误");
					e.printStackTrace();
				} 
            }
        };

        Response.ErrorListener errorListener=new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	delegate.onRecieveFailed("API数据请求错误:"+error.getMessage());
            }
        };
        
        if (isShenheOpen(ctx)){
        	delegate.onRecieveFailed("shen he kai");
        	return;
        }

        // For apiID 21 no request is sent; the list comes from the in-memory config, and it can be
        // null when the config is missing or has no ads.
        if (apiID != 21){
        	String url=new RequestUtil().getURL(ctx, positionType, apiID, imgSize, AdType);
        	StringRequest request=new StringRequest(url,successListener, errorListener);
        	volleySingleton.addToRequestQueue(request);
        }else{
            delegate.onRecieveSuccess(getResponseList(positionType));
        }
    }
    // 通过配置获取responsedata
	private ResponseData getResponseData(String AdName){
		// Returns the entry only when the list has exactly one element; an empty list, a null list
		// or several entries all give null.
		List<ResponseData> datas = getResponseList(AdName);
		if ((datas != null && datas.size() == 1)){
			return datas.get(0);
		}
		return null;

    }

    /**
     * Returns null when the config is not loaded or its ads list is empty, and an empty list when
     * no entry matches. Only the first entry whose ad type equals AdName is converted; for example
     * with types "splash" then "banner" and AdName "banner", the second entry is used and the loop
     * stops.
     */
    private List<ResponseData> getResponseList(String AdName){
		List<ResponseData> datas = new ArrayList<ResponseData>();
		ConfigRootBean bean = DobestAdsManager.getInstance().getConfig(ctx);
		if(bean == null ){
			return null;
		}
		List<AdsList> adsLists = bean.getAdsList();
		if(adsLists == null || adsLists.size() < 1 ){
			Logger.LogD("getResponseData", "adsLists null");
			return null;
		}
		for(int i = 0 ; i < adsLists.size();i++)
		{
			AdsList item = adsLists.get(i);

			// TextUtils.equals treats two nulls as equal, so a null AdName matches an entry whose
			// ad type is also null.
			if (!TextUtils.equals(AdName, item.getAdType())) {
				continue;
			}
			
			datas = ResponseUtil.getApiResponseData(ctx, item); 
			break;
		}
		return datas;
	}
    
}

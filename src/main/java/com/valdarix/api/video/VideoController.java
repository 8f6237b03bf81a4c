/*
 * Downloads a video ad and its images into the local cache directory and works out what a player
 * needs from them. setVideoData must come first, because it sets the response data, the video file
 * name and the event map that load() and every getter read. load() clears a stale cache, starts a
 * background download of the video and queues image requests. When the download finishes, the
 * video's duration and last frame are read, the progress map is built, and the listener hears
 * success or failure. The getters then expose file names, durations and maps, with maps wrapped in
 * SerializableMap so they can travel in a Bundle.
 */
package com.valdarix.api.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.SDKCommonFunc;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoController {

    /**
     * Name of the image cut from the video's last frame; it stays null until loadVideoEndImage
     * gets that far.
     */
    private String mVideoEndFileName;

    private String mCadStartFileName;

    private String mCadEndFileName;

    private String mIconFileName;

    /**
     * Set by setVideoFileName from the video URL, with ".mp4" as the default extension; every
     * local path for the video is built from it.
     */
    private String mVurlFileName;//视频名称

    /**
     * Keys are the seconds remaining, as strings, and values are URL lists; only setPgtMap fills
     * it, and only for the "percent" type.
     */
    private Map<String, Object> mPgtMap = new HashMap<>();

    private Map<String, Object> mEvtMap = new HashMap<>();

    private VideoStateListener mVideoStateListener;

    /**
     * Whole seconds, set by setVideoDura; it stays 0 until the video's metadata has been read.
     */
    private int mVideoDura;

    private ResponseData mData;

    /**
     * Shared-preference key holding the DAY_OF_YEAR of the last cache cleanup.
     */
    private static final String KEY_VIDEO_FILE_LOAD_TIME = "key_video_file_load_time";

    private static final int VIDEO_FILE_REMOVE_DAY = 7;//移除限制周期

    protected VolleySingleton volleySingleton;

    /**
     * Log tag; setVideoData replaces it with the response's position type.
     */
    private String ADAPTERTYPE = "video";

    public VideoController(Context context){
        volleySingleton = VolleySingleton.getInstance(context.getApplicationContext());
    }

    /**
     * setVideoData must run first. The video result arrives on the listener, while the two images
     * are saved separately with no callback.
     */
    public void load(){
        // Cache cleanup runs before the download and the image loads start, so it can't delete
        // what they fetch.
        removeVideoFile();
        new LoadVideoTask().execute();
        loadImage();
    }

    /**
     * This is a raw AsyncTask: doInBackground returns a Boolean that onPostExecute casts back.
     * onPostExecute runs on the main thread, so the listener is called there.
     */
    private class LoadVideoTask extends AsyncTask{

        @Override
        protected Boolean doInBackground(Object... voids) {
            boolean success = true;

            Logger.LogD(ADAPTERTYPE, "开始处理视频广告 file : " + mVurlFileName);
            String filePath = FileUtils.getLocatDirPath() +
                    File.separator + mVurlFileName;
            File file = new File(filePath);
            // The download goes to a side file that takes the video's name only once complete.
            File part = new File(filePath + ".part");
            try{
                // An existing file of the same name is a finished download and is reused.
                if(!file.exists()){
                    String vurl = mData.getVideoVurl();
                    URL downUrl = new URL(vurl);
                    URLConnection urlConn = downUrl.openConnection();
                    // Both timeouts are 10 seconds; a stalled connect or read throws and lands in
                    // the catch below.
                    urlConn.setConnectTimeout(10000);
                    urlConn.setReadTimeout(10000);
                    InputStream iStream = urlConn.getInputStream();

                    int size  = 0;
                    byte[] buffer = new byte[1024];
                    // try-with-resources closes both the network stream and the side file before
                    // the rename, so the renamed file is fully written.
                    try (iStream; OutputStream output = new FileOutputStream(part)) {
                        while ((size = iStream.read(buffer)) != -1) {
                            output.write(buffer,0,size);
                        }
                    }
                    part.renameTo(file);
                    Logger.LogD(ADAPTERTYPE, "开始处理视频广告end : ");
                } else {
                    Logger.LogD(ADAPTERTYPE, "file.exists() true ");
                }
            }catch (Exception e){
                e.printStackTrace();
                if(part.exists()){
                    part.delete();
                }
                Logger.LogD(ADAPTERTYPE, "开始处理视频广告 e : " + e.getMessage());
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Object o) {
            // On success, frame extraction goes on and reports the final result itself; the
            // listener is not called here.
            if((Boolean)o){
                loadVideoEndImage();
            } else {
                if (mVideoStateListener != null){
                    mVideoStateListener.LoadSuccess(false);
                }
            }
        }


    }

    /**
     * @function 加载本地视频尾图，失败时删除视频资源
     */
    private void loadVideoEndImage() {
        // Any exception in this block deletes the video so the next load downloads it again.
        // Missing duration metadata is one such case, since Integer.valueOf throws on null.
        try{
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();//创建一个视频缩略图对象
            retriever.setDataSource(FileUtils.getLocatDirPath() +
                    File.separator + mVurlFileName);//设置视频图像的数据源
            // METADATA_KEY_DURATION is in milliseconds; 15340 becomes 15 seconds by integer
            // division. The duration is set first, so the frame below is the end one.
            int timeMs = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));// 播放时长单位为毫秒
            int time = timeMs / 1000;
            Logger.LogD(ADAPTERTYPE, "loadVideoEndImage time :" + time);
            setVideoDura(time);
            // getFrameAtTime takes microseconds; mVideoDura is seconds, so 15 gives 15,000,000.
            Bitmap bitmap = retriever.getFrameAtTime(mVideoDura * 1000 * 1000, MediaMetadataRetriever.
                    OPTION_CLOSEST_SYNC);//获得视频某帧的图像
            retriever.release();
            // The name is cut at the first dot: "ad.v2.mp4" gives "ad.jpg".
            int index = mVurlFileName.indexOf(".");
            mVideoEndFileName = mVurlFileName.substring(0, index) + ".jpg";
            Logger.LogD(ADAPTERTYPE, "loadVideoEndImage mVideoEndFileName :" + mVideoEndFileName);
            File file = new File(FileUtils.getLocatDirPath() + File.separator + mVideoEndFileName);
            // A frame image saved by an earlier run is kept rather than encoded again.
            if (!file.exists()){
                saveCadImg(bitmap, mVideoEndFileName);
            }

            // This must come after setVideoDura, because setPgtMap computes from mVideoDura.
            setPgtMap();
            if (mVideoStateListener != null) mVideoStateListener.LoadSuccess(true);
        } catch (Exception e){
            Logger.LogD(ADAPTERTYPE, "loadVideoEndImage e :" + e.getMessage());
            String filePath = FileUtils.getLocatDirPath() + File.separator + mVurlFileName;
            File file = new File(filePath);
            if (file.exists()){
                file.delete();
            }
            if (mVideoStateListener != null) mVideoStateListener.LoadSuccess(false);
        }

    }

    private void setPgtMap(){
        String pgty = mData.getVideoPgty();
        if (TextUtils.equals("percent", pgty)) {
            Map<String, List<String>> pgtdMap = mData.getVideoPgtd();
            for (Map.Entry<String, List<String>> entry : pgtdMap.entrySet()) {
                // A non-numeric key throws NumberFormatException, which reaches
                // loadVideoEndImage's catch and deletes the video.
                int pgentage = Integer.parseInt(entry.getKey());
                // Example: with mVideoDura 30 and key "25", proTime is 750/100 = 7 and the stored
                // key is "23", the seconds left at that point.
                int proTime = mVideoDura * pgentage / 100;
                mPgtMap.put(String.valueOf(mVideoDura-proTime), entry.getValue());//e.g. 90> ["http://xxxxxxxxxxx"]
            }
        }
    }

    /**
     * This must be called before load(); a null responseData throws NullPointerException here.
     */
    public void setVideoData(ResponseData responseData){
        this.mData = responseData;
        ADAPTERTYPE = responseData.getPositionType();
        setVideoFileName();
        setEvtMap();
    }

    private void setVideoFileName(){
        mVurlFileName = SDKCommonFunc.getUrlFileName(mData.getVideoVurl(),".mp4");
    }

    private void setEvtMap(){
        mEvtMap = mData.getVideoEvt();
    }

    /**
     * Only the first entry's "cAdRes" is used. The icon is fetched only when that list has at
     * least one entry.
     */
    private void loadImage(){
        List<Map<String, Object>> cad = mData.getVideoCadType();
        if(cad!=null && cad.size() >= 1){
            String cadEnd = (String)cad.get(0).get("cAdRes");
            Logger.LogD(ADAPTERTYPE, "loadImage cadRes : " + cadEnd);
            if (!TextUtils.isEmpty(cadEnd)){
                mCadEndFileName = SDKCommonFunc.getUrlFileName(cadEnd, ".jpg");
                downImg(cadEnd, mCadEndFileName);
            }

            String iconRes = mData.getIconUrl();
            Logger.LogD(ADAPTERTYPE, "loadImage iconRes : " + iconRes);
            if (!TextUtils.isEmpty(iconRes)){
                mIconFileName = SDKCommonFunc.getUrlFileName(iconRes, ".jpg");
                downImg(iconRes, mIconFileName);
            }
        }
    }

    /**
     * A file that is already cached is not requested again. Width and height 0 leave the bitmap
     * unscaled, and RGB_565 decodes it with two bytes per pixel.
     */
    private void downImg(String url, String fileName){
        File file = new File(FileUtils.getLocatDirPath()+ File.separator + fileName);
        if(file.exists()){
            return;
        }
        doImageSuccess doSuccess = new doImageSuccess();
        doSuccess.setPathName(fileName);
        ImageRequest request = new ImageRequest(url,
                doSuccess, 0, 0,
                ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doCadFail);
        volleySingleton.addToRequestQueue(request);
    }

    /**
     * Failure is only logged and no file is written, so getCadEndFile falls back to the video
     * frame.
     */
    private Response.ErrorListener doCadFail = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.LogD(ADAPTERTYPE,"网络请求视频覆盖页失败");
        }
    };

    /**
     * Each request gets its own listener, which carries the target file name to the save step.
     */
    private class doImageSuccess implements Response.Listener<Bitmap>{

        private String filename;

        private void setPathName(String name){
            filename = name;
        }

        @Override
        public void onResponse(Bitmap response) {
            Logger.LogD(ADAPTERTYPE,"网络请求视频覆盖页成功" + " filename : " + filename);
            saveCadImg(response, filename);
        }
    }

    /**
     * The bitmap is encoded as PNG, for which the quality argument has no effect. A null bitmap or
     * a null cache directory skips the write, and write errors are only printed.
     */
    private void saveCadImg(Bitmap response, String fileName){
        if(response == null){
            Logger.LogD(ADAPTERTYPE,"获取视频覆盖页为空");
            return;
        }

        Logger.LogD(ADAPTERTYPE,"获取视频覆盖页成功");

        String locatDirPath = FileUtils.getLocatDirPath();

        if(locatDirPath!=null){
            File file = new File(locatDirPath + File.separator + fileName);
            try {
                FileOutputStream out = new FileOutputStream(file);
                response.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getFilePath(){
        return FileUtils.getLocatDirPath() + File.separator + mVurlFileName;
    }

    public String getCadStartFile(){
        return mCadStartFileName;
    }

    /**
     * Returns mVideoEndFileName when no end image URL was given or its download has not finished.
     * The result is null if neither file name is set.
     */
    public String getCadEndFile(){
        if(TextUtils.isEmpty(mCadEndFileName)) return mVideoEndFileName;
        File file = new File(FileUtils.getLocatDirPath()+ File.separator + mCadEndFileName);
        if(!file.exists()){//如果尾贴不存在，返回视频截图
            return mVideoEndFileName;
        } else {
            return mCadEndFileName;
        }
    }

    public Serializable getPgtMap(){
        return getSerializableMap(mPgtMap);
    }

    public Serializable getEvtMap(){
        return getSerializableMap(mEvtMap);
    }

    /**
     * Wraps a map so it can be put in a Bundle as a Serializable; VideoEvent unwraps it with
     * getMap.
     */
    public static Serializable getSerializableMap(Map<String, Object> map){
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setMap(map);
        return serializableMap;
    }

    public int getClickPosType(){
        return mData.getClickPositionType();
    }

    public String getTitle(){
        return mData.getTitle();
    }

    public String getText(){
        return mData.getText();
    }

    public String getSubhead(){
        return mData.getSubhead();
    }

    public String getIconFile(){
        return mIconFileName;
    }

    /**
     * A non-numeric action type throws NumberFormatException. VideoEvent treats 1 as an in-app web
     * page, 2 as an APK download and any other value as a system view intent.
     */
    public int getUrlAtt(){
        return Integer.parseInt(mData.getActionType());
    }

    /**
     * Only plain spaces are removed, and a missing "atu" comes back as null.
     */
    public String getUrlAtu(){
        Map<String, Object> urlActionMap = mData.getUrlAction();
        String atu = TypeUtil.ObjectToStringDef(urlActionMap.get("atu"),null);
        if(atu!=null){
            // 去除空格
            atu = atu.replaceAll(" ","");
        }
        return atu;
    }

    public int getKeepTime(){
        return mData.getVideoKeep();
    }

    public int getVideoDura(){
        return mVideoDura;
    }

    public String getDeepLink(){

        String deepLink=mData.getAdDeepLink();

        if(deepLink!=null){
            // 去除空格
            deepLink= deepLink.replaceAll(" ","");
        }

        return deepLink;
    }

    public String getDlPkg(){
        return mData.getDownloadPackageName();
    }

    public Serializable getTrackMap(){
        return getSerializableMap(mData.getTracking());
    }

    public void setVideoStateListener(VideoStateListener videoStateListener){
        this.mVideoStateListener = videoStateListener;
    }

    public interface VideoStateListener{
        void LoadSuccess(Boolean isSuccess);
    }

    /**
     * The parameter is only a fallback. The response's duration in milliseconds, divided by 1000,
     * wins when it reaches at least 1 second. For example, 900 ms gives 0, so the metadata value
     * is used instead.
     */
    private void setVideoDura(int videoDura){
        mVideoDura = mData.getVideoVdura()/1000;
        Logger.LogD(ADAPTERTYPE, "setVideoDura mVideoDura :" + mVideoDura);
        if (mVideoDura < 1){
            mVideoDura = videoDura;
        }
    }

    /**
     * 视频广告删除
     */
    public void removeVideoFile(){
        // Defaults to 0 when no cleanup has been recorded.
        int oldDay = ClassUtil.getSharePrefParamIntValue(UserApp.curApp(), KEY_VIDEO_FILE_LOAD_TIME, 0);
        int curfDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Example: a stored day of 360 and today 5 give 355, so the cache is cleared; because of
        // the abs, a year change also triggers a cleanup. With no stored day, the first cleanup
        // happens once DAY_OF_YEAR passes 7.
        int days = Math.abs(curfDay - oldDay);
        if (days > VIDEO_FILE_REMOVE_DAY){
            String path = FileUtils.getLocatDirPath();
            if (path != null) {
                deleteFile(new File(path));
            }

            path = FileUtils.getExternalDownload();
            if (path != null){
                deleteFile(new File(path));
            }
            Logger.LogD(ADAPTERTYPE, "DAY_OF_YEAR :" + curfDay);
            // The day is stored only when a cleanup actually ran.
            ClassUtil.setSharePrefParamIntValue(UserApp.curApp(), KEY_VIDEO_FILE_LOAD_TIME, curfDay);
        }
    }

    /**
     * Deletes files through every subdirectory but leaves the directories themselves in place. An
     * empty directory, or one whose listFiles returns null, is skipped.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length<1) return;
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        } else {
            if (file.exists())
                file.delete();
        }
    }
}

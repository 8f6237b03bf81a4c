/*
 * A subclass is built with its kind and apiId, then load() resets the flags, rebuilds rootView and
 * asks BaseData for an ad; the delegate's answer goes to fill, which picks a layout by creative
 * type and ends in setAdStatus. RequestSuccess marks the view loaded and shows it at once if it is
 * attached; otherwise onAttachedToWindow shows it later, and isShown limits Show to one per load.
 * Touches on the creative go through onTouchListener to click(), which builds one VideoEvent per
 * ad. close() and onDestroy() take the view out of its parent, and subclasses can replace doVideo,
 * the layout-param hooks, addRootView and onActivityResult.
 */
package com.valdarix.api.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.valdarix.api.utils.BaseDataDelegate;
import com.valdarix.api.utils.CustomWebView;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.Position;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.TrackUtils;
import com.valdarix.api.video.VideoController;
import com.valdarix.api.video.VideoEvent;
import com.weltaria.common.BaseActivityHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/**
 * An ad view of the in-house ad API. load() asks BaseData for one ad of the view's kind (the
 * config's ads for apiId 21, else the ad server, cache first), lays out its creative (image,
 * image and text, text, gif, html, or video through doVideo) in rootView and reports each step to
 * the DBTDelegate through setAdStatus. The adapters' app id and placement id (the 4th and 5th
 * arguments) name the view in its log; the server knows the ad by apiId and position type (the
 * view's kind).
 */
public abstract class BaseView extends RelativeLayout {

    /**
     * Each value maps to one DBTDelegate callback in setAdStatus.
     */
    public enum AdStatus {
        RequestSuccess, RequestFail, Show, ClickAPI, Complete, Close
    }

    protected Context ctx;
    protected RelativeLayout rootView;
    protected ResponseData data;
    protected String positionType;
    protected int mApiID;
    /**
     * The last status set, kept even when the delegate is not told.
     */
    protected AdStatus adStatus;
    private final String TAG;
    private final DBTDelegate dbtDelegate;
    private boolean isRotate;
    /**
     * 1 puts the close button at the upper right; setClsBtn changes it.
     */
    private int clsBtnPosition = 1;
    /**
     * 0 means the button wraps its text.
     */
    private int clsBtnSize;
    /**
     * True from RequestSuccess until the next load, close or onDestroy.
     */
    private boolean isLoad;
    private boolean isShown;
    /**
     * Once set, fill and setAdStatus do nothing, so network answers arriving late cannot touch a
     * destroyed view.
     */
    private boolean isDestroyed;
    private CustomWebView webView;
    /**
     * Built on the first click of an ad and cleared by fill, so a new ad never reuses the previous
     * ad's click data.
     */
    private VideoEvent clickEvent;
    /**
     * Shared by the touch listener and click(), so the click action gets the coordinates of the
     * touch that caused it.
     */
    private final Position position = new Position();

    /** Records where the finger went down and up; a release is a click. */
    protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true keeps the move and up events coming to this view after the down.
            if (position.record(event)) {
                click();
            }
            return true;
        }
    };

    public BaseView(Context context, String adapterType, int apiId, String appId, String pid, DBTDelegate dbtDelegate) {
        super(context);
        ctx = context;
        positionType = adapterType;
        mApiID = apiId;
        this.dbtDelegate = dbtDelegate;
        // For adapterType "banner", appId "a1" and pid "p2", the tag reads "API banner a1/p2".
        TAG = "API " + adapterType + " " + appId + "/" + pid;
    }

    public void load() {
        // Cleared so a new ad can report Show and be shown again.
        isLoad = false;
        isShown = false;
        // Drops the previous rootView together with the old creative.
        removeAllViews();
        rootView = new RelativeLayout(ctx);
        addRootView(rootView);
        if (isRotate) {
            // The rotation is applied to the new rootView, so setRotate only takes effect on the
            // next load.
            rootView.setRotation(90);
        }
        // Width then height, for example "1080x1920".
        String imgSize = BaseActivityHelper.getScreenWidth(ctx) + "x" + BaseActivityHelper.getScreenHeight(ctx);
        BaseData loader = new BaseData(ctx, positionType);
        BaseDataDelegate delegate = new BaseDataDelegate() {
            @Override
            public void onRecieveSuccess(ResponseData ad) {
                fill(ad);
            }

            @Override
            public void onRecieveSuccess(List<ResponseData> ads) {
                // Only the first ad is used; a null or empty list is reported as a failure naming
                // the position type.
                if (ads == null || ads.isEmpty()) {
                    setAdStatus(AdStatus.RequestFail, "no ad of " + positionType);
                } else {
                    fill(ads.get(0));
                }
            }

            @Override
            public void onRecieveFailed(String error) {
                setAdStatus(AdStatus.RequestFail, error);
            }
        };
        // apiId 21 takes the feed request, which gets no Track_request URL.
        if (mApiID == 21) {
            loader.requestFeed(mApiID, imgSize, positionType, delegate);
        } else {
            loader.request(mApiID, imgSize, positionType,
                    RequestUtil.getDobestTrackURL(ctx, positionType, "Track_request", mApiID), delegate);
        }
    }

    private void fill(final ResponseData ad) {
        // Answers that arrive after onDestroy are dropped.
        if (isDestroyed) {
            return;
        }
        data = ad;
        // Cleared so the next click builds its action from this ad.
        clickEvent = null;
        String type = ad.getCreativeType();
        Logger.LogD(TAG, "fill creativeType : " + type);
        if ("video".equals(type)) {
            doVideo();
        } else if ("txt".equals(type)) {
            doTxt();
        } else if ("html".equals(type)) {
            // HTML is loaded from a string with no base URL and needs no image download.
            webView = new CustomWebView(ctx);
            webView.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "utf-8", null);
            webView.setOnTouchListener(onTouchListener);
            rootView.addView(webView, getHtmlLayoutParams());
            // A null anchor puts the close button at a corner of rootView.
            addCloseButton(null);
            setAdStatus(AdStatus.RequestSuccess);
        } else if ("gif".equals(type)) {
            loadGif(ad.getImgUrl());
        } else {
            // Every other type, "imagetxt" included, downloads the main image first; the type is
            // checked again once the bitmap arrives.
            loadBitmap(ad.getImgUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap bit) {
                    if ("imagetxt".equals(ad.getCreativeType())) {
                        doImageTxt(bit);
                    } else if (!TextUtils.isEmpty(ad.getSubImgUrl())) {
                        loadBitmap(ad.getSubImgUrl(), new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap sub) {
                                ad.setsubImgView(sub);
                                addImages(bit);
                            }
                        });
                    } else {
                        addImages(bit);
                    }
                }
            });
        }
    }

    /** A local file (an unpacked config zip) or a URL; a failure reports RequestFail. */
    protected void loadBitmap(String url, final Response.Listener<Bitmap> listener) {
        // A path that starts with the separator is decoded synchronously on the calling thread, so
        // the listener runs before this method returns.
        if (url != null && url.startsWith(File.separator)) {
            Bitmap bit = BitmapFactory.decodeFile(url);
            // decodeFile gives null for a file that is missing or cannot be decoded.
            if (bit == null) {
                setAdStatus(AdStatus.RequestFail, "图片读取失败 " + url);
            } else {
                listener.onResponse(bit);
            }
            return;
        }
        // Maximum sizes of 0 and 0 keep the image at full size; Volley delivers the listener on
        // the main thread.
        VolleySingleton.getInstance(ctx).addToRequestQueue(new ImageRequest(url, listener, 0, 0,
                ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setAdStatus(AdStatus.RequestFail, "图片请求失败 " + error);
                    }
                }));
    }

    private void loadGif(final String url) {
        if (url != null && url.startsWith(File.separator)) {
            try {
                addGif(Files.readAllBytes(new File(url).toPath()));
            } catch (Exception e) {
                setAdStatus(AdStatus.RequestFail, "gif读取失败 " + e);
            }
            return;
        }
        // A bare Volley request whose result is the raw response body, cached according to the
        // response headers.
        VolleySingleton.getInstance(ctx).addToRequestQueue(new Request<byte[]>(Request.Method.GET, url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setAdStatus(AdStatus.RequestFail, "gif请求失败 " + error);
                    }
                }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] bytes) {
                // deliverResponse cannot throw a checked exception, so decode errors are caught
                // and reported here.
                try {
                    addGif(bytes);
                } catch (Exception e) {
                    setAdStatus(AdStatus.RequestFail, "gif解码失败 " + e);
                }
            }
        });
    }

    /** Animated where the system decodes animations (Android 9 and later), else its first frame. */
    private void addGif(byte[] bytes) throws Exception {
        ImageView imgView = new ImageView(ctx);
        // The close button is aligned to this id; fill lays out at most one gif or image per load,
        // so one view has the id.
        imgView.setId(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // ImageDecoder returns an AnimatedImageDrawable for an animated gif, which only
            // animates after start().
            Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            imgView.setImageDrawable(gif);
            if (gif instanceof Animatable) {
                ((Animatable) gif).start();
            }
        } else {
            // BitmapFactory decodes only the gif's first frame.
            imgView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        imgView.setOnTouchListener(onTouchListener);
        // The bytes are passed so a subclass can size the view from the image.
        rootView.addView(imgView, getGifParams(bytes));
        addCloseButton(imgView);
        addAdsFont();
        setAdStatus(AdStatus.RequestSuccess);
    }

    /** Puts rootView into this view. */
    protected void addRootView(RelativeLayout layout) {
        addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Lays the image out (none: already laid out by the subclass) and reports the ad ready. */
    protected void addImages(Bitmap bit) {
        // A null bitmap means the subclass has already laid out the creative; success is still
        // reported.
        if (bit != null) {
            ImageView imgView = newImageView(bit);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            rootView.addView(imgView, lp);
            // The close button is added last so it draws above the logo and the label.
            addLogo(imgView);
            addAdsFont();
            addCloseButton(imgView);
        }
        setAdStatus(AdStatus.RequestSuccess);
    }

    /** The image with the title and the text under it. */
    protected void doImageTxt(Bitmap bit) {
        LinearLayout column = addTextColumn();
        // Index 0 puts the image above the title and the text.
        column.addView(newImageView(bit), 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addCloseButton(null);
        setAdStatus(AdStatus.RequestSuccess);
    }

    protected void doTxt() {
        addTextColumn();
        addCloseButton(null);
        setAdStatus(AdStatus.RequestSuccess);
    }

    private ImageView newImageView(Bitmap bit) {
        ImageView imgView = new ImageView(ctx);
        imgView.setImageBitmap(bit);
        // Together with the WRAP_CONTENT height in doImageTxt, the view's height follows the
        // image's aspect ratio.
        imgView.setAdjustViewBounds(true);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgView.setId(100);
        imgView.setOnTouchListener(onTouchListener);
        return imgView;
    }

    private LinearLayout addTextColumn() {
        LinearLayout column = new LinearLayout(ctx);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        column.setOnTouchListener(onTouchListener);
        // Uses data, which fill sets before any layout runs.
        for (String s : new String[]{data.getTitle(), data.getText()}) {
            TextView tv = new TextView(ctx);
            tv.setText(s);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setPadding(20, 10, 20, 10);
            column.addView(tv);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootView.addView(column, lp);
        return column;
    }

    protected RelativeLayout.LayoutParams getGifParams(byte[] rid) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return lp;
    }

    protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
        // HTML shares the gif layout, so a subclass that overrides getGifParams changes both, and
        // it gets null bytes here.
        return getGifParams(null);
    }

    /** The close button ("关闭") at the corner set by setClsBtn, of the anchor, or of rootView. */
    protected void addCloseButton(ImageView anchor) {
        TextView close = new TextView(ctx);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        close.setPadding(16, 8, 16, 8);
        int size = clsBtnSize > 0 ? clsBtnSize : LayoutParams.WRAP_CONTENT;
        // WRAP_CONTENT is a negative constant and must not be doubled; a size of 40 gives a button
        // 80 wide and 40 high.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size == LayoutParams.WRAP_CONTENT ? size : size * 2, size);
        // Any value other than 1 to 4 leaves both flags false and puts the button at the lower
        // left.
        boolean top = clsBtnPosition == 1 || clsBtnPosition == 2;
        boolean right = clsBtnPosition == 1 || clsBtnPosition == 3;
        if (anchor != null) {
            // Aligning to the anchor's edges puts the button on the corner of a centered image
            // instead of the corner of the screen.
            lp.addRule(top ? RelativeLayout.ALIGN_TOP : RelativeLayout.ALIGN_BOTTOM, anchor.getId());
            lp.addRule(right ? RelativeLayout.ALIGN_RIGHT : RelativeLayout.ALIGN_LEFT, anchor.getId());
        } else {
            lp.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.addRule(right ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        rootView.addView(close, lp);
    }

    /** The ad network's mark, at the anchor's lower left corner. */
    protected void addLogo(ImageView anchor) {
        TextView logo = newLabel("DBT");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The anchor must not be null; addImages passes its image view.
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, anchor.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, anchor.getId());
        rootView.addView(logo, lp);
    }

    /** The "广告" (ad) label, at the lower right corner. */
    protected void addAdsFont() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rootView.addView(newLabel("广告"), lp);
    }

    private TextView newLabel(String text) {
        TextView label = new TextView(ctx);
        label.setText(text);
        label.setTextSize(10);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x66000000);
        label.setPadding(6, 2, 6, 2);
        return label;
    }

    protected void setAdStatus(AdStatus status) {
        setAdStatus(status, "");
    }

    protected void setAdStatus(AdStatus status, String msg) {
        // The status and the log are set even for a destroyed view or one without a delegate.
        adStatus = status;
        Logger.LogD(TAG, "setAdStatus " + status + " " + msg);
        // Without a delegate, the statuses are only logged.
        if (isDestroyed || dbtDelegate == null) {
            return;
        }
        switch (status) {
            case RequestSuccess:
                isLoad = true;
                dbtDelegate.onRecieveSuccess(this);
                // A view that is not attached yet is shown by onAttachedToWindow instead.
                if (isAttachedToWindow()) {
                    showView();
                }
                break;
            case RequestFail:
                dbtDelegate.onRecieveFailed(this, msg);
                break;
            case Show:
                dbtDelegate.onDisplayed(this);
                break;
            case ClickAPI:
                dbtDelegate.onClicked(this);
                break;
            case Complete:
                dbtDelegate.onCompleted(this);
                break;
            case Close:
                dbtDelegate.onClosedAd(this);
                break;
        }
    }

    /** A loaded view that comes into a window is showing. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isShown keeps an ad that was already shown from reporting again when the view is
        // re-attached.
        if (isLoad && !isShown) {
            showView();
        }
    }

    public boolean isLoadAds() {
        return isLoad;
    }

    public void setRotate(boolean rotate) {
        isRotate = rotate;
    }

    /** Corner of the close button (1 upper right, 2 upper left, 3 lower right, 4 lower left) and its height in pixels. */
    public void setClsBtn(int position, int size) {
        clsBtnPosition = position;
        clsBtnSize = size;
    }

    public void show() {
        if (data == null) {
            return;
        }
        showView();
    }

    /** Reports the ad shown and sends its Track_Show, once a load. */
    public void showView() {
        // With no ad, or once shown in this load, nothing happens.
        if (isShown || data == null) {
            return;
        }
        isShown = true;
        // The Show track uses the tracking data that came with the ad.
        new TrackUtils(ctx, VolleySingleton.getInstance(ctx), mApiID, positionType).doTrack(data.getTracking(), "Track_Show", null);
        setAdStatus(AdStatus.Show);
    }

    /** The ad's click: deep link or URL action and Track_Click (VideoEvent), reported as ClickAPI. */
    public void click() {
        if (data == null) {
            return;
        }
        if (clickEvent == null) {
            // The same bundle keys a video ad's click uses are filled from the ad data, so
            // VideoEvent handles clicks on image, text and HTML ads alike.
            VideoController c = new VideoController(ctx);
            c.setVideoData(data);
            Bundle b = new Bundle();
            // The progress map is empty, since these ads have no video progress.
            b.putSerializable("videoPgtMap", VideoController.getSerializableMap(new HashMap<String, Object>()));
            b.putSerializable("videoEvtMap", c.getEvtMap());
            b.putString("dpUrl", c.getDeepLink());
            b.putInt("urlAtt", c.getUrlAtt());
            b.putString("urlAtu", c.getUrlAtu());
            b.putInt("clickPosType", c.getClickPosType());
            b.putSerializable("trackMap", c.getTrackMap());
            b.putString("positionType", positionType);
            b.putString("dlpkg", c.getDlPkg());
            clickEvent = new VideoEvent(ctx);
            clickEvent.setBundle(b);
        }
        clickEvent.onClickAction(ctx, position);
        // ClickAPI is reported on every click, not just the first.
        setAdStatus(AdStatus.ClickAPI);
    }

    public void doVideo() {
        // The base view turns video down; a subclass that plays video overrides this.
        setAdStatus(AdStatus.RequestFail, positionType + " 不支持视频广告");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void removeVideo() {
        if (rootView != null) {
            rootView.removeAllViews();
        }
    }

    public void close() {
        // Cleared first, so re-attaching the view cannot show it again.
        isLoad = false;
        removeVideo();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Close is reported even when the view had no parent.
        setAdStatus(AdStatus.Close);
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        // Set first, so loads still in flight find the view destroyed.
        isDestroyed = true;
        isLoad = false;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}

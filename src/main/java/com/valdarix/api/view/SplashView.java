/*
 * Builds the views of a splash ad inside the rootView that BaseView supplies, over a translucent
 * black backdrop. addImages is the entry point for an image ad. When data reports a DBT API
 * response, it goes through addDbtView: a full-screen image with a close button, an optional
 * centered sub-image scaled by resizeSubImage, then addAdsFont. Otherwise it lays out one
 * full-screen image with logo, addAdsFont and close button. Both paths end with
 * super.addImages(null), while image-text and text-only ads are refused with RequestFail.
 */
package com.valdarix.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.Logger;
import com.weltaria.common.BaseActivityHelper;

public class SplashView extends BaseView {
	
	private static final String ADAPTERTYPE = "splash";

	public SplashView(Context context, int apiId, String appId,
                      String pid, DBTDelegate dbtDelegate) {
		super(context, ADAPTERTYPE, apiId, appId, pid, dbtDelegate);
	}
	

    /**
     * Places the main bitmap stretched over the whole root view and hands that view to
     * addCloseButton; being added first, it lies beneath the sub-image that addDbtView may add
     * next.
     */
    private void addDbtImages(Bitmap bit) {
        Logger.LogD(ADAPTERTYPE, " addDbtImages");

        ImageView imgView = new ImageView(ctx);
        imgView.setImageBitmap(bit);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setId(100);
        imgView.setPadding(0, 0, 0, 0);
        imgView.setOnTouchListener(onTouchListener);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(imgView, lp);
        // 添加关闭按钮
        addCloseButton(imgView);
    }

    /**
     * The sub-image is scaled before it is set, so WRAP_CONTENT sizes the view to the scaled
     * bitmap and CENTER_IN_PARENT centers it over the main image.
     */
    private void addDbtSubImg(Bitmap subImg){
        Logger.LogD(ADAPTERTYPE, " addDbtSubImg");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        ImageView imgView = new ImageView(ctx);
        subImg = resizeSubImage(subImg);
        imgView.setImageBitmap(subImg);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setPadding(0, 0, 0, 0);
        imgView.setOnTouchListener(onTouchListener);

        rootView.addView(imgView, lp);
    }

    /**
     * The order of calls sets the stacking in the RelativeLayout: main image, then sub-image, then
     * addAdsFont on top. No sub-image view is added when data.getsubImgView() returns null.
     */
    private void addDbtView(Bitmap bit){
        addDbtImages(bit);
        Bitmap subImg = data.getsubImgView();
        if (subImg != null){
            addDbtSubImg(subImg);
        }
        addAdsFont();
    }
    
    /**
     * Scales uniformly so the whole bitmap fits on the screen with a margin. Example: screen
     * 1080x1920 and bitmap 600x800 give ratios 1.8 and 2.4; the smaller, 1.8, times 0.9 is 1.62,
     * so the result is 972x1296.
     */
    private Bitmap resizeSubImage(Bitmap src) {

    	int width = src.getWidth();
        int height = src.getHeight();   
        Logger.LogD(ADAPTERTYPE, "resizeSubImage width : " + width + " height : " + height );

        int screenWidth = BaseActivityHelper.getScreenWidth(ctx);
        int screenHeight = BaseActivityHelper.getScreenHeight(ctx);
        // 等比缩放,取宽高中较小的比例,再缩至 90%
        float scaleWidth = ((float) screenWidth) / width;
        float scaleHeight = ((float) screenHeight) / height;
        float smallScale = (float) ((scaleWidth<scaleHeight?scaleWidth:scaleHeight)*(0.9));
        
        Matrix matrix = new Matrix();   
        matrix.postScale(smallScale, smallScale); 

        Bitmap retVal = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        Logger.LogD(ADAPTERTYPE, "resizeSubImage getWidth : " + retVal.getWidth() + " getHeight : " + retVal.getHeight() );
        return retVal;
    }

	@Override
	protected void addImages(Bitmap bit) {
		Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
        // The return keeps the non-DBT layout below from being added on top of the DBT views.
        if(data.getDbtApiResponse()) {
            addDbtView(bit);
            super.addImages(null);
            return;
        }
				
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, 0);
		
		ImageView imgView = new ImageView(ctx);
        imgView.setImageBitmap(bit);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setId(100);
        imgView.setPadding(0, 0, 0, 0);
        rootView.addView(imgView, lp);
        
        // These run after imgView is in rootView, and addCloseButton receives imgView just as in
        // addDbtImages.
        addLogo(imgView);
        addAdsFont();
        addCloseButton(imgView);
        
        imgView.setOnTouchListener(onTouchListener);
        super.addImages(null);
    }

	@Override
	protected void addRootView(RelativeLayout layout) {
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    	// ARGB black with alpha 0xb0, about 69% opaque, so whatever lies behind stays dimly
    	// visible.
    	rootView.setBackgroundColor(0xb0000000);
		addView(rootView, rootLp);
	}

	@Override
	protected void doImageTxt(Bitmap bit) {
		
		// Splash fails any image-text ad at once, with a message saying splash doesn't support it;
		// text-only ads below fail the same way.
		setAdStatus(AdStatus.RequestFail, "开屏暂不支持使用图文拼装广告");
	}

	@Override
	protected void doTxt() {
		
		setAdStatus(AdStatus.RequestFail, "开屏暂不支持使用文本拼装广告");
	}

	/**
	 * GIF content fills the root view, centered, with no margins, the same as the HTML params
	 * below.
	 */
	@Override
	protected RelativeLayout.LayoutParams getGifParams(byte[] rid) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, 0);
		return lp;
	}

	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, 0);
		return lp;
	}	
}

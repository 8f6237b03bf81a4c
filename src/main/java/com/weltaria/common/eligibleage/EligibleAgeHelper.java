/*
 * Builds and shows an age-eligibility notice. The text is the online parameter
 * "underage_limit_tips" when it is non-empty; otherwise it comes from the asset
 * "EligibleAgeContent.txt", with each "_age_" replaced by the current limit level. The limit level
 * is the online "underage_limit_level" if it is 0, 8, 12 or 16, and otherwise the value read
 * through ConstantReader. The four-argument showEligibleAgeAlert posts the popup to the UI thread
 * and forwards its dismissal to an optional listener, and nothing is shown when both text sources
 * are empty.
 */
package com.weltaria.common.eligibleage;

import android.app.Activity;
import android.text.TextUtils;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class EligibleAgeHelper {

	/**
	 * Decodes the whole stream as UTF-8 and adds "\n" after every line, so "a\r\nb" becomes
	 * "a\nb\n". Returns null if the encoding is rejected or a read fails.
	 */
	private static String getEligibleAgeString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			inputStream.close();
			inputStreamReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}
	
    private static String getEligibleAgeStringFromAsset(Activity activity) {
    	try {
    		// The level is read before the asset is opened, and a level of 0 makes this method
    		// return null whatever the file holds.
    		int underAgeLimitLevel = EligibleAgeHelper.getUnderAgeLimitLevelStatic();
            InputStream inputStream = activity.getAssets().open("EligibleAgeContent.txt");
            if (inputStream != null) {
                String strResult = getEligibleAgeString(inputStream);
                // Only content with an age placeholder and a non-zero limit level is used
                if (underAgeLimitLevel != 0 && strResult != null) {
                    if (strResult.contains("_age_")) {
                        // replaceAll takes "_age_" as a regex, but it has no special characters,
                        // so each occurrence is replaced literally; for example, level 12 turns
                        // "Ages _age_+" into "Ages 12+".
                        return strResult.replaceAll("_age_", String.valueOf(underAgeLimitLevel));
                    }
                }
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static int getUnderAgeLimitLevelStatic() {
    	// The configured value is read on every call, even when a valid online value wins; 8 is
    	// passed as ConstantReader's second argument.
    	int defaultValue = ConstantReader.getAdsContantValueInt("UnderageLimitLevel", 8);
    	int onlineLevel = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("underage_limit_level"), -1);
    	
        // 服务器配置的值有效时
        if (onlineLevel != -1 && (onlineLevel == 0 || onlineLevel == 8 || onlineLevel == 12 || onlineLevel == 16)) {
        	// An online value such as 5 is not in the accepted set, so execution falls through to
        	// the configured value.
        	return onlineLevel;
        }
        
        // 否则取Ads中配置的值
        return defaultValue;
    }
    
    public static void showEligibleAgeAlert(Activity activity) {
    	showEligibleAgeAlert(activity, null);
    }
    
    /**
     * The asset text is always built first and is then overridden whenever the online tips text is
     * non-empty; the title passed on is null.
     */
    public static void showEligibleAgeAlert(Activity activity, EligibleAgeAlert.OnEligibleDismissListener listener) {
        // Priority to online configurations,
        // otherwise display contents prepared in "EligibleAgeContent.txt"
        String textContent = getEligibleAgeStringFromAsset(activity);

        // for net work
        String contentText = BaseActivityHelper.getOnlineConfigParams("underage_limit_tips");

        if (!TextUtils.isEmpty(contentText)) {
            textContent = contentText;
        }
        
        if (!TextUtils.isEmpty(textContent)) {
        	showEligibleAgeAlert(activity, null, textContent, listener);
        }
    }

    /**
     * The popup is built and shown inside a Runnable on the UI thread, so this overload can be
     * called from any thread; the parameters are final so the anonymous classes can capture them.
     */
    public static void showEligibleAgeAlert(final Activity ctx, final String titleString, final String contentString, final EligibleAgeAlert.OnEligibleDismissListener listener) {
    	ctx.runOnUiThread(new Runnable() {
            public void run() {
            	EligibleAgeAlert eligibleAgeAlert = new EligibleAgeAlert(ctx, titleString, contentString, new CustomBPWindow.ItemClickListener() {

    				@Override
    				public boolean itemClick(int id, int button_id) {
    					// Button clicks get no handling here; false is simply returned to
    					// CustomBPWindow.
    					return false;
    				}

    				@Override
    				public void viewDismiss() {
    					// The listener is null when the one-argument overload was used, so it is
    					// checked first.
    					if (listener != null) {
    						listener.onEligibleDismiss();
    					}
    				}
    			});
            	eligibleAgeAlert.showPopupWindow();
            }
    	});
    }
}

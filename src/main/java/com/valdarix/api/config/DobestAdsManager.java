/*
 * Keeps the ad config as process-wide singleton state and refreshes it in the background. initSDK
 * reads the saved config file, prepares request parameters and a downloader, then on a
 * single-thread executor asks the server for a new config and checks the saved backup. A response
 * whose status is "success" is written to the backup file, parsed into mApiBackupConfig, and the
 * zip packages it lists are downloaded. When the downloader reports completion, the backup file is
 * copied over the main file and the backup object becomes the live config returned by getConfig().
 */
package com.valdarix.api.config;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.config.bean.ConfigRootBean;
import com.valdarix.api.file.ComAssetsFile;
import com.valdarix.api.file.DownLoaderUtil;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.RequestUtil;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DobestAdsManager {
	private static final String TAG = "API DobestAdsManager";
	private static final String KEY_API_FIRST_LOAD = "key_api_first_load";
	private static final String KEY_API_UPDATE_VERSION = "key_api_update_version";
	/**
	 * volatile makes double-checked locking in getInstance see a fully constructed object.
	 */
	private static volatile DobestAdsManager instance = null;
	private static String ApiConfigPath = "DbtAdsCfg.json";
	/**
	 * Both configs are static, so every caller shares them; either stays null until a read
	 * succeeds.
	 */
	private static ConfigRootBean mApiConfig;
	private static String ApiBackupConfigPath = "DbtAdsCfg_backup.json";
	private static ConfigRootBean mApiBackupConfig;
	DownLoaderUtil mDownLoaderUtil;
	RequestUtil dbtRequestUtil;
	/**
	 * One worker thread runs ReqTask.
	 */
	ScheduledExecutorService service = Executors
			.newScheduledThreadPool(1);
	public static DobestAdsManager getInstance() {
		if (instance == null) {
            synchronized (DobestAdsManager.class) {
                if (instance == null) {
                    instance = new DobestAdsManager();
                }
            }
        }
		return instance;
	}

	/**
	 * Reads the saved config, then asks the ad server for a new one on the service thread. Review
	 * mode leaves the in-house ads off.
	 */
	public void initSDK(Context ctx) {
		// When the flag is set nothing is initialized, so getConfig returns null and the
		// downloader and request helper stay null.
		if (isShenheOpen(ctx)) {
			return;
		}
		initLocalImg(ctx);
		initConfig(ctx);
		// This runs before ReqTask is queued because requestConfig needs dbtRequestUtil and
		// checkBackupConfig needs mDownLoaderUtil.
		initRequestUtil(ctx);
		initBackupDowload(ctx);
		service.execute(new ReqTask(ctx));
	}
	

	private void initConfig(Context ctx) {
		mApiConfig = readApiConfig(ctx, ApiConfigPath);
	}

	private boolean isShenheOpen(Context ctx){
    	if(ctx != null && UserApp.getDesignMode(ctx) == 1){
    		Logger.LogD(TAG,"isShenheOpen shenhe 1 ");
    		return true;
    	}
    	return false;
    }

	private void initLocalImg(Context ctx) {
		// 初始化本地资源文件
		ComAssetsFile.initZipFile(ctx);
	}

	private void initRequestUtil(Context ctx) {
		dbtRequestUtil = new RequestUtil();
		dbtRequestUtil.initParams(ctx);
	}

	/**
	 * 初始化备份下载
	 *
	 * @param ctx
	 */
	private void initBackupDowload(final Context ctx) {
		mDownLoaderUtil = new DownLoaderUtil(ctx);
		mDownLoaderUtil
				.setCompleteListener(new DownLoaderUtil.CompleteListener() {
					@Override
					public void onComplete() {
						// If reading the backup file throws, the write is skipped and the live
						// config is left unchanged.
						String configStr = "";
						boolean copyConfigSuccess = false;
						try {
							configStr = ComAssetsFile
									.readFileContent(ctx, ApiBackupConfigPath);
							copyConfigSuccess = ComAssetsFile.writeFileContent(ApiConfigPath, configStr);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Logger.LogD(TAG,
								"download copyConfigSuccess="
										+ copyConfigSuccess);
						// Swapping in the backup object only after the file copy succeeded keeps
						// the in-memory config matching the main file.
						if (copyConfigSuccess) {
							mApiConfig = mApiBackupConfig;
						}
					}
				});

	}

	public ConfigRootBean getBackupConfig(Context ctx) {
		return mApiBackupConfig;
	}

	public ConfigRootBean getConfig(Context ctx) {
		return mApiConfig;
	}

	/**
	 * 从本地读取config
	 */
	private ConfigRootBean readApiConfig(Context ctx, String fileName) {
		// Any exception, such as a missing file or malformed JSON, is logged and turns into a null
		// result.
		ConfigRootBean bean = null;
		try {
			String configStr = ComAssetsFile.readFileContent(ctx, fileName);
			Gson gson = new Gson();
			bean = gson.fromJson(configStr, ConfigRootBean.class);
		} catch (Exception e) {
			Logger.LogD(TAG, "readApiConfig e : " + e.getMessage());
		}
		return bean;
	}

	private void requestConfig(final Context ctx) throws Exception {
		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Logger.LogD(TAG, "配置结果返回 data : " + result);
				boolean isSuccess = false;
				ConfigRootBean rootBean = null;
				try {
					Gson gson = new Gson();
					rootBean = gson.fromJson(result, ConfigRootBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.LogD(TAG, "Exception e : " + result);
				}
				// Anything other than a parsed response with status "success" is only logged, and
				// the previous backup file stays in place.
				if(rootBean != null && TextUtils.equals(rootBean.getStatus(), "success")) {
					try {
						isSuccess = ComAssetsFile.writeFileContent(
								ApiBackupConfigPath, result);
					} catch (IOException e) {
						e.printStackTrace();
						Logger.LogD(TAG, "IOException e : " + e);
					}
					Logger.LogD(TAG, "配置结果返回 isSuccess : " + isSuccess);
					if (isSuccess) {
						mApiBackupConfig = readApiConfig(ctx,
								ApiBackupConfigPath);
						// 下载返回结果中需要展示的zip包
						loadApiZip(ctx);
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.LogD(TAG, "requestConfig onErrorResponse getMessage: "
						+ error.getMessage());
			}
		};

		// The arguments are fixed, so the same config URL is built on every call.
		String url = dbtRequestUtil.getConfigURL(ctx, "splash",
				21, "1", "1");
		Logger.LogD(TAG, "requestConfig url : " + url);
		StringRequest request = new StringRequest(url, successListener,
				errorListener);
		// The request runs asynchronously, so requestConfig returns before the response arrives.
		VolleySingleton.getInstance(ctx).addToRequestQueue(request);
	}

	class ReqTask implements Runnable {
		private Context ctx;

		public ReqTask(Context ctx) {

			this.ctx = ctx;
		}

		@Override
		public void run() {
			try {
				requestConfig(ctx);
				// Because the response has not been handled yet, this check reads the backup file
				// left by an earlier run.
				checkBackupConfig(ctx);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.LogD(TAG, "ReqTask Exception e : " + e.getMessage());
			}
		}
	}

	/**
	 * 下载并解压配置中的zip包
	 *
	 * @param ctx
	 */
	private void loadApiZip(Context ctx) {
		// Resets the download value to 0, then queues two downloads per ad entry, a Chinese and an
		// English package; for example, type "splash" queues "splash" plus _ZH and "splash" plus
		// _EN.
		List<AdsList> adsList = mApiBackupConfig.getAdsList();
		if (adsList != null && adsList.size() >= 1) {
			mDownLoaderUtil.setDownLoadValue(0);
			for (int i = 0; i < adsList.size(); i++) {
				AdsList item = adsList.get(i);
				mDownLoaderUtil.unPackLoadZip(ctx, item.getResUrlCn(),
						item.getAdType() + ComAssetsFile._ZH);
				mDownLoaderUtil.unPackLoadZip(ctx, item.getResUrlEn(),
						item.getAdType() + ComAssetsFile._EN);
			}
		}
	}

	/**
	 * Rereads the backup file and does nothing when either config is missing. It downloads again
	 * when the backup version is higher or the download value is not "8": current 3 and backup 4
	 * downloads, while both 4 with value "8" skips.
	 */
	private void checkBackupConfig(Context ctx) {
		mApiBackupConfig = readApiConfig(ctx, ApiBackupConfigPath);
		if (mApiBackupConfig == null || mApiConfig == null) {
			return;
		}
		int curVer = mApiConfig.getAdsVer();
		int backupVer = mApiBackupConfig.getAdsVer();
		Logger.LogD(TAG, "checkBackupConfig config ver : " + curVer);
		Logger.LogD(TAG, "checkBackupConfig backup ver : " + backupVer);
		Logger.LogD(TAG,
				"checkBackupConfig download value : "
						+ mDownLoaderUtil.getDownLoadValue());
		boolean isCompleteDownload = TextUtils.equals("8",
				mDownLoaderUtil.getDownLoadValue());
		if (curVer < backupVer || !isCompleteDownload) {
			loadApiZip(ctx);
		}
	}

	public String getConfigPath() {
		return ApiConfigPath;
	}

	public String getBackupConfigPath() {
		return ApiBackupConfigPath;
	}
}

/*
 * Runs once per process start and fills the public static fields that other classes read as global
 * state: process uid, version name, device id, storage paths, screen size and thumbnail size.
 * onCreate starts ImageOCRService and registers the WeChat API. It then loads the stored settings
 * and the cache, and calls the helper methods below in a fixed order. Because these statics are
 * set only here, any read made before onCreate finishes sees their empty or zero initial values.
 */
package com.gardanex.imageocr;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.gardanex.imageocr.server.ImageOCRService;
import com.gardanex.imageocr.server.ImageOcrSetting;
import com.gardanex.imageocr.utils.ChannelEnum;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.LruCacheUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

public class GardanexApplication extends Application {
	public static String AppUid = "";
	public static String AppVer = "";
	public static String AppDeviceId = "";
	public static String AppSid = "MobileOCR_Software";
	public static String mUserName = "";
	public static int mUserType = 0;
	public static String mSaveSDPath = "";
	public static String mSavePicturePath = "";
	public static String mSrcPath = "";
	public static String mToken = "";
	public static int screenWidth;
	public static int screenHeight;
	public static int mShowPngWidth;
	public static int mShowPngHeight;

	public static ChannelEnum mChannnel = ChannelEnum.NO_CHANNEL;

	private static Context context;
	public static IWXAPI api;//微信登录的api

	@Override
	public void onCreate() {
		super.onCreate();

		//false 正式环境 true 测试环境
		HvnUrl.setIsDebug(false);

		//应用启动
		ImageOCRService.startService(this);
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}


		//获取Uid
		Context mContext = getApplicationContext();
		context = mContext;
		// Finds this app's entry among the running processes by matching the process name from
		// ApplicationInfo, and keeps its uid as a string; if no entry matches, AppUid stays empty.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ApplicationInfo appinfo = this.getApplicationInfo();
		List<ActivityManager.RunningAppProcessInfo> run=am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo runningProcess : run){
			if (runningProcess.processName != null && runningProcess.processName.equals(appinfo.processName)) {
				AppUid = String.valueOf(runningProcess.uid);
				break;
			}
		}

		//微信API注册
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		//读取设置
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The returned instance is discarded, so this call is made only for the setup getInstance
		// performs with these preferences.
		ImageOcrSetting.getInstance(sharedPref);

		//初始化缓存
		LruCacheUtils.getInstance();

		//获取版本号
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppVer = packInfo.versionName;

		//获取id
		GetDevicedUniqueId();

		//创建应用文件目录
		createFileSaveDir();

		//获取屏幕尺寸
		getDisPlay();

		//获取文件排序方式
		Configs.mFilesOrderType = ImageOcrSetting.getFilesOrderType(this);
		LogUtil.i("-----------type:: "+Configs.mFilesOrderType);

		// Runs only when the stored first-start value is 0 and the channel is TOUTIAO; with
		// mChannnel at its NO_CHANNEL default, this block is skipped.
		if(ImageOcrSetting.getIsFirstStart(this) == 0 && mChannnel == ChannelEnum.TOUTIAO){
			//初始化头条激活埋点
			TeaAgent.init(TeaConfigBuilder.create(this)
					.setAppName("rc")                 //app名称
					.setChannel("tt-test")            //同渠道包中的设置保持一致
					.setAid(163218)               //通过申请得到
					.createTeaConfig());
		}
	}

	/**
	 * Creates two folders under the internal files directory and one at the external storage root,
	 * each only when it is missing. mkdir makes a single level, so it returns false, which is
	 * logged, when the parent does not exist.
	 */
	private void createFileSaveDir() {
		mSavePicturePath = getFilesDir()+"/img/";
		File file = new File(mSavePicturePath);
		if(!file.exists()){
			boolean b = file.mkdir();
			LogUtil.i("-----b:"+b);
		}
		mSrcPath = getFilesDir()+"/srcpng/";
		file = new File(mSrcPath);
		if(!file.exists()){
			boolean b = file.mkdir();
			LogUtil.i("-----b:"+b);
		}

		mSaveSDPath = Environment.getExternalStorageDirectory() +
				"/hanvonocr/";
		file = new File(mSaveSDPath);
		if(!file.exists())
		{
			boolean b = file.mkdir();
			LogUtil.i("-----b:"+b);
		}
		LogUtil.i("-----------path:"+mSavePicturePath+"   pdf:"+
				mSaveSDPath+"   src:"+mSrcPath);
	}

	private void getDisPlay() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		LogUtil.i("------width: "+screenWidth+"   height: "+screenHeight);

		// Fits three thumbnails across after subtracting 120 px from the screen width, with a 0.7
		// height ratio; for a width of 1080, (1080 - 120) / 3 = 320 wide and (int)(320 * 0.7) =
		// 224 high.
		mShowPngWidth = (screenWidth - 120) / 3;
		mShowPngHeight = (int)(mShowPngWidth * 0.7);
	}

	public void GetDevicedUniqueId() {
		// Tries Build.SERIAL, then ANDROID_ID, then a fixed string, so AppDeviceId is never null
		// after this call. Where apps may not read the serial, Build.SERIAL is Build.UNKNOWN.
		AppDeviceId = Build.SERIAL;
		if (AppDeviceId == null || Build.UNKNOWN.equals(AppDeviceId)) {
			// 若获取的设备ID号为空，则采用android_id
			AppDeviceId = Settings.System.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID);
			if (AppDeviceId == null) {
				AppDeviceId = "9774d56d682e549ocr";
			}
		}
	}

	/**
	 * Returns the application context stored in onCreate; it is null until onCreate has run.
	 */
	public static Context getContext() {
		return context;
	}
}

/*
 * Gathers device details for an Android app: the hardware model, OS version, language, CPU name,
 * total memory and screen size once, plus phone, SIM, network and advertising identifiers on each
 * request. It is a lazily created singleton. getInstance stores the caller's Context in a static
 * field before the constructor runs, so the constructor's screen query and getWifiMacAddress
 * always use the Context from the latest getInstance call. Every identifier getter returns an
 * empty string instead of throwing. Each is gated on MiddleUtils' protocol-agreement flag, and the
 * telephony ones also on READ_PHONE_STATE.
 */
package com.renrovan.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renrovan.framework.bean.AppInfo;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.listener.IResultListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoUtils {
	@SuppressLint("StaticFieldLeak")
	private volatile static DeviceInfoUtils instance = null;
	
	/**
	 * Read buffer size in characters for the /proc file readers.
	 */
	private final int BUFFER_SIZE = 8192;
	
	@SuppressLint("StaticFieldLeak")
	private static Context mContext;

	private static final String TAG = "sdkTgs.diu";
	
	/**
	 * Starts empty. getAppInfoList returns this same list, so entries added through it are what
	 * getAppInfo serializes.
	 */
	List<AppInfo> mAppInfoList = new ArrayList<AppInfo>();
	
	private String deviceId = "";
	private String deviceName = "";
	private String OSName = "";
	private String OSVersion = "";
	private String OSVersionName = "";
	private String OSLanguage = "";
	private String cpuType = "";
	private long totalMemory = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	/**
	 * mContext is overwritten on every call, even after the instance exists. Double-checked
	 * locking on the volatile field ensures only one instance is built.
	 */
	public static DeviceInfoUtils getInstance(Context mCtx) {
		mContext = mCtx;
		if (null == instance) {
			synchronized (DeviceInfoUtils.class) {
				if (null == instance) {
					instance = new DeviceInfoUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Any failure stops the remaining steps and leaves their fields at their initial "" or 0. The
	 * constructor relies on getInstance having already set mContext.
	 */
	private DeviceInfoUtils() {
		try {
			
			deviceName = Build.MODEL;
			OSName = "Android";
			OSVersion = String.valueOf(Build.VERSION.SDK_INT);
			OSVersionName = String.valueOf(Build.VERSION.RELEASE);
			OSLanguage = Locale.getDefault().getLanguage();
			cpuType = this.readCpuType();
			totalMemory = this.readTotalMemory();
			setScreenParams();
		} catch (Exception ex) {

		}
	}

	/**
	 * Checks the permission first and consent second, then asks TelephonyManager. If the platform
	 * returns null, trim throws and the catch turns the result into an empty string.
	 */
	public String getImei(Context ctx) {
		String imei = "";
		try {
			String permission = "android.permission.READ_PHONE_STATE";
			boolean ck = PermissionUtils.checkPermission(ctx, permission);
			if (!ck) {
				return "";
			}

			boolean isAgree = MiddleUtils.getInstance().getIsAgreeProtocol(ctx);
			if(!isAgree){
				LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...imei return");
				return "";
			}

			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			imei = imei.trim();

			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...imei "+imei);

			if (TextUtils.isEmpty(imei)) {
				return "";
			}

		} catch (Exception ex) {
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...imei ex");
			imei = "";
		}
		return imei;

	}

    /**
     * Calls the static getOaid method of an optional plugin class by reflection, so the plugin
     * need not be on the classpath. If the class or method is missing or the call throws, the
     * listener receives "" immediately. Otherwise any result is delivered by the plugin.
     */
    private void getOaid(Context ctx,IResultListener ret) {
        try {
            LogUtil.d(LogType.DEBUG,TAG,"getOaid request");
            Class<?> cls = Class.forName("com.hu.plugin.oaid.Utils");
            Method method = cls.getDeclaredMethod("getOaid", Context.class,IResultListener.class);
            method.invoke(cls, ctx,ret);
        } catch (Exception ex) {
            LogUtil.d(LogType.DEBUG,TAG,"getOaid...ex");
            if(null != ret){
                ret.onRet("");
            }
        }
    }
	
	public String getAndroidId(Context ctx) {

		String adid = "";

		try {

			// Consent is read against the init activity held by MiddleUtils, not against ctx.
			// Unlike the telephony getters, no permission check is made.
			boolean isAgree = MiddleUtils.getInstance().getIsAgreeProtocol(MiddleUtils.getInstance().getInitActivity());
			if(!isAgree){
				LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...adid return");
				return "";
			}

			adid = android.provider.Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...adid "+adid);

		} catch (Exception ex) {
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...adid ex");
			return "";
		}

		return adid;

	}
	
	public String getSubscriberId(Context ctx) {
		String subscriberId = "";
		try {
			String permission = "android.permission.READ_PHONE_STATE";
			boolean ck = PermissionUtils.checkPermission(ctx, permission);
			if (!ck) {
				return "";
			}

			boolean isAgree = MiddleUtils.getInstance().getIsAgreeProtocol(ctx);
			if(!isAgree){
				LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...subid return");
				return "";
			}

			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Unlike getImei, a null from the platform is returned as is rather than mapped to "".
			subscriberId = tm.getSubscriberId();
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...subid "+subscriberId);

		} catch (Exception ex) {
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...subid ex");
			subscriberId = "";
		}
		return subscriberId;
	}

	public String getSimSerialNumber(Context ctx) {
		String simSerialNumber = "";
		try {
			String permission = "android.permission.READ_PHONE_STATE";
			boolean ck = PermissionUtils.checkPermission(ctx, permission);
			if (!ck) {
				return "";
			}

			boolean isAgree = MiddleUtils.getInstance().getIsAgreeProtocol(ctx);
			if(!isAgree){
				LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...simsn return");
				return "";
			}

			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			simSerialNumber = tm.getSimSerialNumber();
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...simsn "+simSerialNumber);

		} catch (Exception ex) {
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...simsn ex");
			simSerialNumber = "";
		}
		return simSerialNumber;
	}

	public String getSimCountryIso(Context ctx) {
		String simCountryIso = "";
		try {
			String permission = "android.permission.READ_PHONE_STATE";
			boolean ck = PermissionUtils.checkPermission(ctx, permission);
			if (!ck) {
				return "";
			}

			boolean isAgree = MiddleUtils.getInstance().getIsAgreeProtocol(ctx);
			if(!isAgree){
				LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...simciso return");
				return "";
			}

			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			simCountryIso = tm.getSimCountryIso();
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...simciso "+simCountryIso);

		} catch (Exception ex) {
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...simciso ex");
			simCountryIso = "";
		}
		return simCountryIso;
	}

	public String getMobileNumber(Context ctx) {
		String mobileNumber = "";
		try {
			String permission = "android.permission.READ_PHONE_STATE";
			boolean ck = PermissionUtils.checkPermission(ctx, permission);
			if (!ck) {
				return "";
			}

			boolean isAgree = MiddleUtils.getInstance().getIsAgreeProtocol(ctx);
			if(!isAgree){
				LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...pnum return");
				return "";
			}

			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			mobileNumber = tm.getLine1Number();
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...pnum "+mobileNumber);

		} catch (Exception ex) {
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...pnum ex");
			mobileNumber = "";
		}
		return mobileNumber;
	}

	private String getSerialNo() {
		String serial = "null";
		try{
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			serial = (String) get.invoke(c, "ro.serialno", "unknown");
		}catch (Exception ex) {
			serial = "null";		
		}
		return serial;
	}

	/**
	 * Takes no Context and uses the static mContext. If there is no WifiManager, the initial "" is
	 * returned.
	 */
	public String getWifiMacAddress() {
		String mac = "";
		try {

			boolean isAgree = MiddleUtils.getInstance().getIsAgreeProtocol(MiddleUtils.getInstance().getInitActivity());
			if(!isAgree){
				LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...macadd return");
				return "";
			}

			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				mac = wi.getMacAddress();
				LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...macadd "+mac);
				
				if (TextUtils.isEmpty(mac)) {
					return "";
				}

			}
		} catch (Exception ex) {
			LogUtil.d(LogType.DEBUG,ConstantUtils.LOG_TAG,"gIAP...macadd ex");
			mac = "";
		}
		return mac;
	}
	
	/**
	 * Public, but also called once by the constructor to fill cpuType. If neither prefix is found,
	 * line ends as null, split throws, and the catch returns the partial result "".
	 */
	public String readCpuType(){
		String cpuType="";
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br=new BufferedReader(fr,BUFFER_SIZE);
			// The model is on the "Processor" line, or on "Hardware" where the first line is the
			// processor index.
			String line = br.readLine();
			while (line != null && !line.startsWith("Processor") && !line.startsWith("Hardware")) {
				line = br.readLine();
			}
			// Fields after the label and the colon are rejoined with single spaces. For example,
			// "Hardware : Foo Bar 8" splits into [Hardware, :, Foo, Bar, 8] and yields "Foo Bar
			// 8".
			String[] cpuTypeArr=line.split("\\s+");
			for(int i=2;i<cpuTypeArr.length;i++){
				cpuType+=cpuTypeArr[i];
				if( i<cpuTypeArr.length-1)
					cpuType+=" ";
			}
			br.close();
		}catch (Exception ex){
		}
		return cpuType;
	}
	
	/**
	 * Stores the default display's pixel size in the current orientation. On failure both
	 * dimensions stay 0.
	 */
	private void setScreenParams(){	
		try {
			WindowManager wm=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display=wm.getDefaultDisplay();
			DisplayMetrics dm=new DisplayMetrics();
			display.getMetrics(dm);		
			screenWidth=dm.widthPixels;
			screenHeight=dm.heightPixels;
		}catch (Exception ex){	
		}
	}
		
	private long readTotalMemory(){
		long memorySize=0;
		try {	
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br=new BufferedReader(fr,BUFFER_SIZE);
			// Only the first line is read. A line such as "MemTotal: 2048000 kB" gives 2048000, in
			// the file's kB unit. A value beyond int range makes parseInt throw, so the method
			// returns 0.
			String[] memoryLine=br.readLine().split("\\s+");
			memorySize=Integer.parseInt(memoryLine[1]);
			br.close();
		}catch (Exception e){ 
			memorySize=0;
		}
		return memorySize;
	}
		
	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getOSName() {
		return OSName;
	}

	public String getOSVersion() {
		return OSVersion;
	}

	public String getOSVersionName() {
		return OSVersionName;
	}

    /**
     * Public entry point for the private reflective lookup. The result arrives only through ret,
     * possibly asynchronously.
     */
    public void getOAID(Context ctx,IResultListener ret){
        getOaid(ctx,ret);
    }

	public String getOSLanguage() {
		return OSLanguage;
	}

	public String getCpuType() {
		return cpuType;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}
	
	public long getTotalMemory() {
		return totalMemory;
	}
	
	/**
	 * Builds one object per entry with keys name, pkg and size. An entry whose put throws is left
	 * out, and the loop continues.
	 */
	public JSONArray getAppInfo() {
		JSONArray app = new JSONArray();
		for(int i = 0;i<mAppInfoList.size();i++) {
			try {
				JSONObject item = new JSONObject();
				item.put("name", mAppInfoList.get(i).getAppName());
				item.put("pkg", mAppInfoList.get(i).getPackageName());
				item.put("size", mAppInfoList.get(i).getApkSize());
				app.put(item);
			}catch (Exception e) {
			}
		}
		return app;
	}
	
	public List<AppInfo> getAppInfoList() {
		return mAppInfoList;
	}
}

/*
 * Small Activity helpers that read the telephony device id, read the app's version name from the
 * package manager, and show one view while removing another from layout.
 */
package com.dalnelix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;

public class ProjectUtils {
	
	
	//得到设备的唯一码
	public static String getOnlyOneCode(Activity activity){
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();	
		return imei;
	}
	
	

	//获取应用程序版本名称
	public static String getVersion(Activity activity) {
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup failure returns a fixed message instead of a version, so callers see
			// failure as text rather than as null.
			return "没找到版本号";
		}
	}

	//实现显影与隐藏的转换
	public static void YinChang(View xsview, View ycview) {
		//显示信息
		xsview.setVisibility(View.VISIBLE);
		//隐藏信息
		ycview.setVisibility(View.GONE);
	}
	
	
}

/*
 * Returns the external storage root path and turns a null directory or any thrown error into an
 * empty string, so callers get no exception.
 */
package com.dalnelix.util;

import android.os.Environment;

import java.io.File;

/**
 * SD 卡工具
 */
public class SDUtil {

	/**
	 * 外部存储根目录的路径；取不到时返回 ""
	 */
	public static String getSDPath() {
		try {
			File dir = Environment.getExternalStorageDirectory();
			return dir == null ? "" : dir.getPath();
		} catch (Throwable e) {
			return "";
		}
	}
}

/*
 * Runs once per process before any screen. It sets up the shared ImageLoader that the adapters and
 * views use, and it can rewrite the host part of both API base URLs.
 */
package com.dalnelix.ddbaopin;

import android.app.Application;

import com.dalnelix.api.HttpUrlConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：在任何界面之前初始化图片加载器，并按设置 shop.server 指定商城服务器地址。
 */
public class ShopApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 设置 shop.server（如 http://127.0.0.1:17765）替换接口地址中的服务器，路径不变
		String server = System.getProperty("shop.server");
		if (server != null) {
			HttpUrlConfig.BASE_URL = HttpUrlConfig.BASE_URL.replaceFirst("^http://[^/]+", server);
			HttpUrlConfig.BASE_URL2 = HttpUrlConfig.BASE_URL2.replaceFirst("^http://[^/]+", server);
		}
	}
}

package com.dalnelix.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

public class YzyHttpClient {
	
  private static final String BASE_URL = HttpUrlConfig.BASE_URL;
  private static final String BASE_URL2 = HttpUrlConfig.BASE_URL2;
  private static AsyncHttpClient client = new AsyncHttpClient();
  private static SyncHttpClient client2 = new SyncHttpClient();
  
  static {
      client.setTimeout(15000);
  }
  
  public static void get(Context c, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	  client.get(getAbsoluteUrl(url), params, responseHandler);
  }
  
  public static void post(Context c, String url, StringEntity params, AsyncHttpResponseHandler responseHandler) {
	  client.post(c, getAbsoluteUrl(url), params, "application/json", responseHandler);
  }
  
  public static void get(Context c, String url, AsyncHttpResponseHandler responseHandler) {
	  client.get(c, url, responseHandler);
  }
  
  public static void postRequestParams(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	  client.post(getAbsoluteUrl(url), params, responseHandler);
  }
  public static void postRequestParams2(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	  client.post(getAbsoluteUrl2(url), params, responseHandler);
  }
  public static void postRequestParams2(Context context, String url, HttpEntity params,AsyncHttpResponseHandler responseHandler) {
	  client.post(context, url, params, "application/json;charset=UTF-8", responseHandler);
  }

  public static void post(Context c, String url, ByteArrayEntity params, AsyncHttpResponseHandler responseHandler) {
	  client.post(c, getAbsoluteUrl(url), params, "application/json", responseHandler);
  }
  public static void postDownFile(Context c, String url, ByteArrayEntity params, String contentType, BinaryHttpResponseHandler responseHandler) {
	  client.post(getAbsoluteUrl(url), responseHandler);
  }

  
  public static void postDownFile2(Context c, String url, ByteArrayEntity params, String contentType, FileAsyncHttpResponseHandler responseHandler) {
	  client.post(c, getAbsoluteUrl(url), params, contentType, responseHandler);
  }
  
  private static String getAbsoluteUrl(String relativeUrl) {
      return BASE_URL + relativeUrl;
      
  }
  private static String getAbsoluteUrl2(String relativeUrl) {
      return BASE_URL2 + relativeUrl;
      
  }
  
}

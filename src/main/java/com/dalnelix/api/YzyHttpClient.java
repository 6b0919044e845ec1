/*
 * Wraps one shared asynchronous HTTP client behind static methods that turn a path into a full
 * URL, send a GET or POST, and hand the response to the caller's handler. Most methods prefix the
 * path with the first base URL. postRequestParams2(String, ...) uses the second base URL.
 * get(Context, String, handler) and postRequestParams2(Context, ...) send the URL exactly as
 * given. The static block runs when the class loads, so the 15 s timeout and the 10-thread pool
 * are in place before any request can be sent.
 */
package com.dalnelix.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class YzyHttpClient {
	
  /**
   * Copied once at class load. HttpUrlConfig's fields aren't final, so later assignments to them
   * don't change these copies.
   */
  private static final String BASE_URL = HttpUrlConfig.BASE_URL;
  private static final String BASE_URL2 = HttpUrlConfig.BASE_URL2;
  private static AsyncHttpClient client = new AsyncHttpClient() {
      // 1.4.4 让所有请求共用一个 HttpContext，并发请求会读到别的请求放进去的（可能已释放的）连接；
      // 每个请求用一个以它为父的子上下文。
      @Override
      protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
              String contentType, ResponseHandlerInterface responseHandler, Context context) {
          return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
      }
  };
  private static SyncHttpClient client2 = new SyncHttpClient();
  
  static {
      client.setTimeout(15000);
      // android-async-http 1.4.4 的 ResponderHandler 只弱引用回调对象：回复还排在主线程队列时若发生垃圾回收，
      // 回调就被悄悄丢掉。请求跑完后再往主线程排一条消息拿着它，等前面的回复都处理完才放手。
      client.setThreadPool(new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
          @Override
          public Future<?> submit(final Runnable request) {
              // The finally block makes the main-thread post happen even when the request throws.
              return super.submit(new Runnable() {
                  public void run() {
                      try {
                          request.run();
                      } finally {
                          new Handler(Looper.getMainLooper()).post(new Runnable() {
                              public void run() {
                                  // The result is discarded; the call only makes this runnable
                                  // refer to request.
                                  request.hashCode();
                              }
                          });
                      }
                  }
              });
          }
      });
  }
  
  /**
   * The Context argument is not used; url is appended to BASE_URL and params go into the query
   * string.
   */
  public static void get(Context c, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	  client.get(getAbsoluteUrl(url), params, responseHandler);
  }
  
  public static void post(Context c, String url, StringEntity params, AsyncHttpResponseHandler responseHandler) {
	  client.post(c, getAbsoluteUrl(url), params, "application/json", responseHandler);
  }
  
  /**
   * Unlike the other get, this one uses url unchanged, so it must already be absolute.
   */
  public static void get(Context c, String url, AsyncHttpResponseHandler responseHandler) {
	  client.get(c, url, responseHandler);
  }
  
  public static void postRequestParams(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	  client.post(getAbsoluteUrl(url), params, responseHandler);
  }
  public static void postRequestParams2(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	  client.post(getAbsoluteUrl2(url), params, responseHandler);
  }
  /**
   * This overload sends url unchanged, not prefixed with BASE_URL2, with a JSON UTF-8 content
   * type.
   */
  public static void postRequestParams2(Context context, String url, HttpEntity params,AsyncHttpResponseHandler responseHandler) {
	  client.post(context, url, params, "application/json;charset=UTF-8", responseHandler);
  }

  public static void post(Context c, String url, ByteArrayEntity params, AsyncHttpResponseHandler responseHandler) {
	  client.post(c, getAbsoluteUrl(url), params, "application/json", responseHandler);
  }
  /**
   * The content type is the caller's; the binary handler receives the body as bytes.
   */
  public static void postDownFile(Context c, String url, ByteArrayEntity params, String contentType, BinaryHttpResponseHandler responseHandler) {
	  client.post(c, getAbsoluteUrl(url), params, contentType, responseHandler);
  }

  
  public static void postDownFile2(Context c, String url, ByteArrayEntity params, String contentType, FileAsyncHttpResponseHandler responseHandler) {
	  client.post(c, getAbsoluteUrl(url), params, contentType, responseHandler);
  }
  
  /**
   * Plain concatenation with no separator added: a relative "" gives BASE_URL itself, so any "/"
   * or "?" must come from the caller's string.
   */
  private static String getAbsoluteUrl(String relativeUrl) {
      return BASE_URL + relativeUrl;
      
  }
  private static String getAbsoluteUrl2(String relativeUrl) {
      return BASE_URL2 + relativeUrl;
      
  }
  
}

/*
 * Starts an HTTP GET and hands back the response body stream, remembering the body length for
 * progress use. A non-200 status or a missing body shuts the client down and throws, so a stream
 * is returned only for a 200 response with a body.
 */
package com.dalnelix.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * 下载工具：GET 一个地址并返回响应体的输入流
 */
public class HttpClientUtil {

	/**
	 * Written only on success, so a failed call leaves the previous value in place.
	 */
	private long contentLength;

	/**
	 * 下载文件，返回响应体输入流（读到结尾即下载完成）
	 */
	public InputStream DownLoadApkFile(URI uri) throws IOException {
		// Android 自带的旧版 HttpClient 没有 HttpClients.createDefault() 所需的类成员
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(new HttpGet(uri));
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		if (status != 200 || entity == null) {
			client.getConnectionManager().shutdown();
			throw new IOException("下载失败，状态码：" + status);
		}
		contentLength = entity.getContentLength();
		// The returned stream stays open on the live connection; the caller reads it to the end
		// and closes it.
		return entity.getContent();
	}

	/**
	 * 上一次下载的文件长度（未知时为 -1）
	 */
	public long getContentLength() {
		return contentLength;
	}
}

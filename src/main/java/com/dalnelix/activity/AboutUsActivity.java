/*
 * Shows the about screen with the installed version and lets the user go back, copy a link to the
 * clipboard, open feedback, or check for an update. The update check posts a request through
 * YzyHttpClient. Its callback stores the first Android entry of the reply in versionObj and
 * signals the main-thread handler, which compares version numbers and either offers a download or
 * says the app is current. The progress dialog opened before the request is closed by onFinish, or
 * by the handler on failure.
 */
package com.dalnelix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.VersionObj;
import com.dalnelix.util.ProjectUtils;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;// 返回

	private ImageView iv_erweima;//二维码

	// 两个点击事件
	private LinearLayout ll_version;

	private LinearLayout ll_feedback;

	private TextView about_version;

	private Handler handler;

	/**
	 * Written by the HTTP success callback just before it sends message 201, then read by the
	 * handler and the update button, so it holds the latest Android entry found.
	 */
	private VersionObj versionObj;

	/**
	 * A new dialog is created on each version check; it is kept in a field so both the request's
	 * onFinish and the failure branch of the handler can dismiss it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initViews();
		initEvents();
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
		ll_version = (LinearLayout) findViewById(R.id.ll_version);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		about_version = (TextView) findViewById(R.id.about_version);
		// For example, when ProjectUtils reports "1.2" the label reads "For Android V1.2".
		about_version.setText("For Android V" + ProjectUtils.getVersion(this));
	}

	private void initEvents() {
		iv_erweima.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_version.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);

		// Messages are posted from the HTTP callbacks. 201 means an Android version entry was
		// found, and 0 means the request failed or its reply could not be read.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 201:
					// 更新版本
					// 用户已取消等待并离开本界面时不再弹出对话框
					if (isFinishing()) {
						break;
					}
					// Both strings are parsed as decimal numbers, so the server value must be
					// numeric; with "2.1" from the server and "2.0" installed, 2.1 > 2.0 opens the
					// dialog, while an equal or lower value shows the up-to-date toast.
					if (Double.parseDouble(versionObj.getVersion()) > Double
							.parseDouble(ProjectUtils.getVersion(AboutUsActivity.this))) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AboutUsActivity.this);
						builder.setMessage("发现新版本(V"
								+ versionObj.getVersion()
								+ ")，请问您需要更新吗？");
						builder.setTitle("版本更新");
						builder.setPositiveButton("更新",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												AboutUsActivity.this,
												DownLoadUpdateActivity.class);
										// The download screen receives the address from the stored
										// entry under the key "updateUrl".
										intent.putExtra("updateUrl",
												versionObj.getVersion_url());
										startActivity(intent);
									}
								});
						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						builder.create().show();
					} else {
						Toast.makeText(AboutUsActivity.this, "已经是最新版本",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(AboutUsActivity.this, R.string.net_problem,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	private void downLoadNewVersion() {
		progressDialog = ProgressDialog.show(AboutUsActivity.this, "",
				"检测版本，请稍后...");
		// Back closes the dialog, but the request keeps running and its reply is still handled.
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("getVersionList", "1");
			// The request sends only getVersionList=1; the reply is read as
			// {"code":"200","data":[{"getVersionList":[{client, version, version_url}, ...]},
			// ...]}.
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {

						public void onSuccess(int statusCode, String content) {
							if (statusCode == 200) {
								if (!StringUtil.isBlank(content)) {
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										// optString turns a numeric code into text, so both 200
										// and "200" in the JSON match here.
										if ("200".equals(jsonObject
												.optString("code"))) {
											JSONArray resultArray = jsonObject
													.getJSONArray("data");
											for (int i = 0; i < resultArray
													.length(); i++) {
												JSONObject jo = (JSONObject) resultArray
														.get(i);
												JSONArray versionArray = jo
														.getJSONArray("getVersionList");
												for (int j = 0; j < versionArray
														.length(); j++) {
													JSONObject versionEntry = versionArray
															.optJSONObject(j);
													String client = versionEntry
															.optString("client");
													String version = versionEntry
															.optString("version");
													String version_url = versionEntry
															.optString("version_url");
													// The first entry whose client is exactly "Android"
													// wins, and the return stops both loops. If no entry
													// matches, no message is sent and only onFinish
													// closes the progress dialog.
													if ("Android"
															.equals(client)) {
														versionObj = new VersionObj();
														versionObj
																.setClient(client);
														versionObj
																.setVersion(version);
														versionObj
																.setVersion_url(version_url);
														handler.sendEmptyMessage(201);
														return;
													}
												}

											}
										} else {
											// Any code other than "200" gives this toast and sends
											// no message; a non-200 HTTP status or a blank body
											// produces nothing at all.
											Toast.makeText(
													getApplicationContext(),
													"版本未更新",
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										// A missing data or getVersionList array, or an element
										// that is not an object, ends here as the network-problem
										// toast.
										handler.sendEmptyMessage(0);
									}
								}
							}
						}

						public void onFailure(int statusCode, Throwable error,
								String content) {
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						};

						// Runs after both success and failure, so the progress dialog closes on
						// every completed request.
						public void onFinish() {
							super.onFinish();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						};
					});
		} catch (Exception e1) {
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_erweima:
			// This is the android.text ClipboardManager, whose setText replaces the clipboard
			// content with plain text.
			ClipboardManager cmb = (ClipboardManager) getSystemService(AboutUsActivity.CLIPBOARD_SERVICE); 
			cmb.setText("http://pre.im/androidxunbao");
			Toast.makeText(getApplicationContext(), "成功复制二维码中的链接", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_version:
			downLoadNewVersion();
			break;
		case R.id.ll_feedback:
			Intent intent = new Intent(this,
					SuggestFeedbackActivity.class);
			startActivity(intent);
			break;
		}
	}
}

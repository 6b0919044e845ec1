/*
 * Lets the signed-in user change their password. onClick checks the three fields locally,
 * updatePwd posts the old and new password with the stored username, and the response callback
 * reports back through a Handler whose message codes 0 (network or parse failure) and 200
 * (success) drive the UI. The username is read once in onCreate from the private "user"
 * preferences and defaults to "0" when absent. A ProgressDialog stays up while the request runs.
 */
package com.dalnelix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_old_pwd, et_new_pwd, et_new_pwd_again;
	private TextView  tv_ok;
	private ImageView btn_back;
	private ProgressDialog progressDialog;
	private String username;
	private Handler handler;
	/**
	 * Set at the end of onCreate; the success branch uses it for its toast after finish().
	 */
	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_activity);
		username = getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("username", "0");
		Log.d("xxx", username);
		initViews();
		initEvents();
		context=this;
	}

	private void initViews() {
		btn_back = (ImageView) findViewById(R.id.iv_back);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd_again = (EditText) findViewById(R.id.et_new_pwd_again);
	}

	private void initEvents() {
		btn_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		// Created in onCreate, so messages are handled on the main thread and may touch views.
		// What 0 dismisses the dialog and shows the network error, and what 200 closes the screen
		// with a success toast. Other codes are ignored but still returned as handled.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// 请求失败
				case 0:
					progressDialog.dismiss();
					Toast.makeText(UpdatePwdActivity.this,
							R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;

				// 修改成功
				case 200:
					finish();
					ToastUtil.show(context, "修改密码成功");

					break;
				}
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头部返回键
		case R.id.iv_back:
			finish();
			break;
		// 确认
		case R.id.tv_ok:
			String old_pwd = et_old_pwd.getText().toString();
			String new_pwd = et_new_pwd.getText().toString();
			String new_pwd_again = et_new_pwd_again.getText().toString();
			// All three fields must be non-blank before they are compared. For example, old "a",
			// new "b", again "c" passes this test, then fails the equality check below, so no
			// request is sent.
			if (!StringUtil.isBlank(old_pwd) && !StringUtil.isBlank(new_pwd)
					&& !StringUtil.isBlank(new_pwd_again)) {
				if (!new_pwd.equals(new_pwd_again)) {
					Toast.makeText(getApplicationContext(), "二次新密码不一致",
							Toast.LENGTH_SHORT).show();
				}else{
					updatePwd();
				}
			} else {
				Toast.makeText(getApplicationContext(), "选项不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	// 修改密码
	private void updatePwd() {
		// Kept in a field so that both the handler and onFinish can dismiss it.
		progressDialog = ProgressDialog
				.show(this, "", "正在修改，请稍后...");
		String old_pwd = et_old_pwd.getText().toString();
		String new_pwd = et_new_pwd.getText().toString();
		Log.d("xxx", "用户名：" + username);
		try {
			RequestParams params = new RequestParams();
			// Each user value is URL-encoded with UTF-8 before it is added, and the fixed
			// updatepassword value goes with them as is.
			params.put("updatepassword", "1");
			params.put("username", URLEncoder.encode(username, "utf-8") + "");
			params.put("password", URLEncoder.encode(new_pwd, "utf-8") + "");
			params.put("password_old", URLEncoder.encode(old_pwd, "utf-8") + "");
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							// A non-200 status or a blank body sends no message here, and onFinish
							// alone clears the dialog.
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									Log.d("xxx",jsonObject.toString());
									// A code of 503 or 502 means the old credentials were
									// rejected. This path shows its toast directly and sends no
									// message, so the screen stays open for another try. Any other
									// code, including a missing one (optString then gives ""),
									// counts as success.
									if ("503".equals(jsonObject.optString("code"))
									|| "502".equals(jsonObject.optString("code"))) {
											Toast.makeText(getApplicationContext(), "原用户名或密码不正确", Toast.LENGTH_SHORT).show();
									} else {
										handler.sendEmptyMessage(200);
									}
								} catch (Exception e) {
									// A body that is not valid JSON is treated like a network
									// failure.
									e.printStackTrace();
									handler.sendEmptyMessage(0);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						}

						@Override
						public void onFinish() {
							// Runs after onSuccess or onFailure, so the dialog is dismissed on
							// every outcome, including the ones that send no message.
							super.onFinish();
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
						}
					});
		} catch (Exception e) {
			// Catches UnsupportedEncodingException from URLEncoder and anything thrown while
			// starting the request. Message 0 then dismisses the dialog.
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

}

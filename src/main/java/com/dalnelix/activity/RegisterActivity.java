/*
 * Registers a new account, with an optional inviter account that must be checked first. Typing in
 * the inviter field clears the previous check result and shows the send-check button. inviting()
 * asks the server about the inviter and reports 201 or 501 to the Handler, which writes the result
 * into tv_authText. On submit, onClick validates the fields and reads tv_authText to decide
 * whether the inviter has passed, then RegisteredUser() posts the account and the Handler closes
 * the screen on success.
 */
package com.dalnelix.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONObject;

// 注册
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private Button bt_register;
	private ProgressDialog progressDialog;
	private Handler handler;
	private EditText et_username, et_password, et_confirmpwd, et_invite_peo_username;
	private Button btn_send_auth;
	private TextView tv_authText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_register = (Button) findViewById(R.id.bt_register);
		et_invite_peo_username = (EditText) findViewById(R.id.et_invite_peo_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_username = (EditText) findViewById(R.id.et_username);
		et_confirmpwd = (EditText) findViewById(R.id.et_confirmpwd);
		tv_authText = (TextView) findViewById(R.id.tv_authText);
		btn_send_auth = (Button) findViewById(R.id.btn_send_auth);
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		btn_send_auth.setOnClickListener(this);
		// Any edit clears tv_authText, so an earlier check result stops counting and the inviter
		// must be checked again.
		et_invite_peo_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tv_authText.setText("");
				if (et_invite_peo_username.getText().toString().length() > 0) {
					btn_send_auth.setVisibility(View.VISIBLE);
				} else {
					btn_send_auth.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Message codes: 200 is registration succeeded, 201 is inviter accepted, 501 is inviter
		// rejected, and 0 is a network or request error.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					finish();
					ToastUtil.show(RegisterActivity.this, "注册成功");
					break;
				case 501:
					// Clearing the field fires the watcher first, which empties tv_authText and
					// hides the button; the next lines then write the error text, so that text
					// remains.
					et_invite_peo_username.setText("");
					tv_authText.setTextColor(getResources().getColor(R.color.red));
					tv_authText.setText("邀请人账号不正确");
					// Fades the label to transparent over 5000 ms, but the text stays set, so the
					// submit check still reads it after the fade.
					ObjectAnimator animator = ObjectAnimator
							.ofFloat(tv_authText, "alpha", 1f, 0f);
					animator.setDuration(5000);
					animator.start();
					break;
				case 201:
					tv_authText.setTextColor(getResources().getColor(R.color.green));
					tv_authText.setText("邀请人账号正确");
					ObjectAnimator animator2 = ObjectAnimator
							.ofFloat(tv_authText, "alpha", 1f, 0f);
					animator2.setDuration(5000);
					animator2.start();
					break;
				case 0:
					if (progressDialog != null)
						progressDialog.dismiss();
					ToastUtil.showToast(RegisterActivity.this,
							R.string.net_problem);
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_register:
			// Checks run in order: empty fields, password mismatch, then the inviter. With an
			// inviter entered, registration goes ahead only when tv_authText holds text other than
			// the rejection message, which in practice means a 201 result with no edits since.
			if (StringUtil.isBlank(et_username.getText().toString())
					|| StringUtil.isBlank(et_password.getText().toString())
					|| StringUtil.isBlank(et_confirmpwd.getText().toString())) {
				ToastUtil.showToast(RegisterActivity.this, "选项不能为空");
			} else if (!et_password.getText().toString()
					.equals(et_confirmpwd.getText().toString())) {
				ToastUtil.showToast(RegisterActivity.this, "两次密码不一致");
			} else if(!StringUtil.isBlank(et_invite_peo_username.getText().toString())
					&& "邀请人账号不正确".equals(tv_authText.getText().toString())){
				ToastUtil.showToast(RegisterActivity.this, "请重新发送验证");
			} else if(!StringUtil.isBlank(et_invite_peo_username.getText().toString())
					&& StringUtil.isBlank(tv_authText.getText().toString())){
				ToastUtil.showToast(RegisterActivity.this, "请重新发送验证");
			} else {
				RegisteredUser();
			}
			break;
		case R.id.btn_send_auth:
			inviting();
			break;
		}
	}

	private void inviting() {
		// Cancelable so the user can leave the wait; onFinish dismisses it after success or
		// failure.
		progressDialog = ProgressDialog.show(this, "", "发送验证中，请稍后...");
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("Inviting", "1");
			// The inviter text is URL-encoded as UTF-8 before it is added.
			params.put("inviter", URLEncoder.encode(et_invite_peo_username.getText().toString(), "utf-8"));
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int httpCode, String response) {
							if (httpCode == 200) {
								if (StringUtil.isBlank(response)) {
									return;
								}
								try {
									JSONObject json = new JSONObject(response);
									String code = json.optString("code");
									// Only the code decides the result: "200" means accepted and
									// anything else means rejected. If data or its Inviting array
									// is missing, the exception is caught before any message is
									// sent, so tv_authText stays empty and submit stays blocked.
									if ("200".equals(code)) {
										JSONArray jsonArray = json
												.getJSONArray("data");
										JSONArray invitingArray = ((JSONObject) jsonArray
												.get(0))
												.getJSONArray("Inviting");
										JSONObject inviterJson = invitingArray
												.optJSONObject(0);
										String nickname = inviterJson
												.optString("nickname");
										handler.sendEmptyMessage(201);
									} else {
										handler.sendEmptyMessage(501);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int httpCode,
								Throwable throwable, String errorStr) {
							// Message 0 dismisses the dialog and shows the network-problem toast.
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (progressDialog != null)
								progressDialog.dismiss();
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	private void RegisteredUser() {
		// This three-argument show makes a dialog the user cannot cancel, unlike the one used for
		// the inviter check.
		progressDialog = ProgressDialog.show(this, "", "注册中，请稍后...");
		try {
			RequestParams params = new RequestParams();
			params.put("RegisteredUser", "1");
			params.put("username",
					URLEncoder.encode(et_username.getText().toString(), "utf-8"));
			params.put("password",
					URLEncoder.encode(et_password.getText().toString(), "utf-8"));
			// The inviter is sent even when the field is empty, as an empty string.
			params.put("inviter", URLEncoder.encode(et_invite_peo_username.getText().toString(), "utf-8"));
			YzyHttpClient.postRequestParams(
					"", params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int httpCode, String response) {
							if (httpCode == 200) {
								if (StringUtil.isBlank(response))
									return;
								try {
									JSONObject json = new JSONObject(response);
									String code = json.optString("code");
									// Code "503" means the username is taken. The toasts here are
									// shown straight from the callback, and only "200" goes
									// through the Handler, which closes the screen.
									if ("503".equals(code)) {
										Toast.makeText(RegisterActivity.this.getApplicationContext(), "用户名已存在", Toast.LENGTH_SHORT).show();
									} else if ("200".equals(code)) {
										handler.sendEmptyMessage(200);
									} else {
										Toast.makeText(RegisterActivity.this.getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int httpCode,
								Throwable throwable, String errorStr) {
							// A failure sends message 0 and keeps the form open, so the user can
							// submit again.
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (progressDialog != null)
								progressDialog.dismiss();
						}

					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
}

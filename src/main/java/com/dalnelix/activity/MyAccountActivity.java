/*
 * Shows the stored user name, the app version and the account balance, and routes taps to the
 * account-related screens. The balance comes from getUserInfo, called in onCreate and again in
 * every onResume; its callback stores money and posts message 200 so the handler writes the text
 * on the UI thread, while errors post 0 for a network-problem toast. Logging out finishes the main
 * screen and this one, empties the "user" preferences and opens the login screen.
 */
package com.dalnelix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.util.ProjectUtils;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的帐户界面
 */

public class MyAccountActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_pwd_manage;// 密码
	private TextView tv_minesave;// 我的订单
	private TextView tv_shipping_address;// 收货地址
	private TextView tv_bankcard_list;// 绑定银行卡列表
	private TextView tv_update_new;
	private TextView tv_ok;
	private TextView tv_version;// 版本号

	private TextView tv_moneyrecharge;// 充值
	private TextView tv_zhanghuyue;// 账户余额
	private TextView tv_mycommission;// 我的佣金

	private ImageView iv_back;// 返回

	private TextView user_name;
	private SharedPreferences preferences;

	private Handler handler;
	/**
	 * Written by the getUserInfo callback and read by the handler when it receives message 200.
	 */
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		initView();

		// The request is sent before initEvent creates handler; its callbacks post to that
		// handler, so initEvent must stay in onCreate.
		getUserInfo();

		initEvent();
	}

	@SuppressWarnings("static-access")
	private void initView() {
		user_name = (TextView) findViewById(R.id.user_name);

		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		// The name falls back to "0" when no login is stored.
		user_name.setText("用户名："
				+ preferences.getString("username", "0"));

		tv_pwd_manage = (TextView) findViewById(R.id.tv_pwd_manage);
		tv_minesave = (TextView) findViewById(R.id.tv_minesave);
		tv_shipping_address = (TextView) findViewById(R.id.tv_shipping_address);
		tv_bankcard_list = (TextView) findViewById(R.id.tv_bankcard_list);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		tv_update_new = (TextView) findViewById(R.id.tv_update_new);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_version = (TextView) findViewById(R.id.tv_version);

		tv_moneyrecharge = (TextView) findViewById(R.id.tv_moneyrecharge);// 充值
		tv_zhanghuyue = (TextView) findViewById(R.id.tv_zhanghuyue);
		tv_mycommission = (TextView) findViewById(R.id.tv_mycommission);// 我的佣金

		// The version text is prefixed with "V", e.g. "1.2" is shown as "V1.2".
		tv_version.setText("V" + ProjectUtils.getVersion(this));
	}

	/** 添加事件集合 */
	private void initEvent() {
		iv_back.setOnClickListener(this);
		tv_pwd_manage.setOnClickListener(this);
		tv_minesave.setOnClickListener(this);
		tv_shipping_address.setOnClickListener(this);
		tv_update_new.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_bankcard_list.setOnClickListener(this);

		// 充值
		tv_moneyrecharge.setOnClickListener(this);
		// 我的佣金
		tv_mycommission.setOnClickListener(this);

		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(MyAccountActivity.this,
							R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;

				case 200:
					// Shows whatever money the last successful response stored.
					tv_zhanghuyue.setText("余额：￥" + money);

					break;

				default:

					break;
				}
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// 密码管理
		case R.id.tv_pwd_manage:
			intent = new Intent(MyAccountActivity.this, UpdatePwdActivity.class);
			startActivity(intent);
			break;

			// 充值
		case R.id.tv_moneyrecharge:
			intent = new Intent(MyAccountActivity.this,
					MoneyRechanrgeActivity.class);
			startActivity(intent);
			break;

			// 我的佣金
		case R.id.tv_mycommission:
			intent = new Intent(MyAccountActivity.this,
					MyCommissionActivity.class);
			startActivity(intent);
			break;

		// 我的订单
		case R.id.tv_minesave:
			intent = new Intent(MyAccountActivity.this, OrderAllActivity.class);
			startActivity(intent);
			break;

		// 收货地址
		case R.id.tv_shipping_address:
			intent = new Intent(MyAccountActivity.this, CeHuaActivity.class);
			startActivity(intent);
			break;
		// 绑定银行卡列表
		case R.id.tv_bankcard_list:
			intent = new Intent(MyAccountActivity.this,
					ChooseCardActivity.class);
			// Opens the card list with status "kan"; the recharge screen opens it with "xuan" and
			// waits for a result.
			intent.putExtra("status", "kan");
			startActivity(intent);
			break;

		// 软件版本更新
		case R.id.tv_update_new:
			intent = new Intent(MyAccountActivity.this, AboutUsActivity.class);
			startActivity(intent);
			break;

		// 退出登录
		case R.id.tv_ok:
			// MainActivity.instance is cleared after finishing so the static field stops pointing
			// at the finished activity.
			MainActivity.instance.finish();
			finish();

			MainActivity.instance = null;
			// 退出登录时，把SharedPreferences里面的值清空
			SharedPreferences.Editor et = preferences.edit();
			// clear() removes every key in the "user" file, including userid and username, before
			// the login screen opens.
			et.clear();
			et.commit();
			intent = new Intent(MyAccountActivity.this, LoginActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/** 获取个人账户信息 */
	private void getUserInfo() {
		try {
			RequestParams params = new RequestParams();
			params.put("getUserInfo", "1");
			params.put(
					"username",
					URLEncoder.encode(preferences.getString("username", "0"),
							"utf-8"));
			// Uses postRequestParams, while the recharge screen sends its requests with
			// postRequestParams2.
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							// 请求成功时执行的方法
							Log.d("xxx", "" + content);
							// A non-200 status or a blank body posts nothing, so the balance text
							// keeps its old value and no toast appears.
							if (statusCode == 200) {
								if (!StringUtil.isBlank(content)) {

									JSONObject dataJSONObject;
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										JSONArray resultArray = jsonObject
												.getJSONArray("userInfo");
										// Each element overwrites money, so the last entry wins;
										// with an empty array money keeps its previous value and
										// message 200 is still sent.
										for (int i = 0; i < resultArray.length(); i++) {
											dataJSONObject = (JSONObject) resultArray
													.get(i);

											money = dataJSONObject
													.optString("money");

										}
										handler.sendEmptyMessage(200);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(0);
									}
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							// 请求失败时执行的方法
							handler.sendEmptyMessage(0);
							System.out.println("Failure");

						}

						@Override
						public void onFinish() {
							// 请求完成时执行的方法
							super.onFinish();

						}
					});

		} catch (Exception e) {
			handler.sendEmptyMessage(0);// 网络异常
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the balance when the user comes back, e.g. from the recharge screen; with the
		// call in onCreate, first opening sends two requests.
		getUserInfo();
	}
}

/*
 * Login screen: it checks that both fields are filled and posts the credentials. On success it
 * stores the id, name and discount in the "user" preferences and opens MainActivity; onCreate
 * prefills the last stored name. HTTP callbacks send results to a main-thread Handler as message
 * codes: 0 for failure, 200 for login success, and 201 for a version comparison that can offer a
 * download screen. The back key and a successful login both finish this screen and start
 * MainActivity.
 */
package com.dalnelix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.VersionObj;
import com.dalnelix.util.ProjectUtils;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	/** 登陆Button */
	private Button bt_login;
	/** 新用户注册Button */
	private Button bt_register;
	/** 用户名   */
	private EditText et_username;
	/**密码  */
	private EditText et_pwd;
	/**版本信息  */
	private VersionObj versionObj;
	
	/**
	 * The "user" preferences, assigned in onCreate and again for each stored user record.
	 */
	private SharedPreferences preferences;
	/** 提示框*/
	private ProgressDialog progressDialog;
	/** Handler  */
	private Handler handler;
	/**
	 * Shows the app version; tapping it also writes the first-start flag.
	 */
	private TextView login_app_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
		initEvent();

		preferences = getSharedPreferences("user", MODE_PRIVATE);
		String username = preferences.getString("username", "username");
		// The literal "username" is the default that means no one has logged in, so it is not
		// copied into the field, and neither is a blank name.
		if(!"username".equals(username) && !StringUtil.isBlank(username)){
			et_username.setText(username);
		}
	}

	private void initView(){

		bt_login=(Button)findViewById(R.id.bt_login);
		bt_register=(Button)findViewById(R.id.bt_register);

		et_username=(EditText)findViewById(R.id.et_username);
		et_pwd=(EditText)findViewById(R.id.et_pwd);

		login_app_version=(TextView)findViewById(R.id.login_app_version);
		login_app_version.setText("V "+ProjectUtils.getVersion(LoginActivity.this));
	}
	
	private void initEvent(){
		bt_login.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		login_app_version.setOnClickListener(this);

		handler=new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// 失败
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(LoginActivity.this,R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
					// 登陆成功
				case 200:
					LoginActivity.this.finish();
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					break;
					//新版本检测
				case 201:
					// Versions are compared as decimal numbers: a server "2.1" against an
					// installed "2.0" offers the update dialog, while an equal or lower server
					// version shows nothing. versionObj must be set before a 201 message arrives.
					double now_version=Double.parseDouble(versionObj.getVersion());
					double this_version=Double.parseDouble(ProjectUtils.getVersion(LoginActivity.this));
					if(now_version>this_version){
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setMessage("发现新版本(V"+versionObj.getVersion()+")，请问您需要更新吗？");
						builder.setTitle("版本更新");
						builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The download screen receives the server's update URL under
								// "updateUrl".
								Intent intent = new Intent(LoginActivity.this,DownLoadUpdateActivity.class);
								intent.putExtra("updateUrl", versionObj.getVersion_url());
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();
					}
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
			// 登录
			case R.id.bt_login:
				// A blank username or password stops here, before any network request.
				if(StringUtil.isBlank(et_username.getText().toString()) || StringUtil.isBlank(et_pwd.getText().toString())){
					ToastUtil.showToast(getApplicationContext(), "选项不能为空");
				}else{
					login();
				}
				break;
			// 新用户注册
			case R.id.bt_register:
				intent = new Intent(this, RegisterActivity.class);
				startActivity(intent);
				break;
			// 重置首次启动标记
			case R.id.login_app_version:
				SharedPreferences sharedPreferences = getSharedPreferences("theFirstTime", MODE_PRIVATE);
				//存入数据  
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Only the stored string in the separate "theFirstTime" file changes to "0";
				// nothing on this screen changes.
				editor.putString("theFirstTime", "0");
				editor.commit();
				break;

			default:
				break;
		}
	}

	/** 登录 */
	private void login() {
		// Cancelable dialog; onFinish or message 0 dismisses it.
		progressDialog = ProgressDialog.show(this, "", "登录中，请稍后...");
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("getUserLogin", "1");
			params.put("username", URLEncoder.encode(et_username.getText().toString(), "utf-8"));
			params.put("password", URLEncoder.encode(et_pwd.getText().toString(), "utf-8"));

			YzyHttpClient.postRequestParams("",params, new AsyncHttpResponseHandler() {

				public void onSuccess(int statusCode, String content) {
					Log.d("xxx", "" + content);
					// A non-200 status or a blank body returns without any message, so the dialog
					// closes in onFinish with no toast.
					if (statusCode != 200 || StringUtil.isBlank(content)) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(content);
						String str=jsonObject.optString("code");
						// Only code "502" is read as bad credentials; any other code is treated as
						// success and parsed.
						if("502".equals(str)){
							ToastUtil.showToast(getApplicationContext(), "用户名或密码不正确");
						}else{
							// Expected shape: data is an array whose items each hold a
							// getUserLogin array of user objects. A missing key throws a
							// JSONException, which ends in message 0.
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject dataItem = (JSONObject) jsonArray.get(i);
								JSONArray jsonArr = dataItem.getJSONArray("getUserLogin");
								for (int j = 0; j < jsonArr.length(); j++) {
									JSONObject userJson=jsonArr.optJSONObject(j);
									String userid=userJson.optString("id");
									String username=userJson.optString("username");
									String discount=userJson.optString("discount");
									// Each user object is committed separately, so when there are
									// several, the last one's values remain; username1 is removed
									// on every login.
									preferences = getSharedPreferences("user", MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("userid", userid);
									editor.remove("username1");
									editor.putString("username", username);
									editor.putString("discount", discount);
									editor.commit();
									Log.i("xxx", content);
								}
							}
							// Sent even when the arrays were empty, in which case nothing was
							// stored.
							handler.sendEmptyMessage(200);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}

				public void onFailure(int statusCode, Throwable error, String content) {
					handler.sendEmptyMessage(0);
					System.out.println("Failure");
				}

				public void onFinish() {
					super.onFinish();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				};
			});
		} catch (Exception e) {
			// Encoding or request-building errors are reported as a network problem.
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
	
	@Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      //监听到返回键
      if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
      	// Back does more than return: it finishes this screen and starts MainActivity, which
      	// GoodsDetailsActivity closes before opening login. Returning true consumes the key.
      	finish();
      	Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
      	return true;
      }else{
      	return super.onKeyDown(keyCode, event);
      }
  }
}

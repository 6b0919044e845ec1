/*
 * Shows the signed-in user's recharge history in a list. onCreate reads the stored username from
 * the "user" preferences and posts a recharge-record request, then wires the back button and a
 * Handler. The response callback flattens the nested JSON into cmnDetailsList and sends message
 * 200, and the Handler then builds the adapter and attaches it to the ListView. Message 0 only
 * dismisses the progress dialog if one exists.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalnelix.adapter.CmnDetailsAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Users;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 充值记录
public class RechanrgeRecordActivity extends BaseActivity implements View.OnClickListener{

	private String userName;
	private ImageView iv_back;
	private ListView lv_my_rechanrge_record;
	private SharedPreferences preferences;
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Replaced by a new list on each successful response; the adapter built in the Handler's 200
	 * case reads it.
	 */
	private List<Users> cmnDetailsList;
	private CmnDetailsAdapter cmnDetailsadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_details);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		initViews();
		// The request goes out before initEvents assigns handler; the library delivers callbacks
		// through the main looper, so they run after onCreate returns.
		getUserRecharge();
		initEvents();
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_my_rechanrge_record = (ListView) findViewById(R.id.lv_my_rechanrge_record);
	}

	private void initEvents() {
		iv_back.setOnClickListener(this);

		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					// Each 200 message makes a new adapter and replaces the one on the ListView
					// instead of updating it.
					cmnDetailsadapter = new CmnDetailsAdapter(RechanrgeRecordActivity.this,
							cmnDetailsList, "2");
					lv_my_rechanrge_record.setAdapter(cmnDetailsadapter);
					break;
				case 0:
					if (progressDialog != null)
						progressDialog.dismiss();
					break;
				}
				return true;
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	private void getUserRecharge() {
		try {
			RequestParams params = new RequestParams();
			// The server action is chosen by this flag parameter, not by the request path.
			params.put("getUserRecharge", "1");
			// Falls back to "0" when no username is stored, and the value is URL-encoded as UTF-8
			// before it is added.
			params.put("username",
					URLEncoder.encode(
							preferences.getString("username", "0"),
							"utf-8"));
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int httpCode, String response) {
							Log.d("xxx", "" + response);
							if (httpCode == 200) {
								// A blank body ends handling silently, and no message reaches the
								// Handler.
								if (StringUtil.isBlank(response))
									return;
								try {
									JSONObject json = new JSONObject(response);
									String code = json.optString("code");
									// The server's status is the JSON "code" string, separate from
									// the HTTP status; any value other than "200" shows the
									// server's "message" text as a toast.
									if ("200".equals(code)) {
										JSONArray jsonArray = json
												.getJSONArray("data");
										cmnDetailsList = new ArrayList<Users>();
										cmnDetailsList.clear();
										// Entries are appended in server order across all groups,
										// e.g. data
										// [{getUserRecharge:[a,b]},{getUserRecharge:[c]}] gives a,
										// b, c.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONArray rechargeArray = ((JSONObject)jsonArray.get(i)).getJSONArray("getUserRecharge");
											for (int m = 0; m < rechargeArray.length(); m++) {
												Users users = new Users();
												JSONObject rechargeJson = rechargeArray.optJSONObject(m);
												String updated_time = rechargeJson.optString("updated_time");
												String money = rechargeJson.optString("money");
												String remark = rechargeJson.optString("remark");
												// Fields are stored as-is: updated_time in
												// cmsn_order_id, money in created_time, remark in
												// sumPrice; optString turns a missing key into an
												// empty string.
												users.setCmsn_order_id(updated_time);
												users.setCreated_time(money);
												users.setSumPrice(remark);
												cmnDetailsList.add(users);
											}
										}
										handler.sendEmptyMessage(200);
									} else {
										ToastUtil.showToast(
												RechanrgeRecordActivity.this,
												json.optString("message"));
										if (progressDialog != null)
											progressDialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int httpCode,
								Throwable throwable, String errorStr) {
							// On a network failure only message 0 is sent, so the list is never
							// set.
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

}

/*
 * Lists the users one level below the stored user and shows the team total. The work is a two-step
 * chain. getUserDetails posts getUserLevel, and once its reply is parsed into the shared list,
 * message 200 attaches the adapter and only then starts getAllChildrenCount. That second reply
 * stores the count in user_sum, and message 201 writes it into the text view. Both requests send
 * the URL-encoded username from the "user" preferences. A transport failure sends message 0, which
 * dismisses the dialog when one is set.
 */
package com.dalnelix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

public class MyNextLeavelUserFragment extends Fragment {
	
	private View view;
	private SharedPreferences preferences;
	private CmnDetailsAdapter my_nextlevel_userAdapter;
	/**
	 * Written by the getUserLevel callback and read by message 200; each successful reply replaces
	 * it.
	 */
	private List<Users> my_nextlevel_userList;
	private Handler handler;
	private ProgressDialog progressDialog;
	
	private ListView lv_my_nextlevel_user;
	private TextView tv_user_sum;
	
	/**
	 * The raw count string from the server, set just before message 201 is sent so that the
	 * Handler can display it.
	 */
	private String user_sum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_nextleavel, null);
		preferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		initView();
		getUserDetails();
		initEvent();
		return view;
	}

	private void initView() {
		lv_my_nextlevel_user = (ListView) view.findViewById(R.id.lv_my_nextleavel_user);
		tv_user_sum = (TextView) view.findViewById(R.id.tv_user_sum);
	}

	private void initEvent() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					// Uses the same adapter as the commission list but passes "2"; the rows reuse
					// Users fields, so the order-id slot holds a username and the price slot holds
					// a remark.
					my_nextlevel_userAdapter = new CmnDetailsAdapter(getActivity(), my_nextlevel_userList,"2");
					lv_my_nextlevel_user.setAdapter(my_nextlevel_userAdapter);
					// The count request is sent only after a successful level list, so a failed or
					// non-200 first reply leaves the total blank.
					getAllChildrenCount();
					break;
				case 201:
					// The label reads "total team user count:" followed by the value, e.g.
					// "总团队用户数量：12".
					tv_user_sum.setText("总团队用户数量："+user_sum);
					break;
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				}
				return true;
			}
		});
	}
	
	private void getUserDetails() {
		try {
			RequestParams params = new RequestParams();
			params.put("getUserLevel", "1");
			params.put("username", URLEncoder.encode(preferences.getString("username", "0"), "utf-8"));
			YzyHttpClient.postRequestParams("", params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									if ("200".equals(jsonObject.optString("code"))) {
										// 加载正确数据
										JSONArray resultArray = jsonObject.getJSONArray("data");
										my_nextlevel_userList = new ArrayList<Users>();
										my_nextlevel_userList.clear();
										for (int i = 0; i < resultArray.length(); i++) {
											// Each element of data carries its own getUserLevel
											// array, and all of them are merged: entries with 2
											// and 5 users give 7 rows.
											JSONArray userLevelArray = ((JSONObject) resultArray.get(i)).getJSONArray("getUserLevel");
											for (int j = 0; j < userLevelArray.length(); j++) {
												Users user = new Users();
												JSONObject optJSONObject = userLevelArray.optJSONObject(j);
												String username = optJSONObject.optString("username");
												String created_time = optJSONObject.optString("created_time");
												String remark = optJSONObject.optString("remark");
												// The level fields go into the Users slots that the
												// shared adapter displays: username, creation time
												// and remark.
												user.setCmsn_order_id(username);
												user.setCreated_time(created_time);
												user.setSumPrice(remark);
												my_nextlevel_userList.add(user);
											}
										}
										handler.sendEmptyMessage(200);
									} else {
										// 提示错误信息
										ToastUtil.showToast(getActivity(),jsonObject.optString("message"));
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								} catch (Exception e) {
									// Parse errors are only logged; the list and total stay
									// unchanged and no toast is shown.
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error, String content) {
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
	
	private void getAllChildrenCount() {
		try {
			RequestParams params = new RequestParams();
			params.put("getAllChildrenCount", "1");
			params.put("username", URLEncoder.encode(preferences.getString("username", "0"), "utf-8"));
			params.put("bonusLevelCount", "");
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							if (statusCode == 200
									&& !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									if ("200".equals(jsonObject.optString("code"))) {
										// 加载正确数据
										JSONArray resultArray = jsonObject.getJSONArray("data");
										// Only the first element of data is read; an empty array
										// makes get(0) throw, and the catch below only logs it, so
										// the total text stays unset.
										JSONObject dataJSONObject = (JSONObject) resultArray.get(0);
										user_sum = dataJSONObject.optString("count");
										handler.sendEmptyMessage(201);
									} else {
										// 提示错误信息
										ToastUtil.showToast(getActivity(), jsonObject.optString("message"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error,String content) {
							// Message 0 only dismisses a dialog, so the list already shown stays
							// in place and the total remains blank.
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

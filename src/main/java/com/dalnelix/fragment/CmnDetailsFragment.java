/*
 * Shows a list of entries for the stored user. It posts a getUserDetails request with the username
 * kept in the "user" preferences, flattens the nested JSON reply into Users objects and hands them
 * to a CmnDetailsAdapter. onCreateView binds the list view, sends the request, then builds the
 * Handler. The network callbacks write the shared list field and signal the Handler, which then
 * touches the views on the thread that created it. Message 200 attaches the adapter, and message 0
 * dismisses the progress dialog when one is set.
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

public class CmnDetailsFragment extends Fragment {
	
	private ListView lv_cmn_details;
	private View view;
	private CmnDetailsAdapter cmnDetailsadapter;
	/**
	 * Filled by the success callback and read by the Handler on message 200; each successful reply
	 * replaces it rather than appending to it.
	 */
	private List<Users> cmnDetailsList;
	private Handler handler;
	private SharedPreferences preferences;
	private String userName;
	private ProgressDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_cmndetails, null);
		preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		initView();
		getUserDetails();
		initEvent();
		return view;
	}
	private void initView() {
		lv_cmn_details = (ListView) view.findViewById(R.id.lv_cmn_details);
	}
	private void initEvent() {
		// Messages run on the thread that created this Handler, so setting the adapter here stays
		// on the view's thread.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					// A new adapter is built from the latest list each time; the same adapter
					// class gets "1" here and "2" in the next-level user list.
					cmnDetailsadapter = new CmnDetailsAdapter(getActivity(),cmnDetailsList,"1");
					lv_cmn_details.setAdapter(cmnDetailsadapter);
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
			params.put("getUserDetails", "1");
			// The username is URL-encoded as UTF-8 before it is added; with no stored name, the
			// literal "0" is sent.
			params.put("username", URLEncoder.encode(preferences.getString("username", "0"), "utf-8"));
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							// Only an HTTP 200 with a non-blank body is parsed, and only while the
							// fragment is on its screen. Anything else is ignored and the current
							// list stays as it was.
							if (statusCode == 200
									&& !StringUtil.isBlank(content) && getActivity() != null) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									// The body's own code field must be the string "200"; any
									// other value shows the server's message as a toast and leaves
									// the list unchanged.
									if ("200".equals(jsonObject.optString("code"))) {
										// 加载正确数据
										JSONArray resultArray = jsonObject
												.getJSONArray("data");
										cmnDetailsList = new ArrayList<Users>();
										cmnDetailsList.clear();
										// data is an array of objects, each holding a
										// getUserDetails array, and all inner entries are merged
										// into one list: two outer objects with 3 and 1 entries
										// give 4 rows.
										for (int i = 0; i < resultArray.length(); i++) {
											JSONArray userDetailsArray = ((JSONObject) resultArray.get(i)).getJSONArray("getUserDetails");
											for (int j = 0; j < userDetailsArray.length(); j++) {
												Users user = new Users();
												
												JSONObject optJSONObject = userDetailsArray.optJSONObject(j);
												// Missing keys yield empty strings from optString
												// instead of throwing, so a row can show blanks.
												String order_id = optJSONObject.optString("order_id");
												String created_dtm_loc = optJSONObject.optString("CREATED_DTM_LOC");
												String bonus_value = optJSONObject.optString("BONUS_VALUE");
												user.setCmsn_order_id(order_id);
												user.setCreated_time(created_dtm_loc);
												user.setSumPrice(bonus_value);
												
												cmnDetailsList.add(user);
											}
										}
										
										handler.sendEmptyMessage(200);
									} else {
										// 提示错误信息
										ToastUtil.showToast(getActivity(), jsonObject.optString("message"));
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									// A malformed body or a missing data or getUserDetails array
									// ends up here and shows the network-problem toast; the list
									// keeps its earlier contents.
									ToastUtil.showToast(getActivity(), R.string.net_problem);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							// A transport failure only sends message 0, which dismisses the dialog
							// if one exists.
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

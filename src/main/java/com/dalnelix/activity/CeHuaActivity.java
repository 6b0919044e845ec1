/*
 * Shows the stored user's receive addresses in a swipeable list and, when launched with
 * choose_address set to "true", returns the tapped address to the caller. onCreate reads the
 * username from the "user" preferences, wires the views and the Handler, then fetches the list.
 * The HTTP callback fills the shared mList and posts message 200, and the Handler then builds a
 * RecentAdapter over that list. Message 0 reports a network problem after a failed request or a
 * parse error.
 */
package com.dalnelix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.dalnelix.adapter.RecentAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.ShippingAddress;
import com.dalnelix.util.StringUtil;
import com.dalnelix.view.BaseSwipeListViewListener;
import com.dalnelix.view.SwipeListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CeHuaActivity extends BaseActivity implements View.OnClickListener{

	private SwipeListView mRecentListView;
	private ProgressDialog progressDialog;
	private RecentAdapter mAdapter;
	private LinkedList<ShippingAddress> mList;
	private Handler handler;
	private ShippingAddress recentItem;
	private SharedPreferences preferences;
	private ImageView iv_back;
	private TextView mEmpty;
	private String username;
	private String choose_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_listview);
		preferences=this.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Falls back to the literal "username" when nothing is stored; this value is sent as
		// userid2.
		username = preferences.getString("username", "username");
		initView(savedInstanceState);
		// initEvent must run before getReceiveAddressList because the request's callbacks post to
		// the handler created there.
		initEvent();
		Intent intent = getIntent();
		choose_address = intent.getStringExtra("choose_address");
		getReceiveAddressList();	
	}

	private void initView(Bundle savedInstanceState) {
		mRecentListView=(SwipeListView) findViewById(R.id.recent_listview);
		mList=new LinkedList<>();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mEmpty = (TextView) findViewById(R.id.empty);
		// While mList is empty, this TextView is shown in place of the rows.
		mRecentListView.setEmptyView(mEmpty);
	
	}
	
	private void initEvent() {
		mRecentListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
						@Override
			public void onClickFrontView(int position) {
				ShippingAddress item_choose = mList.get(position);
				if("true".equals(choose_address)){
					Intent intent = new Intent();
					intent.putExtra("STEP1RESULT3", item_choose);
					CeHuaActivity.this.setResult(Activity.RESULT_OK, intent);
					CeHuaActivity.this.finish();
				}
			}

			

			@Override
			public void onClickBackView(int position) {
				mRecentListView.closeOpenedItems();
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// Positions arrive reverse-sorted, so removing the highest index first keeps the
				// lower indices valid. For example, [4, 1] removes item 4 and then item 1.
				for (int position : reverseSortedPositions) {
					mAdapter.remove(position);
				}
			}

		});
		
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					Toast.makeText(CeHuaActivity.this, R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
					
				case 200:					
					// A fresh adapter is built over mList each time data arrives, and this runs on
					// the handler's thread rather than inside the HTTP callback.
					mAdapter=new RecentAdapter(CeHuaActivity.this, mList, mRecentListView);
					mRecentListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					break;
					
				default:
					break;
				}
				return true;
			}
		});
		
		iv_back.setOnClickListener(this);
	}

	/**
	 * The loading dialog opens before the post. onFinish closes it after success or failure, and
	 * the catch below covers errors raised before the request is sent.
	 */
	private void getReceiveAddressList() {
		progressDialog = ProgressDialog.show(this, "", "加载地址中，请稍后...");
		try {
			RequestParams params=new RequestParams();
			params.put("getReceiveAddressList", "1");
		
			params.put("userid2", URLEncoder.encode(username,"utf-8"));

			YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int code, String body) {
					Log.d("xxx", "" + code);
					// Replies that are not 200, or that have a blank body, are ignored without a
					// toast; only onFinish closes the dialog.
					if (code == 200) {
						if (!StringUtil.isBlank(body)) {
							try {
								JSONObject obj = new JSONObject(body);
								// The code is compared as a string, so only "200" is accepted. Any
								// other code, or a missing one, shows a load-failure toast and
								// leaves the list unchanged.
								String returnCode =obj.optString("code");							
								if (!"200".equals(returnCode)) {
									Toast.makeText(getApplicationContext(), "加载地址失败", Toast.LENGTH_SHORT).show();
								}else {
									JSONArray dataArray = obj.getJSONArray("data");
									JSONObject item;
									JSONArray addressArray;
									JSONObject itemJsonObject2;
									// Cleared before refilling so that a reload does not duplicate
									// entries.
									mList.clear();
									// Each data element carries its own getReceiveAddressList
									// array, and all of them are flattened in order: two elements
									// with 3 and 1 addresses give 4 list items. Missing address
									// fields become empty strings through optString, but a missing
									// array throws into the catch below.
									for(int i=0;i<dataArray.length();i++){
										item = (JSONObject) dataArray.get(i);
										addressArray = item.getJSONArray("getReceiveAddressList");
										for (int j = 0; j < addressArray.length(); j++) {
											itemJsonObject2 = addressArray.optJSONObject(j);
											recentItem = new ShippingAddress();
																					
											String id = itemJsonObject2.optString("id");
											String receive_name = itemJsonObject2.optString("receive_name");
											String receive_phone = itemJsonObject2.optString("receive_phone");
											String receive_idnumber = itemJsonObject2.optString("receive_idnumber");
											String consignee_province = itemJsonObject2.optString("consignee_province");
											String consignee_city = itemJsonObject2.optString("consignee_city");
											String consignee_district = itemJsonObject2.optString("consignee_district");
											String receive_address = itemJsonObject2.optString("receive_address");
											recentItem.setId(id);
											recentItem.setReceive_name(receive_name);	
											recentItem.setReceive_phone(receive_phone);
											recentItem.setReceive_idnumber(receive_idnumber);
											recentItem.setConsignee_province(consignee_province);	
											recentItem.setConsignee_city(consignee_city);
											recentItem.setConsignee_district(consignee_district);
											recentItem.setReceive_address(receive_address);
											mList.add(recentItem);
										}
									}
									handler.sendEmptyMessage(200);
									}
							} catch (Exception e) {
								handler.sendEmptyMessage(0);
								e.printStackTrace();
							}
						}
						
					}
				}	
				@Override
				public void onFailure(int errorCode, Throwable error, String body){
					handler.sendEmptyMessage(0);
					System.out.println("Failure");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
			
		}catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			CeHuaActivity.this.finish();
			break;

		default:
			break;
		}
	}

}

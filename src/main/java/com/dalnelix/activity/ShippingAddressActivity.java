/*
 * Shows the user's saved shipping addresses in a swipeable list. onCreate reads the username from
 * the "user" preferences, wires the views and calls getReceiveAddressList. That method posts a
 * request and, on success, parses the JSON reply into the shared list, then sends LOADFINISH to
 * the handler, which binds a RecentAdapter to that list. Failure paths send 0, which shows a
 * network-problem toast. Rows dismissed by a swipe are removed through the adapter the handler
 * created.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.adapter.RecentAdapter;
import com.dalnelix.adapter.ShippingAddressAdapter;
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

/**
 * 收货地址列表
 * 
 */
public class ShippingAddressActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Handler message code for a finished load; the handler treats 0 as the failure code.
	 */
	protected static final int LOADFINISH = 200;
	private SharedPreferences preferences;
	private RecentAdapter mAdapter;
	private ImageView iv_back;
	private SwipeListView mRecentListView;
	/**
	 * The same list instance is refilled by the response parser and handed to RecentAdapter, so
	 * parsing and display share it.
	 */
	private LinkedList<ShippingAddress> list;
	private Handler handler;
	private ShippingAddress shippingAddress;
	private TextView mEmpty;
	private String username;
	private ProgressDialog progressDialog;
	private String choose_address;
	private ListView shipping_people_list;
	private ShippingAddressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_listview);

		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		initView();
		initEvent();

		choose_address = getIntent().getStringExtra("choose_address");
		getReceiveAddressList();
	}

	private void initView() {
		mRecentListView = (SwipeListView) findViewById(R.id.recent_listview);
		list = new LinkedList<ShippingAddress>();

		iv_back = (ImageView) findViewById(R.id.iv_back);
		// Falls back to the literal "username" when nothing is saved, and that value is what is
		// sent as userid2.
		username = preferences.getString("username", "username");
		Log.d("xxx", "username--->>>>"+username);

	}

	private void initEvent() {
		iv_back.setOnClickListener(this);

		mEmpty = (TextView) findViewById(R.id.empty);

		// The empty view is shown while the list has no adapter or the adapter has no rows.
		mRecentListView.setEmptyView(mEmpty);

		mRecentListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {

			}

			@Override
			public void onClickBackView(int position) {
				mRecentListView.closeOpenedItems();
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// The positions arrive sorted high to low, so each removal leaves the lower
				// indices still to remove pointing at the same rows; for [5, 2], removing row 5
				// first leaves row 2 unchanged.
				for (int position : reverseSortedPositions) {
					mAdapter.remove(position);
				}
			}
		});

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Messages come from getReceiveAddressList: LOADFINISH after a successful parse, 0
				// from any of its failure paths.
				switch (msg.what) {
				case LOADFINISH:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// The adapter is attached only here, after loading finishes.
					mAdapter=new RecentAdapter(ShippingAddressActivity.this, list, mRecentListView);
					mRecentListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					break;
				// Reached on an HTTP failure, a reply that cannot be parsed, or an exception while
				// building the request.
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(ShippingAddressActivity.this,
							R.string.net_problem, Toast.LENGTH_SHORT).show();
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
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	private void getReceiveAddressList() {
		// The dialog can be cancelled with back, but that only hides it; the request keeps running
		// and its callbacks still fire.
		progressDialog = ProgressDialog.show(this, "", "加载地址中，请稍后...");
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("getReceiveAddressList", "1");
			// URLEncoder.encode declares a checked encoding exception, which is why the whole
			// request is wrapped in the outer try.
			params.put("userid2", URLEncoder.encode(username, "utf-8"));
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + statusCode);
							// Only an HTTP 200 with a non-blank body is parsed; any other reply
							// sends no message and ends with onFinish closing the dialog.
							if (statusCode == 200
									&& !StringUtil.isBlank(content)) {

								try {
									JSONObject jsonObject = new JSONObject(
											content);
									// The expected reply is a code of "200" plus a data array
									// whose objects each hold a getReceiveAddressList array of
									// address objects.
									if ("200".equals(jsonObject
											.optString("code"))) {
										JSONArray resultArray = jsonObject
												.getJSONArray("data");
										// Clearing first makes a reload replace the previous
										// addresses instead of appending to them.
										list.clear();

										for (int i = 0; i < resultArray.length(); i++) {

											JSONObject dataJSONObject = (JSONObject) resultArray
													.get(i);
											JSONArray addressArray = dataJSONObject
													.getJSONArray("getReceiveAddressList");

											for (int j = 0; j < addressArray
													.length(); j++) {
												// optString returns "" for a missing key, so absent
												// address fields become empty strings rather than
												// throwing.
												JSONObject optJSONObject = addressArray
														.optJSONObject(j);
												shippingAddress = new ShippingAddress();
												String id = optJSONObject
														.optString("id");
												String receive_name = optJSONObject
														.optString("receive_name");
												String receive_phone = optJSONObject
														.optString("receive_phone");
												String receive_idnumber = optJSONObject
														.optString("receive_idnumber");

												String consignee_province = optJSONObject
														.optString("consignee_province");
												String consignee_city = optJSONObject
														.optString("consignee_city");
												String consignee_district = optJSONObject
														.optString("consignee_district");

												String receive_address = optJSONObject
														.optString("receive_address");

												shippingAddress.setId(id);
												shippingAddress
														.setReceive_name(receive_name);
												shippingAddress
														.setReceive_phone(receive_phone);
												shippingAddress
														.setReceive_idnumber(receive_idnumber);
												shippingAddress
														.setConsignee_province(consignee_province);
												shippingAddress
														.setConsignee_city(consignee_city);
												shippingAddress
														.setConsignee_district(consignee_district);
												shippingAddress
														.setReceive_address(receive_address);
												list.add(shippingAddress);

											}

										}
										// One message is sent after every group is parsed, so the
										// adapter is built once over the full list.
										handler.sendEmptyMessage(LOADFINISH);
									} else {
										// A reply with another code shows this toast and leaves
										// the list untouched; onFinish still closes the dialog.
										Toast.makeText(
												getApplicationContext(),
												"加载地址失败", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									// A parse failure shows the network-problem toast.
									handler.sendEmptyMessage(0);
									e.printStackTrace();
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
							// onFinish runs after success or failure, so the dialog closes even on
							// paths that send no handler message.
							super.onFinish();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
		} catch (Exception e1) {
			// Catches errors raised while building or sending the request and reports them through
			// the same failure message.
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}

	}

}

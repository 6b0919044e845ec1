/*
 * Searches the current user's orders by free text and lists the matches, or shows a no-results
 * view instead. The search button calls searchOrder, which sends the text and the stored user id.
 * The reply fills list and posts 200, or posts 201 when there is nothing to show, and the handler
 * toggles between listView and tv_dingdan_no. Tapping an order opens a confirmation or details
 * screen depending on its status.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.adapter.AllOrderAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.OrderItem;
import com.dalnelix.util.ProjectUtils;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 中转，都是按照订单信息搜索到列表
 */
public class SelOrderActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to the latest created instance and cleared when that instance is destroyed.
	 */
	public static SelOrderActivity instance = null;
	private ImageView iv_back;
	private TextView tv_sel_goods,tv_dingdan_no;
	private EditText et_order_name;
	private ListView listView;
	private AllOrderAdapter adapter;
	/**
	 * Shared between the reply parser and the adapter built on message 200; it is reused across
	 * searches.
	 */
	private LinkedList<OrderItem> list;
	
	private Handler handler;
	private SharedPreferences preferences;
	
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_orders);
		instance = this;
		// Read in searchOrder for the stored userid.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only when it still points at this instance, so a newer instance created
		// before this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	private void initViews() {
		list = new LinkedList<>();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_sel_goods = (TextView) findViewById(R.id.tv_sel_goods);
		tv_dingdan_no = (TextView) findViewById(R.id.tv_dingdan_no);
		et_order_name = (EditText) findViewById(R.id.et_order_name);
		listView = (ListView) findViewById(R.id.order_list);
		
	}

	private void initEvents() {
		iv_back.setOnClickListener(this);
		tv_sel_goods.setOnClickListener(this);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// 0 follows a failed request, failed setup or parse error; it dismisses the dialog
				// and shows the network toast.
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(SelOrderActivity.this, R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				case 200:
					// YinChang shows the first view and hides the second.
					if (list.size() <= 0) {
						ProjectUtils.YinChang(tv_dingdan_no, listView);
					}else {
						ProjectUtils.YinChang(listView, tv_dingdan_no);
					}
					// A new adapter is made for each result set; the dialog is closed by onFinish
					// rather than here.
					adapter = new AllOrderAdapter(SelOrderActivity.this,list);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				case 201:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// 201 is the empty case: the list is hidden and the no-results view shown,
					// whatever list still holds.
					ProjectUtils.YinChang(tv_dingdan_no, listView);
					break;
				default:
					break;
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderItem orderItem = (OrderItem) parent.getAdapter().getItem(position);
				// Status 10001 opens the confirmation screen and every other status opens the
				// details screen; both receive only the order id, under the same extra key.
				if( "10001".equals(orderItem.getOrderStatus())){
					Intent intent1 = new Intent(SelOrderActivity.this,OrderConfirmationActivity.class);
					intent1.putExtra("select_orderId",orderItem.getOrderId());
					startActivity(intent1);
				}
					else{
					Intent intent = new Intent(SelOrderActivity.this,OrderDetailsActivity.class);
					intent.putExtra("select_orderId",orderItem.getOrderId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_sel_goods:
			// Blank text shows a toast and sends no request.
			if (StringUtil.isBlank(et_order_name.getText().toString())) {
				ToastUtil.showToast(getApplicationContext(), "订单信息不能为空");
			}else {
				searchOrder();
			}
			
			
			break;
		default:
			break;
		}
	}
	
	private void searchOrder(){
		progressDialog = ProgressDialog.show(SelOrderActivity.this, "",
				"搜索中，请稍后...");
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("searchOrder","1");
			// A missing userid falls back to "0", which is sent as is.
			params.put("userID",preferences.getString("userid", "0"));
			params.put("searchMessage", URLEncoder.encode(et_order_name.getText().toString(), "utf-8"));
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							// content is logged before the blank check, so it can be null when
							// logged here; the concatenation logs it as "null".
							Log.d("xxx", "" + content);
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									Log.d("xxx", jsonObject.toString());
									// Only code "502" counts as "no results". Any other code is
									// parsed as data, and a missing data key throws into the catch
									// below, which hides the list and shows the network toast.
									if (!"502".equals(jsonObject.optString("code"))) {
										JSONArray resultArray = jsonObject.getJSONArray("data");
										// Cleared only after data is found, so when data is
										// missing the old results stay in list but message 201
										// hides them.
										list.clear();
										for (int i = 0; i < resultArray.length(); i++) {
										JSONObject dataJSONObject = (JSONObject) resultArray.get(i);
										JSONArray getuserorderList = dataJSONObject.getJSONArray("searchOrder");
											for (int j = 0; j < getuserorderList.length(); j++) {
												OrderItem orderItem= new OrderItem();

												JSONObject optJSONObject = getuserorderList.optJSONObject(j);
										        String order_id = optJSONObject.optString("order_id");
										        String created_date = optJSONObject.optString("created_date");
										        String commodity_name = optJSONObject.optString("goods_name");
										        String commodity_amount = optJSONObject.optString("goods_amount");
										        String order_status = optJSONObject.optString("order_status");
										        String consignee_name = optJSONObject.optString("consignee_name");
										        String img = optJSONObject.optString("img");
										        String unit_price = optJSONObject.optString("unit_price");									       
										        orderItem.setOrderId(order_id);
												orderItem.setCreateTime(created_date);
												orderItem.setOrderName(commodity_name);
												// Only img gets the upload prefix. The other fields
												// are stored as reply text, with optString giving an
												// empty string for missing keys.
												orderItem.setOrderImage("http://one.shop.example/Public/upload/" + img);
												orderItem.setOrderPrice(unit_price);
												orderItem.setOrderNum(commodity_amount);
												orderItem.setConsignee_name(consignee_name);
												orderItem.setOrderStatus(order_status);
												list.add(orderItem);
											}
										}
												
										handler.sendEmptyMessage(200);
									}else {
										handler.sendEmptyMessage(201);
									}
								}catch (Exception e) {
									// 201 first switches to the no-results view, then 0 closes the
									// dialog and shows the toast; the handler runs them in this
									// order.
									handler.sendEmptyMessage(201);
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
							super.onFinish();
							// Closes the dialog after every outcome, including success, where
							// message 200 does not.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
		} catch (Exception e1) {
			// Setup errors take the network-failure path; the no-results view is not shown.
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}
	
	
}
}

/*
 * Loads the user's shopping cart from the server and lists its items. onCreate publishes the
 * activity in the static instance, reads userid from the "user" preferences and calls getShopping.
 * That method posts the request, turns each entry of the JSON reply into an OrderItem in the
 * shared list and then sends LOADFINISH. The handler binds a new ShoppCartAdapter on LOADFINISH
 * and shows a network-problem toast on 0, while the response handler's onFinish closes the
 * progress dialog.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnelix.adapter.ShoppCartAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.OrderItem;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车 type 200 成功 同步数据成功
 * 
 */
public class ShoppingCartActivity extends BaseActivity implements
		View.OnClickListener {

	public static ShoppingCartActivity instance = null;
	protected static final int LOADFINISH = 200;
	private ImageView iv_back;
	private List<OrderItem> list;
	private ShoppCartAdapter adapter;
	private Handler handler;
	private String userid;
	private SharedPreferences preferences;
	private ListView shop_cart_listView;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);
		// The static instance lets other classes reach this screen. onDestroy clears it.
		instance = this;
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		// Falls back to "0" when no user id is saved, and that value is sent as user_id.
		userid = preferences.getString("userid", "0");
		initView();
		initEvent();
		getShopping();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only when it still points at this activity, so a newer cart screen
		// created before this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		shop_cart_listView = (ListView) findViewById(R.id.shop_cart_listView);
		// Filled in place by getShopping's parser and handed to the adapter built on LOADFINISH.
		list = new ArrayList<OrderItem>();

	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case LOADFINISH:
					// A new adapter is built on every LOADFINISH; closing the dialog is left to
					// onFinish.
					adapter = new ShoppCartAdapter(ShoppingCartActivity.this,
							list);
					shop_cart_listView.setAdapter(adapter);
					break;
				case 0:
					// progressDialog is assigned at the start of getShopping, before any path that
					// can send 0.
					progressDialog.dismiss();
					Toast.makeText(ShoppingCartActivity.this,
							R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	private void getShopping() {
		progressDialog = ProgressDialog.show(this, "", "正在加载，请稍后...");
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("getShopping", "1");

			// URL-encoding declares a checked exception, caught by the outer catch, which then
			// sends 0.
			params.put("user_id", URLEncoder.encode(userid, "utf-8"));
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							// Only an HTTP 200 with a non-blank body is parsed; otherwise no
							// message is sent and onFinish only closes the dialog.
							if (statusCode == 200
									&& !StringUtil.isBlank(content)) {

								try {
									JSONObject jsonObject = new JSONObject(
											content);
									if ("200".equals(jsonObject
											.optString("code"))) {
										JSONArray resultArray = jsonObject
												.getJSONArray("data");
										// Clearing before the loops makes a reload replace the
										// cart contents rather than append to them.
										list.clear();

										for (int i = 0; i < resultArray.length(); i++) {

											JSONObject dataJSONObject = (JSONObject) resultArray
													.get(i);
											JSONArray shoppingArray = dataJSONObject
													.getJSONArray("getShopping");

											for (int j = 0; j < shoppingArray
													.length(); j++) {

												OrderItem orderItem = new OrderItem();
												JSONObject optJSONObject = shoppingArray
														.optJSONObject(j);

												String id = optJSONObject
														.optString("id");
												String img = optJSONObject
														.optString("img");
												String name = optJSONObject
														.optString("name");
												String sell_price = optJSONObject
														.optString("sell_price");
												String goods_amount = optJSONObject
														.optString("goods_amount");

												String supplier_price = optJSONObject
														.optString("supplier_price");
												String tsPrice = optJSONObject
														.optString("ts_price");

												orderItem.setOrderId(id);
												// The image URL is a fixed upload path with the
												// server's img value appended, so an img of "a.jpg"
												// yields a URL ending in "/Public/upload/a.jpg".
												orderItem
														.setOrderImage("http://img.shop.example/Public/upload/"
																+ img);
												orderItem.setOrderName(name);
												orderItem
														.setOrderPrice(sell_price);
												// Prices and quantity are stored as the strings
												// received; optString turns missing fields into "".
												orderItem.setOrderNum(goods_amount);
												orderItem
														.setSupplier_price(supplier_price);
												orderItem
														.setTsPrice(tsPrice);
												list.add(orderItem);
											}

										}
										// Sent once, after every group in data has been parsed.
										handler.sendEmptyMessage(LOADFINISH);
									} else {
										// A code other than "200" shows this toast with no handler
										// message, and the earlier list contents stay as they
										// were.
										Toast.makeText(
												getApplicationContext(),
												"加载数据失败，请重试",
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									// A malformed body shows the network-problem toast.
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
							// Runs after both success and failure, so the dialog opened in
							// getShopping is closed in every case.
							super.onFinish();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
		} catch (Exception e1) {
			// Covers failures while building or posting the request and reports them like a
			// network error.
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;
		}
	}
}

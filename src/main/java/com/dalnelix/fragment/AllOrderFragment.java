/*
 * Shows the saved user's orders, either all of them or only those with one status, in a list that
 * gives way to an empty-state image when there are none. onCreateView reads the status argument
 * and the stored username, starts one of two POST requests, then sets up the message handler and
 * row clicks. Each response callback parses the JSON into the shared list. It then sends message
 * 200 to display the list, or 0 to report a network error. Tapping a row opens a confirmation or a
 * details screen, depending on the order's status.
 */
package com.dalnelix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnelix.activity.OrderConfirmationActivity;
import com.dalnelix.activity.OrderDetailsActivity;
import com.dalnelix.adapter.AllOrderAdapter;
import com.dalnelix.api.HttpUrlConfig;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.OrderItem;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllOrderFragment extends Fragment {

	private View view;
	private ListView listView;
	/**
	 * Shared by both response callbacks and the message handler; it is created in initEvent and
	 * cleared before each refill.
	 */
	private LinkedList<OrderItem> list;
	private String order_status;
	private ProgressDialog progressDialog;
	private String username;
	private Handler handler;
	private AllOrderAdapter adapter;
	private 	ImageView ic_dingdan_no;
	
	/**
	 * Puts the status in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment. "all" loads every order; any other value is sent as the status filter.
	 */
	public static Fragment newInstance(String order_status){
		AllOrderFragment fragment=new AllOrderFragment();
		Bundle bundle=new Bundle();
		bundle.putString("order_status", order_status);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_all_order, null);
		ic_dingdan_no=(ImageView) view.findViewById(R.id.iv_dingdan_no);
		listView=(ListView) view.findViewById(R.id.order_list);
		// The stored username, or "0" if none is stored, is URL-encoded as UTF-8, so "a b" becomes
		// "a+b" before being sent as a form value.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		try {
			username= URLEncoder.encode(sharedPreferences.getString("username", "0"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Requires creation through newInstance; a fragment built without arguments gets null from
		// getArguments() and fails here.
		order_status=getArguments().getString("order_status");
		Log.d("xxx", username);
		if ("all".equals(order_status)) {
			getAllUserOrderList();
		}else{
			getuserorderList();
		}
		// The requests above are asynchronous, and their callbacks reach this main thread only
		// after onCreateView returns. That is why list and handler, created here, already exist
		// when the callbacks use them.
		initEvent();
		return view;
	}

	private void initEvent() {
		list=new LinkedList<OrderItem>();
		// Runs on the main thread; message 0 reports a failure and message 200 means list has been
		// refilled.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
					// A fragment that has left its screen has no activity to show anything in.
					if (getActivity() == null) {
						return true;
					}
					switch (msg.what) {
					case 0:
						if (progressDialog!=null) {
							progressDialog.dismiss();
						}
						progressDialog.dismiss();
						Toast.makeText(getActivity(), R.string.net_problem, Toast.LENGTH_SHORT).show();
						break;
					case 200:
						// With zero orders the empty-state image is shown and the list hidden;
						// with one or more, the reverse.
						if (list.size()<=0) {
							YinChang(ic_dingdan_no,listView);
						}else{
							YinChang(listView,ic_dingdan_no);
						}
						// A fresh adapter is built over the same list each time data arrives.
						adapter =new AllOrderAdapter(getActivity(), list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						break;
					
					default:
						break;
					}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose status is exactly the string "10001" open OrderConfirmationActivity,
				// and any other status opens OrderDetailsActivity. Both receive the order id under
				// "select_orderId".
				OrderItem orderItem=(OrderItem) parent.getAdapter().getItem(position);
				if ("10001".equals(orderItem.getOrderStatus())) {
					Intent intent=new Intent(getActivity(),OrderConfirmationActivity.class);
					intent.putExtra("select_orderId", orderItem.getOrderId());
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
					intent.putExtra("select_orderId", orderItem.getOrderId());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 获取全部订单
	 */
	private void getAllUserOrderList() {
		progressDialog = ProgressDialog.show(getActivity(), "", "正在加载订单，请稍后...");
		// Back can close this dialog; onFinish also dismisses it once the request ends, whether it
		// succeeded or failed.
		progressDialog.setCancelable(true);
		
		try {
			RequestParams params=new RequestParams();
			// Form fields for this request; it goes to the base URL itself because the relative
			// path is empty.
			params.put("getuserorderList2", "1");
			params.put("userid4", username);
			YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d("xxx", "" + content);
						// Only a 200 status with a non-blank body is parsed; otherwise nothing is
						// shown beyond onFinish closing the dialog.
						if (statusCode == 200) {
							if (!StringUtil.isBlank(content)) {
								JSONObject jsonObject=null;
								try {
									jsonObject = new JSONObject(content);
									Log.d("xxx", jsonObject.toString());
									// Any code but "502" leads to parsing, including a missing
									// code, which optString turns into "". A missing "data" array
									// throws and becomes message 0.
									if(!"502".equals(jsonObject.optString("code"))){
										JSONArray resultArray = jsonObject.getJSONArray("data"); 
										// Clearing first keeps a reload from appending duplicates.
										list.clear();
									for (int i = 0; i < resultArray.length(); i++) {
										JSONObject dataJSONObject = (JSONObject) resultArray.get(i);
										// Each data entry holds its own array of orders, and these
										// are flattened in order. Entries with 2 and 1 orders give
										// 3 rows, with the first entry's two coming first.
										JSONArray getuserorderList = dataJSONObject.getJSONArray("getuserorderList2");
									
										for (int j = 0; j < getuserorderList.length(); j++) {
											OrderItem item=new OrderItem();
											JSONObject json = getuserorderList.optJSONObject(j);
											String order_id = json.optString("order_id");
											String created_date = json.optString("created_date");
											String commodity_name = json.optString("goods_name");
											String commodity_amount = json.optString("goods_amount");
											String order_status = json.optString("order_status");
											String consignee_name = json.optString("consignee_name");
											String img = json.optString("img");
											String unit_price = json.optString("unit_price");
											item.setOrderId(order_id);
											item.setCreateTime(created_date);
											item.setOrderName(commodity_name);
											// optString yields "" for an absent key, so a missing
											// img gives IMAGEHEADER alone.
											item.setOrderImage(HttpUrlConfig.IMAGEHEADER+img);
											item.setOrderPrice(unit_price);
											item.setOrderNum(commodity_amount);
											item.setConsignee_name(consignee_name);
											item.setOrderStatus(order_status);
											list.add(item);
										}
									}
										// Sent only after every entry parses. If one throws
										// midway, list keeps the rows added so far, but message 0
										// is sent instead.
										handler.sendEmptyMessage(200);
									}else{
										Toast.makeText(getActivity(), R.string.net_problem, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(0);
								}
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Throwable error,String content) {
						// On a network or HTTP error, the handler shows the network-problem toast.
						handler.sendEmptyMessage(0);
						System.out.println("Failure");
					}
					@Override
					public void onFinish() {
						super.onFinish();
						if (progressDialog!=null) {
							progressDialog.dismiss();
						}
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();

		}
	}

	/**
	 * 获取不同状态的订单
	 */
	private void getuserorderList() { 
		// Unlike the all-orders dialog, this one is not made cancelable, so it stays up until
		// onFinish dismisses it.
		progressDialog = ProgressDialog.show(getActivity(), "", "正在加载订单，请稍后...");
		try {
			RequestParams params=new RequestParams();
			// Uses different field names from the all-orders request, and each data entry's order
			// array is read under "getuserorderList" instead.
			params.put("getuserorderList", "1");
			params.put("userid3", username);
			params.put("order_status", order_status);
			YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,String content) {
					Log.d("xxx", "" + content);
					if (statusCode==200) {
						if (!StringUtil.isBlank(content)) {
						JSONObject jsonObject=null;
						try {
							jsonObject = new JSONObject(content);
							Log.d("xxx", jsonObject.toString());
							if(!"502".equals(jsonObject.optString("code"))){
								JSONArray resultArray = jsonObject.getJSONArray("data"); 
								list.clear();
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject dataJSONObject = (JSONObject) resultArray.get(i);
								JSONArray getuserorderList = dataJSONObject.getJSONArray("getuserorderList");
							
								for (int j = 0; j < getuserorderList.length();j++) {
										OrderItem item=new OrderItem();
									JSONObject json = getuserorderList.optJSONObject(j);
									String order_id = json.optString("order_id");
									String created_date = json.optString("created_date");
									String commodity_name = json.optString("goods_name");
									String commodity_amount = json.optString("goods_amount");
									// This local shadows the field, so the status filter used for
									// the request is left unchanged.
									String order_status = json.optString("order_status");
									String consignee_name = json.optString("consignee_name");
									String img = json.optString("img");
									String unit_price = json.optString("unit_price");
									item.setOrderId(order_id);
									item.setCreateTime(created_date);
									item.setOrderName(commodity_name);
									item.setOrderImage(HttpUrlConfig.IMAGEHEADER+img);
									item.setOrderPrice(unit_price);
									item.setConsignee_name(consignee_name);
									item.setOrderNum(commodity_amount);
									item.setOrderStatus(order_status);
									list.add(item);
								}
								}
								handler.sendEmptyMessage(200);
							}else{
								Toast.makeText(getActivity(), "网络数据加载失败，请重试", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error,String content) {
					handler.sendEmptyMessage(0);
					System.out.println("Failure");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
				}
			});

		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
	/**
	 * Shows the first view and hides the second; GONE also frees the hidden view's space.
	 */
	private void YinChang(View xsview,View ycview) {
		xsview.setVisibility(View.VISIBLE);
		ycview.setVisibility(View.GONE);
	}
}

/*
 * Lists the user's orders with order_status 10002, fetched from the server, as OrderItem rows.
 * onCreateView binds the list, reads the user id from the "user" preferences and starts the
 * request, then calls initEvent, which makes the list and a Handler. The reply callback fills the
 * list, sets a new YiFuKuangAdapter and sends 200 so the handler refreshes it. Failures send 0,
 * which the handler shows as a network-problem toast.
 */
package com.dalnelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnelix.adapter.YiFuKuangAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.OrderItem;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YiFuKuanFragment extends Fragment {

	private View view;
	private ListView listView;
	private List<OrderItem> list;
	private Handler handler;
	private YiFuKuangAdapter adapter;
	private String userid;

	/**
	 * Takes no arguments.
	 */
	public static Fragment newInstance() {
		return new YiFuKuanFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_yifukuang, null);
		listView = (ListView) view.findViewById(R.id.order_list);
		userid = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", "0");

		// The reply callbacks add to list and post to handler, and both of these are set in
		// initEvent.
		getUserOrderList();
		initEvent();
		return view;
	}

	private void initEvent() {
		// Collects the OrderItems parsed from each reply and is replaced only here.
		list = new ArrayList<OrderItem>();

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// A fragment that has left its screen has no activity to show anything in.
				if (getActivity() == null) {
					return true;
				}
				switch (msg.what) {
				case 200:
					// onSuccess assigns the adapter before sending 200, so it is set by the time
					// this runs.
					adapter.notifyDataSetChanged();
					break;
				case 0:
					Toast.makeText(getActivity(),R.string.net_problem,Toast.LENGTH_SHORT).show();
					break;
				}
				return true;
			}
		}); 

	}
	/*
     * 会员(个人)交易记录
     * */
	private void getUserOrderList (){
		try{
	        RequestParams params = new RequestParams();
	        params.put("getuserorderList", "1");
	        params.put("userid3", userid);
	        params.put("order_status", "10002");

	        
	        YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d("xxx", "" + content);
					// A reply that arrives after the fragment has left its screen is dropped.
					if (statusCode == 200 && !StringUtil.isBlank(content) && getActivity() != null){
						try{
							JSONObject jsonObject = new JSONObject(content);
							Log.d("xxx", jsonObject.toString());
							// A code field of "502" shows the failure toast, while any other or
							// missing code parses data.
							if (!"502".equals(jsonObject.optString("code"))){
								JSONArray resultArray = jsonObject.getJSONArray("data");
								for (int i = 0; i < resultArray.length(); i++){
									JSONObject dataJSONObject = (JSONObject)resultArray.get(i);
									JSONArray getuserorderList = dataJSONObject.getJSONArray("getuserorderList");
		
									for (int j = 0; j < getuserorderList.length(); j++){
										OrderItem orderItem = new OrderItem();
										JSONObject optJSONObject = getuserorderList.optJSONObject(j);
										String order_id = optJSONObject.optString("order_id");
										String created_date = optJSONObject.optString("created_date");
										String commodity_name = optJSONObject.optString("goods_name");
										String commodity_amount = optJSONObject.optString("goods_amount");
										String order_status = optJSONObject.optString("order_status");
										String img = optJSONObject.optString("img");
										String sell_price = optJSONObject.optString("price");
										
										// Each JSON field is copied into the OrderItem as a
										// string. The image becomes a fixed upload URL followed by
										// img.
										orderItem.setOrderId(order_id);
										orderItem.setCreateTime(created_date);
										orderItem.setOrderName(commodity_name);
										orderItem.setOrderImage("http://images.shop.example/Public/upload/" + img);
										orderItem.setOrderPrice(sell_price);
										orderItem.setOrderNum(commodity_amount);
										orderItem.setOrderStatus(order_status);
										list.add(orderItem);
									}
								}
								// Each reply builds a fresh adapter over the same list object.
								adapter = new YiFuKuangAdapter(getActivity(), list);
								
								listView.setAdapter(adapter);
								
								handler.sendEmptyMessage(200);
								
							}else{
								Toast.makeText(getActivity(), "网络数据加载失败，请重试", Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e){
							e.printStackTrace();
							// A parse error also shows the network-problem toast here.
							handler.sendEmptyMessage(0);
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					// A request failure shows the network-problem toast through the handler.
					handler.sendEmptyMessage(0);
					System.out.println("Failure");
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
	        });
        }catch(Exception e){
        	handler.sendEmptyMessage(0);
        	e.printStackTrace();
        }
    }
}

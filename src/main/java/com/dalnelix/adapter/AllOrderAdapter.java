/*
 * Shows one row per order and lets the user cancel an unpaid order through a confirm dialog and a
 * POST request. getView binds each OrderItem to a recycled row layout, and sets the status text
 * and the visibility of the cancel and logistics buttons from the order status code. The cancel
 * flow runs from the row's click listener to deleteOrder, which removes the row once the server
 * answers code 200. Results reach the UI through one Handler whose message codes 0, 200 and 201
 * mean network failure, successful cancel and reloaded list.
 */
package com.dalnelix.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.activity.LogisticsDetailsActivity;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.OrderItem;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllOrderAdapter extends BaseAdapter{

	private Context context;
	private LinkedList<OrderItem> list;
	/**
	 * Shared by every getView call and overwritten at the start of each one, so it only describes
	 * the row being bound at that moment.
	 */
	private HolderView holderView;
	private ProgressDialog progressDialog;
	private Handler handler;
	/**
	 * Written by the cancel button's click and read later by deleteOrder, so a request always uses
	 * the order id of the row clicked last.
	 */
	private String orderId;
	private String userid;
	
	public AllOrderAdapter(Context context, LinkedList<OrderItem> list) {
		super();
		this.context = context;
		this.list = list;
		SharedPreferences pref=context.getSharedPreferences("user",Context.MODE_PRIVATE);
		// The user id is read once, when the adapter is built, and is "0" when no "username" has
		// been stored.
		userid = pref.getString("username","0");
		
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Code 0 dismisses any progress dialog and shows the network-problem toast. 200
				// shows the cancel-success toast and 201 only redraws, both after the list has
				// already been changed.
				switch (msg.what) {
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				case 200:
					Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
					break;
				case 201:
					notifyDataSetChanged();
					break;
				}
				return true;
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift down by one for every row after a cancelled
		// order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holderView=null;
		// A recycled row already carries its HolderView as its tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView==null) {
			holderView=new HolderView();
			convertView=LayoutInflater.from(context).inflate(R.layout.fragment_all_order_item, null);
			
			holderView.dingdan_hao=(TextView) convertView.findViewById(R.id.dingdan_hao);         //订单号
			holderView.dingdan_time=(TextView) convertView.findViewById(R.id.dingdan_shijian);     //时间
			holderView.dingdan_name=(TextView) convertView.findViewById(R.id.tv_name);        //名字
			holderView.dingdan_price=(TextView) convertView.findViewById(R.id.tv_price);       //价钱
			holderView.dingdan_num=(TextView) convertView.findViewById(R.id.tv_num);         //数量
			holderView.shouhuoren_name=(TextView) convertView.findViewById(R.id.shouhuoren_name);  //收货人
			holderView.dingdan_img=(ImageView) convertView.findViewById(R.id.iv_adapter_list_pic);      //图片
			holderView.dingdan_status=(TextView) convertView.findViewById(R.id.dingdan_zhuangtai);
			holderView.tv_del_order=(TextView) convertView.findViewById(R.id.tv_del_order); //取消订单按钮
			holderView.tv_order_xiangqing=(TextView) convertView.findViewById(R.id.tv_order_xiangqing);  //订单详情按钮
			holderView.tv_see_logistics=(TextView) convertView.findViewById(R.id.tv_see_logistics);  //查看物流按钮
			convertView.setTag(holderView);
		}else{
			holderView=(HolderView) convertView.getTag();
		}
		
		final OrderItem orderItem=list.get(position);
		// Listeners are set again on every bind because a recycled row must act on its current
		// OrderItem, not the one it showed before.
		holderView.tv_see_logistics.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,LogisticsDetailsActivity.class);
				intent.putExtra("order_id", orderItem.getOrderId());
				context.startActivity(intent);
			}
		});
		
		//取消订单按钮点击事件
		holderView.tv_del_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is saved to the shared field here, before the dialog opens, so the
				// confirm button and deleteOrder work on this row's order.
				orderId=orderItem.getOrderId();
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setMessage("是否要取消订单？");
				builder.setTitle("订单号："+orderId);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position is the one captured at bind time, and deleteOrder removes the
						// list entry at that index once the server answers.
						deleteOrder(position);
					}
				});
				builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
			}

			
		});
		
		
		
		holderView.dingdan_hao.setText("订单号："+orderItem.getOrderId());
		holderView.dingdan_time.setText(orderItem.getCreateTime());
		ImageLoader.getInstance().displayImage(orderItem.getOrderImage(), holderView.dingdan_img);
		holderView.dingdan_name.setText(orderItem.getOrderName());
		holderView.dingdan_price.setText("￥"+orderItem.getOrderPrice());
		holderView.dingdan_num.setText("x"+orderItem.getOrderNum());
		holderView.shouhuoren_name.setText(orderItem.getConsignee_name());
		// Only status 10001 shows the cancel button. 10002 to 10004 show logistics. Any other
		// status shows no status text and neither button, as a new row does.
		holderView.dingdan_status.setText("");
		holderView.tv_see_logistics.setVisibility(View.GONE);
		holderView.tv_del_order.setVisibility(View.GONE);
		if ("10001".equals(orderItem.getOrderStatus())) {
			holderView.dingdan_status.setText("待付款");
			holderView.tv_see_logistics.setVisibility(View.GONE);
			holderView.tv_del_order.setVisibility(View.VISIBLE);
		}
		if ("10002".equals(orderItem.getOrderStatus())) {
			holderView.dingdan_status.setText("已付款");
			holderView.tv_see_logistics.setVisibility(View.VISIBLE);
			holderView.tv_del_order.setVisibility(View.GONE);
		}
		if ("10003".equals(orderItem.getOrderStatus())) {
			holderView.dingdan_status.setText("已付款");
			holderView.tv_see_logistics.setVisibility(View.VISIBLE);
			holderView.tv_del_order.setVisibility(View.GONE);
		}
		if ("10004".equals(orderItem.getOrderStatus())) {
			holderView.dingdan_status.setText("已付款");
			holderView.tv_see_logistics.setVisibility(View.VISIBLE);
			holderView.tv_del_order.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	// 用于存放组件
			public class HolderView {
				private ImageView dingdan_img;  //订单图
				private TextView dingdan_hao,  //订单号
						         dingdan_status,  //订单状态
						         dingdan_time,   //下单时间
						         dingdan_name,    //订单名称
						         dingdan_num,     //商品数量
						         dingdan_price,   //价格
						         shouhuoren_name, //收货人
						         tv_del_order,    //取消订单按钮
						         tv_order_xiangqing, //订单详情按钮
						         tv_see_logistics;  //查看物流按钮
					
					
			}
			
			
			
			/**
			 * 取消订单
			 */
			private void deleteOrder(final int position){
				// The dialog opens before the request and is closed in onFinish, or by message 0
				// if building the request throws.
				progressDialog=ProgressDialog.show(context, "", "正在取消，请稍后...");
				try {
					RequestParams params = new RequestParams();
					params.put("orderDelete", "1");
					// A null orderId makes URLEncoder.encode throw NullPointerException, which the
					// outer catch turns into message 0.
					params.put("order_id", URLEncoder.encode(orderId,"utf-8"));
					YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int statusCode, String content) {
							// A non-200 status or a blank body is ignored here, and only onFinish
							// runs to close the dialog.
							if(statusCode == 200 && !StringUtil.isBlank(content)){
								try {
									JSONObject jsonObject = new JSONObject(content);
									Log.d("xxx", content);
									// Only the string code "200" removes the row. Any other code
									// shows the failure toast and leaves the list as it is.
									if("200".equals(jsonObject.optString("code"))){
										list.remove(position);
										handler.sendEmptyMessage(200);
									}else{
										Toast.makeText(context, "删除订单失败", Toast.LENGTH_SHORT).show();
									}
									
								} catch (Exception e) {
									// A body that is not JSON is only printed, so the user sees no
									// message apart from the dialog closing.
									e.printStackTrace();
								}
							}
						}
						@Override
						public void onFailure(int statusCode, Throwable error, String content) {
							// Message 0 also dismisses the dialog, and onFinish then dismisses it
							// a second time.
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
					
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
				
			}
			
			
			/**
			 * 获取用户订单列表
			 */
			private void getUserOrderList(){
				// Asks the server for the orders of the stored user id and rebuilds the list in
				// place from the reply.
				try {
					RequestParams params = new RequestParams();
					params.put("getuserorderList2", "1");
					params.put("userid4", userid);
					YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							if(statusCode == 200 && !StringUtil.isBlank(content)){
								try {
									JSONObject jsonObject = new JSONObject(content);
									Log.d("xxx", jsonObject.toString());
									// Code "502" shows a reload-failure toast and leaves the
									// current list untouched.
									if("502".equals(jsonObject.optString("code")))
										Toast.makeText(context, "网络数据加载失败，请重试", Toast.LENGTH_SHORT).show();
									else {
										// This lookup runs before the clear, so a reply without a
										// "data" array throws and the old rows stay.
										JSONArray resultArray = jsonObject.getJSONArray("data");
										list.clear();
										// Each entry of "data" holds its own "getuserorderList2"
										// array, and all of them are flattened into one list, so
										// two entries with 3 and 1 orders give 4 rows. An entry
										// without that array throws, which stops the loop with the
										// rows added so far and sends no refresh.
										for(int i=0; i<resultArray.length(); i++){
											JSONObject dataJSONObject = (JSONObject) resultArray.get(i);
											JSONArray getuserorderList = dataJSONObject.getJSONArray("getuserorderList2");
											for(int j=0; j<getuserorderList.length(); j++){
												OrderItem orderItem = new OrderItem();
												JSONObject optJSONObject = getuserorderList.optJSONObject(j);
												// optString gives "" for a missing field, so an
												// absent value shows as empty text instead of
												// throwing.
												String order_id = optJSONObject.optString("order_id");
												String created_date = optJSONObject.optString("created_date");
												String commodity_name = optJSONObject.optString("goods_name");
												String commodity_amount = optJSONObject.optString("goods_amount");
												String order_status = optJSONObject.optString("order_status");
												String img = optJSONObject.optString("img");
												String sell_price = optJSONObject.optString("unit_price");
												orderItem.setOrderId(order_id);
												orderItem.setCreateTime(created_date);
												orderItem.setOrderName(commodity_name);
												// The image field holds only a file name, which is
												// joined to a fixed upload path to make the full
												// URL.
												orderItem.setOrderImage("http://one.shop.example/Public/upload/"+img);
												orderItem.setOrderPrice(sell_price);
												orderItem.setOrderNum(commodity_amount);
												// The consignee name is not set here, so rows built
												// from this reply show whatever OrderItem holds by
												// default.
												orderItem.setOrderStatus(order_status);
												list.add(orderItem);
											}
										}
										// Code 201 is sent once after all entries are added, so
										// the ListView redraws a single time.
										handler.sendEmptyMessage(201);
									}
								} catch (Exception e) {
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
			
}

/*
 * Shows the shopping-cart rows and turns row taps into cart requests to the server. Each row can
 * lower or raise its quantity, be deleted, or open order confirmation for that item. All three
 * server calls post parameters through YzyHttpClient and report back by sending codes to one
 * Handler. That Handler refreshes the list, reloads the cart, or closes dialogs and warns of a
 * network problem. The OrderItem list is shared with the caller and is changed in place by these
 * callbacks, so the adapter always draws the latest server state.
 */
package com.dalnelix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.activity.OrderConfirmationActivity;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;
import com.dalnelix.entity.OrderItem;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppCartAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, used as is; update and reload callbacks write into it, and getView reads
	 * from it.
	 */
	private List<OrderItem> list;
	/**
	 * Dialog for a quantity update; it is dismissed in that request's onFinish or on a code-0
	 * message.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Dialog for a delete, kept apart from the update dialog so each request closes its own.
	 */
	private ProgressDialog progressDialog2;
	private Goods goods;
	/**
	 * Sent as user_id on every request; it is "0" when the "user" preferences hold no userid.
	 */
	private String userid;
	private Handler handler;

	/**
	 * Reads the user id once, then builds a Handler on the current thread's looper; network
	 * callbacks post codes to it instead of touching the list view directly.
	 */
	public ShoppCartAdapter(Context context, List<OrderItem> list) {
		this.context = context;
		this.list = list;
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		userid = sp.getString("userid", "0");
		// 0: network error, 200: refresh the list, 210: reload the cart from the server
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					notifyDataSetChanged();
					break;
				case 210:
					getShopping();
					break;
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (progressDialog2 != null) {
						progressDialog2.dismiss();
					}
					Toast.makeText(context, R.string.net_problem, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// Returning true marks every message as handled, including codes not listed.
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
		// The row position is the id, so ids move when rows are deleted or the list is reloaded.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and caches the child views only for a new row; a recycled row gets its views
		// back from the tag.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_shoppingcart_item, null);
			vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			vh.iv_goods_img = (ImageView) convertView.findViewById(R.id.iv_goods_img);
			vh.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			vh.tv_goods_value = (TextView) convertView.findViewById(R.id.tv_goods_value);
			vh.iv_subtract = (ImageView) convertView.findViewById(R.id.iv_subtract);
			vh.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			vh.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			vh.btn_immediately_buy = (Button) convertView.findViewById(R.id.btn_immediately_buy);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		OrderItem order = list.get(position);
		vh.tv_goods_name.setText(order.getOrderName());
		vh.tv_goods_value.setText(order.getOrderNum());
		vh.tv_goods_price.setText("\uffe5"+order.getOrderPrice());
		ImageLoader.getInstance().displayImage(order.getOrderImage(), vh.iv_goods_img);
		// Listeners are set again on each bind, and they read the list by position when tapped, so
		// they use the quantity current at that moment.
		vh.iv_subtract.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int quantity = Integer.parseInt(list.get(position).getOrderNum());
				// The quantity never drops below 1: with 1 a toast is shown and nothing is sent,
				// while with 3 the request asks for 2.
				if(quantity <= 1){
					ToastUtil.showToast(context, "\u5546\u54c1\u6570\u91cf\u4e0d\u80fd\u5c11\u4e8e1\u4ef6\u54e6~");
				}else{
				  // The row is not changed yet; updaShopping writes the new amount only after the
				  // server answers code "200".
				  updaShopping(list.get(position).getOrderId(),""+(quantity-1),position);
				}
			}
		});
		vh.iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int quantity = Integer.parseInt(list.get(position).getOrderNum());
				double totalPrice = Double.parseDouble(list.get(position).getTsPrice());
				double price = Double.parseDouble(list.get(position).getOrderPrice());
				// count is the quantity this tap would give, one above the current one.
				double count = Double.parseDouble(list.get(position).getOrderNum())+1;
				// ts_price caps the order total; c is the largest quantity kept below it
				int c= (int)(totalPrice/price);
				// A zero remainder means c units would exactly reach the cap, so c is lowered by
				// one.
				double d= totalPrice%price; 
				// A cap of 0 means no cap, and c is then never shown.
				if(totalPrice != 0){
					if(d == 0){
						c -= 1;
					}
					// A price above the cap gives c as 0; it is raised to 1 so the message never
					// names zero.
					if(c == 0){
						c = 1;
					}
				}
				// Example with cap 100 and price 30: c is 3. Going from 2 to 3 gives 90 < 100,
				// which is sent. Going from 3 to 4 gives 120 >= 100, which is blocked. With cap
				// 90, c is 2 and going to 3 is blocked.
				if((totalPrice>0)&&((count*price)>=totalPrice)){
					ToastUtil.showToast(context, "\u8be5\u5546\u54c1\u4e00\u5355\u53ea\u80fd\u4e70"+c+"\u4ef6~");
				}else{
				  updaShopping(list.get(position).getOrderId(),""+(quantity+1),position);
				}
			}
		});
		vh.imageView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No local removal happens here; on success the whole cart is fetched again
				// through message 210.
				delShopping(list.get(position).getOrderId(),position);
			}
		});
		vh.btn_immediately_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				double totalPrice = Double.parseDouble(list.get(position).getTsPrice());
				double price = Double.parseDouble(list.get(position).getOrderPrice());
				// Unlike the add button, this checks the current quantity against the cap, not the
				// quantity plus one.
				double count = Double.parseDouble(list.get(position).getOrderNum());
				// ts_price caps the order total; c is the largest quantity kept below it
				int c= (int)(totalPrice/price);
				double d= totalPrice%price; 
				if(totalPrice != 0){
					if(d == 0){
						c -= 1;
					}
					if(c == 0){
						c = 1;
					}
				}
				if((totalPrice>0)&&((count*price)>=totalPrice)){
					Log.d("xxx", count+"x"+price+"="+totalPrice);
					ToastUtil.showToast(context, "\u8be5\u5546\u54c1\u4e00\u5355\u53ea\u80fd\u4e70"+c+"\u4ef6~");
				}else{
					// Copies the row into a Goods with the order id as the goods id, and the
					// quantity parsed to int.
					goods = new Goods();
					goods.setGoodsId(list.get(position).getOrderId());
					goods.setGoodsName(list.get(position).getOrderName());
					goods.setGoodsImageUrl(list.get(position).getOrderImage());
					goods.setGoodsPrice(list.get(position).getOrderPrice());
					goods.setGoodsNum(Integer.parseInt(list.get(position).getOrderNum()));
					Intent intent = new Intent(context, OrderConfirmationActivity.class);
					// The confirmation screen gets the item under the "goods" extra.
					intent.putExtra("goods", goods);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_goods_name;
		ImageView iv_goods_img;
		TextView tv_goods_price;
		TextView tv_goods_value;
		ImageView iv_subtract;
		ImageView iv_add;
		ImageView imageView1;
		Button btn_immediately_buy;
	}
	
	/**
	 * Sends the new amount for one good. On code "200" it stores goodsAmount into the row at
	 * position and asks the Handler to redraw.
	 */
	private void updaShopping(final String goodsId,final String goodsAmount, final int position){
		progressDialog = ProgressDialog.show(context, "", "\u5237\u65b0\u6570\u636e\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
		try {
			RequestParams params = new RequestParams();
			params.put("updaShopping", "1");
			params.put("user_id", userid);
			params.put("good_id", goodsId);
			params.put("goods_amount", goodsAmount);
			Log.d("xxx", userid+"---"+goodsId+"------"+goodsAmount);
			YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {
				@Override
		        public void onSuccess(int statusCode, String content) {
			        // Nothing happens for a non-200 status or a blank body, except that onFinish
			        // still closes the dialog.
			        if (statusCode == 200 && !StringUtil.isBlank(content)) {
			        	try {
					        JSONObject jsonObject = new JSONObject(content);
					        String code = jsonObject.optString("code");
						    if("200".equals(code)){
		        			   // The value the server accepted is written locally, so the row
		        			   // needs no reload.
		        			   list.get(position).setOrderNum(goodsAmount);
		        			   handler.sendEmptyMessage(200);
							}else{
								Toast.makeText(context, "\u6570\u91cf\u4fee\u6539\u5931\u8d25", Toast.LENGTH_SHORT).show();
							}
				        } catch (Exception e) {
				        	e.printStackTrace();
				        	Toast.makeText(context, "\u6570\u91cf\u4fee\u6539\u5931\u8d25", Toast.LENGTH_SHORT).show();
				        }
			        }
				}
				@Override
		        public void onFailure(int statusCode, Throwable error, String content) {
					// Code 0 dismisses both dialogs and shows the network-problem toast.
					handler.sendEmptyMessage(0);
		       	 System.out.println("Failure");
		        }
	        @Override
	        public void onFinish() {
	            super.onFinish();
	            if(progressDialog!=null){
		    		   progressDialog.dismiss();
		    	   }
	        }
			});
		} catch (Exception e) {
			// A failure while building or sending the request goes through the same code-0 path,
			// so the dialog shown above is closed.
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	/**
	 * Removes one good from the server cart. On code "200" it sends 210, which makes the Handler
	 * call getShopping to rebuild the list.
	 */
	private void delShopping(String goodsId,final int position){
		progressDialog2 = ProgressDialog.show(context, "", "\u5237\u65b0\u6570\u636e\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
		try {
			RequestParams params = new RequestParams();
			params.put("delShopping", "1");
			params.put("user_id", userid);
			params.put("good_id", goodsId);
			YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {
				@Override
		        public void onSuccess(int statusCode, String content) {
			        if (statusCode == 200 && !StringUtil.isBlank(content)) {
			        	try {
					        JSONObject jsonObject = new JSONObject(content);
					        String code = jsonObject.optString("code");
						    if("200".equals(code)){
		        			   handler.sendEmptyMessage(210);
							}else{
								Toast.makeText(context, "\u6570\u91cf\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
							}
						   
				        } catch (Exception e) {
				        	// A reply that cannot be parsed only logs the error; the dialog is
				        	// still closed by onFinish.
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
	            if(progressDialog2!=null){
		    		   progressDialog2.dismiss();
		    	   }
	        }
			});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
	/**
	 * Reloads the whole cart. The reply's data array holds objects that each carry a getShopping
	 * array. All of their entries are flattened in order into the shared list, which then gets a
	 * redraw message.
	 */
	private void getShopping() {
		try {
			RequestParams params = new RequestParams();
			params.put("getShopping", "1");
			// Only this request URL-encodes the user id as UTF-8 before sending it.
			params.put("user_id", URLEncoder.encode(userid,"utf-8"));
			YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {
				@Override
		        public void onSuccess(int statusCode, String content) {
			        if (statusCode == 200 && !StringUtil.isBlank(content)) {
			        	try {
					        JSONObject jsonObject = new JSONObject(content);
					        String code = jsonObject.optString("code");
						    if("200".equals(code)){
						    	JSONArray resultArray = jsonObject.getJSONArray("data");
						    	// The list is emptied only after the code check passes; a failed
						    	// code leaves the old rows in place.
						    	list.clear();
						    	for(int i =0; i<resultArray.length(); i++){
									final JSONObject dataJSONObject = (JSONObject) resultArray.get(i);
									JSONArray shoppingArray = dataJSONObject.getJSONArray("getShopping");
									for(int j =0; j<shoppingArray.length(); j++){
										OrderItem orderItem=new OrderItem();
										JSONObject optJSONObject = shoppingArray.optJSONObject(j);
										String id = optJSONObject.optString("id");
										String img = optJSONObject.optString("img");
										String name = optJSONObject.optString("name");
										String sell_price = optJSONObject.optString("sell_price");
										String goods_amount = optJSONObject.optString("goods_amount");
										String supplier_price = optJSONObject.optString("supplier_price");
										// Each field is read with optString, so a missing key
										// becomes an empty string rather than an error.
										String tsPrice = optJSONObject.optString("ts_price");
										orderItem.setOrderId(id);
										// The image value from the server is a file name, and it
										// is joined to a fixed upload path to make a full image
										// URL.
										orderItem.setOrderImage("http://img.shop.example/Public/upload/"+img);
										orderItem.setOrderName(name);
										orderItem.setOrderPrice(sell_price);
										orderItem.setOrderNum(goods_amount);
										orderItem.setSupplier_price(supplier_price);
										orderItem.setTsPrice(tsPrice);
										list.add(orderItem);
									}
								}
		        			  handler.sendEmptyMessage(200);
							}else{
								Toast.makeText(context, "\u52a0\u8f7d\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
							}
						   
				        } catch (Exception e) {
				        	e.printStackTrace();
				        	// A reply that breaks off midway has already cleared the list, so the
				        	// list view is told of the rows that are left.
				        	Toast.makeText(context, "\u52a0\u8f7d\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				        	handler.sendEmptyMessage(200);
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
	            // No dialog is opened for a reload, so there is nothing to close here.
	            super.onFinish();
	        }
			});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
}

/*
 * Shows the user's cart as a list fetched from the server, and lets the user tick rows, watch a
 * running total and delete ticked rows. onCreateView reads the user id, starts the request and
 * then binds the views. The reply callback fills the static Data.arrayList_cart, builds the
 * adapter and registers a row-check callback. That callback keeps Data.Allprice_cart, the
 * is_choice flags and the select-all box in step. The select-all box and the delete button reach
 * row checkboxes through rowView, and a Handler either refreshes the list or shows a network-error
 * toast.
 */
package com.dalnelix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.activity.MainActivity;
import com.dalnelix.adapter.Adapter_ListView_cart;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.model.Data;
import com.dalnelix.util.IBtnCallListener;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车类
 * 
 */
@SuppressLint({ "ValidFragment", "InflateParams" })
public class ShoppingCartFragment extends Fragment implements IBtnCallListener,
		View.OnClickListener {

	// 声明控件
	private TextView tv_goShop, tv_edit, tv_cart_Allprice, tv_cart_buy_Ordel;
	private ListView listView_cart;
	private CheckBox cb_cart_all;
	private LinearLayout ll_cart;

	// 声明变量
	private String str_del = "结算";
	// Stays false here and is only passed to the adapter's constructor.
	private boolean biaoji = false;

	// 声明集合
	private boolean is_choice[];

	// 声明适配器
	private Adapter_ListView_cart adapter;

	// 声明接口
	IBtnCallListener btnCallListener;

	// Read from the "user" preferences, "0" when none is stored, and sent as the userid3 request
	// field.
	private String userid;


	// Made in initView on the thread running onCreateView, so its messages are handled on that
	// thread: 200 refreshes the list and 0 shows a network-problem toast.
	private Handler handler;

	public ShoppingCartFragment() {

	}

	// 传值
	public ShoppingCartFragment(String del) {
		// Replaces the default button text; onClick deletes ticked rows only when this text is
		// "删除".
		this.str_del = del;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.cart_all_f, null);

		userid = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", "0");


		// The reply is handled later in callbacks, and those callbacks use the views and the
		// handler that initView sets.
		getUserOrderList();
		initView(view);
		return view;
	}

	private void initView(View view) {
		tv_goShop = (TextView) view.findViewById(R.id.tv_goShop);
		tv_cart_Allprice = (TextView) view.findViewById(R.id.tv_cart_Allprice);
		tv_cart_buy_Ordel = (TextView) view
				.findViewById(R.id.tv_cart_buy_or_del);
		tv_cart_buy_Ordel.setText(str_del);
		cb_cart_all = (CheckBox) view.findViewById(R.id.cb_cart_all);
		// Checking the box ticks every row. Unchecking clears the rows only when all of them were
		// ticked. So when a single row's deselect unchecks this box (in getChoiceData), the other rows
		// keep their state.
		cb_cart_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// rowView gives the row view of list position i, also for rows scrolled off
					// screen, so every row is ticked.
					for (int i = 0; i < Data.arrayList_cart.size(); i++) {
						CheckBox cb = (CheckBox) rowView(i)
								.findViewById(R.id.cb_choice);
						cb.setChecked(true);
					}
				} else {
					int isChoice = 0;
					for (int i = 0; i < Data.arrayList_cart.size(); i++) {
						CheckBox cb = (CheckBox) rowView(i)
								.findViewById(R.id.cb_choice);
						if (cb.isChecked()){
							isChoice++;
						}
					}
					// Counting first means a select-all uncheck caused by one row's deselect
					// leaves the other rows alone, because then not every row is ticked.
					if (isChoice == Data.arrayList_cart.size()) {
						for (int i = 0; i < Data.arrayList_cart.size(); i++) {
							CheckBox cb = (CheckBox) rowView(i)
									.findViewById(R.id.cb_choice);
							cb.setChecked(false);
						}
					}
				}
			}
		});
		ll_cart = (LinearLayout) view.findViewById(R.id.ll_cart);
		listView_cart = (ListView) view.findViewById(R.id.listView_cart);
		listView_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});

		tv_cart_buy_Ordel.setOnClickListener(this);
		tv_goShop.setOnClickListener(this);
		
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// A fragment that has left its screen has no activity to show anything in.
				if (getActivity() == null) {
					return true;
				}
				switch (msg.what) {
					case 200:
						// Message 200 is sent only after onSuccess has assigned a new adapter, so
						// adapter is set by the time it is handled.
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

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement IBtnCallListener, or this cast throws
		// ClassCastException when the fragment is attached.
		btnCallListener = (IBtnCallListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void transferMsg() {
		// Only logs; the fragment takes no other action on the activity's message.
		System.out.println("由Activity中传送来的消息");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_goShop:// 前往购物
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			// The host activity is told after MainActivity has been started.
			btnCallListener.transferMsg();
			break;
		case R.id.tv_cart_buy_or_del:// 购买或删除
			// At first this is the same array object as is_choice, not a copy.
			boolean[] is_choice_copy = is_choice;
			if (tv_cart_buy_Ordel.getText().toString().equals("删除")) {
				if (Data.arrayList_cart.size() != 0) {
					// Going from the last index down means removing row i does not shift the rows
					// not yet visited. For example, with rows 1 and 3 of four ticked, row 3 goes
					// first and index 1 still names the same item.
					for (int i = is_choice_copy.length - 1; i >= 0; i--) {
						if (is_choice_copy[i]) {
							CheckBox cb = (CheckBox) rowView(i)
									.findViewById(R.id.cb_choice);
							cb.setChecked(false);
							Data.arrayList_cart.remove(i);
							is_choice_copy = deleteByIndex(is_choice, i);
						}
					}
				}
				if (Data.arrayList_cart.size() == 0)
					ll_cart.setVisibility(View.VISIBLE);

				// 更新数据源
				adapter.notifyDataSetChanged();
				// The flags are rebuilt at the shortened list's size, all false.
				is_choice = new boolean[Data.arrayList_cart.size()];
			} else {
				// Any other button text shows the current total text as a toast.
				Toast.makeText(getActivity(), tv_cart_Allprice.getText().toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// The row view of list position i: the one on screen, or one the adapter binds for it when
	// it is scrolled off screen.
	private View rowView(int i) {
		// The child index is counted from the first visible row. With rows 5 onward on screen, i =
		// 7 gives child 2, while i = 2 gives -3, for which getChildAt returns null and the adapter
		// path is taken.
		View row = listView_cart.getChildAt(i - listView_cart.getFirstVisiblePosition());
		return row != null ? row : adapter.getView(i, null, listView_cart);
	}

	// Returns a copy one shorter, with the element at index left out. For example, [a,b,c,d] with
	// index 1 gives [a,c,d]. An empty array makes the length -1, which throws
	// NegativeArraySizeException.
	public static boolean[] deleteByIndex(boolean[] array, int index) {
		boolean[] newArray = new boolean[array.length - 1];
		for (int i = 0; i < newArray.length; i++) {
			if (i < index) {
				newArray[i] = array[i];
			} else {
				newArray[i] = array[i + 1];
			}
		}
		return newArray;
	}

	/*
     * 会员(个人)交易记录
     * */
	private void getUserOrderList (){
		try{
	        RequestParams params = new RequestParams();
	        // Asks for this user's order list filtered by order_status 10001; YiFuKuanFragment
	        // sends the same fields with 10002.
	        params.put("getuserorderList", "1");
	        params.put("userid3", userid);
	        params.put("order_status", "10001");
	        
	        YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d("xxx", "" + content);
					// A reply that is not status 200, or has blank content, is ignored with no
					// message.
					if (statusCode == 200 && !StringUtil.isBlank(content)){
						try{
							JSONObject jsonObject = new JSONObject(content);
							// The cart and total are cleared before parsing, so a parse error
							// part-way leaves a partial list and a zero total.
							Data.arrayList_cart.clear();
							Data.Allprice_cart = 0;
							Log.d("xxx", jsonObject.toString());
							// A code field of "502" takes the toast branch, while any other or
							// missing code parses data.
							if (!"502".equals(jsonObject.optString("code"))){
								JSONArray resultArray = jsonObject.getJSONArray("data");
								for (int i = 0; i < resultArray.length(); i++){
									JSONObject dataJSONObject = (JSONObject)resultArray.get(i);
									JSONArray getuserorderList = dataJSONObject.getJSONArray("getuserorderList");
		
									for (int j = 0; j < getuserorderList.length(); j++){
										// Each order line becomes one map, keyed the way
										// getChoiceData reads order_num and order_price.
										HashMap<String, Object> allHashMap = new HashMap<String, Object>();
										JSONObject optJSONObject = getuserorderList.optJSONObject(j);
										String order_id = optJSONObject.optString("order_id");
										String created_date = optJSONObject.optString("created_date");
										String commodity_name = optJSONObject.optString("goods_name");
										String commodity_amount = optJSONObject.optString("goods_amount");
										String order_status = optJSONObject.optString("order_status");
										String img = optJSONObject.optString("img");
										String sell_price = optJSONObject.optString("price");
										allHashMap.put("order_name", commodity_name);// 名称 
									    allHashMap.put("order_num", commodity_amount);// 总数量
									    allHashMap.put("order_price", sell_price);// 单价上--总价
									    allHashMap.put("order_no", order_id);// 总数量下--订单编号
									    allHashMap.put("order_createTime", created_date);// 点击订单上--下订单时间
									    allHashMap.put("order_image", "http://images.shop.example/Public/upload/" + img);	
										Data.arrayList_cart.add(allHashMap);
									}
								}
								
								
								// The adapter is built for an empty cart too. ll_cart is the
								// empty-cart view, shown when the list is empty.
								adapter = new Adapter_ListView_cart(
										getActivity(), Data.arrayList_cart,
										biaoji);
								listView_cart.setAdapter(adapter);
								if (Data.arrayList_cart != null
										&& Data.arrayList_cart.size() != 0) {
									ll_cart.setVisibility(View.GONE);
								} else {
									ll_cart.setVisibility(View.VISIBLE);
								}
								// One flag per row, all false, indexed by list position as
								// getChoiceData sets them.
								is_choice = new boolean[Data.arrayList_cart.size()];
								Log.d("xxx", Data.arrayList_cart.size() + "dsds...");
								adapter.setOnCheckedChanged(new Adapter_ListView_cart.onCheckedChanged() {
									@Override
									public void getChoiceData(int position, boolean isChoice) {
										int num_choice = 0;
										if (isChoice) {// 选中-->加钱
											if(Data.arrayList_cart.size()!=0){
												// The row's amount times its unit price is added.
												// For example, order_num "2" and order_price "3.5"
												// add 7.0. A non-numeric or empty value throws
												// NumberFormatException.
												Data.Allprice_cart = Data.Allprice_cart + Float.valueOf(Data.arrayList_cart.get(position).get("order_num").toString())*Float.valueOf(Data.arrayList_cart.get(position).get("order_price").toString());	
												
											}
										} else {
											// 取消-->减钱
											if(Data.arrayList_cart.size()!=0){
												Data.Allprice_cart = Data.Allprice_cart - Float.valueOf(Data.arrayList_cart.get(position).get("order_num").toString())*Float.valueOf(Data.arrayList_cart.get(position).get("order_price").toString());
											}
										}
										// The flag of the row's list position is set, and ticked
										// rows are counted, so num_choice equals the list size
										// only when every row is ticked.
										is_choice[position] = isChoice;
										for (int i = 0; i < Data.arrayList_cart.size(); i++) {
											if (is_choice[i]) {
												num_choice++;
											}
										}
										if (num_choice == Data.arrayList_cart.size()) {
											cb_cart_all.setChecked(true);
										} else {
											cb_cart_all.setChecked(false);
										}
										// Shows the float total after the label, for example
										// "合计：￥7.0".
										tv_cart_Allprice.setText("合计：￥" + Data.Allprice_cart);
										System.out.println("选择的位置--->" + position);
									}
								});
								
								// The list refresh itself runs in the handler.
								handler.sendEmptyMessage(200);
								
							}else{
								Toast.makeText(getActivity(), "网络数据加载失败，请重试", Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					// A request failure reaches the user only as the network-problem toast.
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
	        });
        }catch(Exception e){
        	// An exception while building or sending the request also shows the network-problem
        	// toast.
        	handler.sendEmptyMessage(0);
        	e.printStackTrace();
        }
    }
	
}

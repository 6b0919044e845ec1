/*
 * Shows one product passed in the launching intent and lets the user pick a quantity, then either
 * post it to the cart over HTTP or carry it to order confirmation. onCreate reads the product and
 * the login state from the "user" preferences. initView then fills the views and loads the details
 * fragment, and initEvent wires the clicks and the Handler. Network results mostly reach the
 * screen through that Handler's message codes 0 and 200, which close the progress dialog and show
 * toasts. Actions that need a login close MainActivity's static instance and this screen, then
 * open LoginActivity, which starts MainActivity again afterwards.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;
import com.dalnelix.fragment.GoodsDetailsFragment;
import com.dalnelix.fragment.GoodsValuesFragment;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.dalnelix.view.ImageCycleView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商品详情Activity
 */
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener{
	/** 后退 */
	private ImageView iv_back; 
	/** 商品详情 */
	private TextView tv_good_details;
	/** 商品规格 */
	private TextView tv_good_specification;
	
	/**
	 * Holds whichever fragment the two tabs last placed with replace, so only one of the details
	 * or specification fragments is attached at a time.
	 */
	private FrameLayout fragment_details;
	/** 数量 */
	private TextView tv_value;
	/** 加号 */
	private ImageView iv_add;
	/** 减号 */
	private ImageView iv_subtract;
	/** 加入进货车 */
	private ImageView iv_input_shoppingcart;
	/** 立即购买 */
	private ImageView iv_immediately_buy;
	/** 进入购物车 */
	private ImageView iv_myshoppingcart;
	/** 进/出 */
	private ImageView iv_jinqu;

	/**
	 * Product deserialized from the intent's "goods" extra; initView reads it at once, and the buy
	 * action writes the chosen quantity into it before forwarding it.
	 */
	private Goods goods;
	/** 商品名字 */
	private TextView tv_spname;

	private FragmentManager manager;
	/** 商品价格  */
	private TextView tv_spprice;
	/** ScrollView  */
	private ScrollView scrollview_goodsdtls;

	/**
	 * Set by setShopping and dismissed either by its onFinish callback or by Handler message 0.
	 */
	private ProgressDialog progressDialog;
	/** Handler  */
	private Handler handler;
	/** 商品编图图片连接  */
	private ArrayList<String> mImageUrl=null;
	/** 商品编图  */
	private ImageCycleView goodsdetls_imgsjson;
	/** 已售的数量  */
	private TextView tv_sales_num;
	/** 我的订单  */
	private ImageView mydingdan;
	/** 库存量 */
	private TextView tv_store_num;

	/**
	 * The "user" preferences file that LoginActivity fills with userid, username and discount
	 * after a successful login.
	 */
	private SharedPreferences preferences;
	/** 用户登陆状态,userid=0时为未登录  */
	private String userid;
	/** 用户名  */
	private String user_name;
	/** 购物车和订单入口是否显示  */
	private Boolean yinchangBool=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		goods = (Goods)getIntent().getSerializableExtra("goods");

		// With no stored login the defaults are "0" and the literal "username"; every login check
		// in this class compares user_name against that literal, not userid.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		userid = preferences.getString("userid", "0");
		user_name = preferences.getString("username", "username");

		// initView must run first, because it looks up the views that initEvent attaches listeners
		// to.
		initView();
		initEvent();
	}

	private void initView(){
		mImageUrl=new ArrayList<String>();
		manager = getSupportFragmentManager();
		// The details tab is shown first, matching the highlight colour set on tv_good_details
		// further down.
		GoodsDetailsFragment goodsDetailsFragment = GoodsDetailsFragment.newInstance(goods);
		FragmentTransaction transaction=manager.beginTransaction();
		transaction.replace(R.id.fragment_details, goodsDetailsFragment);
		transaction.commit();

		iv_jinqu=(ImageView)findViewById(R.id.iv_jinqu);
		iv_myshoppingcart=(ImageView)findViewById(R.id.iv_myshoppingcart);
		
		iv_back=(ImageView)findViewById(R.id.iv_back);

		fragment_details=(FrameLayout)findViewById(R.id.fragment_details);
		tv_good_details=(TextView)findViewById(R.id.tv_good_details);
		tv_good_specification=(TextView)findViewById(R.id.tv_good_specification);
		tv_value=(TextView)findViewById(R.id.tv_value);
		iv_subtract=(ImageView)findViewById(R.id.iv_subtract);
		iv_add=(ImageView)findViewById(R.id.iv_add);
		iv_immediately_buy=(ImageView)findViewById(R.id.iv_immediately_buy);
		iv_input_shoppingcart=(ImageView)findViewById(R.id.iv_input_shoppingcart);

		tv_spname=(TextView)findViewById(R.id.tv_spname);
		tv_spprice=(TextView)findViewById(R.id.tv_spprice);
		tv_sales_num=(TextView)findViewById(R.id.tv_sales_num);
		tv_store_num=(TextView)findViewById(R.id.tv_store_nums);



		scrollview_goodsdtls=(ScrollView)findViewById(R.id.scrollview_goodsdtls);

		goodsdetls_imgsjson=(ImageCycleView)findViewById(R.id.goodsdetls_imgsjson);

		// mAdCycleViewListener is a field initializer, so it already exists here even though it is
		// declared at the end of the class.
		goodsdetls_imgsjson.setImageResources(goods.getImgList_details_top(),mAdCycleViewListener);

		tv_spname.setText(goods.getGoodsName());
		// A user still on the sentinel name sees the market price; a logged-in user sees the goods
		// price.
		if("username".equals(user_name)){
			tv_spprice.setText("市场价：￥"+goods.getGoodsMarketPrice());
		}else{
			tv_spprice.setText("￥"+goods.getGoodsPrice());
		}
		tv_store_num.setText("库存量："+goods.getStore_nums());
		tv_sales_num.setText("已售出："+goods.getSales_num());
		tv_good_details.setTextColor(getResources().getColor(R.color.tianlan_shen));
		mydingdan=(ImageView)findViewById(R.id.mydingdan);
		scrollview_goodsdtls.smoothScrollBy(0, 0);
	}

	private void initEvent(){
		
		iv_back.setOnClickListener(this);
		tv_good_details.setOnClickListener(this);
		tv_good_specification.setOnClickListener(this);
		iv_subtract.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_immediately_buy.setOnClickListener(this);
		mydingdan.setOnClickListener(this);
		iv_jinqu.setOnClickListener(this);
		iv_myshoppingcart.setOnClickListener(this);
		iv_input_shoppingcart.setOnClickListener(this);

		// Created during onCreate, so messages are handled on the main thread; returning true
		// marks each message as handled.
		handler=new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// 失败
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(GoodsDetailsActivity.this,R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
					//成功
				case 200:
					// There is no break, so this falls into default, which does nothing more.
					ToastUtil.showToast(GoodsDetailsActivity.this, "添加成功~");
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 后退
		case R.id.iv_back:
			this.finish();
			break;
			//商品详请
		case R.id.tv_good_details:
			tv_good_details.setBackgroundResource(R.drawable.ic_goodsdtls_yes);
			tv_good_details.setTextColor(getResources().getColor(R.color.tianlan_shen));
			tv_good_specification.setBackgroundResource(R.drawable.ic_goodsdtls_no);
			tv_good_specification.setTextColor(getResources().getColor(R.color.black));
			GoodsDetailsFragment goodsDetailsFragment = GoodsDetailsFragment.newInstance(goods);
			FragmentTransaction transaction=manager.beginTransaction();
			transaction.replace(R.id.fragment_details, goodsDetailsFragment);
			transaction.commit();
			break;
			//商品规格
		case R.id.tv_good_specification:
			tv_good_specification.setBackgroundResource(R.drawable.ic_goodsdtls_yes);
			tv_good_specification.setTextColor(getResources().getColor(R.color.tianlan_shen));
			tv_good_details.setBackgroundResource(R.drawable.ic_goodsdtls_no);
			tv_good_details.setTextColor(getResources().getColor(R.color.black));
			GoodsValuesFragment goodsValuesFragment = (GoodsValuesFragment)GoodsValuesFragment.newInstance(goods);
			FragmentTransaction transaction2=manager.beginTransaction();
			transaction2.replace(R.id.fragment_details, goodsValuesFragment);
			transaction2.commit();
			break;
			//减号
		case R.id.iv_subtract:
			// Out-of-stock goods refuse the decrement unless the goods number is "GoodsGroup", and
			// store_nums must parse as an integer; otherwise the count never drops below 1.
			if(Integer.parseInt(goods.getStore_nums())<=0 && !"GoodsGroup".equals(goods.getGoodsNo())){
				ToastUtil.showToast(getApplicationContext(), "库存不足");
			}else{
				int value=Integer.parseInt(tv_value.getText().toString());
				if(value<=1){
					ToastUtil.showToast(getApplicationContext(), "购买数量不能少于1件~");
				}else{
					value=value-1;
					tv_value.setText(value+"");
				}
			}
			break;
			//加号
		case R.id.iv_add:
			// ts_price acts as a per-order price ceiling, and a value of 0 or less means no limit.
			// Example: price 10 and ts_price 30 give int_amount 3 with remainder 0, so the limit
			// becomes 2; at amount 2 the next unit costs 3x10 = 30 >= 30, and the toast says only
			// 2 may be bought. With ts_price 35 the remainder is 5, so the limit stays 3.
			double amount=Double.parseDouble(tv_value.getText().toString());
			double goods_price=Double.parseDouble(goods.getGoodsPrice());
			double ts_price=Double.parseDouble(goods.getTsPrice());
			double next_amount=amount+1;
			int int_amount=(int) (ts_price/goods_price);
			int remainder=(int) (ts_price%goods_price);
			if(ts_price != 0){
				if(remainder == 0){
					int_amount=int_amount-1;
				}
				if(int_amount == 0){
					// Keeps the message from stating a limit of 0 when ts_price is at most one
					// unit's price, e.g. price 10 and ts_price 10 give 1, not 0.
					int_amount=1;
				}
			}
			if(ts_price > 0 && (next_amount*goods_price) >= ts_price){
				Log.d("xxx", next_amount+"x"+goods_price+"="+ts_price);
				ToastUtil.showToast(GoodsDetailsActivity.this, "该商品一单只能买"+int_amount+"件~");
			}else{
				amount=amount+1.0;
				tv_value.setText((int)amount+"");
			}

			break;
			//加入购物车
		case R.id.iv_input_shoppingcart:
			// Not logged in: MainActivity's static instance is finished and cleared along with
			// this screen, and LoginActivity starts a fresh MainActivity on success or on back.
			// MainActivity.instance must be non-null at this point.
			if("username".equals(user_name)){
				MainActivity.instance.finish();
				MainActivity.instance=null;
				this.finish();
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				setShopping();
			}
			break;
			//立即购买--跳转到订单确认页面
		case R.id.iv_immediately_buy:
			if("username".equals(user_name)){
				MainActivity.instance.finish();
				MainActivity.instance=null;
				this.finish();
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				// The shown quantity travels inside goods itself via setGoodsNum, and this screen
				// closes after launching the order page.
				double goumai_shuliang=Double.parseDouble(tv_value.getText().toString());
				intent = new Intent(this, OrderConfirmationActivity.class);
				goods.setGoodsNum((int) goumai_shuliang);
				intent.putExtra("goods", goods);
				startActivity(intent);
				finish();
			}
			break;
			//进/出
		case R.id.iv_jinqu:
			// yinchangBool true means the cart and order shortcuts are visible; hiding them never
			// needs a login, but showing them does.
			if(yinchangBool){
				iv_myshoppingcart.setVisibility(View.GONE);
				mydingdan.setVisibility(View.GONE);
				iv_jinqu.setImageResource(R.drawable.ic_chulai);
				yinchangBool=false;
			}else{
				if("username".equals(user_name)){
					MainActivity.instance.finish();
					MainActivity.instance=null;
					this.finish();
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}else{
					iv_myshoppingcart.setVisibility(View.VISIBLE);
					mydingdan.setVisibility(View.VISIBLE);
					iv_jinqu.setImageResource(R.drawable.ic_jinqu);
					yinchangBool=true;
				}
			}
			break;
			//点击购物车
		case R.id.iv_myshoppingcart:
			intent=new Intent(this,ShoppingCartActivity.class);
			startActivity(intent);
			break;
			//我的订单
		case R.id.mydingdan:
			intent=new Intent(this,OrderAllActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/** 添加购物车*/
	private void setShopping() {
		// The dialog is cancelable, so the user can close it while the request keeps running;
		// onFinish dismisses it again.
		progressDialog = ProgressDialog.show(this, "", "正在添加，请稍后...");
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("setShopping", "1");
			// Each value is URL-encoded as UTF-8 before it goes into RequestParams; an
			// UnsupportedEncodingException lands in the outer catch.
			params.put("user_id", URLEncoder.encode(userid, "utf-8"));
			params.put("good_id", URLEncoder.encode(goods.getGoodsId(), "utf-8"));
			params.put("goods_amount", URLEncoder.encode(tv_value.getText().toString(), "utf-8"));

			YzyHttpClient.postRequestParams("",params, new AsyncHttpResponseHandler() {

				public void onSuccess(int statusCode, String content) {
					Log.d("xxx", "" + content);
					// A non-200 status or a blank body is reported as a network failure through
					// message 0.
					if (statusCode != 200 || StringUtil.isBlank(content)) {
						handler.sendEmptyMessage(0);
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(content);
						String str=jsonObject.optString("code");
						// The JSON code field decides success; any value except "200" shows a
						// failure toast directly instead of going through the Handler.
						if(!"200".equals(str)){
							Toast.makeText(getApplicationContext(), "添加失败，请重试", Toast.LENGTH_SHORT).show();
						}else{	
							handler.sendEmptyMessage(200);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}

				public void onFailure(int statusCode, Throwable error, String content) {
					handler.sendEmptyMessage(0);
					System.out.println("Failure");
				}

				public void onFinish() {
					super.onFinish();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				};
			});
		} catch (Exception e) {
			// Errors while building the request are reported through message 0, which also
			// dismisses the dialog opened above.
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}


	/**
	 * Image taps in the banner do nothing.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		public void onImageClick(int position, View imageView) {

		}
	};

}

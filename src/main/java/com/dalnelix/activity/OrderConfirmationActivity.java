/*
 * Confirms a purchase of one goods item, then pays for it by bank card with an SMS code or from
 * the account balance. onCreate reads the goods from the intent and asks whether the user has a
 * bound card, and every network callback reports back by posting a numeric code to the Handler
 * built in initEvent. The confirm button checks the receiver fields and calls saveReceiveAddress,
 * whose order id leads to code 202. From there the card path runs createPaymentOrder (203),
 * precheckForPayment (205, code panel) and payment (206), while the balance path shows a password
 * panel and calls paymentByDeposit (240). Fields such as dingDanHao, sessionToken, zhiFuBankCard
 * and payment_id carry data from one step to the next, so the steps must run in this order.
 */
package com.dalnelix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.adapter.OrderConfirmationAdapter;
import com.dalnelix.adapter.PayWayAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.BankCard;
import com.dalnelix.entity.Goods;
import com.dalnelix.entity.PayMent;
import com.dalnelix.entity.ShippingAddress;
import com.dalnelix.util.MD5;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.TimeDownUtil;
import com.dalnelix.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderConfirmationActivity extends BaseActivity implements
		OnClickListener {
	private ImageView iv_back, iv_jinqu, iv_myshoppingcart, mydingdan;
	/**
	 * Receives the numeric codes that the async HTTP callbacks post, so every UI change for a step
	 * happens in one switch; it is created in initEvent, before any request is sent.
	 */
	private Handler handler;

	/**
	 * Set from the intent, or replaced by getOrderList when an existing order is opened; its price
	 * and quantity give the total that is shown, saved and charged.
	 */
	private Goods goods;// 该页面的主要数据
	private ListView orderinfo_listview;
	private LinearLayout ll_select_province, ll_bankcard;
	private TextView tv_province_city, tv_goods_allprice, tv_confirm,
			tv_choose_address, tv_bankcard, tv_bankphnoe;
	/**
	 * progressDialog covers order saving and the card steps, progressDialog2 covers
	 * retAgpaymentsing, progressDialog3 covers payment and progressDialog4 covers getOrderList;
	 * handler code 0 dismisses whichever of these exist.
	 */
	private ProgressDialog progressDialog, progressDialog2, progressDialog3,
			progressDialog4;
	private ProgressDialog progressdialog;
	private EditText et_zhifunote,et_zhifunote_ye, et_receive_name, et_consignee_phone,
			et_receive_address, et_receive_idcard;// 收货人信息
	private Button btn_receive_note, bt_zhifu, bt_zhifu_no, bt_zhifu_no_ye, bt_zhifu_ye;
	private RelativeLayout ll_zhifu,ll_zhifu_ye;
	private PayWayAdapter payWay_adapter;
	private OrderConfirmationAdapter adapter;
	/**
	 * Province, city and district taken from an "a/b/c" string; saveReceiveAddress reads indexes 0
	 * to 2, so one of the pickers or the order load must have filled it first. For example
	 * "广东/深圳/南山" gives three entries.
	 */
	private String[] splits;

	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	private ListView lv_payway;

	/**
	 * sessionToken comes from createPaymentOrder and is reused by precheckForPayment and payment;
	 * dingDanHao is the order id returned by saveReceiveAddress; payment_id is "115" for card or
	 * "119" for balance and decides the branch at handler code 202.
	 */
	private String yanzhengma, userid, sessionToken, select_orderId,
			queryIdCard, agreementNo, payment_id, dingDanHao;
	private View layout;
	private SharedPreferences preferences;
	/**
	 * Hashes userid into the outMemberId sent to the card service and hashes the balance password
	 * before it is sent.
	 */
	private MD5 md5 = new MD5();
	private PayMent payMent;
	/**
	 * Card picked in ChooseCardActivity (request code 2); precheckForPayment sends its fields and
	 * handler code 205 masks its mobile number.
	 */
	private BankCard zhiFuBankCard;
	/**
	 * Postcode from the province picker; saveReceiveAddress replaces a blank value with "200000".
	 */
	private String zipCode = "";
	private String consignee_name, consignee_province, consignee_city,
			consignee_district, consignee_phone, consignee_idcard,
			consignee_address;
	/**
	 * Id of a saved address chosen through CeHuaActivity; when it is set, saveReceiveAddress sends
	 * the detailed address without the province/city/district prefix.
	 */
	private String people_address_id;
	/**
	 * True while the cart and order shortcut icons are shown; it starts false, so the first tap on
	 * iv_jinqu shows them.
	 */
	private Boolean yinchangBool = false;
	/**
	 * Balance string filled by getUserInfo and shown in the balance option of the payment-method
	 * dialog.
	 */
	private String money;// 余额
	/**
	 * 60 s countdown that drives btn_receive_note, ticking every 1 s.
	 */
	private TimeDownUtil timeCountUtil;
	/**
	 * Both static references point at the running screen: instance is set in initView and intance
	 * in onCreate, and onDestroy clears each one only if it still points here.
	 */
	public static OrderConfirmationActivity instance=null;
	public static OrderConfirmationActivity intance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirmation);
		// Publish this screen through the static reference as soon as it is created.
		intance=this;
		// May be null when the screen is opened only with an order id; initView checks for this
		// before showing a price.
		goods = (Goods) getIntent().getSerializableExtra("goods");
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// Falls back to "0" when no user is stored; the value is hashed into outMemberId later.
		userid = preferences.getString("userid", "0");
		Log.d("xxx", "SharedPreferences--->>>>" + userid);
		// initView must run before initEvent because listeners are attached to the views it finds,
		// and initEvent must run before queryAgreement because that request's callback posts to
		// the handler.
		initView();
		initEvent();
		queryAgreement();

		// With an order id, the receiver details come from the server order, so the saved-address
		// chooser is hidden and getOrderList fills and locks the fields through code 220.
		select_orderId = getIntent().getStringExtra("select_orderId");
		if (!StringUtil.isBlank(select_orderId)) {
			// 执行获取订单的详细信息参数
			getOrderList();
			tv_choose_address.setVisibility(View.GONE);
		} else {
			tv_choose_address.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		// Publish this screen through the second static reference, which onDestroy clears.
		instance=this;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_jinqu = (ImageView) findViewById(R.id.iv_jinqu);
		iv_myshoppingcart = (ImageView) findViewById(R.id.iv_myshoppingcart);
		orderinfo_listview = (ListView) findViewById(R.id.orderinfo_listview);
		ll_select_province = (LinearLayout) findViewById(R.id.ll_select_province);
		tv_province_city = (TextView) findViewById(R.id.tv_province_city);

		tv_goods_allprice = (TextView) findViewById(R.id.tv_goods_allprice);
		et_receive_name = (EditText) findViewById(R.id.et_receive_name);
		et_consignee_phone = (EditText) findViewById(R.id.et_consignee_phone);
		et_receive_idcard = (EditText) findViewById(R.id.et_receive_idcard);
		et_receive_address = (EditText) findViewById(R.id.et_receive_address);
		tv_bankcard = (TextView) findViewById(R.id.tv_bankcard);
		ll_bankcard = (LinearLayout) findViewById(R.id.ll_bankcard);

		ll_zhifu = (RelativeLayout) findViewById(R.id.ll_zhifu);
		ll_zhifu_ye = (RelativeLayout) findViewById(R.id.ll_zhifu_ye);
		bt_zhifu_no = (Button) findViewById(R.id.bt_zhifu_no);
		bt_zhifu_no_ye = (Button) findViewById(R.id.bt_zhifu_no_ye);
		bt_zhifu_ye = (Button) findViewById(R.id.bt_zhifu_ye);
		bt_zhifu = (Button) findViewById(R.id.bt_zhifu);
		btn_receive_note = (Button) findViewById(R.id.btn_receive_note);
		// 输入验证码
		et_zhifunote = (EditText) findViewById(R.id.et_zhifunote);
		
		//余额支付密码
		et_zhifunote_ye = (EditText) findViewById(R.id.et_zhifunote_ye);

		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_choose_address = (TextView) findViewById(R.id.tv_choose_address);
		tv_bankphnoe = (TextView) findViewById(R.id.tv_bankphnoe);
		// Total equals unit price times quantity, joined as a double; for example "12.5" and 2
		// give "￥25.0".
		if (goods != null) {
			tv_goods_allprice.setText("￥"
					+ Double.parseDouble(goods.getGoodsPrice())
					* goods.getGoodsNum());
			// The adapter takes a list, so the single goods item is wrapped in a one-element list.
			List<Goods> list = new ArrayList<Goods>();
			list.add(goods);
			adapter = new OrderConfirmationAdapter(this, list);
			orderinfo_listview.setAdapter(adapter);
		}
		mydingdan = (ImageView) findViewById(R.id.mydingdan);
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		ll_select_province.setOnClickListener(this);
		ll_bankcard.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		mydingdan.setOnClickListener(this);

		bt_zhifu_no.setOnClickListener(this);
		bt_zhifu.setOnClickListener(this);
		btn_receive_note.setOnClickListener(this);

		tv_choose_address.setOnClickListener(this);
		iv_jinqu.setOnClickListener(this);
		iv_myshoppingcart.setOnClickListener(this);
		
		bt_zhifu_ye.setOnClickListener(this);
		bt_zhifu_no_ye.setOnClickListener(this);

		// The callback runs on the thread that created the handler (the UI thread here) and
		// returns true so each code counts as handled.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Generic network or parse failure: closes every progress dialog that was opened
				// and shows the network-problem toast.
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (progressDialog2 != null) {
						progressDialog2.dismiss();
					}
					if (progressDialog3 != null) {
						progressDialog3.dismiss();
					}
					if (progressDialog4 != null) {
						progressDialog4.dismiss();
					}
					Toast.makeText(OrderConfirmationActivity.this,
							R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				// 抓取收货人信息
				case 220:
					// Code 220 follows getOrderList: the receiver fields and the province picker
					// are disabled so the existing order's consignee cannot be edited.
					et_receive_name.setEnabled(false);
					et_consignee_phone.setEnabled(false);
					et_receive_idcard.setEnabled(false);
					et_receive_address.setEnabled(false);
					ll_select_province.setOnClickListener(null);

					et_receive_name.setText(consignee_name);
					et_consignee_phone.setText(consignee_phone);
					et_receive_idcard.setText(consignee_idcard);
					String province_city = consignee_province + "/"
							+ consignee_city + "/" + consignee_district;
					// Rebuild splits from the loaded order so saveReceiveAddress can still read
					// province, city and district.
					splits = province_city.split("/");
					tv_province_city.setText(province_city);
					et_receive_address.setText(consignee_address);

					// goods was replaced by getOrderList, so the total and the list are rebuilt
					// from the loaded item.
					tv_goods_allprice.setText("￥"
							+ Double.parseDouble(goods.getGoodsPrice())
							* goods.getGoodsNum());
					List<Goods> list = new ArrayList<Goods>();
					list.add(goods);
					adapter = new OrderConfirmationAdapter(
							OrderConfirmationActivity.this, list);
					orderinfo_listview.setAdapter(adapter);
					break;
				case 201:
					adapter.notifyDataSetChanged();
					break;

				// 查询银行卡失败
				case 210:
					// Card query failed at the network level: the card row now retries
					// queryAgreement on tap, replacing the listener set earlier.
					if (progressdialog != null) {
						progressdialog.dismiss();
					}
					tv_bankcard.setHint("点击刷新支付方式");
					ll_bankcard.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							queryAgreement();
						}
					});
					break;

				// 已绑定银行卡，现在开始选择支付方式(银行卡、余额)
				case 230:
					tv_bankcard.setHint("请选择支付方式");
					ll_bankcard.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							List<String> dataList = new ArrayList<String>();
							dataList.add("银行卡支付");
							dataList.add("余额支付（余额：" + money + "元)");
							payWay_adapter = new PayWayAdapter(
									getApplicationContext(), dataList);
							LayoutInflater inflater = getLayoutInflater();
							layout = inflater
									.inflate(R.layout.pay_way, null);
							lv_payway = (ListView) layout
									.findViewById(R.id.lv_payway);
							lv_payway.setAdapter(payWay_adapter);
							lv_payway
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {

											// Choosing the card sets "115" and opens
											// ChooseCardActivity with request code 2, and
											// onActivityResult then stores the card. Choosing
											// balance sets "119" and writes the option text into
											// tv_bankcard, which also satisfies the non-blank
											// check in tv_confirm.
											if (parent.getAdapter()
													.getItem(position)
													.equals("银行卡支付")) {
												// 115银行卡
												payment_id = "115";
												Intent intent = new Intent(
														OrderConfirmationActivity.this,
														ChooseCardActivity.class);
												intent.putExtra("status", "xuan");
												startActivityForResult(intent, 2);
											} else {
												// 119余额
												payment_id = "119";
												tv_bankcard.setText(""
														+ parent.getAdapter()
																.getItem(position));
											}
											// alertDialog is assigned below before the dialog is
											// shown, so it exists by the time a row can be tapped.
											alertDialog.dismiss();
										}
									});
							builder = new AlertDialog.Builder(OrderConfirmationActivity.this);
							builder.setTitle("选择支付方式");
							builder.setView(layout);
							alertDialog = builder.create();
							alertDialog.show();
						}
					});
					break;

				// 拿到订单号后，银行卡支付则创建支付订单，否则显示余额支付密码框
				case 202:
					// Order saved: for "115" the card flow continues with progressDialog still
					// open; any other value, including none set, closes the dialog and shows the
					// balance password panel.
					Log.d("xxx", "handler参数:202。是表示拿到订单号然后执行创建盛付通订单。");
					if ("115".equals(payment_id)) {
						createPaymentOrder();
						break;
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ll_zhifu_ye.setVisibility(View.VISIBLE);
					break;

				// 预校验通过，显示验证码输入框
				case 205:
					// Precheck passed and the SMS was sent; any running countdown is cancelled
					// first so that only one timer drives the resend button.
					Log.d("xxx", "handler参数:205。是表示支付预效验(203)后向手机发送短信执行签约确认205");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (timeCountUtil != null) {
						timeCountUtil.cancel();
					}
					timeCountUtil = new TimeDownUtil(
							OrderConfirmationActivity.this, 60000, 1000,
							btn_receive_note);
					timeCountUtil.start();
					// Keeps the first three digits and everything from index 7 on, for example
					// "13812345678" becomes "138****5678".
					String phone = zhiFuBankCard.getMobileNo().substring(0, 3)
							+ "****"
							+ zhiFuBankCard.getMobileNo().substring(7,
									zhiFuBankCard.getMobileNo().length());
					tv_bankphnoe.setText("验证码已发至 " + phone);
					ll_zhifu.setVisibility(View.VISIBLE);
					break;
				// 支付订单已创建，执行支付预校验
				case 203:
					// Payment order created and sessionToken stored; the precheck can now send it
					// together with the card data.
					Log.d("xxx",
							"handler参数:203。是表示创建盛付通订单(202)后执行查询204所需的银行卡参数");
					precheckForPayment();
					break;

				// 银行卡支付成功
				case 206:
					// Card payment done: earlier screens of the purchase flow are closed through
					// their static references, which are then cleared, and the order list opens in
					// place of this screen.
					ToastUtil.show(OrderConfirmationActivity.this, "支付成功");

					if (ShoppingCartActivity.instance != null) {
						ShoppingCartActivity.instance.finish();
						ShoppingCartActivity.instance = null;
					}
					if (SelGoodsActivity.instance != null) {
						SelGoodsActivity.instance.finish();
						SelGoodsActivity.instance = null;
					}
					if (OrderAllActivity.instance != null) {
						OrderAllActivity.instance.finish();
						OrderAllActivity.instance = null;
					}
					if (SelOrderActivity.instance != null) {
						SelOrderActivity.instance.finish();
						SelOrderActivity.instance = null;
					}

					Intent intent = new Intent(OrderConfirmationActivity.this,
							OrderAllActivity.class);
					startActivity(intent);
					finish();
					break;

				// 余额支付成功
				case 240:
					// Balance payment done: the same cleanup as for code 206, then the order list
					// opens.
					ToastUtil.show(OrderConfirmationActivity.this, "支付成功");
					
					if (ShoppingCartActivity.instance != null) {
						ShoppingCartActivity.instance.finish();
						ShoppingCartActivity.instance = null;
					}
					if (SelGoodsActivity.instance != null) {
						SelGoodsActivity.instance.finish();
						SelGoodsActivity.instance = null;
					}
					if (OrderAllActivity.instance != null) {
						OrderAllActivity.instance.finish();
						OrderAllActivity.instance = null;
					}
					if (SelOrderActivity.instance != null) {
						SelOrderActivity.instance.finish();
						SelOrderActivity.instance = null;
					}

					Intent intent2 = new Intent(OrderConfirmationActivity.this,
							OrderAllActivity.class);
					startActivity(intent2);
					finish();
					break;

				// 未绑定状态
				case 501:
					// No card agreement exists: the row opens BindBankCardAtivity, and onResume
					// queries the agreement again when this screen comes back.
					tv_bankcard.setHint("请绑定银行卡");
					ll_bankcard.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									OrderConfirmationActivity.this,
									BindBankCardAtivity.class);
							startActivityForResult(intent, 2);
						}
					});
					break;

				// 绑定状态
				case 200:
					// A card is bound: load the balance next, which leads to code 230 and the
					// payment-method dialog.
					if (progressdialog != null) {
						progressdialog.dismiss();
					}
					getUserInfo();
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_jinqu:
			// Flips the shortcut icons and the toggle image, and records the new state in
			// yinchangBool.
			if (yinchangBool) {
				iv_myshoppingcart.setVisibility(View.GONE);
				mydingdan.setVisibility(View.GONE);
				iv_jinqu.setImageResource(R.drawable.ic_chulai);
				yinchangBool = false;
			} else {
				iv_myshoppingcart.setVisibility(View.VISIBLE);
				mydingdan.setVisibility(View.VISIBLE);
				iv_jinqu.setImageResource(R.drawable.ic_jinqu);
				yinchangBool = true;
			}
			break;
		case R.id.iv_myshoppingcart:
			// finish only marks this screen for closing, so the new activity still starts.
			finish();
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			startActivity(intent);
			break;
		case R.id.mydingdan:
			finish();
			Intent intent2 = new Intent(OrderConfirmationActivity.this,
					OrderAllActivity.class);
			startActivity(intent2);
			break;
		// 点击重新获取
		case R.id.btn_receive_note:
			// 实现倒计时
			timeCountUtil = new TimeDownUtil(this, 60000, 1000,
					btn_receive_note);
			timeCountUtil.start();
			precheckForPayment();
			break;

		// 选择或者修改地址
		case R.id.ll_select_province:
			// Request code 1 returns the "province/city/district" string and the postcode to
			// onActivityResult.
			Intent intent3 = new Intent(this, ProvinceWheelActivity.class);

			startActivityForResult(intent3, 1);
			break;
		case R.id.tv_choose_address:
			// Request code 3 returns a saved ShippingAddress; the extra tells CeHuaActivity to act
			// as a chooser.
			Intent intent4=new Intent(this,CeHuaActivity.class);
			intent4.putExtra("choose_address", "true");
			startActivityForResult(intent4, 3);
			break;

		// 确认下单
		case R.id.tv_confirm:
			// Checks run in this order: any blank field, a name under 2 characters, no card or
			// payment method chosen, a phone that is not exactly 11 characters, then an ID that is
			// not exactly 18 characters; the first failure shows its toast and stops the rest.
			String et_receive_name2 = et_receive_name.getText().toString();
			String et_receive_idcard2 = et_receive_idcard.getText().toString();
			String et_consignee_phone2 = et_consignee_phone.getText()
					.toString();
			String et_receive_address2 = et_receive_address.getText()
					.toString();
			String tv_province_city2 = tv_province_city.getText().toString();
			String tv_bankcard2 = tv_bankcard.getText().toString();

			if (StringUtil.isBlank(et_receive_name2)
					|| StringUtil.isBlank(et_receive_idcard2)
					|| StringUtil.isBlank(et_consignee_phone2)
					|| StringUtil.isBlank(et_receive_address2)
					|| StringUtil.isBlank(tv_province_city2)) {
				ToastUtil.showToast(getApplicationContext(), "请完善以上信息");
			} else if (et_receive_name2.length() < 2) {
				ToastUtil.showToast(getApplicationContext(), "姓名长度必须大于二位~");
			} else if (StringUtil.isBlank(tv_bankcard2)) {
				ToastUtil.showToast(getApplicationContext(), "请选择银行卡");
			} else if (et_consignee_phone2.length() != 11) {
				ToastUtil.showToast(getApplicationContext(), "手机号不正确~");
			} else if (et_receive_idcard2.length() != 18) {
				ToastUtil.showToast(getApplicationContext(), "身份证号不正确~");
			} else {
				// Only the positive button sends the order; cancelling just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// 设置对话框的内容和标题
				builder.setMessage("您是否立即购买？");
				builder.setTitle("订单选择");
				// 设置对话框的按钮
				builder.setPositiveButton("立即支付",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								saveReceiveAddress();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				// 生成一个AlertDialog对象并显示
				builder.create().show();
			}
			break;

		// 提交验证码支付
		case R.id.bt_zhifu:
			// The code from the SMS is stored in a field because payment reads it from there.
			yanzhengma = et_zhifunote.getText().toString();
			if (StringUtil.isBlank(yanzhengma)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				payment();
			}
			break;

		// 关闭验证码输入框
		case R.id.bt_zhifu_no:
			// Hides the panel only; sessionToken stays, so a resend or a new code can still
			// complete the payment.
			ll_zhifu.setVisibility(View.GONE);
			break;
			
		// 输入余额支付密码的页面
		case R.id.bt_zhifu_ye:
			// The raw password is passed on and hashed inside paymentByDeposit.
			String account_pwd = et_zhifunote_ye.getText().toString();
			if (StringUtil.isBlank(account_pwd)) {
				ToastUtil.showToast(getApplicationContext(), "请输入密码");
			} else {
				paymentByDeposit(account_pwd);
			}
			break;

		// 关闭余额支付密码输入框
		case R.id.bt_zhifu_no_ye:
			ll_zhifu_ye.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/*
	 * 接收省市区、银行卡、收货地址的选择结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent data) {
		// A null Intent, as when the user backs out of a picker, leaves every field unchanged;
		// resultcode is not checked.
		if (data != null) {
			switch (requestCode) {
			// 省市区的选择
			case 1:
				// zipCode is stored even when the chosen text is blank or the placeholder and the
				// city label is left unchanged.
				String result = data.getStringExtra("STEP1RESULT");
				zipCode = data.getStringExtra("STEP1RESULT2");
				if (!"".equals(result)
						&& !"请选择省/市/区".equals(result)) {
					tv_province_city.setText(data
							.getStringExtra("STEP1RESULT"));
					splits = result.split("/");
				}
				break;
			// 从绑定的银行卡列表回来的数据
			case 2:
				// The placeholder card number means nothing was picked, so the earlier choice
				// stays.
				BankCard bankCard = (BankCard) data
						.getSerializableExtra("STEP2RESULT");
				if (!"请选择银行卡".equals(bankCard.getBankcardNo())) {
					tv_bankcard.setText(bankCard.getBankcardNo());
					zhiFuBankCard = bankCard;
				}
				break;
			case 3:
				// Fills all receiver fields from the saved address and stores its id, which makes
				// saveReceiveAddress send the detailed address as it is.
				ShippingAddress shippingAddress = (ShippingAddress) data
						.getSerializableExtra("STEP1RESULT3");
				Log.d("xxx","shippingAddress--->>>"+(shippingAddress != null ? shippingAddress.getReceive_name() : null));
				if (shippingAddress != null) {
					et_receive_name.setText(shippingAddress.getReceive_name());
					et_receive_idcard.setText(shippingAddress
							.getReceive_idnumber());
					et_consignee_phone.setText(shippingAddress
							.getReceive_phone());
					et_receive_address.setText(shippingAddress
							.getReceive_address());

					String city_item1 = shippingAddress.getConsignee_province()
							+ "/" + shippingAddress.getConsignee_city() + "/"
							+ shippingAddress.getConsignee_district();
					tv_province_city.setText(city_item1);
					people_address_id = shippingAddress.getId();
					splits = city_item1.split("/");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * // 保存收货人姓名、地址等信息 // 执行保存订单信息参数，生成订单号202
	 */
	private void saveReceiveAddress() {
		// The dialog stays up through the card steps and is closed by a server error code, by code
		// 0, or by the balance branch of code 202.
		progressDialog = ProgressDialog.show(this, "", "正在处理订单，请稍后...");
		progressDialog.setCancelable(true);
		String receive_name = et_receive_name.getText().toString();
		String consignee_phone = et_consignee_phone.getText().toString();
		String consignee_idcard = et_receive_idcard.getText().toString();
		String receive_address = et_receive_address.getText().toString();
		// Total sent as "price", computed the same way as the displayed total.
		double price = Double.parseDouble(goods.getGoodsPrice())
				* goods.getGoodsNum();
		Log.d("xxx", "receive_address" + receive_address);
		try {
			Log.d("xxx", "receive_address" + receive_address);
			RequestParams params = new RequestParams();
			// Each value is URL-encoded as UTF-8 before it is put, so non-ASCII names and
			// addresses travel as percent-escapes.
			params.put("saveReceiveAddress", URLEncoder.encode("1", "utf-8"));
			params.put("product_id",
					URLEncoder.encode(goods.getGoodsId(), "utf-8"));
			// A blank order_id is sent as an empty string and stands for a new order; an existing
			// id updates that order.
			if (StringUtil.isBlank(select_orderId)) {
				select_orderId = "";
			}
			params.put("order_id",
					URLEncoder.encode(select_orderId, "utf-8"));
			params.put("user_id", URLEncoder.encode(userid, "utf-8"));
			params.put("receive_name",
					URLEncoder.encode(receive_name, "utf-8"));
			params.put("consignee_mobile",
					URLEncoder.encode(consignee_phone, "utf-8"));
			params.put("receive_phone",
					URLEncoder.encode(consignee_phone, "utf-8"));
			params.put("status", URLEncoder.encode("10001", "utf-8"));
			params.put("consignee_country",
					URLEncoder.encode("中国", "utf-8"));
			// Default postcode when the picker returned none.
			if (StringUtil.isBlank(zipCode)) {
				zipCode = "200000";
			}
			params.put("consignee_postcode",
					URLEncoder.encode(zipCode, "utf-8"));
			Log.e("xxx", "商品单价" + goods.getGoodsPrice());

			params.put("unit_price",
					URLEncoder.encode(goods.getGoodsPrice(), "utf-8"));
			params.put("price", URLEncoder.encode(price + "", "utf-8"));
			params.put("commodity_name",
					URLEncoder.encode(goods.getGoodsName(), "utf-8"));
			params.put("commodity_amount", URLEncoder.encode(
					goods.getGoodsNum() + "", "utf-8"));
			Log.d("xxx", goods.getGoodsNum() + "");
			// Lower-casing turns a trailing "X" check digit into "x".
			params.put(
					"consignee_idcard",
					URLEncoder
							.encode(consignee_idcard.toLowerCase(),
									"utf-8"));
			params.put("consignee_province",
					URLEncoder.encode(splits[0], "utf-8"));
			params.put("consignee_city",
					URLEncoder.encode(splits[1], "utf-8"));
			params.put("consignee_district",
					URLEncoder.encode(splits[2], "utf-8"));
			// Only for a new order typed by hand is the region glued onto the street, for example
			// "广东"+"深圳"+"南山"+"科技路1号"; loaded orders and saved addresses already hold the full
			// address.
			if (StringUtil.isBlank(select_orderId)
					&& StringUtil.isBlank(people_address_id)) {
				Log.e("xxx", "拼接" + people_address_id);
				params.put("receive_address", URLEncoder.encode(splits[0]
						+ splits[1] + splits[2] + receive_address, "utf-8")); // 省市区地址加详细地址新组合
			} else {
				params.put("receive_address",
						URLEncoder.encode(receive_address, "utf-8"));
			}
			Log.d("xxx", "zipCodezipCodezipCodezipCodezipCode---->>>>"
					+ zipCode);

			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							// Any other status or an empty body does nothing, so the progress
							// dialog stays open.
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									String code = jsonObject.optString("code");
									// 502
									if ("502".equals(code)) {
										Toast.makeText(getApplicationContext(),
												jsonObject.optString("message"),
												Toast.LENGTH_SHORT).show();
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
										
									} else if("505".equals(code)){
										Toast.makeText(getApplicationContext(),
												jsonObject.optString("message"),
												Toast.LENGTH_SHORT).show();
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}else{
										// Walks data[].saveOrder[] and keeps the last order_id
										// found; createPaymentOrder and paymentByDeposit both need
										// this id.
										JSONArray jsonArray = jsonObject.getJSONArray("data");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject dataObject = (JSONObject) jsonArray.get(i);
											JSONArray saveOrderArray = dataObject.getJSONArray("saveOrder");
											for (int j = 0; j < saveOrderArray.length(); j++) {
												JSONObject orderObject = saveOrderArray.optJSONObject(j);
												dingDanHao = orderObject.optString("order_id");
												Log.d("xxx", dingDanHao);
											}
										}
										handler.sendEmptyMessage(202);
									}
								} catch (Exception e) {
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
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	/**
	 * // 查询是否绑定银行卡参数
	 */
	private void queryAgreement() {
		try {
			RequestParams params = new RequestParams();
			// Empty agreementNo, bankCode and bankCardType ask for all agreements of this member.
			params.put("Agreement", "1");
			params.put("agreementNo", URLEncoder.encode("", "utf-8"));
			// outMemberId is the lower-case MD5 of userid, the same value precheckForPayment
			// sends, so both calls refer to the same member.
			params.put("outMemberId", md5.getMD5ofStr(userid).toLowerCase());
			params.put("bankCode", URLEncoder.encode("", "utf-8"));
			params.put("bankCardType", URLEncoder.encode("", "utf-8"));
			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								// The raw response is kept as it is.
								queryIdCard = content;
								try {
									JSONObject object = new JSONObject(content);
									String returnCode = object
											.optString("returnCode");
									Log.d("xxx", returnCode);
									// A returnCode other than SUCCESS only shows a toast, so the
									// card row keeps its current listener.
									if (!"SUCCESS".equals(returnCode)) {
										Toast.makeText(getApplicationContext(),
												"查询银行卡失败", Toast.LENGTH_SHORT)
												.show();
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									} else {
										Log.d("xxx", returnCode);
										JSONArray jsonArray = object
												.optJSONArray("agreementInfoList");
										// No agreementInfoList means no card is bound (code 501);
										// any list, even an empty one, counts as bound (code 200).
										if (jsonArray == null) {
											if (progressDialog != null) {
												progressDialog.dismiss();
											}
											handler.sendEmptyMessage(501);
										} else {
											handler.sendEmptyMessage(200);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							// Transport failure goes to code 210, which turns the card row into a
							// retry button.
							handler.sendEmptyMessage(210);
							System.out.println("Failure");
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (Exception e) {
			// Encoding errors while building the request go to code 0.
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	/**
	 * // 创建支付订单
	 */
	private void createPaymentOrder() {
		// Needs dingDanHao from saveReceiveAddress and is reached only through handler code 202
		// with payment_id "115".
		try {
			RequestParams params = new RequestParams();
			params.put("createPaymentOrder", "1");
			params.put("merchantOrderNo",
					URLEncoder.encode(dingDanHao, "utf-8"));
			params.put("productName", URLEncoder.encode("商品名称-无", "utf-8"));
			params.put("productDesc", URLEncoder.encode("商品描述-无", "utf-8"));
			params.put("currency", URLEncoder.encode("CNY", "utf-8"));
			// Amount is recomputed from goods, for example "12.5" × 2 gives "25.0".
			params.put(
					"amount",
					URLEncoder.encode(
							(Double.parseDouble(goods.getGoodsPrice()) * goods
									.getGoodsNum()) + "", "utf-8"));
			params.put(
					"notifyUrl",
					URLEncoder
							.encode("https://mas.shengpay.com/web-acquire-channel/cashier.htm",
									"utf-8"));
			params.put("userIP", URLEncoder.encode("127.0.0.1", "utf-8")); // 固定ip

			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "创建支付订单：createPaymentOrder--->>"
									+ content);
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									String returnCode = jsonObject.optString("returnCode");
									// sessionToken is stored before returnCode is checked, so a
									// failed reply overwrites any earlier token.
									sessionToken = jsonObject.optString("sessionToken");
									if (!"SUCCESS".equals(returnCode)) {
										Toast.makeText(getApplicationContext(),jsonObject.optString("returnMessage"),
												Toast.LENGTH_SHORT).show();
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									} else {
										// Success moves on to the precheck through code 203.
										handler.sendEmptyMessage(203);
									}
								} catch (Exception e) {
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
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	/**
	 * // 支付预校验
	 */
	private void precheckForPayment() {
		// Needs sessionToken from createPaymentOrder and zhiFuBankCard from ChooseCardActivity; it
		// also runs again when the user taps resend.
		try {
			RequestParams params = new RequestParams();
			params.put("sessionToken",
					URLEncoder.encode(sessionToken, "utf-8"));
			params.put("agreementNo",
					URLEncoder.encode(zhiFuBankCard.getAgreementNo(), "utf-8"));
			params.put("isResendValidateCode",
					URLEncoder.encode("false", "utf-8"));
			params.put("outMemberId", md5.getMD5ofStr(userid).toLowerCase());
			// Bank code, card type, card number, cvv2 and validThru are put without URL-encoding,
			// unlike the name, ID and mobile.
			params.put("bankCode", zhiFuBankCard.getBankCode());
			params.put("bankCardType", zhiFuBankCard.getBankCardType());
			params.put("bankCardNo", zhiFuBankCard.getBankcardNo());
			params.put( "realName", URLEncoder.encode(zhiFuBankCard.getRealName(), "utf-8") );
			params.put("idNo", URLEncoder.encode(zhiFuBankCard.getIdNo(),"utf-8"));
			params.put("idType", URLEncoder.encode(zhiFuBankCard.getIdType(),"utf-8"));
			params.put("mobileNo", URLEncoder.encode(zhiFuBankCard.getMobileNo(), "utf-8"));
			params.put("cvv2", zhiFuBankCard.getCvv2());
			params.put("validThru", zhiFuBankCard.getValidThru());
			params.put("precheckForPayment", "1");
			params.put("userIp", URLEncoder.encode("127.0.0.1", "utf-8")); // 固定ip
			MD5 md5 = new MD5();
			// The risk object is built by hand as a JSON string with the name and mobile already
			// URL-encoded, and the whole string is encoded again when it is put.
			String riskExtItems = "{" + "\"outMemberId\":" + "\""+ md5.getMD5ofStr(userid).toLowerCase() + "\"" + ","
					+ "\"outMemberRegistTime\":" + "\"" + "20110707112233" + "\"" + "," + "\"outMemberRegistIP\":"
					+ "\"" + "127.0.0.1" + "\"" + "," + "\"outMemberVerifyStatus\":" + "\"" + "1" + "\"" + ","
					+ "\"outMemberName\":" + "\"" + URLEncoder.encode(zhiFuBankCard.getRealName(), "utf-8") + "\"" + ","
					+ "\"outMemberMobile\":" + "\"" + URLEncoder.encode(zhiFuBankCard.getMobileNo(), "utf-8") + "\"" + "}";
			
			Log.d("xxx", "riskExtItems---riskExtItems--->>" + riskExtItems);
			params.put("riskExtItems", URLEncoder.encode(riskExtItems, "utf-8"));

			YzyHttpClient.postRequestParams2("", params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "支付预效验：precheckForPayment--->>" + content);
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									String returnCode = jsonObject.optString("returnCode");
									String returnMessage = jsonObject.optString("returnMessage");
									Log.d("xxx", returnCode);
									// A failure shows the server message and closes the dialog;
									// success goes to code 205, which opens the SMS code panel.
									if (!"SUCCESS".equals(returnCode)) {
										Toast.makeText(getApplicationContext(),
												returnMessage, Toast.LENGTH_SHORT)
												.show();
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									} else {
										// 获取支付页面，发送短信得到验证码
										handler.sendEmptyMessage(205);
									}
								} catch (Exception e) {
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
							// onFinish runs after success or failure, so the order-processing
							// dialog closes here in every case.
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
	 * // 拉去用户绑定银行卡信息
	 */
	private void retAgpaymentsing() {
		// Reads agreementNo and fills payMent from the response.
		progressDialog2 = ProgressDialog.show(this, "", "正在支付，请稍后...");
		try {
			RequestParams params = new RequestParams();
			params.put("retAgpaymentsing", "1");
			Log.d("xxx", agreementNo);
			params.put("agreementNo", URLEncoder.encode(agreementNo, "utf-8"));

			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "拉去银行卡详细信息：retAgpaymentsing--->>"
									+ content);
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONArray jsonArray = null;
									JSONObject object = new JSONObject(content);
									jsonArray = object
											.optJSONArray("retAgpaymentsing");

									// Each pass makes a new PayMent, so when the loop ends payMent
									// holds the fields of the last entry.
									for (int i = 0; i < jsonArray.length(); i++) {

										payMent = new PayMent();
										JSONObject jsonObject = jsonArray
												.optJSONObject(i);
										String realName = jsonObject
												.optString("realName");
										String idNo = jsonObject
												.optString("idNo");
										String idType = jsonObject
												.optString("idType");
										String mobileNo = jsonObject
												.optString("mobileNo");
										String cvv2 = jsonObject
												.optString("cvv2");
										String validThru = jsonObject
												.optString("validThru");
										payMent.setRealName(realName);
										payMent.setIdNo(idNo);
										payMent.setIdType(idType);
										payMent.setMobileNo(mobileNo);
										payMent.setCvv2(cvv2);
										payMent.setValidThru(validThru);
									}
								} catch (Exception e) {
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
							// The dialog opened at the start of this method closes whether the
							// request succeeded or failed.
							if (progressDialog2 != null) {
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
	 * // 支付确认
	 */
	private void payment() {
		// Uses the SMS code and sessionToken; isSign is sent as "true" together with them.
		progressDialog3 = ProgressDialog.show(this, "", "正在支付，请稍后...");
		try {
			RequestParams params = new RequestParams();
			params.put("payment", "1");
			params.put("validateCode", yanzhengma);
			params.put("sessionToken", sessionToken);
			params.put("isSign", "true");
			params.put("userIp", URLEncoder.encode("127.0.0.1", "utf-8")); // 固定ip
			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "支付确认：payment--->>" + content);
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									String returnCode = jsonObject.optString("returnCode");
									String returnMessage = jsonObject.optString("returnMessage");
									Log.d("xxx", returnCode);
									// On failure only the message is shown and the code panel
									// stays open, so the user can correct the code and tap again.
									if (!"SUCCESS".equals(returnCode)) {
										Toast.makeText(getApplicationContext(),
												returnMessage, Toast.LENGTH_SHORT)
												.show();
									} else {
										// 支付成功
										handler.sendEmptyMessage(206);
									}
								} catch (Exception e) {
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
							// Closes the payment dialog after success or failure.
							if (progressDialog3 != null) {
								progressDialog3.dismiss();
							}
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	// 执行获取订单的详细信息参数
	private void getOrderList() {
		// Cancelable so the user can leave a slow load; the callback's onFinish also dismisses it.
		progressDialog4 = ProgressDialog.show(this, "", "加载订单中，请稍后...");
		progressDialog4.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("getOrderList", "1");
			params.put("order_id",
					URLEncoder.encode(select_orderId, "utf-8"));

			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							if (statusCode == 200 && !StringUtil.isBlank(content)) {

								try {
									JSONObject jsonObject = new JSONObject(content);
									// Any code other than 502 is read as a valid order list; 502
									// only shows the network-problem toast.
									if (!"502".equals(jsonObject.optString("code"))) {
										JSONArray jsonArray = jsonObject.getJSONArray("data");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject dataObject = (JSONObject) jsonArray.get(i);
											// Walks data[].getOrderList[]; each entry overwrites
											// the consignee fields and builds a new goods, so the
											// last entry wins.
											JSONArray orderArray = dataObject.getJSONArray("getOrderList");
											for (int j = 0; j < orderArray.length();j++) {
												JSONObject orderObject=orderArray.optJSONObject(j);
												consignee_name = orderObject
														.optString("consignee_name");
												consignee_phone = orderObject
														.optString("consignee_phone");
												consignee_idcard = orderObject
														.optString("consignee_idcard");
												consignee_province = orderObject
														.optString("consignee_province");
												consignee_city = orderObject
														.optString("consignee_city");
												consignee_district = orderObject
														.optString("consignee_district");
												consignee_address = orderObject
														.optString("consignee_address");
												// 创建商品实体类
												goods = new Goods();
												String goods_id = orderObject
														.optString("goods_id");
												String goods_name = orderObject
														.optString("goods_name");
												String img = orderObject
														.optString("img");
												String unit_price = orderObject
														.optString("unit_price");
												String goods_amount = orderObject
														.optString("goods_amount");
												goods.setGoodsId(goods_id);
												goods.setGoodsName(goods_name);
												goods.setGoodsImageUrl("http://files.shop.example/Public/upload/"
														+ img);
												goods.setGoodsPrice(unit_price);
												// A non-numeric goods_amount throws here; the catch
												// below sends code 0.
												goods.setGoodsNum(Integer
														.parseInt(goods_amount));
											}
										}
										// Code 220 puts the loaded consignee fields and goods into
										// the form and locks it.
										handler.sendEmptyMessage(220);
									} else {
										Toast.makeText(
												getApplicationContext(),
												R.string.net_problem,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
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
							if (progressDialog4 != null) {
								progressDialog4.dismiss();
							}
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	// 查询账户余额
	private void getUserInfo() {
		try {
			RequestParams params = new RequestParams();
			params.put("getUserInfo", "1");
			// The username comes from the same "user" preferences as userid and falls back to "0".
			params.put("username",
					URLEncoder.encode(preferences.getString("username", "0"), "utf-8"));

			YzyHttpClient.postRequestParams("", params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									JSONArray jsonArray = jsonObject.getJSONArray("userInfo");
									// money keeps the value from the last userInfo entry; code 230
									// is sent even when the array is empty.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject userInfo = (JSONObject) jsonArray.get(i);
										money = userInfo.optString("money");
									}

									// 重新选择支付方式
									handler.sendEmptyMessage(230);
								} catch (Exception e) {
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
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	// 余额支付
	private void paymentByDeposit(String account_pwd) {
		try {
			RequestParams params = new RequestParams();
			params.put("paymentByDeposit", "1");
			// Needs dingDanHao, set by saveReceiveAddress before code 202 showed this panel.
			params.put("orderID", dingDanHao);
			// The password is sent only as a lower-case MD5 hex string.
			params.put("password", md5.getMD5ofStr(account_pwd).toLowerCase());

			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									String code = jsonObject.optString("code");
									// Only code "200" counts as paid; any other code shows the
									// server message and leaves the password panel open.
									if (!"200".equals(code)) {
										Toast.makeText(getApplicationContext(),
												jsonObject.optString("message"),
												Toast.LENGTH_SHORT).show();
									} else {
										handler.sendEmptyMessage(240);
									}
								} catch (Exception e) {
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
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, for example after BindBankCardAtivity, so the card
		// row matches the current binding; on first start it follows the call in onCreate.
		queryAgreement();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears a static reference only if it still points at this screen, so a newer screen that
		// has already replaced it keeps its reference.
		if (instance == this) {
			instance = null;
		}
		if (intance == this) {
			intance = null;
		}
	}
}

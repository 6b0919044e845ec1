/*
 * Runs a bank-card top-up as four server calls chained through one UI-thread Handler: tapping the
 * code button creates a payment order, a precheck follows, the pay button submits the typed code,
 * and an account update closes the screen. Each HTTP callback only posts a message code (0 error,
 * 200 precheck, 201 ready, 206 update, 207 done), and the handler starts the next call, so the
 * steps run strictly in order. sessionToken, zhiFuBankCard and value1 are the shared state. The
 * card comes from ChooseCardActivity's result, the token from the order response, and value1 keeps
 * the pay button locked until the precheck succeeds.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.BankCard;
import com.dalnelix.util.MD5;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.TimeDownUtil;
import com.dalnelix.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 充值功能类
 * 
 */
public class MoneyRechanrgeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_bankid;// 选择绑定银行卡的id
	private EditText et_rechargevalue, et_yazhengma, et_remark;// 充值金额，验证码，备注
	private Button btn_receive_note;// 接收短信
	private TextView tv_chongzhi;// 充值

	private ImageView iv_back;// 返回

	private Handler handler;

	/**
	 * Overwritten by each parsed order response and reused unchanged by the precheck, payment and
	 * account-update requests.
	 */
	private String sessionToken;// 创建支付订单返回
	/**
	 * Assigned only in onActivityResult; precheckForPayment reads its agreement, bank, identity,
	 * phone and card-security fields.
	 */
	private BankCard zhiFuBankCard;// 绑定银行卡

	private String userid, username;
	private SharedPreferences preferences;
	/**
	 * progressDialog spans order creation and precheck; progressDialog3 spans payment and the
	 * account update.
	 */
	private ProgressDialog progressDialog, progressDialog3;

	private TextView tv_rechanrge_record;

	private MD5 md5 = new MD5();

	/**
	 * Becomes true only when the precheck returns SUCCESS (message 201), and is set back to false
	 * by every parsed order response.
	 */
	private boolean value1 = false;// 判断支付流程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_recharge);
		initViews();
		initEvents();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Falls back to "0" when no login is stored; it is used in the order number and,
		// MD5-hashed, as the member id.
		userid = preferences.getString("userid", "0");
		username = preferences.getString("username", "username");

		iv_back = (ImageView) findViewById(R.id.iv_back);

		et_rechargevalue = (EditText) findViewById(R.id.et_rechargevalue);
		tv_bankid = (TextView) findViewById(R.id.tv_bankid);// 银行卡选择
		tv_chongzhi = (TextView) findViewById(R.id.tv_chongzhi);// 充值
		et_remark = (EditText) findViewById(R.id.et_remark);// 备注
		et_yazhengma = (EditText) findViewById(R.id.et_yazhengma);// 验证码
		btn_receive_note = (Button) findViewById(R.id.btn_receive_note);// 获取验证码

		tv_rechanrge_record = (TextView) findViewById(R.id.tv_rechanrge_record);
	}

	/** 添加事件集合 */
	private void initEvents() {
		iv_back.setOnClickListener(this);
		// 选择银行卡
		tv_bankid.setOnClickListener(this);
		// 充值
		tv_chongzhi.setOnClickListener(this);
		// 验证码
		btn_receive_note.setOnClickListener(this);

		// 充值记录
		tv_rechanrge_record.setOnClickListener(this);

		// Built on the UI thread, so messages posted from the HTTP callbacks run their dialog,
		// toast and next-request work here.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// A failure can come from either phase, so both dialogs are dismissed when
					// they exist.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (progressDialog3 != null) {
						progressDialog3.dismiss();
					}
					Toast.makeText(MoneyRechanrgeActivity.this,
							R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				case 200:
					// 支付预审核
					precheckForPayment();
					break;

				case 201:
					// 判断支付流程
					value1 = true;
					break;

				case 206:
					// 更新账户信息
					updateUserAccountList();
					break;

				case 207:
					// Finishing closes the screen; the toast still shows because it is built
					// before the activity is destroyed.
					finish();
					ToastUtil.show(MoneyRechanrgeActivity.this, "充值成功");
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
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// 选择银行卡
		case R.id.tv_bankid:
			intent = new Intent(MoneyRechanrgeActivity.this,
					ChooseCardActivity.class);
			// Request code 2 is the value onActivityResult matches to read the chosen card.
			intent.putExtra("status", "xuan");
			startActivityForResult(intent, 2);
			break;

		// 接收短信
		case R.id.btn_receive_note:
			// Only checks that amount and card text are non-blank; the amount is not parsed here.
			if (StringUtil.isBlank(et_rechargevalue.getText().toString())
					|| StringUtil.isBlank(tv_bankid.getText().toString())) {
				ToastUtil.showToast(this, "请完善以上信息");
			} else {
				// The countdown starts before the order request, so it runs even if the request
				// fails.
				TimeDownUtil timeCountUtil = new TimeDownUtil(this, 60000, 1000,
						btn_receive_note);
				timeCountUtil.start();
				// 创建支付订单
				createPaymentOrder();
			}

			break;

		// 支付
		case R.id.tv_chongzhi:
			// Paying needs a successful precheck for the current token and a typed code; a new
			// code request locks this again until its precheck passes.
			if (!value1) {
				ToastUtil.showToast(MoneyRechanrgeActivity.this, "请先获取短信验证码");
			} else {
				if (StringUtil.isBlank(et_yazhengma.getText().toString())) {
					ToastUtil.showToast(MoneyRechanrgeActivity.this, "验证码不能为空");
				} else {
					// 支付
					payment();
				}
			}
			break;
		case R.id.tv_rechanrge_record:
			intent = new Intent(MoneyRechanrgeActivity.this,
					RechanrgeRecordActivity.class);// 充值记录
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any returned data for request 2 is processed.
		if (data != null) {
			switch (requestCode) {
			case 2:
				BankCard bankCard = (BankCard) data
						.getSerializableExtra("STEP2RESULT");
				// A card number equal to the placeholder text means nothing was chosen, so the
				// previous selection and field stay as they were.
				if (!"请选择银行卡".equals(bankCard.getBankcardNo())) {
					tv_bankid.setText(bankCard.getBankcardNo());

					zhiFuBankCard = bankCard;

				}
				break;
			}
		}
	}

	/**
	 * 创建支付订单
	 */
	private void createPaymentOrder() {
		// Left showing on a successful order; the precheck's onFinish dismisses it.
		progressDialog = ProgressDialog.show(this, "", "正在处理，请稍后...");
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("createPaymentOrder", "1");
			// The order number is userid followed by the current millisecond time, e.g. "15" at
			// 1234567890123 gives "151234567890123".
			params.put(
					"merchantOrderNo",
					URLEncoder.encode(userid + System.currentTimeMillis(),
							"utf-8"));
			params.put("productName", URLEncoder.encode("账户充值", "utf-8"));
			params.put("productDesc", URLEncoder.encode("账户充值", "utf-8"));
			params.put("currency", URLEncoder.encode("CNY", "utf-8"));
			// The amount is sent exactly as typed, only URL-encoded.
			params.put(
					"amount",
					URLEncoder.encode(et_rechargevalue.getText().toString(),
							"utf-8"));
			params.put("remark",
					URLEncoder.encode(et_remark.getText().toString(), "utf-8"));
			params.put(
					"notifyUrl",
					URLEncoder.encode(
							"https://mas.shengpay.com/web-acquire-channel/cashier.htm",
							"utf-8"));
			params.put("userIP", URLEncoder.encode("127.0.0.1", "utf-8"));
			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "创建支付订单：createPaymentOrder--->>"
									+ content);
							if (statusCode == 200) {
								if (!StringUtil.isBlank(content)) {
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										String returnCode = jsonObject
												.optString("returnCode");
										sessionToken = jsonObject
												.optString("sessionToken");
										// Cleared on every parsed response, so a precheck done for
										// an earlier token cannot unlock payment for this one.
										value1 = false;// 新的令牌须重新预审核
										if (!"SUCCESS".equals(returnCode)) {
											Toast.makeText(
													getApplicationContext(),
													jsonObject
															.optString("returnMessage"),
													Toast.LENGTH_SHORT).show();
											if (progressDialog != null) {
												progressDialog.dismiss();
											}
										} else {
											// The precheck is started through the handler instead
											// of directly from this callback.
											handler.sendEmptyMessage(200);// 下一步
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(0);
									}
								} else {
									handler.sendEmptyMessage(0);
								}
							} else {
								handler.sendEmptyMessage(0);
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
	 * 支付预审核
	 */
	private void precheckForPayment() {
		// Any exception while building the parameters, such as URLEncoder.encode receiving null
		// from a missing card field, reaches the outer catch and posts message 0.
		try {
			RequestParams params = new RequestParams();
			params.put("sessionToken",
					URLEncoder.encode(sessionToken, "utf-8"));

			params.put("agreementNo", URLEncoder.encode(
					zhiFuBankCard.getAgreementNo(), "utf-8"));
			params.put("isResendValidateCode",
					URLEncoder.encode("false", "utf-8"));
			// Lower-case MD5 of userid; the same value is repeated inside riskExtItems.
			params.put("outMemberId", md5.getMD5ofStr(userid).toLowerCase());

			params.put("bankCode", zhiFuBankCard.getBankCode());
			params.put("bankCardType", zhiFuBankCard.getBankCardType());
			params.put("bankCardNo", zhiFuBankCard.getBankcardNo());
			params.put("realName", URLEncoder.encode(
					zhiFuBankCard.getRealName(), "utf-8"));
			params.put("idNo",
					URLEncoder.encode(zhiFuBankCard.getIdNo(), "utf-8"));
			params.put("idType",
					URLEncoder.encode(zhiFuBankCard.getIdType(), "utf-8"));
			params.put("mobileNo",
					URLEncoder.encode(zhiFuBankCard.getMobileNo(), "utf-8"));

			params.put("cvv2", zhiFuBankCard.getCvv2());
			params.put("validThru", zhiFuBankCard.getValidThru());

			params.put("precheckForPayment", "1");
			params.put("userIp", URLEncoder.encode("127.0.0.1", "utf-8"));

			// 额外风险信息校验字段
			MD5 md5 = new MD5();
			// JSON assembled by string concatenation; the name and mobile are URL-encoded here and
			// the whole string is encoded again when it is put in the parameters, so those two
			// values end up encoded twice.
			String riskExtItems = "{\"outMemberId\":" + "\""
					+ md5.getMD5ofStr(userid).toLowerCase() + "\","
					+ "\"outMemberRegistTime\":" + "\"20110707112233\","
					+ "\"outMemberRegistIP\":" + "\"127.0.0.1\","
					+ "\"outMemberVerifyStatus\":" + "\"1\","
					+ "\"outMemberName\":" + "\""
					+ URLEncoder.encode(zhiFuBankCard.getRealName(), "utf-8")
					+ "\","// 商户端会员姓名
					+ "\"outMemberMobile\":"// 商户端会员手机号
					+ "\"" + URLEncoder.encode(zhiFuBankCard.getMobileNo(), "utf-8") + "\"" + "}";
			Log.d("xxx", "riskExtItems---riskExtItems--->>" + riskExtItems);
			params.put("riskExtItems", URLEncoder.encode(riskExtItems, "utf-8"));

			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "支付预效验：precheckForPayment--->>"
									+ content);
							if (statusCode == 200) {
								if (!StringUtil.isBlank(content)) {
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										String returnCode = jsonObject
												.optString("returnCode");
										String returnMessage = jsonObject
												.optString("returnMessage");
										Log.d("xxx", returnCode);
										if (!"SUCCESS".equals(returnCode)) {
											Toast.makeText(
													getApplicationContext(),
													returnMessage,
													Toast.LENGTH_SHORT).show();
											if (progressDialog != null) {
												progressDialog.dismiss();
											}
										} else {
											handler.sendEmptyMessage(201);// 下一步
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(0);
									}
								} else {
									handler.sendEmptyMessage(0);
								}
							} else {
								handler.sendEmptyMessage(0);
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
							// Runs after success or failure, closing the dialog opened by
							// createPaymentOrder in both cases.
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
	 * 支付确认
	 */
	private void payment() {
		// Shown with the default non-cancelable setting, unlike the order dialog.
		progressDialog3 = ProgressDialog.show(this, "", "正在支付，请稍后...");
		try {
			RequestParams params = new RequestParams();
			params.put("payment", "1");
			// Code and token are sent without URL encoding, unlike most parameters in the earlier
			// requests.
			params.put("validateCode", et_yazhengma.getText().toString());// 验证码
			params.put("sessionToken", sessionToken);// 创建支付订单返回
			params.put("isSign", "true");

			params.put("userIp", URLEncoder.encode("127.0.0.1", "utf-8"));

			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "支付确认：payment--->>" + content);
							if (statusCode == 200) {
								if (!StringUtil.isBlank(content)) {
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										String returnCode = jsonObject
												.optString("returnCode");
										String returnMessage = jsonObject
												.optString("returnMessage");
										Log.d("xxx", returnCode);
										// On SUCCESS the dialog stays up through the account
										// update, whose onFinish closes it.
										if (!"SUCCESS".equals(returnCode)) {
											if (progressDialog3 != null) {
												progressDialog3.dismiss();
											}
											Toast.makeText(
													getApplicationContext(),
													returnMessage,
													Toast.LENGTH_SHORT).show();

										} else {
											// 更新账户信息
											handler.sendEmptyMessage(206);// 下一步
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(0);
									}
								} else {
									handler.sendEmptyMessage(0);
								}
							} else {
								handler.sendEmptyMessage(0);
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
	 * 更新账户信息
	 */
	private void updateUserAccountList() {
		try {
			RequestParams params = new RequestParams();
			params.put("updateUserAccountList", "1");
			params.put("userID", userid);
			params.put("sessionToken", sessionToken);

			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							if (statusCode == 200) {
								if (!StringUtil.isBlank(content)) {
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										String returnCode = jsonObject
												.optString("returnCode");
										// Only "FAILED" is treated as an error; any other value,
										// including the empty string optString returns when the
										// key is missing, leads to message 207.
										if ("FAILED".equals(returnCode)) {
											Toast.makeText(
													getApplicationContext(),
													jsonObject
															.optString("returnMessage"),
													Toast.LENGTH_SHORT).show();
										} else {
											handler.sendEmptyMessage(207);// 更新本地数据
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(0);
									}
								} else {
									handler.sendEmptyMessage(0);
								}
							} else {
								handler.sendEmptyMessage(0);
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
							// Closes the payment dialog once the update request ends, whatever its
							// result.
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
}

/*
 * Second step of binding a bank card. The screen takes the bank type, code and name from the
 * launching intent, collects the cardholder's details and posts them to the server as a
 * precheck-for-sign request. initView uses the incoming bank type to choose one of two card types.
 * "CR" cards also send CVV2 and a month/year expiry picked from spinners, while "DR" cards hide
 * those rows; that choice drives both the validation in onClick and the parameters built in
 * precheckForSign. Network callbacks report back through a Handler: message 0 shows a
 * network-problem toast, and 201 or 210 show a success toast and close the screen. precheckForSign
 * and sign share requestNo2, so the request number built on the first precheck is reused by later
 * prechecks and by sign.
 */
package com.dalnelix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.adapter.IdTypeAdapter;
import com.dalnelix.adapter.Year_MonthAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.BankCard;
import com.dalnelix.entity.IdType;
import com.dalnelix.util.MD5;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 绑定银行卡第二步界面
 */
public class BindBankCardAtivity2 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Code of the identity document chosen in the ID-type spinner, for example "IC" for the first
	 * entry. Only the spinner listener sets it, and it is sent as idType.
	 */
	private String id_type;
	private ImageView iv_back;
	private Button btn_ok;
	private LinearLayout ll_cvv2;
	private LinearLayout ll_yxq;
	private EditText et_bankCardNo;
	private EditText et_realName;
	private EditText et_idNo;
	private EditText et_mobileNo;
	private EditText et_cvv2;
	private Spinner spinner_idtype;
	private String bankCode;
	private String bankName;
	private String bank_type;
	private String userid;
	private Handler handler;
	private ProgressDialog progressDialog;
	private IdTypeAdapter adapter;
	private String bankCardNo;
	/**
	 * Sent as isResendValidateCode. It stays "false" on the first precheck, becomes "true" from
	 * the second precheck on, and nothing sets it back.
	 */
	private String precheBoolean="false";
	/**
	 * True for cards sent as "CR", which need CVV2 and an expiry date; initView sets it to false
	 * for "DR".
	 */
	private boolean bank_type_boolean=true;
	private TextView bankcard_title;
	private Spinner spinner_Month;
	private Spinner spinner_Year;
	private List<String> list_year;
	private List<String> list_month;
	private Year_MonthAdapter apdater_month;
	private Year_MonthAdapter apdater_year;
	/**
	 * Last values picked in the expiry spinners, for example "03" and "27". They stay null until a
	 * spinner reports a selection.
	 */
	private String month;
	private String year;
	/**
	 * Built once on the first precheck and then passed through getMD5ofStr by every later precheck
	 * and by sign, so all of them send the same requestNo.
	 */
	private String requestNo2;
	/**
	 * Number of prechecks started. It is incremented before the request is posted, so a request
	 * that fails still counts.
	 */
	private int precheCiShu=0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindingbanckcard_two);
		Intent intent = this.getIntent();
		bank_type = intent.getStringExtra("bank_type");
		bankCode = intent.getStringExtra("bankCode");
		bankName = intent.getStringExtra("bankName");
		Log.d("xxx", bank_type+":::"+bankCode);

		// The user id falls back to "0" when none is stored. It is sent as outMemberId and is also
		// part of requestNo2.
		SharedPreferences preferences = this.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "0");
		Log.d("xxx", "SharedPreferences--->>>>" + userid);
		// initView must run first: it binds the views that initEvent attaches listeners to, and it
		// rewrites bank_type to "CR" or "DR".
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_bankCardNo = (EditText) findViewById(R.id.et_bankCardNo);
		et_realName = (EditText) findViewById(R.id.et_realName);
		et_idNo = (EditText) findViewById(R.id.et_idNo);
		bankcard_title = (TextView) findViewById(R.id.bankcard_title);
		bankcard_title.setText("绑定"+bankName+"卡");
		et_mobileNo = (EditText) findViewById(R.id.et_mobileNo);
		btn_ok=(Button) findViewById(R.id.btn_ok);
		ll_cvv2 = (LinearLayout) findViewById(R.id.ll_cvv2);
		et_cvv2 = (EditText) findViewById(R.id.et_cvv2);
		ll_yxq = (LinearLayout) findViewById(R.id.ll_yxq);
		spinner_idtype = (Spinner) findViewById(R.id.spinner_idcard_type);
		// Each IdType pairs the code sent as idType with the label shown to the user. The list
		// order is the spinner order, so the first entry is the one shown at start.
		List<IdType> list=new ArrayList<IdType>();
		list.add(new IdType("IC", "身份证"));
		list.add(new IdType("TIC", "临时身份证"));
		list.add(new IdType("PP", "护照"));
		list.add(new IdType("SC", "士兵证"));
		list.add(new IdType("AOC", "军官证"));
		list.add(new IdType("ACC", "军人文职干部证"));
		list.add(new IdType("POC", "警官证"));
		list.add(new IdType("APC", "武警证"));
		list.add(new IdType("HMP", "港澳居民来往内地通行证"));
		list.add(new IdType("RB", "户口簿"));
		list.add(new IdType("TWP", "台湾居民来往大陆通行证/台胞证"));
		list.add(new IdType("FPP", "外国护照"));
		list.add(new IdType("FR", "外国人永久居留证"));
		adapter = new IdTypeAdapter(getApplicationContext(), list);
		spinner_idtype.setAdapter(adapter);
		// Any bank type other than this exact label, including a missing extra, is treated as a
		// credit card: bank_type becomes "CR" and the CVV2 and expiry rows stay visible.
		if(!"快捷支付-借记卡".equals(bank_type)){
			bank_type="CR";
			spinner_Month = (Spinner)findViewById(R.id.spinner_yue);
			spinner_Year = (Spinner)findViewById(R.id.spinner_nian);
			list_year=new ArrayList<String>();
			// Years 15 to 30 as two-digit strings, 16 entries in all. The months below are
			// zero-padded, so 3 becomes "03" and validThru reads like "03/27".
			for (int i = 15; i < 31; i++) {
				list_year.add(i+"");
			}
			list_month=new ArrayList<String>();
			for (int i = 1; i < 13; i++) {
				if(i<=9){
					list_month.add("0"+i);
				}else{
					list_month.add(i+"");
				}
			}
			apdater_year= new Year_MonthAdapter(getApplicationContext(), list_year);
			apdater_month=new Year_MonthAdapter(getApplicationContext(), list_month);
			
			spinner_Month.setAdapter(apdater_month);
			spinner_Year.setAdapter(apdater_year);
			
			spinner_Month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Adapter adapter = parent.getAdapter();
					month = (String) adapter.getItem(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			
			});
			
			spinner_Year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Adapter adapter = parent.getAdapter();
					year = (String) adapter.getItem(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			
			});
		}else{
			// Debit cards hide the CVV2 and expiry rows. Setting bank_type_boolean to false makes
			// onClick skip their check and makes precheckForSign send them empty.
			bank_type="DR";
			bank_type_boolean=false;
			ll_cvv2.setVisibility(View.GONE);
			ll_yxq.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		spinner_idtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				IdType idtype = (IdType) adapter.getItem(position);
				id_type = idtype.getIdTypeNo();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// Handler callbacks run on the thread that created the handler, so the toasts and finish()
		// happen there rather than inside the HTTP callbacks. Message 201 comes from sign and 210
		// from precheckForSign.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message message) {
				switch (message.what) {
				case 0:
					// The dialog is dismissed here as well because message 0 is also sent from
					// catch blocks that run before any request exists, where no onFinish follows.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(BindBankCardAtivity2.this,
							R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				case 201:
					Toast.makeText(getApplicationContext(), "银行卡绑定成功！！",
							Toast.LENGTH_SHORT).show();
					BindBankCardAtivity2.this.finish();
					break;
				case 210:
					Toast.makeText(getApplicationContext(), "银行卡绑定成功！！",
							Toast.LENGTH_SHORT).show();
					BindBankCardAtivity2.this.finish();
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Going back returns a BankCard whose number is the placeholder prompt text, under
			// STEP2RESULT with RESULT_OK. The caller therefore receives a reset selection rather
			// than a cancel.
			BankCard bankCard = new BankCard();
			bankCard.setBankcardNo("请选择银行卡");
			Intent intent = new Intent();
			intent.putExtra("STEP2RESULT", bankCard);
			BindBankCardAtivity2.this.setResult(Activity.RESULT_OK, intent);
			BindBankCardAtivity2.this.finish();
			break;
		case R.id.btn_ok:
			String et_bankCardNo1 = et_bankCardNo.getText().toString();
			String et_realName1 = et_realName.getText().toString();
			String et_idNo1 = et_idNo.getText().toString();
			String et_mobileNo1 = et_mobileNo.getText().toString();
			String et_cvv21 = et_cvv2.getText().toString();
			// Credit cards need CVV2 and both parts of the expiry before the shared fields are
			// checked. The break leaves the switch without sending anything.
			if(bank_type_boolean){		
				if(StringUtil.isBlank(et_cvv21)||StringUtil.isBlank(month)||StringUtil.isBlank(year)){
					ToastUtil.showToast(getApplicationContext(), "请完善以上信息~");
				    break;
				}
			}
			if (StringUtil.isBlank(et_bankCardNo1)
					|| StringUtil.isBlank(et_realName1)
					|| StringUtil.isBlank(et_idNo1)
					|| StringUtil.isBlank(et_idNo1)
					|| StringUtil.isBlank(et_mobileNo1)) {
				ToastUtil.showToast(getApplicationContext(), "请完善以上信息~");
				break;
			}else{
				precheckForSign();
			}
			break;
		case R.id.btn_receive_note:
			precheckForSign();
			break;
		default:
			break;
		}
	}
	private void precheckForSign() {
		progressDialog = ProgressDialog.show(this, "", "正在绑定，请稍后...");
		progressDialog.setCancelable(true);
		// Trace: the first call sees 0, keeps "false", builds requestNo2 and moves the count to 1.
		// The second call sees 1 and flips precheBoolean to "true". Later calls change neither
		// value.
		if(precheCiShu==1){
			precheBoolean="true";
		}
		Log.d("xxx", "" + new Date());
		try {
			bankCardNo = et_bankCardNo.getText()
					.toString();

			String realName = et_realName.getText().toString();

			String mobileNo = et_mobileNo.getText().toString();

			String idNo = et_idNo.getText().toString();

			String cvv2 = et_cvv2.getText().toString();

			if(precheCiShu==0){
				 // Joins userid, the card number and the current Date's string form. The first
				 // precheck fixes this value, and later calls reuse it even if the card number was
				 // edited in between.
				 requestNo2 = userid + bankCardNo + new Date();
			}
			precheCiShu++;
			MD5 md = new MD5();
			String requestNo = md.getMD5ofStr(requestNo2);
			RequestParams params2 = new RequestParams();
			params2.put("precheckForSign", "1");
			params2.put("requestNo", URLEncoder.encode(requestNo, "utf-8"));
			params2.put("isResendValidateCode", precheBoolean);
			// outMemberId is the lowercased getMD5ofStr of userid, while requestNo uses the same
			// helper without lowercasing.
			params2.put("outMemberId", md.getMD5ofStr(userid).toLowerCase());
			params2.put("bankCode", URLEncoder.encode(bankCode, "utf-8"));
			params2.put("bankName", URLEncoder.encode(bankName,
					"utf-8"));
			params2.put("bankCardType",
					URLEncoder.encode(bank_type, "utf-8"));
			params2.put("bankCardNo",
					URLEncoder.encode(bankCardNo, "utf-8"));
			params2.put("realName", URLEncoder.encode(realName, "utf-8"));
			params2.put("idNo", URLEncoder.encode(idNo, "utf-8"));
			params2.put("idType", URLEncoder.encode(id_type, "utf-8"));
			params2.put("mobileNo", URLEncoder.encode(mobileNo, "utf-8"));
			params2.put("userIp", URLEncoder.encode("127.0.0.1", "utf-8"));
			// Only "CR" cards send a real CVV2 and a validThru of month/year. "DR" cards send both
			// keys with empty values.
			if(bank_type_boolean){
				params2.put("cvv2", URLEncoder.encode(cvv2, "utf-8"));
				params2.put("validThru",
						URLEncoder.encode(
						month+"/"+year, "utf-8"));
			}else{
				params2.put("cvv2", URLEncoder.encode("", "utf-8"));
				params2.put("validThru",
						URLEncoder.encode(
						 "", "utf-8"));
			}
			YzyHttpClient.postRequestParams2("",
					params2, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int code, String body) {
							Log.d("xxx", "precheckForSign------>>>>" + body);
							try {
								JSONObject obj = new JSONObject(body);
								String returnCode = obj.optString("returnCode");
								String returnMessage = obj
										.optString("returnMessage");
								Log.d("xxx", returnCode);
								// A non-SUCCESS reply only shows the server message and leaves the
								// screen open. Malformed JSON shows the network-problem toast.
								if (!"SUCCESS".equals(returnCode)) {
									Toast.makeText(getApplicationContext(),
											returnMessage, Toast.LENGTH_SHORT)
											.show();
								} else {
									 // On success the handler shows the toast and finishes the
									 // screen.
									 handler.sendEmptyMessage(210);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(0);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorCode, Throwable error,
								String body) {
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						}

						// onFinish runs after either onSuccess or onFailure, so the dialog closes
						// in both cases.
						@Override
						public void onFinish() {
							super.onFinish();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});

		} catch (Exception e2) {
			// Any exception while building the parameters lands here before a request is posted,
			// for example URLEncoder.encode receiving a null field. Message 0 then dismisses the
			// dialog this method opened.
			handler.sendEmptyMessage(0);
			e2.printStackTrace();
		}
	}
	/**
	 * Sends the validation step for the requestNo fixed by precheckForSign. If requestNo2 is blank
	 * it only shows a prompt to send the phone verification first.
	 */
	private void sign() {
		try {
			MD5 md = new MD5();
			RequestParams params3 = new RequestParams();
			if(StringUtil.isBlank(requestNo2)){
				Toast.makeText(getApplicationContext(),
						"请先发送手机验证", Toast.LENGTH_SHORT)
						.show();
			}else{
				progressDialog = ProgressDialog.show(this, "", "正在验证，请稍后...");
				// Same transformation as in precheckForSign, so the server receives the same
				// requestNo for both steps.
				String requestNo3 = md.getMD5ofStr(requestNo2);
				params3.put("sign", "1");
				params3.put("requestNo", URLEncoder.encode(requestNo3, "utf-8"));
				params3.put("validateCode", URLEncoder.encode("validateCode", "utf-8"));
				YzyHttpClient.postRequestParams2("",
						params3, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int code, String body) {
								Log.d("xxx", "" + body);
								// Only an HTTP 200 reply with a non-blank body is parsed. A parse
								// error is only printed, so the screen stays open with no toast,
								// though onFinish still closes the dialog.
								if (code == 200) {
									if (!StringUtil.isBlank(body)) {
										try {
											JSONObject obj = new JSONObject(
													body);
											String returnCode = obj.optString("returnCode");
											String returnMessage = obj
													.optString("returnMessage");
											Log.d("xxx", returnCode);
											if (!"SUCCESS".equals(returnCode)) {
												Toast.makeText(getApplicationContext(),
														returnMessage, Toast.LENGTH_SHORT)
														.show();
											} else {
												 handler.sendEmptyMessage(201);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}
							}

							@Override
							public void onFailure(int errorCode,
									Throwable error, String body) {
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
			}
	
		

		} catch (Exception e2) {
			handler.sendEmptyMessage(0);
			e2.printStackTrace();
		}
	}
	

}

/*
 * Shows the bank cards bound to the stored user and can hand a chosen card back to the caller.
 * onCreate reads the userid from the "user" preferences, initView starts an asynchronous query and
 * reads the "status" extra, and initEvent attaches the listeners and creates the Handler that the
 * query's callbacks post to. A successful response refills the shared list, then message 200
 * builds a ChooseCardAdapter over it, while message 0 shows a network-error toast. The back arrow,
 * the back key and, in "xuan" mode, a row tap each set RESULT_OK with a BankCard under
 * "STEP2RESULT": the tapped card, or a placeholder whose card number is the prompt text.
 */
package com.dalnelix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnelix.adapter.ChooseCardAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.BankCard;
import com.dalnelix.util.MD5;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCardActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back ;
	private ListView bankcard_listView;
	private Button bt_add_bankcard;
	private ChooseCardAdapter adapter ;	
	private List<BankCard> list;
	private SharedPreferences preferences;
	private String userid ;
	private Handler handler;
	/**
	 * Card handed back to the caller; reassigned on each exit, either to the tapped row or to a
	 * fresh placeholder.
	 */
	private BankCard item;
	/**
	 * Only the value "xuan" makes rows selectable; the same value is passed on to the adapter.
	 */
	private String status ;//表示是查询还是选择
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_bankcard);
		preferences  = getSharedPreferences("user", MODE_PRIVATE);
		// Falls back to "0" when no userid was saved, so the query still runs with that id.
		userid = preferences.getString("userid", "0");
		//初始化组件
		initView();
		//初始化事件
		initEvent();
	}
	
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bankcard_listView = (ListView) findViewById(R.id.bankcard_list);
		bt_add_bankcard = (Button) findViewById(R.id.bt_add_bankcard);
		list = new ArrayList<BankCard>();
		// The query is asynchronous, so the list is filled only when its callback later posts
		// message 200; status, read just below, is already set by the time that message builds the
		// adapter.
		queryAgreement();//查询自己绑定了的银行卡
		//获取值 判别是查询还是选择
		status = this.getIntent().getStringExtra("status");
	}
	private void initEvent() {
		bt_add_bankcard.setOnClickListener(this);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Leaving with the back arrow still reports RESULT_OK, so the caller can tell that
				// nothing was chosen only by this placeholder card number, not by the result code.
				item = new BankCard();
				item.setBankcardNo("请选择银行卡");
				intent.putExtra("STEP2RESULT", item);
				ChooseCardActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		// In any other mode no item listener is attached, so the list is view-only and tapping a
		// row does nothing here.
		if("xuan".equals(status)){
			bankcard_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//获取适配器点击事件的的对象
					item = (BankCard) parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					intent.putExtra("STEP2RESULT", item);
					ChooseCardActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(ChooseCardActivity.this, R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				// Each successful query creates a new adapter over the same list instance, which
				// the callback has just cleared and refilled.
				case 200:
					adapter = new ChooseCardAdapter(ChooseCardActivity.this, list ,status);
					bankcard_listView.setAdapter(adapter);
					break;
				// Code 501 (a response without agreementInfoList) lands here, so the list stays as
				// it was and no message is shown.
				default:
					break;
				}
				return true;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back-arrow listener so the hardware back key returns the same placeholder;
		// super.onKeyDown still runs afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			Intent intent = new Intent();
			item = new BankCard();
			item.setBankcardNo("请选择银行卡");
			intent.putExtra("STEP2RESULT", item);
			ChooseCardActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		//在次处理点击添加新的银行卡
		finish();//结束当前界面
		// No result was set on this path, so the caller receives RESULT_CANCELED with no data, and
		// this list is no longer on the back stack when the bind screen closes.
		Intent intent = new Intent(ChooseCardActivity.this , BindBankCardAtivity.class);
		startActivity(intent);
	}
	
	/**
	 * 查询已经绑定的银行卡
	 */
	private void queryAgreement() {
		MD5 md5 = new MD5();
		try {

			RequestParams params = new RequestParams();
			params.put("Agreement", "1");
			params.put("agreementNo",URLEncoder.encode("", "utf-8"));
			// The member id sent is the userid passed through MD5.getMD5ofStr and lowercased, not
			// the raw userid.
			params.put("outMemberId",md5.getMD5ofStr(userid).toLowerCase());
			params.put("bankCode",URLEncoder.encode("", "utf-8"));
			params.put("bankCardType",URLEncoder.encode("", "utf-8"));
			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "查询自己绑定了哪些银行卡--->>"+statusCode);
							// A non-200 code or an empty body reaching onSuccess is dropped
							// silently: no toast and no handler message.
							if (statusCode ==200 && !StringUtil.isBlank(content)) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									String returnCode = jsonObject.optString("returnCode");
									Log.d("xxx", returnCode);
									if("SUCCESS".equals(returnCode)){//如果查询成功走下面 否则提示失败
										JSONArray agreementInfoList = jsonObject.optJSONArray("agreementInfoList");
										if (agreementInfoList!=null) {
											Log.d("xxx", "" + agreementInfoList.length());
											// Clearing first makes a repeated query replace the
											// cards instead of appending; optString yields "" for
											// any missing field, so each card gets empty strings
											// rather than null.
											list.clear();//清空之前的数据
											for (int i = 0; i < agreementInfoList.length(); i++) {
												BankCard bankCard = new BankCard();
												JSONObject jb = agreementInfoList.optJSONObject(i);
												//银行卡号
												String bankcardNo = jb.optString("bankCardNo");
												//银行卡类型
												String bankCardType = jb.optString("bankCardType");
												//开户行编号
												String bankCode = jb.optString("bankCode");
												//证件号
												String idNo = jb.optString("idNo");
												//证件类型
												String idType = jb.optString("idType");
												//姓名
												String realName = jb.optString("realName");
												//手机号
												String mobileNo = jb.optString("mobileNo");
												//协议号
												String agreementNo = jb.optString("agreementNo");
												//第三方主体号
												String outMemberId = jb.optString("outMemberId");
												//信用卡安全码
												String cvv2 = jb.optString("cvv2");
												//信用卡有效期
												String validThru = jb.optString("validThru");
												//请求流水号
												String requestNo = jb.optString("requestNo");
												//将查询到的数据保存到实体类中
												bankCard.setBankcardNo(bankcardNo);
												bankCard.setAgreementNo(agreementNo);
												bankCard.setBankCardType(bankCardType);
												bankCard.setIdNo(idNo);
												bankCard.setIdType(idType);
												bankCard.setRealName(realName);
												bankCard.setMobileNo(mobileNo);
												bankCard.setBankCode(bankCode);
												bankCard.setOutMemberId(outMemberId);
												bankCard.setCvv2(cvv2);
												bankCard.setValidThru(validThru);
												bankCard.setRequestNo(requestNo);
												list.add(bankCard);
											}
											handler.sendEmptyMessage(200);
										}else {
											handler.sendEmptyMessage(501);//没有返回银行卡列表
										}
									}else {
										// A returnCode other than "SUCCESS" only shows this toast;
										// the handler gets no message, so any earlier adapter
										// stays in place.
										Toast.makeText(getApplicationContext(), "查询银行卡失败", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									// JSON parse errors are caught and only printed, leaving the
									// screen unchanged.
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							// Transport failures go through message 0 so the toast is shown from
							// the handler.
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						}
						
						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		}catch (Exception e1) {
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}
	}
}

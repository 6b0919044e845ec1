/*
 * Lets the user pick a card type from a spinner, loads the banks for that type from the server,
 * and opens BindBankCardAtivity2 for the bank tapped. Selecting a spinner entry calls loadBank.
 * Its HTTP callback refills the shared list, attaches a new adapter and sends message 200 so the
 * handler refreshes the view; failures send 0, which shows a toast. bank_type keeps the selected
 * spinner text so the item-click handler can pass it on. Pressing back returns a placeholder card
 * to the caller instead of a real choice.
 */
package com.dalnelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalnelix.adapter.BindBankAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.BankCard;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据支付渠道绑定银行卡
 */
public class BindBankCardAtivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back;
	private ListView bank_listview;
	/**
	 * Owned by this activity and handed to each new BindBankAdapter, so clearing or filling it
	 * changes what the adapter shows.
	 */
	private List<BankCard> list;
	private BindBankAdapter adapter;
	
	private Spinner spinner_banktype;
	/**
	 * Holds the spinner text of the current selection. It is null until onItemSelected first runs,
	 * and it is passed on unchanged as the bank_type extra.
	 */
	private String bank_type;
	
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindingbanckcard_one);
		initView();
		initEvent();
	}

	private void initView() {
		list = new ArrayList<BankCard>();
		bank_listview = (ListView) findViewById(R.id.bank_list);
		spinner_banktype = (Spinner) findViewById(R.id.spinner_banktype);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller gets RESULT_OK with a card whose number is the prompt text, not a
				// cancelled result.
				BankCard card=new BankCard();
				card.setBankcardNo("请选择银行卡");
				Intent intent=new Intent();
				intent.putExtra("STEP2RESULT",card);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
	}

	private void initEvent() {
		spinner_banktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 得到当前选中的值
			    bank_type = getResources().getStringArray(R.array.spingarr)[position];
				if("快捷支付-信用卡".equals(bank_type)){
					Log.d("xxx","快捷支付-信用卡");
					// Credit card maps to "CR" and debit card to "DR". Any other spinner entry
					// loads nothing and leaves the current list in place.
					loadBank("CR");									

				}else if ("快捷支付-借记卡".equals(bank_type)) {
					loadBank("DR");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		bank_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// finish only schedules this screen to close; the lines below still run, so the
				// next screen starts and this one leaves the back stack.
				finish();
				BankCard bankCard = (BankCard) parent.getAdapter().getItem(position);
				Intent intent = new Intent(BindBankCardAtivity.this,
						BindBankCardAtivity2.class);
				intent.putExtra("bank_type", bank_type);
				intent.putExtra("bankName", bankCard.getBankName());
				intent.putExtra("bankCode", bankCard.getBankCode());
				startActivity(intent);
			}

			
		});
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					// Message 200 is sent only after adapter has been assigned, so adapter is not
					// null here.
					adapter.notifyDataSetChanged();
					break;
					
				case 0:
					Toast.makeText(BindBankCardAtivity.this, R.string.net_problem,
							Toast.LENGTH_SHORT).show();
					break;
				}
				return true;
			}
		});
	}
	
	private void loadBank(String bankCardType) {
		try {
			Log.d("xxx", "1111");
			RequestParams params = new RequestParams();
			params.put("getInstList", "1");
			// bankCode is sent as the fixed value 1 next to the card type; both are URL-encoded as
			// UTF-8 before being added.
			params.put("bankCardType", URLEncoder.encode(bankCardType, "utf-8"));
			params.put("bankCode", URLEncoder.encode("1", "utf-8"));
			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {

						public void onSuccess(int statusCode, String content) {		
							Log.d("xxx", "" + content);
							if (statusCode == 200) {
								if (!StringUtil.isBlank(content)) {
									// The list is cleared before parsing. If parsing then fails,
									// it stays empty and the failure toast is shown.
									list.clear();
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										JSONArray resultArray = jsonObject
												.getJSONArray("bankList");
										
										for(int i=0;i<resultArray.length();i++){
											BankCard mBankCard = new BankCard();
											JSONObject bankJson = resultArray
													.optJSONObject(i);
											String bankCode = bankJson
													.optString("bankCode");
											String bankName = bankJson
													.optString("bankName");
											// This local shadows the method parameter, so each
											// card records the type the server reports for that
											// entry.
											String bankCardType = bankJson
													.optString("bankCardType");
											
											mBankCard.setBankCode(bankCode);
											mBankCard.setBankName(bankName);
											mBankCard.setBankCardType(bankCardType);
											
											list.add(mBankCard);
										}
										// A new adapter is attached after every successful parse
										// and replaces the one from an earlier selection.
										adapter = new BindBankAdapter(getApplicationContext(), list);
										bank_listview.setAdapter(adapter);
										handler.sendEmptyMessage(200);
																				
									} catch (Exception e) {
										if (adapter != null) {
											// Refreshes an existing adapter so the view shows the
											// list cleared above instead of the banks from the
											// last load.
											adapter.notifyDataSetChanged();
										}
										handler.sendEmptyMessage(0);
										e.printStackTrace();
									}
								}
							}
						}

						public void onFailure(int statusCode, Throwable error,
								String content) {
							// A failed request leaves the list and adapter as they were and only
							// shows the toast.
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						};

						public void onFinish() {
							super.onFinish();
						};
					});
		} catch (Exception e1) {
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

}

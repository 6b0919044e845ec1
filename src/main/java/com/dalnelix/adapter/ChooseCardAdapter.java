/*
 * Lists the user's bank cards and lets the user unbind one through a confirm dialog and a POST
 * request. The status string given to the constructor picks one of two row modes, "xuan" or "kan",
 * and getView passes the row's two views to ProjectUtils.YinChang in opposite order for each. The
 * card type code and a lookup of the bank code in Data.BankCardList give the text shown. After an
 * unbind the server reply decides whether matching cards are dropped from the list, and a Handler
 * then redraws the list or reports a network problem.
 */
package com.dalnelix.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.BankCard;
import com.dalnelix.model.Data;
import com.dalnelix.util.ProjectUtils;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCardAdapter extends BaseAdapter{
	
	private Context context;
	private List<BankCard> list;
	private HolderView holderView ;
	/**
	 * Fixed when the adapter is built, so every row uses the same mode.
	 */
	private String status;
	private Handler handler;
	private ProgressDialog progressDialog;
	
	public ChooseCardAdapter(Context context, List<BankCard> list,
			String status) {
		super();
		this.context = context;
		this.list = list;
		this.status = status;
		
		// Code 0 closes any progress dialog and shows the network-problem toast. Code 200 only
		// redraws, after unsign has already changed the list.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				case 200:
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holderView=null;
		if(convertView == null){
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_bankcard_item,null);
			holderView.tv_bank_card = (TextView) convertView.findViewById(R.id.tv_bank_card);
			holderView.tv_bank_type = (TextView) convertView.findViewById(R.id.tv_bank_type);
			holderView.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
			holderView.tv_jiebang_bankcard = (TextView) convertView.findViewById(R.id.tv_jiebang_bankcard);
			holderView.iv_jiantou = (ImageView) convertView.findViewById(R.id.iv_jiantou);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		//判断是选择银行卡还是查看已绑定银行卡
		if("xuan".equals(status)){
			ProjectUtils.YinChang(holderView.iv_jiantou, holderView.tv_jiebang_bankcard);
		}else if("kan".equals(status)){
			ProjectUtils.YinChang(holderView.tv_jiebang_bankcard, holderView.iv_jiantou);
		}
		
		
		BankCard bankCard = list.get(position);
		holderView.tv_bank_card.setText(bankCard.getBankcardNo());
		// Card types other than CR and DR show no type.
		if("CR".equals(bankCard.getBankCardType()))
			holderView.tv_bank_type.setText("信用卡");
		else if("DR".equals(bankCard.getBankCardType()))
			holderView.tv_bank_type.setText("借记卡");
		else
			holderView.tv_bank_type.setText("");
		// The bank name is looked up by bank code in Data.BankCardList. If there is no match, no
		// name is shown, and if codes repeat, the last match wins.
		holderView.tv_bank_name.setText("");
		for(int i=0; i<Data.BankCardList.size(); i++){
			// A card whose bank code is null throws NullPointerException here, because equals is
			// called on that code.
			if(bankCard.getBankCode().equals(Data.BankCardList.get(i).getBankCode())){
				holderView.tv_bank_name.setText(Data.BankCardList.get(i).getBankName());
			}
		}
		
		// The listener is set on every bind so that a recycled row unbinds the card now at its
		// position.
		holderView.tv_jiebang_bankcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setMessage("请问您是否需要解绑？");
				builder.setTitle("解绑银行卡");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("xxx", list.get(position).getAgreementNo());
						Log.d("xxx", list.get(position).getOutMemberId());
						// The card's agreement number and member id are read at click time, from
						// whatever the list holds at this position then.
						unsign(list.get(position).getAgreementNo(), list.get(position).getOutMemberId());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
			}
		});
		
		
		
		return convertView;
	}
	
	//要绑定的控件
	public class HolderView{
		private TextView tv_bank_card;		
		private TextView tv_bank_type;	
		private TextView tv_bank_name;	
		private TextView tv_jiebang_bankcard;		
		private ImageView iv_jiantou;		
	}
	
	
	/**
	 * 解绑银行卡
	 */
	private void unsign(final String agreementNo,String outMemberId){
		// The dialog is closed in onFinish, or by message 0 when building the request throws.
		progressDialog=ProgressDialog.show(context, "", "解绑中，请稍后...");
		try {
			RequestParams params = new RequestParams();
			params.put("unsign", "1");
			params.put("agreementNo", URLEncoder.encode(agreementNo,"utf-8"));
			// A null agreement number or member id makes URLEncoder.encode throw, and the outer
			// catch sends message 0.
			params.put("principalId", URLEncoder.encode(outMemberId,"utf-8"));
			YzyHttpClient.postRequestParams2("", params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, String content) {
					Log.i("xxx", "解绑银行卡返回的json---->>>" + content);
					// Only a reply whose returnCode is SUCCESS removes the card and refreshes. A
					// blank or unreadable reply takes the network-failure message.
					if(statusCode == 200 && !StringUtil.isBlank(content)){
						try {
							JSONObject jsonObject = new JSONObject(content);
							if(!"SUCCESS".equals(jsonObject.optString("returnCode"))){
								//返回信息提示
								String returnMessage = jsonObject.optString("returnMessage");
								Toast.makeText(context, returnMessage, Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
							return;
						}
					}else{
						handler.sendEmptyMessage(0);
						return;
					}
					// Stepping j back after each removal makes the loop also check the element
					// that slid into slot j.
					for (int j = 0; j < list.size(); j++) {
						if(agreementNo == list.get(j).getAgreementNo()){
							list.remove(j);
							j--;
						}
					}
					// Code 200 is sent even if no entry was removed, so the list redraws either
					// way.
					handler.sendEmptyMessage(200);
					
				}
				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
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
	
}

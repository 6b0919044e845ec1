/*
 * Shows the shipping details of one order, whose id arrives in the launching intent. initView
 * binds the views, sets up the WebView and starts an async POST. That POST's callbacks report back
 * to the main-thread handler built in initEvent, using message 0 for failure, 200 for tracking
 * data and 201 for no tracking data. The handler fills in the labels and picks which of two views
 * to show. After data has loaded, the tracking link loads a tracking page into the embedded
 * WebView.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsDetailsActivity extends BaseActivity {
	private Handler handler;
	/**
	 * These four strings are filled from the first element of the response's data array, and then
	 * message 200 asks the handler to show them.
	 */
	private String invoice_no;
	private String shipping_name;
	private String wangzhi;
	private WebView webView;
	private ImageView iv_back;
	private ProgressBar progressBar1;
	private TextView tv_see_logistics;
	private String order_id;
	private ProgressDialog progressDialog;
	private TextView tv_orderId;
	private TextView tv_orderCreateTime;
	private String created_date;
	private TextView tv_orderLogisticsName;
	private TextView tv_order_invoice_no;
	private LinearLayout shangfangLinearLayout;
	private ImageView ic_wuliu_no;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_details);
		
		// initView starts the request before initEvent assigns the handler. The response callbacks
		// arrive later on the main thread, after onCreate has returned, by which time the handler
		// exists.
		initView();
		initEvent();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webview);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_orderCreateTime = (TextView) findViewById(R.id.tv_orderCreateTime);
		tv_orderLogisticsName = (TextView) findViewById(R.id.tv_orderLogisticsName);
		tv_see_logistics = (TextView) findViewById(R.id.tv_see_logistics);
		tv_order_invoice_no = (TextView) findViewById(R.id.tv_order_invoice_no);
		shangfangLinearLayout = (LinearLayout) findViewById(R.id.shangfangLinearLayout);
		ic_wuliu_no = (ImageView) findViewById(R.id.ic_wuliu_no);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);// 显示放大缩小
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
		webView.getSettings().setUserAgentString("aaaa");
		order_id = getIntent().getStringExtra("order_id");
		selectInvoiceno();
	}

	private void initEvent() {
		webView.setWebViewClient(new WebViewClient(){  
	          
	        // Returning true after loading the URL in the same view keeps clicked links inside
	        // this WebView instead of handing them to an external browser.
	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url){           
                 view.loadUrl(url); 
	            return true;    
	        }  
	          
	    }); 
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key first walks back through the WebView history. Returning false once
				// there is no history lets the activity handle the key normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack(); // goBack()表示返回WebView的上一页面
							return true;
						}
					}
				}

				return false;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar1.setProgress(newProgress);				
				// The bar hides at 99 or more, not only at 100, so it disappears even when the
				// last progress report stops just short of 100.
				if(newProgress>=99){
					progressBar1.setVisibility(View.GONE);
				}else{
					progressBar1.setVisibility(View.VISIBLE);
				}
			}
			
		});
	

		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
     
		tv_see_logistics.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens until a non-blank site field has arrived. Three specific
				// shipping names map to their carrier codes in the lookup URL, and any other name
				// opens the service's generic search page. The invoice number is appended as-is.
				if(!StringUtil.isBlank(wangzhi)){
					if("如风达".equals(shipping_name)){
						webView.loadUrl("http://m.kuaidi100.com/result.jsp?com=rufengda&nu="+invoice_no);
					}else if ("EMS".equals(shipping_name)) {
						webView.loadUrl("http://m.kuaidi100.com/result.jsp?com=ems&nu="+invoice_no);
					} else if ("申通".equals(shipping_name)) {
						webView.loadUrl("http://m.kuaidi100.com/result.jsp?com=shentong&nu="+invoice_no);
					}else {
						webView.loadUrl("http://m.kuaidi100.com/index_all.html");
					} 
				}
			}
		});

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The dialog is dismissed here and again in onFinish. Both check for null, so
					// dismissing twice does not depend on the order in which these calls arrive.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(),
							R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				case 200:
					// Code 200 shows the details block and hides the no-tracking image. Code 201
					// below does the reverse.
					YinChang(shangfangLinearLayout, ic_wuliu_no);
					tv_orderId.setText("订单号："+order_id);
					tv_orderCreateTime.setText(created_date);
					tv_orderLogisticsName.setText("物流公司："+shipping_name);
					tv_order_invoice_no.setText("物流订单号："+invoice_no);
					break;
				case 201:
                     YinChang(ic_wuliu_no,shangfangLinearLayout);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}


	// 渲染物流数据
	private void selectInvoiceno() {
		progressDialog = ProgressDialog.show(this, "",
				" 加载物流信息中，请稍后...");
		try {
			RequestParams params = new RequestParams();
			params.put("selectInvoiceno", "1");
			params.put("order_id", URLEncoder.encode(order_id,"utf-8"));
			YzyHttpClient.postRequestParams("",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							if (statusCode == 200) {
								if (!StringUtil.isBlank(content)) {
									try {
										JSONObject jo = new JSONObject(content);
										// Any code other than the string "200", including a
										// missing one, counts as no tracking information.
										if (!"200".equals(jo.optString("code"))) {// 没有物流信息
											handler.sendEmptyMessage(201);
										}else {
											// Only the first record is used. If a field is
											// missing, getString throws, the exception is only
											// printed, and no message is sent, so both views keep
											// their layout defaults.
											JSONArray dataArray = jo.getJSONArray("data");
											JSONObject dataObject = dataArray.optJSONObject(0);
											invoice_no = dataObject.getString("invoice_no");		  
										    shipping_name = dataObject.getString("shipping_name");
										    wangzhi = dataObject.getString("wangzhi");
										    created_date = dataObject.getString("created_date");
                                            handler.sendEmptyMessage(200);
										}
								
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							// Failure reports through message 0, which shows a network-problem
							// toast. The dialog itself is also closed by onFinish.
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
	 * The first argument is made visible and the second is set to GONE, so the hidden view also
	 * gives up its layout space.
	 */
	private void YinChang(View xsview, View ycview) {
		xsview.setVisibility(View.VISIBLE);
		ycview.setVisibility(View.GONE);
	}

}

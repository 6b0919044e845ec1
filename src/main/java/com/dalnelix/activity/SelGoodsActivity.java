/*
 * Searches goods and shows them in a grid, with a horizontal strip of category titles above it.
 * onCreate reads the user's discount, then goodsCates fetches the categories; its reply fills
 * mList and posts message 200, which builds the strip and runs selLikeGoods for the first title.
 * selLikeGoods also runs from the search button and from taps on the strip. Its reply refills
 * goodsList and posts 201, which swaps in a new grid adapter. Network callbacks only touch the
 * lists and post what-codes, and every adapter change happens in the handler callback.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.adapter.GalleryAdapter;
import com.dalnelix.adapter.GoodsGridAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.dalnelix.view.MyRecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索商品
 */
public class SelGoodsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Points at the most recently created instance; it is assigned in onCreate.
	 */
	public static SelGoodsActivity instance = null;
	private ImageView iv_back;
	private TextView tv_sel_goods;
	private EditText et_goods_name;
	private GridView goods_gridview;
	/**
	 * Filled by selLikeGoods and shown by the grid adapter built on message 201; the same list
	 * object is cleared and reused for each search.
	 */
	private List<Goods> goodsList;

	private GoodsGridAdapter adapter;
	private SharedPreferences preferences;
	private Handler handler;
	/**
	 * Read once in onCreate from the stored string. A value of 25 adds 25 percent of the gap
	 * between sell and market price; see selLikeGoods.
	 */
	private double discount;
	/**
	 * Category titles from goodsCates, in reply order. The strip adapter and its click handler
	 * index into this same list, so a tap at position n searches the nth title.
	 */
	private List<String> mList;
	private MyRecyclerView mRecyclerView;
	private GalleryAdapter mAdapter;
	
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_goods);
		instance = this;
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// The discount is stored as a string. A missing key gives "0", so no markup, while a
		// non-numeric stored value makes parseDouble throw out of onCreate.
		discount = Double.parseDouble(preferences.getString("discount", "0"));

		// initView must run before initEvent, which sets listeners on the views it looks up.
		// goodsCates runs last because its reply is delivered through the handler that initEvent
		// creates.
		initView();
		initEvent();
		goodsCates();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_sel_goods = (TextView) findViewById(R.id.tv_sel_goods);
		et_goods_name = (EditText) findViewById(R.id.et_goods_name);
		goods_gridview = (GridView) findViewById(R.id.goods_gridview);
		
		goods_gridview.setVerticalSpacing(27);//设置主容器纵向间隔
		goods_gridview.setHorizontalSpacing(27);// 设置主容器横向间隔
		goodsList = new ArrayList<Goods>();
	
		mRecyclerView = (MyRecyclerView) findViewById(R.id.id_recyclerview_horizontal);

		// 设置布局管理器
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		
		// Created empty here so goodsCates and the handler can share it; it is filled only by the
		// categories reply.
		mList = new ArrayList<>();	
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		tv_sel_goods.setOnClickListener(this);
		goods_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid adapter wraps goodsList, so the position maps to a Goods built in
				// selLikeGoods. The whole object goes to the details screen as the goods extra,
				// which requires Goods to be Parcelable or Serializable.
				Goods goods = (Goods) parent.getAdapter().getItem(position);
				Intent intent = new Intent(SelGoodsActivity.this,
						GoodsDetailsActivity.class);
				intent.putExtra("goods", goods);
				startActivity(intent);
			}
		});
		
		// Created without a Looper argument, so it binds to the UI thread running onCreate. The
		// HTTP callbacks post what-codes 0, 200 and 201 here so adapters are changed on that
		// thread.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// 0 means a failed request, failed setup or failed parse from the search request,
				// and a failed request or setup from the categories request.
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(SelGoodsActivity.this, R.string.net_problem, Toast.LENGTH_SHORT).show();
					// A search reply that fails to parse may have cleared or partly filled goodsList.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				case 200:
					// A fresh strip adapter is built on every categories reply, over the shared
					// mList.
					mAdapter = new GalleryAdapter(SelGoodsActivity.this, mList);
					mRecyclerView.setAdapter(mAdapter);
					mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener()
			               {
			                   @Override
			                   public void onItemClick(View view, int position)
			                   {
			    					// Status 2 marks a category search, unlike 1 from the typed
			    					// search in onClick.
			    					selLikeGoods(mList.get(position), "2");
			                   }
			               });
				// 默认加载第一个分类的商品
				if (!mList.isEmpty() && !StringUtil.isBlank(mList.get(0))) {
					selLikeGoods(mList.get(0), "2");
				}
				break;
				case 201:
					// Each search reply replaces the grid adapter instead of notifying the old
					// one; the adapter is built on the application context.
					adapter = new GoodsGridAdapter(getApplicationContext(),goodsList);
					goods_gridview.setAdapter(adapter);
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
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_sel_goods:
			// A blank name shows a toast and sends nothing.
			if (StringUtil.isBlank(et_goods_name.getText().toString())) {
				ToastUtil.showToast(getApplicationContext(), "商品名不能为空~");
			}else {
				selLikeGoods(et_goods_name.getText().toString(), "1");
			}
			break;
		default:
			break;
		}
	}
	
	private void goodsCates(){
		try {
			RequestParams params = new RequestParams();
			params.put("goodsCates", "1");
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								Log.d("xxx", content);
								try {
									JSONObject jsonObject = new JSONObject(content);
									// Only code 200 is read. The shape is a data array of objects,
									// each holding a getGoodsLists array of objects with
									// cate_title, flattened here into one list.
									if ("200".equals(jsonObject.optString("code"))) {
										JSONArray resultArray = jsonObject.getJSONArray("data");
										// Cleared only after data is found, so a reply without
										// data leaves the old titles in place. A parse failure
										// later in the loop leaves mList partly filled and posts
										// nothing.
										mList.clear();
										for (int i = 0; i < resultArray.length(); i++) {
										 JSONObject dataValue = (JSONObject)resultArray.get(i);
										 JSONArray goodsCates = dataValue.getJSONArray("getGoodsLists");
										 for (int j = 0; j < goodsCates.length(); j++) {
											 JSONObject cate = goodsCates.optJSONObject(j);
											 String cateTitle = cate.optString("cate_title");
											 mList.add(cateTitle);
										}						
										}
										handler.sendEmptyMessage(200);
									}else {
										// A non-200 code only shows a toast and posts no message,
										// so the strip keeps any earlier titles.
										Toast.makeText(getApplicationContext(), "加载产品分类失败，请重试", Toast.LENGTH_SHORT).show();
									}
								}catch (Exception e) {
									// Parse errors in the categories reply are only printed; no
									// handler message is posted.
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							// A failed categories request shows the network toast through message
							// 0.
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (Exception e1) {
			// Request setup errors take the same path as a network failure.
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}
	}
	
	private void selLikeGoods(String goodName, String selectStatus){
		// The dialog is shown before the request and closed in onFinish or by message 0.
		progressDialog = ProgressDialog.show(SelGoodsActivity.this, "",
				"加载商品中，请稍后...");
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("selLikeGoods", "1");
			// The name is URL-encoded as UTF-8 here, before it goes into params.
			params.put("goodname", URLEncoder.encode(goodName, "utf-8"));
			params.put("selectStatus", URLEncoder.encode(selectStatus, "utf-8"));
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							if (statusCode == 200 && !StringUtil.isBlank(content)) {
								try {
									 // The list is cleared before parsing. A parse failure partway
									 // through leaves it partly filled; 201 is not posted, and
									 // message 0 redraws the grid from what is left.
									 goodsList.clear();
									JSONObject jsonObject = new JSONObject(content);
										Log.e("xxx", jsonObject.toString());
										// The reply code is not checked; a missing data key throws
										// and ends in message 0.
										JSONArray dataArray = jsonObject.getJSONArray("data");									
										for (int i = 0; i < dataArray.length(); i++) {
										JSONObject dataValue = (JSONObject)dataArray.get(i);
										JSONArray productJSONArray = dataValue.getJSONArray("getGoodsLists");
										for (int j = 0; j < productJSONArray.length(); j++) {
											Goods goods = new Goods();
											JSONObject optJSONObject = productJSONArray.optJSONObject(j);
											
											String id = optJSONObject.optString("id");
									        String name = optJSONObject.optString("name");
									        String img = optJSONObject.optString("img");
									        String goods_no = optJSONObject.optString("goods_no");
									        String sell_price = optJSONObject.optString("sell_price");
									        JSONArray imgs_json = optJSONObject.optJSONArray("imgs_json");
									        JSONArray topUrllist = optJSONObject.optJSONArray("imgs_json_top");
									        String market_price = optJSONObject.optString("market_price");
									        String unit = optJSONObject.optString("unit");
									        String weight = optJSONObject.optString("weight");
									        String pinpai = optJSONObject.optString("pinpai");
									        String sales_num = optJSONObject.optString("sales_num");
									        String store_nums = optJSONObject.optString("store_nums");
									        String imgs_json_top = optJSONObject.optString("imgs_json_top");
									        String supplier_price = optJSONObject.optString("supplier_price");
									        String tsPrice = optJSONObject.optString("ts_price");
									        List<String> details_imgList = new ArrayList<String>();
									        ArrayList<String> details_top_imgList =new ArrayList<String>();
									        details_top_imgList.clear();
									        details_imgList.clear();
									        // optJSONArray returns null when the key is missing or
									        // not an array; length() then throws, and the catch
									        // turns it into message 0. An empty array gets one
									        // placeholder image instead.
									        if (imgs_json.length()>0) {
									        for (int k = 0; k < imgs_json.length(); k++) {
									        	// Each entry is cast to String; a non-string entry
									        	// throws into the same catch.
									        	String imglist_details = (String) imgs_json.get(k);
									        	if (imglist_details!=null) {
									        		details_imgList.add("http://one.shop.example/Public/upload/" +imglist_details );
												}
											}
										}else {
												details_imgList.add("http://www.shop.example/images/plane.png");
										}																				
									        if (topUrllist.length()>0) {
										        for (int w = 0; w < topUrllist.length(); w++) {
										        	String imglist_details = (String) topUrllist.get(w);
										        	if (imglist_details!=null) {
										        	details_top_imgList.add("http://one.shop.example/Public/upload/"+imglist_details);
										        	}
												}
												}else {
													details_top_imgList.add("http://www.shop.example/images/plane.png");
												}
									        if (details_top_imgList.size()>0) {
									        	goods.setImgList_details_top(details_top_imgList);
											}
									        if (details_imgList.size()>0) {
									        	goods.setImgList_details(details_imgList);
											}
									        
									        goods.setGoodsunit(unit);
									        goods.setGoodsWeight(weight);
									        goods.setGoodsPinPai(pinpai);
											// Uses the text form of imgs_json_top, not the list
											// built above, with the upload prefix.
											goods.setImgDetails("http://one.shop.example/Public/upload/" + imgs_json_top);
											goods.setGoodsId(id);
											goods.setGoodsName(name);
											goods.setGoodsNo(goods_no);
											goods.setGoodsImageUrl("http://one.shop.example/Public/upload/" + img);
											
											// Both prices must parse as numbers. An empty or
											// non-numeric field throws NumberFormatException,
											// caught below as message 0, and the goods already
											// added stay in the list.
											double good_sellPrice = Double.parseDouble(sell_price);
											double good_marketPrice = Double.parseDouble(market_price);
											
											// 按用户折扣在销售价与市场价之间取价
											goods.setGoodsPrice((good_marketPrice - good_sellPrice) * (discount / 100) + good_sellPrice + "");
											// The market price keeps the raw reply text, while the
											// shown price is the computed double as text.
											goods.setGoodsMarketPrice(market_price);
									        
											goods.setSales_num(sales_num);
											goods.setStore_nums(store_nums);
											goods.setSupplier_price(supplier_price);
											goods.setTsPrice(tsPrice);
											goodsList.add(goods);
										}
										}
										
										// Posted only after every item has parsed.
										handler.sendEmptyMessage(201);

							}catch (Exception e) {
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
							// onFinish is what closes the dialog after success, since message 201
							// does not dismiss it.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
		} catch (Exception e1) {
			// Setup errors go the same way as a network failure and close the dialog through
			// message 0.
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}
	
	
}
}

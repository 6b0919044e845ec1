/*
 * Shows the store's home screen either as native views (a banner carousel above a paged goods grid
 * with pull-to-refresh) or as a full-screen web page, chosen from server settings at start-up.
 * Start-up is a chain of network requests whose callbacks post numbered messages to one Handler.
 * The version check posts 204, which either offers an update or asks for the display mode. Mode
 * 206 then shows the web page or loads the banner (200), which loads the first goods page (201),
 * which loads two bank lists in turn (202, 203), and a failure at most steps posts 0. The goods
 * list, banner lists, paging state and progress dialog are shared by these callbacks and the click
 * handlers, so any reset of paging must clear the goods list before the next page is fetched.
 */
package com.dalnelix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.adapter.GoodsGridAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.BankCard;
import com.dalnelix.entity.Goods;
import com.dalnelix.entity.VersionObj;
import com.dalnelix.model.Data;
import com.dalnelix.util.ProjectUtils;
import com.dalnelix.util.StringUtil;
import com.dalnelix.view.ImageCycleView;
import com.dalnelix.weight.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick dispatches on the view id for the header icons, the
 * search bar and the cart and order shortcuts registered in initEvent.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned only in onCreate and never cleared here, so it holds the most recently created home
	 * screen.
	 */
	public static MainActivity instance = null;

	private ImageView iv_refresh_top; // 刷新顶部图片
	private ImageCycleView mAdView; // 无限滚动轮播图
	private GridView goods_gridview; // 商品列表
	private ImageView iv_jinqu, iv_myshoppingcart;
	private ImageView iv_myaccount; // 个人账号
	private LinearLayout ll_sousuo_goods; // 商品搜索
	/**
	 * Filled in the same order as goodsHeadList, so one carousel position indexes both lists.
	 */
	private ArrayList<String> mImageUrl = null; // 商品轮播图url
	private ArrayList<String> mGoodsNo = null; // 商品轮播图商品编号
	private GoodsGridAdapter adapter; // 九宫格适配器
	private List<Goods> goodsList = null; // 九宫格集合
	private List<Goods> goodsHeadList = null; // 轮播图集合
	private LinearLayout ll_main;
	private TextView tv_sel_tip;
	private WebView webview; // 动态展示整个网站首页
	/**
	 * Set from the init-info reply. Only the value "1" switches to the web view; any other value,
	 * including null when no entry matched, keeps the native screen.
	 */
	private String showWeb; // 判断是原生Android发布还是网页形式
	private String webUrl; // 网址
	private LinearLayout ll_left; // 左边界面
	/**
	 * True while the cart and order shortcuts are shown; flipped by the iv_jinqu click.
	 */
	private Boolean yinchangBool = false; // 隐藏父布局，默认false
	private PullToRefreshLayout pullToRefreshLayout; // 刷新
	/**
	 * Last requested page. getAllProudctListfy increments it before each request, so resetting it
	 * to 0 makes the next request ask for page 1.
	 */
	private int page = 0; // 商品页数
	/**
	 * Always "refresh" or "load". The handler uses it to decide which pull gesture to finish when
	 * a goods request ends.
	 */
	private String refreshOrLoad = "refresh"; // 标示刷新和加载更多
	/**
	 * Created by downLoadNewVersion and dismissed by whichever later step ends or fails. It is
	 * null until then, which is why every dismiss is guarded.
	 */
	private ProgressDialog progressDialog;
	private ImageView mydingdan;
	private SharedPreferences preferences;
	/**
	 * A percent read from preferences that places the shown price between sell price and market
	 * price; 0 shows the plain sell price.
	 */
	private double discount; // 折扣
	/**
	 * The default "username" is used as the marker for no signed-in user in the click handlers.
	 */
	private String user_name;
	private Handler handler;
	/**
	 * Set from the Android entry of the version list before message 204 is posted, and read when
	 * that message is handled.
	 */
	private VersionObj versionObj;


	// 商品点击事件
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// The carousel reports positions in mImageUrl order, and LoadHeaderImg builds that
			// list alongside goodsHeadList, so the same index yields the tapped product.
			Goods goods = goodsHeadList.get(position);

			Intent intent = new Intent(MainActivity.this, GoodsDetailsActivity.class);
			intent.putExtra("goods", goods);
			startActivity(intent);
		}
	};

	/**
	 * Reads the saved discount and user name before building views, because the price calculation
	 * and the login checks in onClick use them. initEvent must run before the version check,
	 * because every request callback posts to the handler that initEvent creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;

		preferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);

		// A missing entry falls back to "0", so prices are not discounted.
		discount = Double.parseDouble(preferences.getString("discount", "0"));

		user_name = preferences.getString("username", "username");

		initView();

		initEvent();

		/**
		 * 检测更新
		 */
		downLoadNewVersion();
	}


	/**
	 * Creates the shared lists before any request can fill them, looks up the views and ties
	 * pull-to-refresh to the paging state.
	 */
	private void initView() {
		/**
		 * 初始化集合
		 */
		goodsList = new ArrayList<Goods>();
		goodsHeadList = new ArrayList<Goods>();
		mImageUrl = new ArrayList<String>();
		mGoodsNo = new ArrayList<String>();

		/**
		 * 绑定id
		 */
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		goods_gridview = (GridView) findViewById(R.id.goods_gridview);
		mydingdan = (ImageView) this.findViewById(R.id.mydingdan);

		/**
		 * 设置间距
		 */
		goods_gridview.setVerticalSpacing(27);
		goods_gridview.setHorizontalSpacing(27);

		iv_myaccount = (ImageView) findViewById(R.id.iv_myaccount);
		iv_refresh_top = (ImageView) findViewById(R.id.iv_refresh_top);
		iv_jinqu = (ImageView) this.findViewById(R.id.iv_jinqu);
		iv_myshoppingcart = (ImageView) this
				.findViewById(R.id.iv_myshoppingcart);
		ll_sousuo_goods = (LinearLayout) findViewById(R.id.ll_sousuo_goods);
		ll_main = (LinearLayout) findViewById(R.id.main_linearout);
		tv_sel_tip = (TextView) findViewById(R.id.tv_sel_tip);
		webview = (WebView) findViewById(R.id.webview);
		ll_left = (LinearLayout) findViewById(R.id.left_linearout);
		/**
		 * 刷新
		 */
		pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		// Pulling from the top restarts at page 1 with an empty list. Pulling from the bottom
		// keeps the list and the page counter, so the next page is appended.
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						refreshOrLoad = "refresh";
						page = 0;
						// Cleared first because responses append to goodsList, and only page 1
						// rebuilds the adapter.
						goodsList.clear();
						getAllProudctListfy();
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						refreshOrLoad = "load";
						getAllProudctListfy();
					}
				});
	}

	/**
	 * Registers the click listeners and builds the Handler that drives the start-up chain and
	 * every later refresh.
	 */
	private void initEvent() {
		iv_myaccount.setOnClickListener(this);
		iv_refresh_top.setOnClickListener(this);
		iv_jinqu.setOnClickListener(this);
		ll_sousuo_goods.setOnClickListener(this);
		iv_myshoppingcart.setOnClickListener(this);
		/*
		 * 九宫格商品点击
		 */
		goods_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// 获取点击商品
						Goods goods = (Goods) parent.getAdapter().getItem(
								position);
						// Opens the detail screen with the tapped Goods as an extra, in the same
						// way as the banner click.
						Intent intent = new Intent(MainActivity.this,
								GoodsDetailsActivity.class);
						intent.putExtra("goods", goods);
						startActivity(intent);
					}
				});

		/**
		 * 消息机制
		 */
		handler = new Handler(new Handler.Callback() {

			// A Handler built without a Looper argument binds to the creating thread's looper,
			// here the UI thread, so request callbacks only post a code and the view changes
			// happen in handleMessage. Returning true marks every message as handled.
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public boolean handleMessage(Message msg) {
				// Codes are 0 for a failure, 200 for a loaded banner, 201 for a loaded goods page,
				// 202 and 203 for the first and second bank lists, 204 for a known version and 206
				// for a known display mode.
				switch (msg.what) {
					// Restores the native layout, closes the dialog and the active pull gesture,
					// and points the user to the top logo, whose click reruns the banner and goods
					// requests.
					case 0:
						ll_main.setVisibility(View.VISIBLE);
						ll_left.setVisibility(View.VISIBLE);
						webview.setVisibility(View.GONE);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Exactly one of these two checks matches, because refreshOrLoad only ever
						// holds "refresh" or "load".
						if (refreshOrLoad.endsWith("refresh")) {
							pullToRefreshLayout.refreshFinish(0);
						}
						if (refreshOrLoad.endsWith("load")) {
							pullToRefreshLayout.loadmoreFinish(0);
						}
						Toast.makeText(MainActivity.this, "加载失败，请点击顶部LOGO图标刷新", Toast.LENGTH_SHORT).show();
						// 商品集合可能已被刷新清空或只填了一部分
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						break;
					// The banner lists are complete here, so the carousel is bound and only then
					// is the first goods page requested.
					case 200:
						ll_main.setVisibility(View.VISIBLE);
						ll_left.setVisibility(View.VISIBLE);
						webview.setVisibility(View.GONE);
				/*
				 * 设置轮播图
				 */
						mAdView.setImageResources(mImageUrl,
								mAdCycleViewListener);
						/*
						 * 获取九宫格商品
						 */
						getAllProudctListfy();
						break;
					// A goods page has been appended. It shows a not-found hint when the list is
					// empty, finishes the gesture and then starts the first bank list request with
					// status "1".
					case 201:
						ll_main.setVisibility(View.VISIBLE);
						ll_left.setVisibility(View.VISIBLE);
						webview.setVisibility(View.GONE);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (goodsList.size() <= 0) {
							tv_sel_tip.setText("未找到相关商品信息");
						} else {
							tv_sel_tip.setText("");
						}
						if (refreshOrLoad.endsWith("refresh")) {
							pullToRefreshLayout.refreshFinish(0);
						}
						if (refreshOrLoad.endsWith("load")) {
							pullToRefreshLayout.loadmoreFinish(0);
						}
						// The adapter wraps goodsList itself, so pages appended later appear after
						// this notify without a new adapter.
						adapter.notifyDataSetChanged();

						/*
						 * 获取银行卡
						 */
						loadBank("CR", "1");
						break;
					// The second bank list uses status "2", so it is appended after the first list
					// instead of replacing it.
					case 202:
						ll_main.setVisibility(View.VISIBLE);
						ll_left.setVisibility(View.VISIBLE);
						webview.setVisibility(View.GONE);
						loadBank("DR", "2");
						break;
					// The last step of the native chain only restores the native layout.
					case 203:
						ll_main.setVisibility(View.VISIBLE);
						ll_left.setVisibility(View.VISIBLE);
						webview.setVisibility(View.GONE);
						break;
					case 204:
						ll_main.setVisibility(View.VISIBLE);
						ll_left.setVisibility(View.VISIBLE);
						webview.setVisibility(View.GONE);
						// Versions are compared as decimal numbers. For example, server "1.3"
						// against installed "1.2" gives 1.3 > 1.2 and shows the dialog. An equal
						// or lower server version skips the dialog and requests the display mode.
						if (Double.parseDouble(versionObj.getVersion()) > Double.parseDouble(ProjectUtils.getVersion(MainActivity.this))) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MainActivity.this);
							builder.setMessage("发现新版本(V" + versionObj.getVersion() + ")，请问您需要更新吗？");
							builder.setTitle("版本更新");
							builder.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											Intent intent = new Intent(
													MainActivity.this,
													DownLoadUpdateActivity.class);
											intent.putExtra("updateUrl",versionObj.getVersion_url());
											startActivity(intent);
										}
									});

							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// Declining closes the home screen, so the
											// display-mode request is never made.
											finish();
										}
									});
							builder.create().show();
						} else {
							// 获取显示网址或者原生
							HtmlOrYuanSheng();
						}
						break;
					// With "1" the native views are hidden and webUrl fills the screen. Any other
					// value, or none, loads the banner and starts the native chain.
					case 206:
						/**
						 * 网页形式
						 */
						if ("1".equals(showWeb)) {
							// 加载网址无需Loading
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							ll_main.setVisibility(View.GONE);
							ll_left.setVisibility(View.GONE);
							webview.setVisibility(View.VISIBLE);
							// 设置一些参数
							webview.getSettings().setUseWideViewPort(true);
							webview.getSettings().setLoadWithOverviewMode(true);
							webview.getSettings().setLoadsImagesAutomatically(true);
							webview.getSettings().setBuiltInZoomControls(
									true);
							webview.getSettings()
									.setSupportZoom(true);
							webview.getSettings().setAllowFileAccess(true);
							webview.getSettings().setSaveFormData(false);
							webview.getSettings().setLayoutAlgorithm(
									WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							webview.getSettings().setLoadWithOverviewMode(true);
							webview.getSettings().setJavaScriptEnabled(true);
							webview.loadUrl(webUrl);
							// Loads each followed link in this same WebView, so it enters the
							// history that onKeyDown walks back through.
							webview.setWebViewClient(new WebViewClient() {
								public boolean shouldOverrideUrlLoading(
										WebView view, String url) {
									view.loadUrl(url);
									return true;
								}
							});
							// JavaScript alerts fall through to the default handling.
							webview.setWebChromeClient(new WebChromeClient() {
								@Override
								public boolean onJsAlert(WebView view,
														 String url, String message,
														 JsResult result) {
									return super.onJsAlert(view, url, message,
											result);
								}
							});
						} else {
							LoadHeaderImg();
						}
						break;
					default:
						break;
				}
				return true;
			}
		});

		mydingdan.setOnClickListener(this);
	}

	/****************** 轮播图头部图片 ***************************/
	private void LoadHeaderImg() {
		// Requests the hot products for the banner. Both lists are cleared only after a non-blank
		// 200 reply, so a failed or blank reply leaves the old banner lists untouched. Success
		// posts 200 and any exception posts 0, but a blank body posts nothing.
		try {
			RequestParams params = new RequestParams();
			params.put("getMainFrmHotProduct", "1");
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.i("xxx", "LoadHeaderImg" + content);
					if (statusCode == 200) {
						if (StringUtil.isBlank(content)) {
							return;
						}
						try {
							// Cleared together so goodsHeadList and mImageUrl keep the same length
							// and order.
							goodsHeadList.clear();
							mImageUrl.clear();
							JSONObject jsonObject = new JSONObject(content);
							JSONArray resultArray = jsonObject
									.getJSONArray("data");
							// Products are nested as data[i].getMainFrmHotProduct[j], and every
							// product of every data entry is added.
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject dataValue = (JSONObject) resultArray
										.get(i);
								JSONArray hotProductArray = dataValue
										.getJSONArray("getMainFrmHotProduct");
								for (int j = 0; j < hotProductArray.length(); j++) {
									JSONObject optJSONObject = hotProductArray
											.optJSONObject(j);
									Goods goods = new Goods();
									String id = optJSONObject
											.optString("goods_id");
									String name = optJSONObject
											.optString("name");
									String img = optJSONObject
											.optString("img");
									String goods_no = optJSONObject
											.optString("goods_no");
									String sell_price = optJSONObject
											.optString("sell_price");
									String bannerImg = optJSONObject
											.optString("bannerImg");
									JSONArray detailsImgArray = optJSONObject
											.optJSONArray("imgs_json");
									JSONArray detailsTopImgArray = optJSONObject
											.optJSONArray("imgs_json_top");
									String market_price = optJSONObject
											.optString("market_price");
									String unit = optJSONObject
											.optString("unit");
									String weight = optJSONObject
											.optString("weight");
									String pinpai = optJSONObject
											.optString("pinpai");
									String sales_num = optJSONObject
											.optString("sales_num");
									String store_nums = optJSONObject
											.optString("store_nums");
									String supplier_price = optJSONObject
											.optString("supplier_price");
									String tsPrice = optJSONObject.optString("ts_price");

									List<String> details_imgList = new ArrayList<String>();
									ArrayList<String> details_top_imgList = new ArrayList<String>();

									details_top_imgList.clear();
									details_imgList.clear();
									// Each file name in imgs_json becomes a full URL under the
									// upload base. An empty array yields one placeholder image, so
									// a product without detail images still has one entry.
									if (detailsImgArray.length() > 0) {
										for (int k = 0; k < detailsImgArray
												.length(); k++) {
											String imglist_details = (String) detailsImgArray
													.get(k);
											if (imglist_details != null)
												details_imgList
														.add("http://cdn.shop.example/Public/upload/"
																+ imglist_details);
										}
									} else {
										details_imgList
												.add("http://www.shop.example/images/plane.png");
									}

									if (details_imgList.size() > 0) {
										goods.setImgList_details(details_imgList);
									}
									// The header images for the detail screen follow the same
									// rule, with its own placeholder fallback.
									if (detailsTopImgArray.length() > 0) {// 商品详情头部图片
										for (int w = 0; w < detailsTopImgArray
												.length(); w++) {
											String imglist_details = (String) detailsTopImgArray
													.get(w);
											if (imglist_details != null)
												details_top_imgList
														.add("http://cdn.shop.example/Public/upload/"
																+ imglist_details);
										}
									} else {
										details_top_imgList
												.add("http://www.shop.example/images/plane.png");
									}

									if (details_top_imgList.size() > 0) {
										goods.setImgList_details_top(details_top_imgList);
									}
									String imgs_json_top = optJSONObject
											.optString("imgs_json_top");

									goods.setGoodsunit(unit);
									goods.setGoodsWeight(weight);
									goods.setGoodsPinPai(pinpai);
									goods.setImgDetails("http://cdn.shop.example/Public/upload/"
											+ imgs_json_top);
									goods.setBannerImg("http://cdn.shop.example/Public/upload/"
											+ bannerImg);
									goods.setGoodsId(id);
									goods.setGoodsName(name);
									goods.setGoodsNo(goods_no);
									goods.setGoodsImageUrl("http://cdn.shop.example/Public/upload/"
											+ img);
									// Both prices must parse as numbers. A missing or non-numeric
									// value throws, and the surrounding catch turns that into
									// message 0.
									double good_sellPrice = Double
											.parseDouble(sell_price);
									double good_marketPrice = Double
											.parseDouble(market_price);

									// The shown price moves from sell price toward market price by
									// the discount percent. For example, sell 80, market 100 and
									// discount 25 give 80 + 20 × 0.25 = 85.0, while discount 0
									// gives 80.0. The result is stored as the double's string
									// form.
									goods.setGoodsPrice((good_sellPrice + (good_marketPrice - good_sellPrice) * (discount / 100.0)) + "");// 设置折扣


									goods.setGoodsMarketPrice(market_price);
									goods.setSales_num(sales_num);
									goods.setStore_nums(store_nums);
									goods.setSupplier_price(supplier_price);
									goods.setTsPrice(tsPrice);

									/**
									 * 将商品加入集合
									 */
									goodsHeadList.add(goods);
									// 图片展示
									mImageUrl
											.add("http://cdn.shop.example/Public/upload/"
													+ bannerImg);
								}
							}
							// Posted only after every product has parsed. An exception partway
							// leaves the lists partly filled and posts 0 instead.
							handler.sendEmptyMessage(200);
						} catch (Exception e) {
							handler.sendEmptyMessage(0);
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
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

	/************************** 获得商品 ****************************/
	private void getAllProudctListfy() {

		// Incremented before the request is built. After a refresh sets page to 0, this sends page
		// 1, and each load-more then sends 2, 3 and so on.
		page++;

		// Parses products from data[i].getAllProudctList[j] and appends them to goodsList, then
		// posts 201; any exception posts 0.
		try {
			RequestParams params = new RequestParams();
			params.put("getAllProudctListfy", "1");
			params.put("page", page + "");
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d("xxx", "" + content);
					if (statusCode == 200) {
						if (StringUtil.isBlank(content)) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(content);
							Log.e("xxx", jsonObject.toString());
							JSONArray dataArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject dataValue = (JSONObject) dataArray
										.get(i);
								JSONArray productJSONArray = dataValue
										.getJSONArray("getAllProudctList");
								for (int j = 0; j < productJSONArray.length(); j++) {
									Goods goods = new Goods();
									JSONObject optJSONObject = productJSONArray
											.optJSONObject(j);
									// Grid products carry their id under "id", whereas the banner
									// reply uses "goods_id".
									String id = optJSONObject.optString("id");
									String name = optJSONObject
											.optString("name");
									String img = optJSONObject
											.optString("img");
									String goods_no = optJSONObject
											.optString("goods_no");
									String sell_price = optJSONObject
											.optString("sell_price");
									JSONArray detailsImgArray = optJSONObject
											.optJSONArray("imgs_json");
									JSONArray detailsTopImgArray = optJSONObject
											.optJSONArray("imgs_json_top");
									String market_price = optJSONObject
											.optString("market_price");
									String dep_flg = optJSONObject
											.optString("dep_flg");
									Log.i("Main", dep_flg);
									String unit = optJSONObject
											.optString("unit");
									String weight = optJSONObject
											.optString("weight");
									String pinpai = optJSONObject
											.optString("pinpai");
									String sales_num = optJSONObject
											.optString("sales_num");
									String store_nums = optJSONObject
											.optString("store_nums");
									String imgs_json_top = optJSONObject
											.optString("imgs_json_top");
									String supplier_price = optJSONObject
											.optString("supplier_price");
									String tsPrice = optJSONObject.optString("ts_price");

									List<String> details_imgList = new ArrayList<String>();
									ArrayList<String> details_top_imgList = new ArrayList<String>();

									details_top_imgList.clear();
									details_imgList.clear();

									if (detailsImgArray.length() > 0) {
										for (int k = 0; k < detailsImgArray
												.length(); k++) {
											String imglist_details = (String) detailsImgArray
													.get(k);
											if (imglist_details != null)
												details_imgList
														.add("http://cdn.shop.example/Public/upload/"
																+ imglist_details);
										}
									} else {
										details_imgList
												.add("http://www.shop.example/images/plane.png");
									}



									if (detailsTopImgArray.length() > 0) {// 商品详情头部图片
										for (int w = 0; w < detailsTopImgArray
												.length(); w++) {
											String imglist_details = (String) detailsTopImgArray
													.get(w);
											if (imglist_details != null)
												details_top_imgList
														.add("http://cdn.shop.example/Public/upload/"
																+ imglist_details);
										}
									} else {
										details_top_imgList
												.add("http://www.shop.example/images/plane.png");
									}

									if (details_top_imgList.size() > 0) {
										goods.setImgList_details_top(details_top_imgList);
									}

									if (details_imgList.size() > 0) {
										goods.setImgList_details(details_imgList);
									}
									goods.setGoodsunit(unit);
									goods.setGoodsWeight(weight);
									goods.setGoodsPinPai(pinpai);
									goods.setImgDetails("http://cdn.shop.example/Public/upload/"
											+ imgs_json_top);
									goods.setGoodsId(id);
									goods.setGoodsName(name);
									goods.setGoodsNo(goods_no);
									goods.setGoodsImageUrl("http://cdn.shop.example/Public/upload/"
											+ img);
									double good_sellPrice = Double
											.parseDouble(sell_price);
									double good_marketPrice = Double
											.parseDouble(market_price);

									// Uses the same discount rule as the banner products, e.g.
									// sell 80, market 100 and discount 25 give 85.0.
									goods.setGoodsPrice((good_sellPrice + (good_marketPrice - good_sellPrice) * (discount / 100.0)) + "");// 设置折扣

									goods.setGoodsMarketPrice(market_price);
									goods.setSales_num(sales_num);
									goods.setStore_nums(store_nums);
									goods.setSupplier_price(supplier_price);
									goods.setTsPrice(tsPrice);
									goodsList.add(goods);

								}
							}

							// 设置适配器
							if (page <= 1) {
								// Only the first page builds a new adapter around goodsList. Later
								// pages append to the same list and rely on the notify in message
								// 201.
								adapter = new GoodsGridAdapter(
										getApplicationContext(), goodsList);
								goods_gridview.setAdapter(adapter);
							}
							handler.sendEmptyMessage(201);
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
	 * 点击两次退出程序
	 */
	long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the web view's history. Only when there is none does it count
		// toward the double-press exit.
		boolean bool = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
				return bool;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 2000 ms after the recorded time only shows the hint and restarts
			// the window. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and
			// 2500 ms show the hint twice. Since exitTime starts at 0, the first press always
			// shows the hint.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process after finishing this screen.
				System.exit(0);
			}
		} else {
			// Other keys, and back events that are not key-down, get the default handling.
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// Resets paging and reruns the native chain from the banner, which is the retry path
			// named in the failure toast.
			case R.id.iv_refresh_top:
				refreshOrLoad = "refresh";
				page = 0;
				goodsList.clear();
				/*
				 * 再次获取轮播图
				 */
				LoadHeaderImg();
				break;
			// The marker name means no login, so the home screen closes and the login screen opens
			// instead of the account screen.
			case R.id.iv_myaccount:
				if (!"username".equals(user_name)) {
					Intent intent = new Intent(MainActivity.this,
							MyAccountActivity.class);
					startActivity(intent);
				} else {
					finish();
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				break;
			case R.id.ll_sousuo_goods:
				Intent intent = new Intent(MainActivity.this,
						SelGoodsActivity.class);
				startActivity(intent);
				break;
			// Hiding the cart and order shortcuts always works, but showing them requires a login,
			// otherwise the login screen replaces this one.
			case R.id.iv_jinqu:
				if (yinchangBool) {
					iv_myshoppingcart.setVisibility(View.GONE);
					mydingdan.setVisibility(View.GONE);
					iv_jinqu.setImageResource(R.drawable.ic_chulai);
					yinchangBool = false;
				} else {
					if ("username".equals(user_name)) {
						finish();
						Intent intent2 = new Intent(this, LoginActivity.class);
						startActivity(intent2);
					} else {
						iv_myshoppingcart.setVisibility(View.VISIBLE);
						mydingdan.setVisibility(View.VISIBLE);
						iv_jinqu.setImageResource(R.drawable.ic_jinqu);
						yinchangBool = true;
					}
				}
				break;
			case R.id.iv_myshoppingcart:
				// Reuses the intent variable declared in the search case, because all cases of a
				// switch share one scope.
				intent = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent);
				break;
			case R.id.mydingdan:
				Intent intent2 = new Intent(this, OrderAllActivity.class);
				startActivity(intent2);
				break;

			default:
				break;

		}
	}

	/*****************************************
	 * 获得银行代码
	 ****************************************************/

	private void loadBank(String bankType, final String status) {

		// Fetches one bank list by card type into the shared Data.BankCardList. Status "1" clears
		// the list first and posts 202, while "2" appends and posts 203. A parse error is only
		// logged and posts no message, whereas a request failure posts 0.
		try {
			RequestParams params = new RequestParams();
			params.put("getInstList", "1");
			// Both values are URL-encoded before being given to RequestParams; plain ASCII codes
			// like these come out unchanged.
			params.put("bankCardType",URLEncoder.encode(bankType, "utf-8"));
			params.put("bankCode", URLEncoder.encode("1", "utf-8"));
			YzyHttpClient.postRequestParams2("", params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d("xxx", "" + content);
					if (statusCode == 200) {
						if (StringUtil.isBlank(content)) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(
									content);

							JSONArray resultArray = jsonObject
									.getJSONArray("bankList");
							if ("1".equals(status)) {
								Data.BankCardList.clear();
							}
							for (int i = 0; i < resultArray.length(); i++) {
								BankCard bankCard = new BankCard();
								JSONObject bankJSONObject = resultArray
										.optJSONObject(i);
								String bankCode = bankJSONObject
										.optString("bankCode");
								String bankName = bankJSONObject
										.optString("bankName");
								String bankCardType = bankJSONObject.optString("bankCardType");
								bankCard.setBankCode(bankCode);
								bankCard.setBankName(bankName);
								bankCard.setBankCardType(bankCardType);
								Data.BankCardList.add(bankCard);
							}
							if ("1".equals(status)) {
								handler.sendEmptyMessage(202);
							} else if ("2".equals(status)) {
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
					// The dialog is closed whenever a bank request ends, after either success or
					// failure.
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
	 * 版本更新
	 */
	private void downLoadNewVersion() {
		// Shows the loading dialog that later steps dismiss, then requests the version list. The
		// first entry whose client is "Android" is stored and posts 204. A reply with another
		// code, or with no such entry, goes straight to HtmlOrYuanSheng.
		progressDialog = ProgressDialog.show(this, "", "加载中，请稍后...");
		// Cancelable, so the back key closes the dialog while the requests keep running.
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("getVersionList", "1");
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String content) {
					if (statusCode == 200) {
						if (StringUtil.isBlank(content)) {
							return;
						}
						try {
							Log.d("xxx", content);
							JSONObject jsonObject = new JSONObject(
									content);
							if ("200".equals(jsonObject
									.optString("code"))) {
								JSONArray resultArray = jsonObject
										.getJSONArray("data");
								for (int i = 0; i < resultArray
										.length(); i++) {
									JSONArray versionArray = ((JSONObject) resultArray
											.get(i))
											.getJSONArray("getVersionList");
									for (int j = 0; j < versionArray
											.length(); j++) {
										JSONObject optJSONObject = versionArray
												.optJSONObject(j);
										String client = optJSONObject
												.optString("client");
										String version = optJSONObject
												.optString("version");
										String version_url = optJSONObject
												.optString("version_url");
										if ("Android".equals(client)) {
											versionObj = new VersionObj();
											versionObj
													.setClient(client);
											versionObj
													.setVersion(version);
											versionObj
													.setVersion_url(version_url);
											handler.sendEmptyMessage(204);
											// Returns so that the fallback call below does not
											// also run; otherwise the display mode would be
											// requested twice.
											return;
										}
									}
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"版本未更新", Toast.LENGTH_SHORT)
										.show();
							}
							// 获取显示网址或者原生
							HtmlOrYuanSheng();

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
	 * 判断显示网页形式还是原生
	 */
	private void HtmlOrYuanSheng() {
		// Requests the start-up settings for the Android device type. The first entry whose system
		// is "ANDROID" and whose name equals the literal app name sets showWeb and webUrl. Message
		// 206 is posted with or without a match, so the native path runs when nothing matched.
		try {
			RequestParams params = new RequestParams();
			params.put("getInitInfo", "1");
			params.put("device", "ANDROID");
			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {

					Log.e("xxx", "" + content);

					if (statusCode == 200) {
						if (StringUtil.isBlank(content)) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(
									content);
							JSONArray resultArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < resultArray.length(); i++) {
								JSONArray initInfoArray = ((JSONObject) resultArray
										.get(i))
										.getJSONArray("getInitInfo");
								for (int j = 0; j < initInfoArray.length(); j++) {
									JSONObject optJSONObject = initInfoArray
											.optJSONObject(j);
									String appSys = optJSONObject
											.optString("APPSYS");
									String appName = optJSONObject
											.optString("APPNAME");
									if ("ANDROID".equals(appSys)
											&& "叮咚爆品".equals(appName)) {
										showWeb = optJSONObject
												.optString("SHOWWEB");
										webUrl = optJSONObject
												.optString("URL");
										handler.sendEmptyMessage(206);
										return;
									}
								}
							}
							handler.sendEmptyMessage(206);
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

}

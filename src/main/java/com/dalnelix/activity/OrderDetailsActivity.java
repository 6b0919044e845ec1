/*
 * Shows one order's consignee details and its goods list for the order id passed in the intent as
 * "select_orderId". getOrderList posts the id and walks the nested response, keeping the consignee
 * fields and adding one Goods per order row. It then sends message 220 to the Handler, which fills
 * the text views and attaches an OrderConfirmationAdapter over the collected list. Failures send
 * message 0, which closes the progress dialog and shows a network-problem toast.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.adapter.OrderConfirmationAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.Goods;
import com.dalnelix.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;

    private TextView et_receive_name, et_consignee_phone, et_receive_idcard, et_receive_address;
    private ListView orderinfo_listview;

    private ProgressDialog progressDialog;
    private Handler handler;

    /**
     * A new Goods is created for each order row, and this field only holds the most recent one.
     */
    private Goods goods;
    /**
     * Collects every row across all data entries before the adapter is built over it in the 220
     * case.
     */
    private List<Goods> goodsList = new ArrayList<Goods>();

    private OrderConfirmationAdapter adapter;

    /**
     * The consignee fields are overwritten for every row, so the last row's values are the ones
     * displayed.
     */
    private String select_orderId, consignee_name, consignee_phone, consignee_idcard, consignee_address;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // initEvent creates the Handler, so it must run before getOrderList, whose callbacks post
        // to it.
        initView();
        initEvent();

        select_orderId = getIntent().getStringExtra("select_orderId");
        // When the extra is missing or blank, no request is made and the screen stays empty.
        if (!StringUtil.isBlank(select_orderId)) {
            getOrderList();
        }

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_receive_name = (TextView) findViewById(R.id.et_receive_name);
        et_consignee_phone = (TextView) findViewById(R.id.et_consignee_phone);
        et_receive_idcard = (TextView) findViewById(R.id.et_receive_idcard);
        et_receive_address = (TextView) findViewById(R.id.et_receive_address);
        orderinfo_listview = (ListView) findViewById(R.id.orderinfo_listview);

    }

    private void initEvent() {
        iv_back.setOnClickListener(this);

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Case 0 covers transport failures, parse errors and encoding errors, and
                        // shows the same network-problem toast for all of them.
                        Toast.makeText(OrderDetailsActivity.this,
                                R.string.net_problem, Toast.LENGTH_SHORT).show();

                        break;

                    case 220:
                        et_receive_name.setText(consignee_name);
                        et_consignee_phone.setText(consignee_phone);
                        et_receive_idcard.setText(consignee_idcard);
                        et_receive_address.setText(consignee_address);

                        // A new adapter is built each time 220 arrives, wrapping the list filled
                        // by the response.
                        adapter = new OrderConfirmationAdapter(OrderDetailsActivity.this, goodsList);
                        orderinfo_listview.setAdapter(adapter);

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
            default:
                break;
        }
    }

    private void getOrderList() {

        progressDialog = ProgressDialog.show(this, "", "加载详情中,请稍后...");
        progressDialog.setCancelable(true);

        try {

            RequestParams params = new RequestParams();
            params.put("getOrderList", "1");
            // The order id is URL-encoded as UTF-8 before it is added. An encoding error falls
            // through to the outer catch.
            params.put("order_id", URLEncoder.encode(select_orderId, "utf-8"));

            YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {

                    if (statusCode == 200 && !StringUtil.isBlank(content)) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // A code other than "200" shows the toast directly. No message is
                            // sent, and onFinish still closes the dialog.
                            if ("200".equals(jsonObject.optString("code"))) {

                                JSONArray resultArray = jsonObject.getJSONArray("data");
                                // Expects data as a list of objects that each hold a getOrderList
                                // array. For example, one entry with two rows gives goodsList two
                                // items and shows the second row's consignee.
                                for (int i = 0; i < resultArray.length(); i++) {

                                    JSONObject dataObject = (JSONObject) resultArray.get(i);
                                    JSONArray getuserorderList = dataObject.getJSONArray("getOrderList");

                                    for (int j = 0; j < getuserorderList.length(); j++) {
                                        JSONObject orderObject = getuserorderList.optJSONObject(j);

                                        consignee_name = orderObject.optString("consignee_name");
                                        consignee_phone = orderObject.optString("consignee_phone");
                                        consignee_idcard = orderObject.optString("consignee_idcard");
                                        consignee_address = orderObject.optString("consignee_address");

                                        goods = new Goods();

                                        String goods_id = orderObject.optString("goods_id");
                                        String goods_name = orderObject.optString("goods_name");
                                        String img = orderObject.optString("img");
                                        String unit_price = orderObject.optString("unit_price");
                                        String goods_amount = orderObject.optString("goods_amount");

                                        goods.setGoodsId(goods_id);
                                        goods.setGoodsName(goods_name);
                                        goods.setGoodsImageUrl("http://one.shop.example/Public/upload/" + img);
                                        goods.setGoodsPrice(unit_price);
                                        // A non-numeric or empty goods_amount makes parseInt
                                        // throw, so the catch posts 0 and 220 is never sent. Rows
                                        // added before the failure stay in goodsList.
                                        goods.setGoodsNum(Integer.parseInt(goods_amount));
                                        goodsList.add(goods);

                                    }

                                }
                                // Sent once, after every row has been read, so the views and the
                                // adapter are filled a single time.
                                handler.sendEmptyMessage(220);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        R.string.net_problem, Toast.LENGTH_SHORT).show();
                            }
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

                public void onFinish() {
                    super.onFinish();
                    // Closes the dialog after every outcome, including success and a non-200 code.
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

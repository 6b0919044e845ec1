/*
 * Shows the user's commission total and account balance, lets them move the commission into the
 * account balance, and switches a fragment area between two tabs. onCreate builds the views and
 * the Handler, then starts a chain of requests. The bonus request posts message 200 on success;
 * the handler shows the bonus and starts the balance request, which posts 201. A confirmed
 * transfer posts 202, which shows a toast and restarts the chain so both figures refresh. Every
 * network callback reports to the one Handler by message code, and failures post 0 to close the
 * shared progress dialog.
 */
package com.dalnelix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.fragment.CmnDetailsFragment;
import com.dalnelix.fragment.MyNextLeavelUserFragment;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.dalnelix.view.RippleView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MyCommissionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_cmsn_details, tv_nextleavel_user;
    /**
     * Tapping this does not transfer at once; onClick first shows a confirmation dialog, and only
     * its positive button calls withdrawMoney.
     */
    private RippleView bt_zhuanzhang;

    private FrameLayout fragment_details;
    /**
     * Set in initView and used again by the tab clicks, so fragment swaps made by the two tabs go
     * through the same manager.
     */
    private FragmentManager manager;

    private TextView tv_bonus, tv_balance;
    private SharedPreferences preferences;
    /**
     * Shared by all three requests, so whichever request closes it closes the dialog opened by
     * another. For example, the dialog opened by getAllBonus stays up until getAllBalance
     * finishes.
     */
    private ProgressDialog progressDialog;
    private Handler handler;

    /**
     * Each is set from the response just before message 200 or 201 is sent, so the handler shows
     * the value from that response. Both are kept as raw text and shown after a "￥" prefix.
     */
    private String allBonus, allBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycommission);
        // The username is read again for every request, and "0" is sent when none is stored.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        // initView has to run before getAllBonus because it creates the Handler. That request's
        // callbacks and its catch block send messages to the Handler.
        initView();
        getAllBonus();
        initEvent();
    }

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_bonus = (TextView) findViewById(R.id.tv_bonus);
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        tv_cmsn_details = (TextView) findViewById(R.id.tv_cmsn_details);
        tv_nextleavel_user = (TextView) findViewById(R.id.tv_nextleavel_user);
        fragment_details = (FrameLayout) findViewById(R.id.fragment_details);

        bt_zhuanzhang = (RippleView) findViewById(R.id.bt_zhuanzhang);

        // The page opens on the details tab, with the same fragment and the same selectTab(1)
        // highlight that tapping tv_cmsn_details produces.
        manager=getSupportFragmentManager();
        CmnDetailsFragment cmnDetailsFragment=new CmnDetailsFragment();
        FragmentTransaction ft2=manager.beginTransaction();
        ft2.replace(R.id.fragment_details, cmnDetailsFragment);
        ft2.commit();

        selectTab(1);

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Codes: 0 closes the dialog after a failure, 200 and 201 show the bonus and the
                // balance, and 202 confirms a transfer.
                switch (msg.what) {
                    case 0:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 200:
                        tv_bonus.setText("￥" + allBonus);
                        // The balance is only fetched after the bonus has arrived, so if the bonus
                        // request fails the balance is never requested.
                        getAllBalance();
                        break;
                    case 201:
                        tv_balance.setText("￥" + allBalance);
                        break;
                    case 202:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showToast(getApplicationContext(), "转入帐户余额成功");
                        // Reloads the bonus and then the balance, so both figures show the amounts
                        // after the transfer.
                        getAllBonus();

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    }

    private void initEvent() {
        iv_back.setOnClickListener(this);
        tv_cmsn_details.setOnClickListener(this);
        tv_nextleavel_user.setOnClickListener(this);
        bt_zhuanzhang.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_zhuanzhang:
                // The negative button's listener is empty, so choosing it only closes the dialog
                // and leaves both balances untouched.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage("是否立即将佣金余额转入到账号余额?");

                builder.setTitle("提现到账号余额");

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        withdrawMoney();

                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.create().show();


                break;
            case R.id.tv_cmsn_details:
                // Each tap builds a new fragment and replaces whatever is in the container, even
                // when this tab is already showing.
                CmnDetailsFragment cmnDetailsFragment=new CmnDetailsFragment();
                FragmentTransaction ft2=manager.beginTransaction();
                ft2.replace(R.id.fragment_details, cmnDetailsFragment);
                ft2.commit();
                selectTab(1);
                break;
            case R.id.tv_nextleavel_user:
                // Reassigns the same support fragment manager that initView stored, so the field
                // keeps the same manager either way.
                manager=getSupportFragmentManager();
                MyNextLeavelUserFragment leavelUserFragment=new MyNextLeavelUserFragment();
                FragmentTransaction ft3=manager.beginTransaction();
                ft3.replace(R.id.fragment_details, leavelUserFragment);
                ft3.commit();
                selectTab(2);
                break;
            default:
                break;

        }

    }

    private void getAllBonus() {

        // A dialog is only created and shown while the field is null. Once the field is set, later
        // calls leave the existing dialog as it is.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "加载中，请稍后...");
            progressDialog.setCancelable(true);
        }

        try {

            RequestParams params = new RequestParams();
            params.put("getAllBonus", "1");
            // The username is URL-encoded as UTF-8, so "a b" is sent as "a+b". An encoding
            // exception is caught by the outer catch, which posts 0.
            params.put("username", URLEncoder.encode(preferences.getString("username", "0"), "utf-8"));

            YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {

                public void onSuccess(int statusCode, String content) {
                    Log.d("xxx", "" + content);
                    // A status other than 200 or an empty body is ignored here, and no message is
                    // posted.
                    if (statusCode == 200 && !StringUtil.isBlank(content)) {
                        try {

                            JSONObject jsonObject = new JSONObject(content);
                            // optString turns a numeric code into text, so both 200 and "200"
                            // match. A missing code becomes "" and leads to a toast of the
                            // server's message.
                            if (!"200".equals(jsonObject.optString("code"))) {
                                ToastUtil.showToast(getApplicationContext(),
                                        jsonObject.optString("message"));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } else {

                                // Only the first entry of the data array is read. An empty array
                                // makes get(0) throw, and the catch then posts 0.
                                JSONObject dataJSONObject = (JSONObject) jsonObject.getJSONArray("data").get(0);

                                allBonus = dataJSONObject.optString("allBonus");
                                handler.sendEmptyMessage(200);
                            }


                        } catch (Exception e) {
                            handler.sendEmptyMessage(0);
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    // A transport failure only closes the dialog; the bonus text keeps its
                    // previous value.
                    handler.sendEmptyMessage(0);
                    System.out.println("Failure");
                }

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
     * Runs only from the handler's 200 case. It uses the same request pattern as getAllBonus, but
     * asks for the balance and posts 201.
     */
    private void getAllBalance() {

        try {

            RequestParams params = new RequestParams();
            params.put("getAllBalance", "1");
            params.put("username", URLEncoder.encode(preferences.getString("username", "0"), "utf-8"));

            YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {

                public void onSuccess(int statusCode, String content) {
                    Log.d("xxx", "" + content);
                    if (statusCode == 200 && !StringUtil.isBlank(content)) {
                        try {

                            JSONObject jsonObject = new JSONObject(content);
                            if (!"200".equals(jsonObject.optString("code"))) {
                                ToastUtil.showToast(getApplicationContext(),
                                        jsonObject.optString("message"));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } else {

                                JSONObject dataJSONObject = (JSONObject) jsonObject.getJSONArray("data").get(0);

                                allBalance = dataJSONObject.optString("allBalance");
                                handler.sendEmptyMessage(201);

                            }


                        } catch (Exception e) {
                            // A parse error only prints the stack trace. onFinish below still
                            // closes the dialog.
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    handler.sendEmptyMessage(0);
                    System.out.println("Failure");
                }

                // Closes the shared dialog after every outcome of this request. This ends the
                // loading state that getAllBonus began.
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

    private void withdrawMoney() {

        // A new dialog is shown on every transfer and stored in the field. Because the field is
        // then set, the getAllBonus call made by case 202 does not open another dialog.
        progressDialog = ProgressDialog.show(this, "", "提现中，请稍后...");
        progressDialog.setCancelable(true);

        try {

            RequestParams params = new RequestParams();
            params.put("withdrawMoney", "1");
            params.put("username", URLEncoder.encode(preferences.getString("username", "0"), "utf-8"));

            YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {

                public void onSuccess(int statusCode, String content) {
                    Log.d("xxx", "" + content);
                    if (statusCode == 200 && !StringUtil.isBlank(content)) {
                        try {

                            JSONObject jsonObject = new JSONObject(content);
                            if (!"200".equals(jsonObject.optString("code"))) {
                                ToastUtil.showToast(getApplicationContext(),
                                        jsonObject.optString("message"));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } else {

                                // No data is read on success. Case 202 closes the dialog, shows
                                // the toast and refreshes the amounts.
                                handler.sendEmptyMessage(202);

                            }


                        } catch (Exception e) {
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

                }

            });

        } catch (Exception e) {
            handler.sendEmptyMessage(0);
            e.printStackTrace();
        }


    }

    /**
     * Highlights tab 1 (details) or tab 2 (next-level users) and resets the other one. Any other
     * value changes nothing.
     */
    private void selectTab(int value) {
        if (value == 1) {
            tv_cmsn_details.setBackgroundResource(R.drawable.ic_goodsdtls_yes);
            tv_cmsn_details.setTextColor(getResources().getColor(R.color.tianlan_shen));

            tv_nextleavel_user.setBackgroundResource(R.drawable.ic_goodsdtls_no);
            tv_nextleavel_user.setTextColor(getResources().getColor(R.color.black));
        } else if (value == 2) {
            tv_nextleavel_user.setBackgroundResource(R.drawable.ic_goodsdtls_yes);
            tv_nextleavel_user.setTextColor(getResources().getColor(R.color.tianlan_shen));

            tv_cmsn_details.setBackgroundResource(R.drawable.ic_goodsdtls_no);
            tv_cmsn_details.setTextColor(getResources().getColor(R.color.black));
        }
    }
}

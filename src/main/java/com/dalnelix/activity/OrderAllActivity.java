/*
 * Shows the user's orders under three tabs: all, unfinished and finished. Each tap swaps a new
 * AllOrderFragment into the shoppingcart container with a filter key and highlights the chosen
 * tab. A search icon opens SelOrderActivity. While an instance is alive, it is reachable through a
 * static field.
 */
package com.dalnelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;
import com.dalnelix.fragment.AllOrderFragment;
import com.dalnelix.util.IBtnCallListener;

public class OrderAllActivity extends FragmentActivity implements IBtnCallListener, View.OnClickListener {
    private ImageView iv_back, iv_searchOrder;
    private TextView tv_all_order, tv_unfinish, tv_finish;


    private FragmentManager manager;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null when no instance has been created or
     * the current one has been destroyed.
     */
    public static OrderAllActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shoppingcart);
        instance = this;
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the field if it still points to this instance. A newer instance that has
        // already replaced it is not wiped out when an older one is destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_all_order = (TextView) findViewById(R.id.tv_all_order);
        tv_unfinish = (TextView) findViewById(R.id.tv_unfinish);
        tv_finish = (TextView) findViewById(R.id.tv_finish);

        iv_searchOrder = (ImageView) findViewById(R.id.iv_searchOrder);

        // Together with the "all" fragment below, this sets the opening state to match a tap on
        // tv_all_order.
        highlightTab(tv_all_order, tv_unfinish, tv_finish);

        manager = getSupportFragmentManager();
        AllOrderFragment allOrderFragment = (AllOrderFragment) AllOrderFragment.newInstance("all");
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.shoppingcart, allOrderFragment);
        ft.commit();

    }


    private void initEvent() {
        iv_back.setOnClickListener(this);
        tv_all_order.setOnClickListener(this);
        tv_unfinish.setOnClickListener(this);
        iv_searchOrder.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

    }


    @Override
    public void transferMsg() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_searchOrder:
                Intent intent = new Intent(this, SelOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_all_order:
                highlightTab(tv_all_order, tv_finish, tv_unfinish);
                AllOrderFragment allOrderFragment = (AllOrderFragment) AllOrderFragment.newInstance("all");
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.shoppingcart, allOrderFragment);
                ft.commit();
                break;

            case R.id.tv_unfinish:
                highlightTab(tv_unfinish, tv_all_order, tv_finish);
                // The filter keys are "all", "10001" for unfinished and "10002" for finished. They
                // are handed to AllOrderFragment.newInstance as they are.
                AllOrderFragment unFinishOrderFragment = (AllOrderFragment) AllOrderFragment.newInstance("10001");
                FragmentTransaction ft2 = manager.beginTransaction();
                ft2.replace(R.id.shoppingcart, unFinishOrderFragment);
                ft2.commit();
                break;

            case R.id.tv_finish:
                highlightTab(tv_finish, tv_all_order, tv_unfinish);
                AllOrderFragment doFinishFragment = (AllOrderFragment) AllOrderFragment.newInstance("10002");
                FragmentTransaction ft3 = manager.beginTransaction();
                ft3.replace(R.id.shoppingcart, doFinishFragment);
                ft3.commit();
                break;

            default:
                break;

        }


    }


    /**
     * The first argument gets the selected background and colour, and the other two are reset. The
     * order of the last two does not matter.
     */
    private void highlightTab(TextView tv1, TextView tv2, TextView tv3) {

        tv1.setBackgroundResource(R.drawable.ic_goodsdtls_yes);
        tv1.setTextColor(getResources().getColor(R.color.tianlan_shen));

        tv2.setBackgroundResource(R.drawable.ic_goodsdtls_no);
        tv2.setTextColor(getResources().getColor(R.color.black));

        tv3.setBackgroundResource(R.drawable.ic_goodsdtls_no);
        tv3.setTextColor(getResources().getColor(R.color.black));
    }
}

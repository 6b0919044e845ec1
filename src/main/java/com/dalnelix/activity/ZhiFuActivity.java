/*
 * Displays a two-button screen whose clicks all go to onClick; the bt_zhifu_no button closes the
 * activity with finish().
 */
package com.dalnelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalnelix.ddbaopin.R;

public class ZhiFuActivity extends BaseActivity implements View.OnClickListener{
	
	private Button bt_zhifu;
	private Button bt_zhifu_no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifu);
		initView();
		initEvent();
	}
	
	private void initView() {
		bt_zhifu = (Button) findViewById(R.id.bt_zhifu);
		bt_zhifu_no = (Button) findViewById(R.id.bt_zhifu_no);
	}
	
	private void initEvent() {
		bt_zhifu.setOnClickListener(this);
		bt_zhifu_no.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id from the layout; a click on an id with no case does nothing.
		switch (v.getId()) {
		case R.id.bt_zhifu_no:
			finish();
			break;
		}
		
	}
}

/*
 * Base for these activities: it removes the window title in onCreate, before any subclass calls
 * setContentView.
 */
package com.dalnelix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class BaseActivity extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 //设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
	}

}

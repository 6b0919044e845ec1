/*
 * Drives a resend-code button from a CountDownTimer. Each tick disables the button, greys it and
 * shows the seconds left. Finishing re-enables it with a retry label and the tianlan background.
 * Callers start it with the inherited start().
 */
package com.dalnelix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.dalnelix.ddbaopin.R;

@SuppressLint("ResourceAsColor")
public class TimeDownUtil extends CountDownTimer{
	private Activity mActivity;
	private Button btn;

	public TimeDownUtil(Activity activity, long millisInFuture,
			long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = activity;
		this.btn = btn;
	}

	//计时完毕时触发
	@Override
	@SuppressLint("NewApi")
	public void onFinish() {
		
		btn.setText("重新获取验证码");
		btn.setClickable(true);
		btn.setBackgroundResource(R.color.tianlan);

	}

	//计时过程显示
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Integer division floors the value: with 59,400 ms left the button shows 59.
		btn.setText(millisUntilFinished/1000+"秒后可重新发送");
		btn.setBackgroundResource(R.color.gray_and_blue);

		 //然后用SpannableString改变字体
        Spannable span = new SpannableString(btn.getText().toString());//获取文本框的值，并转换为string类型，然后放在span中
        // Colours the first two characters red: with 59 seconds left that is the number, and with
        // 5 it is the digit plus the next character.
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体的颜色
        btn.setText(span);
	}

}

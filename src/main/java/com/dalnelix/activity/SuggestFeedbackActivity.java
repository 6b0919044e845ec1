/*
 * Collects a feedback message and a contact from the user and posts them to the server. initViews
 * fills the type spinner with six fixed IdType entries, and the selection listener keeps the
 * chosen entry's name in wenti_leixing for the request. The submit button checks both text fields,
 * then calls AddFeedback. Unless the reply's code is "502", AddFeedback messages the handler with
 * 200, which thanks the user and closes the screen. Failures send 0, which shows a network-problem
 * toast and leaves the form open.
 */
package com.dalnelix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalnelix.adapter.IdTypeAdapter;
import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.IdType;
import com.dalnelix.util.StringUtil;
import com.dalnelix.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class SuggestFeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_back;
	private Spinner suggest_type;
	private EditText suggest_content, suggest_client;
	private Button feedback_submit;
	private IdTypeAdapter adapter;
	private List<IdType> list;
	/**
	 * Set by the spinner's selection listener and sent as feedback_type.
	 */
	private String wenti_leixing;
	private Handler handler;
	private String userid;
	private SharedPreferences preferences;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest_feedback);

		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		// Falls back to "0" when no user id is saved; that value is sent as user_id.
		userid = preferences.getString("userid", "0");

		initViews();
		initEvents();

	}

	private void initViews() {
		suggest_type = (Spinner) findViewById(R.id.suggest_type);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		suggest_content = (EditText) findViewById(R.id.suggest_content);
		suggest_client = (EditText) findViewById(R.id.suggest_client);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);

		list = new ArrayList<IdType>();

		// Ids run "1" to "6" as strings, and the order the entries are added is the order the
		// spinner shows them in.
		IdType idType = new IdType("1", "功能意见");
		IdType idType2 = new IdType("2", "界面意见");
		IdType idType3 = new IdType("3", "操作意见");
		IdType idType4 = new IdType("4", "技术BUG");
		IdType idType5 = new IdType("5", "您的新需求");
		IdType idType6 = new IdType("6", "其他");

		list.add(idType);
		list.add(idType2);
		list.add(idType3);
		list.add(idType4);
		list.add(idType5);
		list.add(idType6);
		adapter = new IdTypeAdapter(getApplicationContext(), list);
		suggest_type.setAdapter(adapter);
	}

	private void initEvents() {
		iv_back.setOnClickListener(this);
		feedback_submit.setOnClickListener(this);

		suggest_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item is stored through getIdTypeName, so the request carries that
				// value rather than the id string.
				IdType idType = (IdType) parent.getAdapter().getItem(position);
				wenti_leixing = idType.getIdTypeName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					// Success shows the thanks and finishes the activity; the dialog itself is
					// closed by the request's onFinish.
					Toast.makeText(SuggestFeedbackActivity.this.getApplicationContext(), "谢谢您反馈~我们会及时处理",
							Toast.LENGTH_SHORT).show();
					SuggestFeedbackActivity.this.finish();
					break;
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(SuggestFeedbackActivity.this,
							R.string.net_problem, Toast.LENGTH_SHORT).show();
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

		case R.id.feedback_submit:
			String suggestContent = suggest_content.getText().toString();
			String suggestClient = suggest_client.getText().toString();

			// If either field is blank according to StringUtil.isBlank, only a prompt is shown and
			// nothing is sent.
			if (StringUtil.isBlank(suggestContent)
					|| StringUtil.isBlank(suggestClient)) {
				ToastUtil.showToast(this.getApplicationContext(), "请完善以上信息");
			} else {
				AddFeedback(suggestContent, suggestClient);
			}
			break;
		}
	}

	private void AddFeedback(String feedback_desc, String user_contact) {
		// The dialog can be cancelled with back, which only hides it; the submission still
		// completes and its callbacks still run.
		progressDialog = ProgressDialog.show(this, "", "正在提交中，请稍后...");
		progressDialog.setCancelable(true);
		try {
			RequestParams params = new RequestParams();
			params.put("AddFeedback", "1");
			params.put("user_id", URLEncoder.encode(userid, "utf-8"));
			// Each value is URL-encoded as UTF-8; the checked encoding exception this declares is
			// caught by the outer catch, which sends 0.
			params.put("feedback_type",
					URLEncoder.encode(wenti_leixing, "utf-8"));
			params.put("feedback_desc",
					URLEncoder.encode(feedback_desc, "utf-8"));
			params.put("user_contact",
					URLEncoder.encode(user_contact, "utf-8"));

			// The client platform is always reported as the fixed value "Android".
			params.put("sys_client", URLEncoder.encode("Android", "utf-8"));

			YzyHttpClient.postRequestParams("", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("xxx", "" + content);
							// A non-200 status or an empty body sends no message; onFinish closes
							// the dialog and the form stays open.
							if (statusCode == 200
									&& !StringUtil.isBlank(content)) {

								try {
									JSONObject jsonObject = new JSONObject(
											content);
									String code = jsonObject.optString("code");

									// Only "502" counts as failure; any other code, including a
									// missing one that optString turns into "", is treated as
									// success, so {"code":"200"} closes the screen while
									// {"code":"502"} keeps it open.
									if ("502".equals(code)) {
										Toast.makeText(
												getApplicationContext(), "反馈失败，请重试",
												Toast.LENGTH_SHORT).show();
									} else {
										SuggestFeedbackActivity.this
												.handler.sendEmptyMessage(200);
									}

								} catch (Exception e) {
									// A body that is not valid JSON is reported as a network
									// problem. The screen stays open, so the user can submit again.
									e.printStackTrace();
									handler.sendEmptyMessage(0);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
							// An HTTP failure reports a network problem and keeps the form so it
							// can be sent again.
							handler.sendEmptyMessage(0);
							System.out.println("Failure");
						}

						@Override
						public void onFinish() {
							// Runs after both success and failure, so the dialog is closed
							// whichever path the reply took.
							super.onFinish();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
		} catch (Exception e1) {
			// Errors while building or posting the request are reported as a network problem.
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}
	}
}

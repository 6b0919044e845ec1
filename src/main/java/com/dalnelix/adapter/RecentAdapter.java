/*
 * Backs a swipe-to-delete list of shipping addresses held in a LinkedList. Rows show the
 * receiver's name, phone and address, and each row's delete button calls delAddress. delAddress
 * posts the id to the server, removes the entry when the reply code is "200" and signals the
 * Handler. On message 0 the Handler dismisses the progress dialog and shows a network-error toast;
 * on message 200 it refreshes the list and closes swiped-open rows. remove and addFirst change the
 * same list locally without any request.
 */
package com.dalnelix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.api.YzyHttpClient;
import com.dalnelix.ddbaopin.R;
import com.dalnelix.entity.ShippingAddress;
import com.dalnelix.util.StringUtil;
import com.dalnelix.view.SwipeListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 侧滑删除收货地址adapter
 * 
 */
public class RecentAdapter extends BaseAdapter {

	private Handler handler;
	private Context mContext;
	private LinkedList<ShippingAddress> mData;
	private LayoutInflater mInflater;
	private SwipeListView mListView;
	private ProgressDialog progressDialog;

	public RecentAdapter(Context context, LinkedList<ShippingAddress> data, SwipeListView listview) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = data;
		mListView = listview;
		// The Handler binds to the Looper of the thread that builds the adapter, so messages sent
		// from the HTTP callbacks are handled there. Returning true means no further handling
		// follows.
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(mContext, R.string.net_problem, Toast.LENGTH_SHORT).show();
					break;
				case 200:
					RecentAdapter.this.notifyDataSetChanged();
					if (mListView != null) {
						mListView.closeOpenedItems(); // 关闭打开的条目
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	public void remove(int position) {
		// Indexes at or past the end are ignored. A negative index still reaches
		// LinkedList.remove, which throws.
		if (position < mData.size()) {
			mData.remove(position);
			notifyDataSetChanged();
		}
	}

	public void remove(ShippingAddress item) {
		if (mData.contains(item)) {
			mData.remove(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param item
	 */
	public void addFirst(ShippingAddress item) {
		// Removing an equal entry (by equals) first keeps the list free of duplicates, so
		// re-adding an address moves it to the front.
		if (mData.contains(item)) {
			mData.remove(item);
		}
		mData.addFirst(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShippingAddress address = mData.get(position);
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recent_listview_item, null);
			vHolder = new ViewHolder();
			vHolder.tv_shipping_people_name = (TextView) convertView.findViewById(R.id.tv_shipping_people_name);
			vHolder.tv_shipping_people_phone = (TextView) convertView.findViewById(R.id.tv_shipping_people_phone);
			vHolder.tv_shipping_people_address = (TextView) convertView.findViewById(R.id.tv_shipping_people_address);
			vHolder.deleteBtn = (Button) convertView.findViewById(R.id.recent_del_btn);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		ShippingAddress shippingAddress = mData.get(position);
		vHolder.tv_shipping_people_name.setText(shippingAddress.getReceive_name());
		vHolder.tv_shipping_people_phone.setText(shippingAddress.getReceive_phone());
		vHolder.tv_shipping_people_address.setText("收货地址：" + shippingAddress.getReceive_address());

		// The listener is replaced on every bind, so a recycled button deletes the row's current
		// position and not the one it was first inflated for.
		vHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delAddress(position);
			}
		});
		return convertView;
	}

	private void delAddress(final int position) {
		// The dialog is kept in a field so that both onFinish and the handler's error case can
		// dismiss it.
		progressDialog = ProgressDialog.show(mContext, "", "删除中，请稍后...");
		try {
			RequestParams params = new RequestParams();
			params.put("delAddress", "1");
			params.put("id", mData.get(position).getId());
			YzyHttpClient.postRequestParams("", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String content) {
					if (statusCode == 200 && !StringUtil.isBlank(content)) {
						try {
							String result = new JSONObject(content).optString("code");
							if ("200".equals(result)) {
								// Removes by the index captured when the row was bound. Message
								// 200 then triggers notifyDataSetChanged and closes the open rows.
								mData.remove(position);
								handler.sendEmptyMessage(200);
							} else {
								Toast.makeText(mContext, "删除失败,请重试", Toast.LENGTH_SHORT).show();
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

				@Override
				public void onFinish() {
					super.onFinish();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
		} catch (Exception e1) {
			// Any exception while building or sending the request is reported like a network
			// failure, which also closes the dialog.
			handler.sendEmptyMessage(0);
			e1.printStackTrace();
		}
	}

	class ViewHolder {
		public Button deleteBtn;
		TextView tv_shipping_people_name, tv_shipping_people_phone, tv_shipping_people_address;
	}
}

/*
 * Downloads an update package from the "updateUrl" extra on a background thread, shows its
 * progress, then opens the package installer. DownLoadThread writes the total and downloaded byte
 * counts into fields and posts message codes, and the Handler on the main thread reads those
 * fields: 0 sets the bar's maximum, 1 refreshes the bar and both texts, 2 opens the saved file
 * with the installer and finishes, 3 shows a network toast and finishes. The back key is
 * swallowed, so the screen closes only through code 2 or 3.
 */
package com.dalnelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnelix.ddbaopin.R;
import com.dalnelix.util.HttpClientUtil;
import com.dalnelix.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;

public class DownLoadUpdateActivity extends Activity {

	private ProgressBar progressBar;
	/**
	 * Byte counts shared between the download thread and the handler; kept as doubles so the
	 * percentage and MB figures divide without integer truncation.
	 */
	private double fileLength = 0.0; // 文件总长度
	private double downedFileLength = 0.0; // 已下载文件长度
	private TextView jinduTxView;
	private TextView mbjinduTxView;
	private String updateUrl = null;
	private String downupdateValue;
	private HttpClientUtil clientUtil;
	/**
	 * Always two decimals with at least one integer digit, e.g. 0.5 MB formats as "0.50".
	 */
	DecimalFormat df = new DecimalFormat("#####0.00"); // 格式化小数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_update);
		progressBar = (ProgressBar) findViewById(R.id.showUpdatebar);
		jinduTxView = (TextView) findViewById(R.id.dlupdate_jindu);
		mbjinduTxView = (TextView) findViewById(R.id.jinduvalue);
		clientUtil = new HttpClientUtil();
		updateUrl = this.getIntent().getStringExtra("updateUrl");
		Log.i("xxx", "updateUrl--->>>" + updateUrl);
		new DownLoadThread().start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToastUtil.showToast(this, "正在下载，请勿关闭程序");
			// Returning true consumes the back press, so the user cannot leave mid-download; the
			// toast explains why.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class DownLoadThread extends Thread {
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream out = null;
			try {
				Log.d("xxx", Environment.getExternalStorageDirectory() + "/dianjin/images/");
				// 外部创建URI对象
				URI uri = new URI(updateUrl);
				is = clientUtil.DownLoadApkFile(uri);
				// 用于保存文件
				String path = Environment.getExternalStorageDirectory().toString() + "/versionupgrade/downfiles";
				// The file name is fixed and the stream below is opened without append, so each
				// download overwrites the previous package at this path.
				String filenameTemp = path + "/JZXunBao" + ".apk";
				File file = new File(path);
				if (!file.exists()) {
					try {
						file.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				File downLoadApkFile = new File(filenameTemp);
				if (!downLoadApkFile.exists()) {
					try {
						downLoadApkFile.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				out = new FileOutputStream(downLoadApkFile);
				byte[] b = new byte[4096];
				int len = 0;
				// 获取文件的总长度
				fileLength = (int) clientUtil.getContentLength();

				Log.i("xxx", "文件总长度为---->>>" + fileLength);
				// Message 0 is posted before any chunk is read, so the bar's maximum is set before
				// the first progress update.
				Message message0 = new Message();
				message0.what = 0;
				handler.sendMessage(message0);
				// Each read of at most 4096 bytes is written out, added to the running total and
				// followed by one message 1, so the display refreshes once per chunk.
				while ((len = is.read(b)) != -1) {
					out.write(b, 0, len);
					downedFileLength = downedFileLength + len;
					double jingdu = downedFileLength / (1024 * 1024);
					downupdateValue = df.format(jingdu);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}

				is.close();
				out.close();
				// The streams are closed before message 2 so the installer gets the complete file;
				// the finally block repeats the close, and it is also what closes them when an
				// exception skips these lines.
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = downLoadApkFile.getAbsolutePath();
				handler.sendMessage(msg);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (IllegalStateException e) {
				// 地址不完整（如空串、相对地址）
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 先设置总长度
			case 0:
				progressBar.setMax((int) fileLength);
				Log.i("xxx", progressBar.getMax() + "");
				break;
			// Example: with 5,242,880 of 10,485,760 bytes done, jd is 50 and the size text reads
			// "5.00MB/10.00MB".
			case 1:
				// 通过进度条关联文件的下载长度来显示下载的百分比
				progressBar.setProgress((int) downedFileLength);
				// 计算百分比
				int jd = (int) (downedFileLength * 100 / fileLength);
				// 显示到TextView
				jinduTxView.setText(jd + "" + "%");
				String jindusize = (df.format(downedFileLength / (1024 * 1024)) + "MB") + "/"
						+ (df.format(fileLength / (1024 * 1024)) + "MB");
				mbjinduTxView.setText(jindusize);
				break;
			case 2:
				// msg.obj carries the absolute path the thread saved to; ACTION_VIEW on its file
				// Uri with the package-archive MIME type hands it to the system installer.
				File file = new File(msg.obj.toString());// 安装之前要指定文件的存放位置
				// 安装apk文件
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// 跳转到安装界面
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
				// 关闭当前界面
				DownLoadUpdateActivity.this.finish();
				break;
			case 3:
				// 下载失败：提示后关闭当前界面
				ToastUtil.showToast(DownLoadUpdateActivity.this, R.string.net_problem);
				DownLoadUpdateActivity.this.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

}

/*
 * Drives an in-app update: a notice dialog offers the update, its update button opens a download
 * dialog that starts a background thread, and that thread saves an APK over HTTP into the public
 * Downloads folder. The thread reports to a Handler through numbered messages, which update the
 * size and progress views, start installation, or show a failure dialog with a retry button. The
 * progress and downloadCancelled fields are shared between the download thread and the dialog
 * side. Before installation, the archive must carry this app's package name and first signature
 * and a version code no lower than the installed one.
 */
package im.fenqi.android.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AppUpdater {
	/**
	 * Thresholds for formatSize; even the GB value, 1,073,741,824, still fits in an int.
	 */
	private static final Integer BYTES_PER_KB = 1024;
	private static final Integer BYTES_PER_MB = 1024 * 1024;
	private static final Integer BYTES_PER_GB = 1024 * 1024 * 1024;
	/**
	 * Cleared by destroyComponent; handleMessage drops every message once this is null.
	 */
	private Context context;
	private Dialog noticeDialog;
	private ProgressBar progressBar;
	private TextView sizeView;
	private TextView progressView;
	private Dialog downloadDialog;

	private String apkPath;
	private String downloadUrl;

	/**
	 * Percentage written by the download thread and read by handler message 1.
	 */
	private int progress;
	/**
	 * Set by dismissDownloadDialog and by the download thread on a failed check; the copy loop
	 * stops at its next test, and startDownload clears it.
	 */
	private boolean downloadCancelled;
	private Thread downloadThread;
	private Dialog failDialog;
	private LayoutInflater inflater;
	/**
	 * One listener serves all three dialogs and dispatches on the clicked view id: either update
	 * button swaps its dialog for the download dialog, and the download cancel button dismisses
	 * it, which also sets downloadCancelled.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.dummy_btn_update:
				dismissNoticeDialog();
				showDownloadDialog();
				break;
			case R.id.btn_cancel_notice:
				dismissNoticeDialog();
				break;
			case R.id.dummy_btn_reupdate:
				dismissFailDialog();
				showDownloadDialog();
				break;
			case R.id.btn_cancel_renotice:
				dismissFailDialog();
				break;
			case R.id.btn_cancel_download:
				dismissDownloadDialog();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Picks the largest unit the size reaches, e.g. 1,572,864 bytes is at least BYTES_PER_MB,
	 * giving 1.5 and "1.50M"; a size of 0 gives an empty string.
	 */
	private String formatSize(int size) {
		float readableSize = 0;
		String sizeAbbr = "";
		if (size >= BYTES_PER_GB) {
			readableSize = (float) size / (float) BYTES_PER_GB;
			sizeAbbr = "G";
		} else if (size >= BYTES_PER_MB) {
			readableSize = (float) size / (float) BYTES_PER_MB;
			sizeAbbr = "M";
		} else if (size >= BYTES_PER_KB) {
			readableSize = (float) size / (float) BYTES_PER_KB;
			sizeAbbr = "K";
		} else {
			readableSize = (float) size;
			sizeAbbr = "B";
		}
		return readableSize == 0 ? "" : String.format("%.2f%s", readableSize, sizeAbbr);
	}

	/**
	 * Message codes: 0 carries the content length in arg1, 1 refreshes progress, 2 installs, 3
	 * fails with arg1 0 for low space, 2 for a non-APK response (content type in obj) and any
	 * other value for a general failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			switch (msg.what) {
			case 0:// package size known
				// getContentLength gives -1 when the server sends no length, so nothing is shown
				// then.
				if(msg.arg1>0){
					if (sizeView != null) {
						sizeView.setText(formatSize(msg.arg1));
					}
				}
				break;
			case 1:// update progress bar
				if (progress > 0) {
					if (progressBar != null) {
						progressBar.setProgress(progress);
					}
					String progressStr = progress + "%";
					if (progressView != null && context != null) {
						progressView.setText(progressStr);
					}
				}
				break;
			case 2:// begin installation
				dismissDownloadDialog();
				installApk();
				break;
			case 3:// download fail
				String failMsg = "";
				// The content type reaches here only when it was not exactly the APK type; an HTML
				// reply opens downloadUrl in a browser instead of showing the failure dialog.
				if (msg.arg1 == 0) {
					failMsg = context.getString(R.string.update_fail_memory);
				} else if (msg.arg1 == 2) {
					if (msg.obj != null && msg.obj instanceof String && ((String) msg.obj).startsWith("text/html")) {
						dismissDownloadDialog();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
						return;
					} else {
						failMsg = context.getString(R.string.update_not_apk);
					}
				} else {
					failMsg = context.getString(R.string.update_fail);
				}
				dismissDownloadDialog();
				showFailDialog(failMsg);
				break;
			default:
				break;
			}
		}
	};

	public AppUpdater(Context context) {
		this.context = context;
		// Default address from build config; fetchDownloadUrl may replace it when a download
		// starts.
		this.downloadUrl = DataManager.getInstance().getBuildConfigValue("internal_download_path");
		// Fixed file name, so each download overwrites the previous file.
		apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
				+ File.separator + "maidanxia.apk";
		this.inflater = LayoutInflater.from(context);
	}
	private void showFailDialog(String message) {
		// Builds a dialog only when none is showing; without an inflater the dialog has no custom
		// view or buttons.
		if (failDialog == null || !failDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (inflater != null) {
				View view = inflater.inflate(R.layout.dialog_download_fail, null);
				TextView msgText = (TextView) view.findViewById(R.id.tv_update_message);
				if (!TextUtils.isEmpty(message)) {
					msgText.setText(message);
				}
				TextView updateBtn = (TextView) view.findViewById(R.id.dummy_btn_reupdate);
				Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_renotice);
				updateBtn.setOnClickListener(clickListener);
				cancelBtn.setOnClickListener(clickListener);
				builder.setView(view);
			}
			failDialog = builder.create();
			failDialog.setCancelable(false);
			failDialog.setCanceledOnTouchOutside(false);
			VdsAgent.showDialog(failDialog);
		}
	}

	/**
	 * Returns true only when the archive parses, its package name equals this app's, its first
	 * signature equals the installed app's first signature, and its version code is equal or
	 * higher; an archive without signatures leaves apkSignature null and fails.
	 */
	private boolean isUpdateApkValid(Context context, String apkPath) {
		boolean valid = false;
		if (!TextUtils.isEmpty(apkPath)) {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (info != null) {
				if (!context.getPackageName().equals(info.packageName)) {
					return valid;
				}
				String apkSignature = null;
				Signature[] signatures = info.signatures;
				if (signatures != null && signatures.length > 0) {
					apkSignature = signatures[0].toCharsString();
				}
			
				// Walks every installed package to find this app's own entry with its signatures.
				List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
				for (PackageInfo packageInfo : packages) {
					String packageName = packageInfo.packageName;
					if (packageName.equals(context.getPackageName())) {
						String signature = packageInfo.signatures[0].toCharsString();
						if (signature != null && signature.equals(apkSignature) && packageInfo.versionCode <= info.versionCode) {
							valid = true;
							break;
						}
					}
				}
			} else {
				return valid;
			}
		}
		return valid;
	}

	private void dismissNoticeDialog() {
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
		}
		noticeDialog = null;
	}

	private void dismissDownloadDialog() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		downloadDialog = null;
		// Also stops the copy loop, so closing the dialog by any path ends a running download and
		// resets progress.
		downloadCancelled = true;
		progress = 0;
	}

	private void dismissFailDialog() {
		if (failDialog != null && failDialog.isShowing()) {
			failDialog.dismiss();
		}
		failDialog = null;
	}

	private void showDownloadDialog() {
		// The download only starts when the dialog is built, so a missing inflater means no
		// download.
		if (downloadDialog == null || !downloadDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (inflater != null) {
				View view = inflater.inflate(R.layout.dialog_download, null);
				progressBar = (ProgressBar) view.findViewById(R.id.pb_download_progress);
				Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_download);
				cancelBtn.setOnClickListener(clickListener);
				builder.setView(view);
				sizeView = (TextView) view.findViewById(R.id.tv_pkg_size);
				progressView = (TextView) view.findViewById(R.id.tv_progress);
				downloadDialog = builder.create();
				downloadDialog.setCancelable(false);
				downloadDialog.setCanceledOnTouchOutside(false);
				VdsAgent.showDialog(downloadDialog);
				startDownload();
			}
		}
	}

	private void installApk() {
		File apkfile = new File(apkPath);
		// A missing file ends quietly, for example after a cancelled download whose file was never
		// written.
		if (!apkfile.exists()) {
			return;
		} else {
			if (!isUpdateApkValid(context, apkPath)) {
				// A file failing the package and signature checks is deleted so it cannot be
				// installed later.
				FileUtils.DeleteFile(apkPath);
				Toast toast=Toast.makeText(context, R.string.update_not_apk,Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
				return;
			}
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the archive by a file URI with the package-archive MIME type for the system
		// installer.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	private void startDownload() {
		progress = 0;
		if (downloadCancelled) {
			downloadCancelled = false;
		}
		// Interrupts any earlier thread; its loop sees the flag after its next read and stops.
		if (downloadThread != null && downloadThread.isInterrupted() == false) {
			downloadThread.interrupt();
		}
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	private Runnable downloadTask = new Runnable() {
		@Override
		public void run() {
			// Local copy keeps sending working after destroyComponent nulls the field;
			// handleMessage then ignores the messages because context is null.
			final Handler handler = AppUpdater.this.handler;
			// Runs on this background thread, before the URL is opened.
			fetchDownloadUrl();
			boolean result = true;
			boolean validLink = true;
			boolean spaceEnough = true;
			String contentType = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(downloadUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				// Example: with length 2,000,000, after 1,000,000 bytes progress is 50; with -1
				// progress goes negative and message 1 shows nothing.
				int length = conn.getContentLength();
				contentType = conn.getContentType();
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.arg1 = length;
					message.what = 0;
					handler.sendMessage(message);
				}

				// Only an exact match counts; a type with extra parameters is reported as not an
				// APK unless it starts with text/html.
				if ("application/vnd.android.package-archive".equals(contentType)) {
					long availableSize = getAvailaleSize();
					// A length of -1 always passes this check.
					if (length < availableSize) {
						is = conn.getInputStream();
						File apkfile = new File(apkPath);
						fos = new FileOutputStream(apkfile);
						int count = 0;
						byte buf[] = new byte[1024];
						do {
							int numRead = is.read(buf);
							// An interrupted thread leaves without message 2 and with result still
							// true, so no failure dialog appears.
							if (Thread.currentThread().isInterrupted()) {
								break;
							}
							count += numRead;
							progress = (int) (((float) count / length) * 100);
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
							// End of stream sends message 2 before leaving, so installation starts
							// from the handler.
							if (numRead <= 0) {
								if (handler != null) {
									handler.sendEmptyMessage(2);
								}
								break;
							}
							fos.write(buf, 0, numRead);
						} while (!downloadCancelled);
						fos.close();
						is.close();
					} else {
						spaceEnough = false;
						downloadCancelled = true;
						result = false;
					}
				} else {
					validLink = false;
					downloadCancelled = true;
					result = false;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} finally {
				FileUtils.closeQuietly(fos);
				FileUtils.closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Low space outranks a bad link when choosing the code; an exception sets neither flag
			// and yields arg1 1.
			if (result == false && handler != null) {
				Message message = handler.obtainMessage();
				message.what = 3;
				if (!spaceEnough) {
					message.arg1 = 0;
				} else if (!validLink) {
					message.arg1 = 2;
					message.obj = contentType;
				} else {
					message.arg1 = 1;
				}
				handler.sendMessage(message);
			}

		}

	};
	/**
	 * A non-empty remote config value wins over the build config address.
	 */
	private void fetchDownloadUrl() {
		String url = AVAnalytics.getConfigParams(App.getInstance(), "android.prod");
		if (!TextUtils.isEmpty(url)) {
			downloadUrl = url;
		}
	}
	/**
	 * Dialogs are dismissed while context is still set; the task is dropped only once a thread
	 * exists, and a running thread keeps its own reference.
	 */
	public void destroyComponent() {
		dismissNoticeDialog();
		dismissDownloadDialog();
		dismissFailDialog();
		this.context = null;
		this.handler = null;
		if (downloadThread != null && downloadThread.isInterrupted() == false) {
			downloadThread.interrupt();
		}
		if (downloadThread != null) {
			downloadTask = null;
		}
	}
	@SuppressWarnings("deprecation")
	public long getAvailaleSize() {
		long fileavailablesize = 0;
		// 取得sdcard文件路径
		try {
			android.os.StatFs statFs = new android.os.StatFs(Environment.getExternalStorageDirectory().getPath());
			// 获取单个数据块的大小(Byte)
			long blockSize = statFs.getBlockSize();
	
			// 获取可用的数据块数量
			long avaiableBlocks = statFs.getAvailableBlocks();
			fileavailablesize = blockSize * avaiableBlocks;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return fileavailablesize; // 单位Byte
	}

	/**
	 * Shows the caller's message and a new-version title, and unlike showNoticeDialog it can be
	 * dismissed by back or an outside touch.
	 */
	public void showDevNoticeDialog(String message) {
		if (noticeDialog == null || !noticeDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (inflater != null) {
				View view = inflater.inflate(R.layout.dialog_update, null);
				TextView msgText = (TextView) view.findViewById(R.id.tv_update_message);
				msgText.setText(message);
				TextView titleText = (TextView) view.findViewById(R.id.tv_update_title);
				titleText.setText(R.string.new_version);
				TextView updateBtn = (TextView) view.findViewById(R.id.dummy_btn_update);
				Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_notice);
				updateBtn.setOnClickListener(clickListener);
				cancelBtn.setOnClickListener(clickListener);
				builder.setView(view);
			}
			noticeDialog = builder.create();
			noticeDialog.setCancelable(true);
			noticeDialog.setCanceledOnTouchOutside(true);
			VdsAgent.showDialog(noticeDialog);
		}
	}

	/**
	 * Keeps the layout's own text; the dialog can only be closed by its buttons.
	 */
	public void showNoticeDialog() {
		if (noticeDialog == null || !noticeDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (inflater != null) {
				View view = inflater.inflate(R.layout.dialog_update, null);
				TextView updateBtn = (TextView) view.findViewById(R.id.dummy_btn_update);
				Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_notice);
				updateBtn.setOnClickListener(clickListener);
				cancelBtn.setOnClickListener(clickListener);
				builder.setView(view);
			}
			noticeDialog = builder.create();
			noticeDialog.setCancelable(false);
			noticeDialog.setCanceledOnTouchOutside(false);
			VdsAgent.showDialog(noticeDialog);
		}

	}
}

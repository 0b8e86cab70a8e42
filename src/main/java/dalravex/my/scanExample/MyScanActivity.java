/*
 * Starts a card-recognition screen and shows what it returns in a text field. onScanPress launches
 * CardRecoActivity with request code 100. onActivityResult then writes the returned card text, or
 * a cancel message, into cardNumberView, which onCreate must have bound first.
 */
package dalravex.my.scanExample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import dalravex.bankcard.CardRecoActivity;
import dalravex.bankcard.EXBankCardInfo;

import im.fenqi.android.R;

public class MyScanActivity extends Activity {
	private EditText cardNumberView;
	private ImageButton scanButton;
	final String tag = getClass().getName();
	/**
	 * Sent with the scan intent but never compared when the result comes back.
	 */
	private int requestCode = 100;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This default stays when no intent comes back or it lacks the scan-result extra. The
		// request and result codes are not checked.
		String bankNumber = "Scan was canceled.";
		if (data != null && data.hasExtra("dalravex.bankcard.scanResult")) {
			EXBankCardInfo bankCard = (EXBankCardInfo) data.getParcelableExtra("dalravex.bankcard.scanResult");

			bankNumber = bankCard.d;

		}

		cardNumberView.setText(bankNumber);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bank_card_ocr);

		// 获取ID为cardNumber的显示数字的EditText控件
		cardNumberView = (EditText) findViewById(R.id.cardNumber);

		// 获取ID为scanButton的拍照button控件
		scanButton = (ImageButton) findViewById(R.id.scanButton);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * 本函数监听点击事件，如果发生点击事件，则启动CardRecoActivity.
	 */
	public void onScanPress(View v) {
		Intent scanIntent = new Intent(this, CardRecoActivity.class);
		Log.i("DEBUG_TIME", "MyAcanActivity=" + System.currentTimeMillis());
		// 用这个方法，在onActivityResult()中获取数据
		startActivityForResult(scanIntent, requestCode);
	}
}

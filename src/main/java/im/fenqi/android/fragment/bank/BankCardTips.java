/*
 * Shows a tip screen whose OK button starts the card recognition activity with request code 1. An
 * OK result brings back a scan result parcelable and a picture path. The scan result is kept in
 * extraBundle, and the path is checked and saved under "bank.jpg" before the next step starts with
 * extraBundle. extraBundle is created anew each time the view is built.
 */
package im.fenqi.android.fragment.bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalravex.bankcard.CardRecoActivity;
import dalravex.bankcard.EXBankCardInfo;

import im.fenqi.android.R;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.FileUtils;
import im.fenqi.android.view.DebouncedClickListener;

/**
 * 类BankCardTips.java的实现描述：银行卡信息录入前的小提示
 */
public class BankCardTips extends StepFragment {
    private Bundle extraBundle;

    @Override public int getTitleId() {
        return R.string.bankcard_info_title;
    }

    protected void handlePicture(String filePath) {
        // A null path, or a file that isImageFile rejects, is treated as a failed save.
        if (filePath == null || !FileUtils.isImageFile(filePath)) {
            showMessage(getStringSafe(R.string.error_can_not_save_picture));
        }
        else if (DataManager.getInstance().getUser() == null) {
            showMessage(getStringSafe(R.string.error_not_login));
            finish();
        }
        else {
            getSaveDataBundle().putString("bank.jpg", filePath);
            // extraBundle carries "ExBankCardResult", the key BankInfo reads from its arguments to
            // prefill the card number.
            next(extraBundle);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 pairs with the startActivityForResult call in onCreateView. Cancelled or
        // other results are ignored, so nothing is stored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            EXBankCardInfo result = data
                    .getParcelableExtra("dalravex.bankcard.scanResult");
            String filePath = data.getStringExtra("picture_path");
            extraBundle.putParcelable("ExBankCardResult", result);
            handlePicture(filePath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bankcard_tips, container, false);
        view.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener(this) {
            @Override public void onNoDoubleClick(View v) {
                startActivityForResult(CardRecoActivity.getNewIntent(), 1);
            }
        });
        extraBundle = new Bundle();
        return view;
    }
}

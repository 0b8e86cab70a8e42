/*
 * Final step of the payday-loan application. Confirming stores the current payday-loan scanner
 * through DataManager, then advances.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.R;
import im.fenqi.android.activity.PdlApplyActivity;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.view.DebouncedClickListener;

public class PdlApplyFinish extends StepFragment {

    @Override
    public int getTitleId() {
        return R.string.apply_finish_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apply_finish, container, false);
        TextView textView = (TextView) v.findViewById(R.id.info);
        textView.setText(R.string.pdl_apply_finish_info);
        View btnOk = v.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                Scanner scanner = getSaveDataBundle().getParcelable("scanner");
                PaydayloanScanner paydayloanScanner;
                // Without a scanner in the bundle, it is rebuilt from the JSON that DataManager
                // holds under PdlApplyActivity's scanner tag.
                if (scanner == null) {
                    String json = DataManager.getInstance().getStringValue(PdlApplyActivity.getSaveScannerTag());
                    paydayloanScanner = JSON.parseObject(json, PaydayloanScanner.class);
                } else {
                    // A scanner of any other type becomes null, and that null is what gets passed
                    // to savePaydayloanScanner.
                    paydayloanScanner = scanner instanceof PaydayloanScanner ? ((PaydayloanScanner) scanner) : null;
                }
                DataManager.getInstance().savePaydayloanScanner(paydayloanScanner);
                next();
            }
        });
        handleBackKey = true;
        return v;
    }
}

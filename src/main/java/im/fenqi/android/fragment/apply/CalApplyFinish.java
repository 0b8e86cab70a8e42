/*
 * Final step of the cash-loan application: it shows a completion message and, when confirmed,
 * marks the hosting activity's result as OK before advancing.
 */
package im.fenqi.android.fragment.apply;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.utils.DateUtils;
import im.fenqi.android.view.DebouncedClickListener;

public class CalApplyFinish extends StepFragment {
    @Override
    public int getTitleId() {
        return R.string.apply_finish_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apply_finish, container, false);
        TextView textView = (TextView) v.findViewById(R.id.info);
        // When DateUtils.isAfterHMSTimeNow(21, 30) returns true, the "today" text is shown;
        // otherwise the "tomorrow" text is shown.
        if (DateUtils.isAfterHMSTimeNow(21, 30)) {
            textView.setText(getStringSafe(R.string.cashloan_apply_finish_info_today));
        } else {
            textView.setText(getStringSafe(R.string.cashloan_apply_finish_info_tomorrow));
        }
        View btnOk = v.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                // The result is set before next(), so whatever ends the activity already carries
                // RESULT_OK.
                stepsActivity.setResult(Activity.RESULT_OK);
                next();
            }
        });
        handleBackKey = true;
        return v;
    }
}

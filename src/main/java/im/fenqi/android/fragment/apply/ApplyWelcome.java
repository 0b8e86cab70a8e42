/*
 * Shows a welcome text built from the factory name of the saved scanner; its button simply
 * advances to the next step.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.view.DebouncedClickListener;

public class ApplyWelcome extends StepFragment {

    private TextView welcomeInfo;

    @Override
    public int getTitleId() {
        return R.string.apply_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The typed local variable requires the parcelable under "scanner" to be a
        // PaydayloanScanner, and the next line calls it without a null check.
        PaydayloanScanner paydayloanScanner = getSaveDataBundle().getParcelable("scanner");

        // welcomeInfo is already bound here because onCreateView runs before onActivityCreated in
        // the fragment lifecycle.
        welcomeInfo.setText(String.format(getStringSafe(R.string.welcome_info), paydayloanScanner.getFactoryName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);
        welcomeInfo = (TextView) v.findViewById(R.id.welcome);
        View btnNext = v.findViewById(R.id.btn_ok);
        btnNext.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                next();
            }
        });
        return v;
    }
}

/*
 * Shows an error text passed in the arguments under data. On a debounced OK tap, it asks the POS
 * server whether a d1group photo is needed for the current application. The Boolean answer is
 * stored under d1group in the saved result_data bundle before the flow moves on. A failure
 * replaces the error text with the server message. Back goes to the fragment named in the fragment
 * argument when one is given, and otherwise takes the normal step back.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.view.DebouncedClickListener;

public class ShowPosD1GroupError extends StepFragment {

    private TextView errorText;

    @Override
    public int getTitleId() {
        return R.string.pos_d1_error_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String errorInfo = bundle.getString("data");
            // errorText is assigned in onCreateView, which runs before onActivityCreated. A
            // missing data key sets null, which shows empty text.
            errorText.setText(errorInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_error, container, false);
        errorText = (TextView) v.findViewById(R.id.error);
        Button button = (Button) v.findViewById(R.id.btn_ok);
        button.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                checkPhotoNeeded();
            }
        });
        return v;
    }

    private void checkPhotoNeeded() {
        String appId = getAppId();
        // Without an application id, no request is sent and the user only sees a message.
        if (TextUtils.isEmpty(appId)) {
            showMessage(getStringSafe(R.string.error_not_apply));
            return;
        }
        setProgressVisible(true);
        FenqiApi.getInstance().getPosServer().isPhotoNeeded(appId, "d1group", new BaseCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean response) {
                // Keeps any entries already in result_data, so only the d1group key is added or
                // overwritten.
                Bundle bundle = getSaveDataBundle().getBundle("result_data");
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putBoolean("d1group", response);
                getSaveDataBundle().putBundle("result_data", bundle);
                next();
            }

            @Override
            public void onFailed(int code, String msg, String extra) {
                // On failure the user stays on this page, and the server message takes the error
                // text's place.
                errorText.setText(msg);
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }
        });
    }

    @Override
    public void back() {
        Bundle args = getArguments();
        if (args != null) {
            String target = args.getString("fragment");
            if (!TextUtils.isEmpty(target)) {
                // Replaces this fragment with the named one instead of taking the normal back
                // step.
                stepsActivity.coverFragment(target, getClass().getName(), null);
                return;
            }
        }
        super.back();
    }
}

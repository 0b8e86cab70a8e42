/*
 * First captcha step of the JuXinLi flow. The typed captcha is set on the JuxinliResponse saved
 * under "juxinli" and sent to juxinliRequestRestPassword. The result either moves the flow on
 * normally or sets the shared "skip" flag, which this class and JuXinLiCaptcha2 check in
 * onVisibleToUser to pass straight through. Errors coded NDJX1004 allow retries; any other error
 * skips at once.
 */
package im.fenqi.android.fragment.juxinli;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.JuxinliResponse;
import im.fenqi.android.view.DebouncedClickListener;

public class JuXinLiCaptcha1 extends StepFragment implements TextWatcher {

    private Button nextButton;
    private EditText captchaEditText;
    /**
     * Counts NDJX1004 failures for this fragment instance only; the third one skips.
     */
    private int failCount = 0;

    @Override
    public int getTitleId() {
        return R.string.contact_info_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_juxinli_captcha1, container, false);
        captchaEditText = (EditText) ret.findViewById(R.id.captcha);
        captchaEditText.setTag(R.id.control_id, "juxinli_captcha1");
        nextButton = (Button) ret.findViewById(R.id.btn_action);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                // Ignores taps while a request is in flight, so only one is sent at a time.
                if (!isProgressShowing()) {
                    setProgressVisible(true);
                    String captcha = captchaEditText.getText().toString();
                    // Requires the response stored by the previous step; the captcha is set on it
                    // before sending.
                    JuxinliResponse response = getSaveDataBundle().getParcelable("juxinli");
                    response.setCaptcha(captcha);
                    FenqiApi.getInstance().juxinliRequestRestPassword(response, new BaseCallback<Boolean>(JuXinLiCaptcha1.this) {
                        @Override
                        public void onFinish() {
                            setProgressVisible(false);
                        }

                        @Override
                        public void onFailed(int errorCode, String message, String errorMessage) {
                            boolean shown = false;
                            // Traced: the first and second NDJX1004 leave failCount at 1 and 2 and
                            // show the server message so the user can retry. The third makes it 3
                            // > 2 and skips without a message. Any other error skips at once.
                            if ("NDJX1004".equals(errorMessage)) {
                                failCount++;
                                if (failCount > 2) {
                                    skipCaptcha();
                                    shown = true;
                                }
                            } else {
                                skipCaptcha();
                                shown = true;
                            }
                            if (!shown) {
                                showMessage(message);
                            }
                        }

                        @Override
                        public void onSuccess(Boolean passed) {
                            // A true result skips; false advances with "skip" left unset.
                            if (passed) {
                                skipCaptcha();
                            } else {
                                next();
                            }
                        }
                    });
                }
            }
        });
        return ret;
    }

    @Override
    public void onPause() {
        captchaEditText.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Attached only while resumed; onPause removes it again.
        captchaEditText.addTextChangedListener(this);
        super.onResume();
    }

    @Override
    public void afterTextChanged(Editable s) {
        onRestoreData();
    }

    @Override
    protected void onRestoreData() {
        // Enables the button exactly while the captcha field is non-empty.
        String captcha = captchaEditText.getText().toString();
        if (!TextUtils.isEmpty(captcha)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    private void skipCaptcha() {
        // "skip" stays in the shared save-data bundle, so steps shown later see it too.
        getSaveDataBundle().putBoolean("skip", true);
        next();
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // If "skip" was already set, e.g. by JuXinLiWarn after a failed captcha request, this step
        // advances without asking.
        if (getSaveDataBundle().getBoolean("skip", false)) {
            next();
        }
    }
}

/*
 * Shows a POS agreement page in a WebView and asks for a password before signing, with the
 * password dialog chosen by the type carried on the loaded agreement. renderAgreement stores that
 * type in applyType, and a click on the confirm button, handled by ProtocolInfo.onClick, calls
 * showPasswordDialog. That method shows a plain password prompt, a pay-password prompt, or a
 * notice that opens a set-password screen. A RESULT_OK from that screen switches applyType to 1.
 * The confirm button stays disabled until the page has loaded and the checkbox is ticked, and the
 * statement text below carries two clickable links to agreement pages.
 */
package im.fenqi.android.fragment.apply;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.activity.ContainerActivity;
import im.fenqi.android.activity.ShowAgreementActivity;
import im.fenqi.android.fragment.dialog.InputDialog;
import im.fenqi.android.fragment.dialog.ShowInfoDialog;
import im.fenqi.android.fragment.user.PdlSetPassword;
import im.fenqi.android.model.Agreement;
import im.fenqi.android.model.TypeModel;
import im.fenqi.android.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PosProtocolInfo extends ProtocolInfo {

    //fragment_pos_apply_protocol.xml
    private TextView statementText;
    /**
     * Gates confirmButton, because its change listener enables the button only while it is
     * checked. The checkbox itself stays disabled until the WebView reports that the page has
     * finished loading.
     */
    private CheckBox agreementCheck;

    /**
     * Selects the password dialog in showPasswordDialog. It starts at 1, the plain input dialog,
     * until renderAgreement or a successful set-password result changes it.
     */
    private int applyType = 1;

    @Override
    protected void renderAgreement(Agreement agreement) {
        super.renderAgreement(agreement);
        // The cast requires every Agreement passed here to be a TypeModel; any other subclass
        // throws ClassCastException.
        applyType = ((TypeModel) agreement).getType();
    }

    @Override
    protected void showPasswordDialog(boolean show) {
        if (show) {
            // Clears any earlier dialog under the same tag, so the new one replaces it instead of
            // stacking on top.
            removeOldDialogByTag("dialog");
            DialogFragment dialog = null;
            // Any value other than 0, 1 or 2 leaves dialog null, so nothing is shown.
            switch (applyType) {
                case 1:
                    dialog = InputDialog.newInstance(this);
                    break;
                case 2:
                    dialog = InputDialog.newInstance(this, getString(R.string.input_pay_password_title));
                    break;
                // This notice has no cancel button. Its OK opens PdlSetPassword inside
                // ContainerActivity with the saved user, using request code 1, which
                // onActivityResult checks.
                case 0:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("show_cancel_button", false);
                    bundle.putString("info", getString(R.string.set_password_title));
                    ShowInfoDialog.InfoDialogListener listener = new ShowInfoDialog.InfoDialogListener() {
                        @Override
                        public void onClickCancel() {

                        }

                        @Override
                        public void onClickOk() {
                            Bundle args = ContainerActivity.buildArgs(R.string.set_pwd_title,
                                    new String[]{PdlSetPassword.class.getName()});
                            args.putParcelable("user", (User) getSaveDataBundle().getParcelable("user"));
                            Intent intent = ContainerActivity.getNewIntent(args);
                            startActivityForResult(intent, 1);
                        }
                    };
                    dialog = ShowInfoDialog.newInstance(listener, bundle);
                    break;
            }
            if (dialog != null) {
                dialog.show(getFragmentManager(), "dialog");
            }
        } else {
            removeOldDialogByTag("dialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // -1 is Activity.RESULT_OK, so after a password has been set, the next confirm
                // shows the plain input dialog. Any other result leaves applyType at 0, and the
                // set-password notice appears again.
                if (resultCode == -1) {
                    applyType = 1;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pos_apply_protocol, container, false);
        webView = (WebView) v.findViewById(R.id.protocol);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Enabling and pre-ticking the checkbox here fires its listener, which is what
                // finally enables confirmButton.
                agreementCheck.setEnabled(true);
                agreementCheck.setChecked(true);
                setProgressVisible(false);
            }
        });
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    // Empty titles are ignored, so the step keeps its current title.
                    stepsActivity.showTitle(title);
                }
            }
        };
        // GrowingIO 统计
        if (webView instanceof WebView) {
            VdsAgent.setWebChromeClient(webView, chromeClient);
        } else {
            webView.setWebChromeClient(chromeClient);
        }
        confirmButton = (Button) v.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);
        // Stays disabled until agreementCheck is ticked; see the listener below.
        confirmButton.setEnabled(false);
        agreementCheck = (CheckBox) v.findViewById(R.id.check_statement);
        // Starts unticked and disabled; only onPageFinished enables and ticks it.
        agreementCheck.setChecked(false);
        agreementCheck.setEnabled(false);
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                confirmButton.setEnabled(isChecked);
            }
        });
        statementText = (TextView) v.findViewById(R.id.statement);
        setupStatementLinks();
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs again after view state is restored, so the statement shows the links on the
        // restored view.
        setupStatementLinks();
    }

    /**
     * 初始化下面文字样式
     */
    private void setupStatementLinks() {
        String text = getString(R.string.pos_sign_tips);
        final Spannable span = new SpannableString(text);
        // Characters 5 to 11 (the end index 12 is exclusive) open pos_sign.html. These offsets are
        // fixed positions in R.string.pos_sign_tips, so if that string is shorter than 24
        // characters, setSpan throws IndexOutOfBoundsException.
        span.setSpan(new ColoredClickableSpan(0xff6e9de0) {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                Intent intent = ShowAgreementActivity.getNewIntent("pos_sign.html", getString(R.string.pos_sign_title));
                startActivity(intent);
            }
        }, 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Characters 13 to 23 open pos_pl.html, filled in with the saved user's ID name and
        // today's date in R.string.date_format under Locale.CHINA. With no saved user, the tap
        // does nothing.
        span.setSpan(new ColoredClickableSpan(0xff6e9de0) {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                User user = getSaveDataBundle().getParcelable("user");
                if (user != null) {
                    HashMap<String, String> params = new HashMap<>();
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.CHINA);
                    params.put("name", user.getIdName());
                    params.put("date", sdf.format(new Date(System.currentTimeMillis())));
                    Intent intent = ShowAgreementActivity.getNewIntent("pos_pl.html", getString(R.string.pos_pl_title), params);
                    startActivity(intent);
                }
            }
        }, 13, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        statementText.setText(span);
        // Without LinkMovementMethod, the ClickableSpans would be drawn but would not respond to
        // taps.
        statementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A clickable span drawn in a fixed opaque ARGB color with no underline; each instance
     * supplies its own onClick.
     */
    abstract static class ColoredClickableSpan extends ClickableSpan {

        private int color;

        ColoredClickableSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link color and underline; both are then overridden here.
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}

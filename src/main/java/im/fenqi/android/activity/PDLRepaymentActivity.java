/*
 * Shows a user's upcoming payday-loan repayment and, when the server allows it, lets the user
 * enter a custom repayment amount between a minimum and the total due. onCreate binds views, reads
 * the current user and prepares widgets and messages; each onResume fetches the repayment info
 * through FenqiApi and bindRepaymentInfo fills the screen from the response. A text watcher trims
 * the amount to two decimals and checks it against the range as the user types, and onClick
 * re-checks it before changeRepaymentSum sends it and closes the screen on success. Touches
 * outside the input hide the soft keyboard, and clicks are forwarded to a tracking listener while
 * the screen is resumed.
 */
package im.fenqi.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.model.User;
import im.fenqi.android.model.RepaymentInfo;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.ClickListener;
import im.fenqi.android.ubt.GlobalClickSource;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Serves as its own click handler for the modify and reload buttons and as a GlobalClickSource so
 * clicks can be reported with page name and app id.
 */
public class PDLRepaymentActivity extends ProgressActivity implements View.OnClickListener, GlobalClickSource {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and must not be private, since the
     * binder assigns them directly.
     */
    @Bind(R.id.tv_content_user)
    TextView mTvUserName;

    @Bind(R.id.tv_content_date)
    TextView mTvRepaymentDate;

    @Bind(R.id.tv_content_sum)
    TextView mTvRepaymentSum;

    @Bind(R.id.tv_content_inputhint)
    TextView mTvInputHint;

    @Bind(R.id.tv_deductions_tip)
    TextView mTvDeductionsTip;

    @Bind(R.id.ll_custom_repayment)
    LinearLayout mRlCustomRepayment;

    @Bind(R.id.et_content_repayment)
    EditText mEtCustomRepayment;

    @Bind(R.id.btn_modify_repaymentsum)
    Button mBtnModifyRepaymentSum;

    @Bind(R.id.rl_inputarea_bg)
    RelativeLayout mRlInputBg;

    // Deductions Rules
    @Bind(R.id.rv_deductions_rule)
    RecyclerView mRvDeductionsRule;

    // network loading error area
    @Bind(R.id.rl_errortip)
    RelativeLayout mRlLoadingErr;

    @Bind(R.id.btn_reload)
    Button mBtnReload;

    @Bind(R.id.rl_deductionarea)
    RelativeLayout mRlDeductionsArea;

    @Bind(R.id.rl_deductionrules)
    RelativeLayout mRlDeductionsRules;

    @Bind(R.id.tv_content_repayment_min)
    TextView mTvContentMinRepayment;

    @Bind(R.id.tv_err_tip)
    TextView mTvErrTip;

    @Bind(R.id.tl_pdl_repayment)
    TableLayout mTlPdlRepayment;

    /**
     * Border drawables for the input area, loaded in initStrings only when a user is present; the
     * editable branch of bindRepaymentInfo uses the gray one and the read-only branch the plain
     * one.
     */
    private Drawable grayBorderBackground;
    private Drawable noBorderBackground;

    private User user;
    /**
     * Last successfully loaded info; null until the first load succeeds, and read by the text
     * watcher and the modify-button handler for the allowed range.
     */
    private RepaymentInfo repaymentInfo;

    private String tag = getClass().getSimpleName();
    private ClickListener globalClickListener;
    /**
     * Static, so they are shared by all instances and set only when initStrings runs with a
     * non-null user; rangeMessage takes two doubles (min, max), undersize and oversize take one.
     */
    private static String inputPrompt;
    private static String undersizeMessage;
    private static String oversizeMessage;
    private static String rangeMessage;
    private static String changeFailMessage;
    private static String formatErrorMessage;
    /**
     * Created in initViews, so bindRepaymentInfo must not run before initViews.
     */
    private DeductionsAdapter adapter;

    private void bindRepaymentInfo(RepaymentInfo repaymentInfo) {
        // A null response changes nothing; on the first load the table, input area and deductions
        // area then stay hidden as initViews left them.
        if (repaymentInfo != null) {
            mTlPdlRepayment.setVisibility(View.VISIBLE);
            mRlInputBg.setVisibility(View.VISIBLE);
            mRlDeductionsArea.setVisibility(View.VISIBLE);

            this.repaymentInfo = repaymentInfo;

            // Taken as epoch milliseconds by the Joda DateTime constructor and shown as
            // year.month.day; a formatting failure only leaves the date text as it was.
            long repaymentDate = repaymentInfo.getPayDate();
            try {
                DateTime jodaFormat = new DateTime(repaymentDate);
                String repaymentDateStr = jodaFormat.toString("yyyy.MM.dd");
                mTvRepaymentDate.setText(repaymentDateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Amounts are shown with two decimals, e.g. a total of 1234.5 becomes "1234.50"
            // followed by the unit.
            String content = String.format("%.2f元", repaymentInfo.getTotalPayment());
            mTvRepaymentSum.setText(content);

            content = String.format("%.2f元", repaymentInfo.getMinRepayment());
            mTvContentMinRepayment.setText(content);

            // A customized amount of 0 or less counts as none set, so the field is cleared;
            // setting text here already runs the text watcher, whose button state is overwritten
            // further down.
            if (this.repaymentInfo.getCustomizedRepayment() > 0) {
                mEtCustomRepayment.setText(String.format("%.2f", this.repaymentInfo.getCustomizedRepayment()));
            } else {
                mEtCustomRepayment.setText("");
            }

            // Editable case: the input row, rule list and field are enabled; otherwise the field
            // stays disabled from initStrings and only the tip text is shown.
            if (repaymentInfo.isRepaymentCustomizationOnEnable()) {
                // 还款金额可修改，  还款提醒不影响
                mTvDeductionsTip.setVisibility(View.GONE);
                mRlCustomRepayment.setVisibility(View.VISIBLE);
                mBtnModifyRepaymentSum.setEnabled(false);
                mEtCustomRepayment.setEnabled(true);
                mRvDeductionsRule.setVisibility(View.VISIBLE);
                mRlDeductionsArea.setBackgroundColor(Color.TRANSPARENT);
                mRlDeductionsRules.setBackgroundColor(Color.TRANSPARENT);
                // The hint repeats the saved custom amount when one exists, else the generic input
                // prompt.
                if (repaymentInfo.getCustomizedRepayment() > 0) {
                    content =  String.format("%.2f", this.repaymentInfo.getCustomizedRepayment());
                    mEtCustomRepayment.setHint(content);
                } else {
                    mEtCustomRepayment.setHint(inputPrompt);
                }
                mRlInputBg.setBackgroundDrawable(grayBorderBackground);
                mTvInputHint.setText(String.format(rangeMessage, repaymentInfo.getMinRepayment(), repaymentInfo.getTotalPayment()));
                // Final enable decision for the button: only a saved amount inside the inclusive
                // range allows submitting it unchanged, e.g. min 100, total 500, saved 300 enables
                // it, saved 0 leaves it disabled.
                if (this.repaymentInfo.getCustomizedRepayment() >= repaymentInfo.getMinRepayment() &&
                        this.repaymentInfo.getCustomizedRepayment() <= this.repaymentInfo.getTotalPayment())
                    mBtnModifyRepaymentSum.setEnabled(true);
                else
                    mBtnModifyRepaymentSum.setEnabled(false);
            } else {
                // 还款金额不可修改，但还款提醒可有效配置
                mBtnModifyRepaymentSum.setEnabled(false);
                mTvDeductionsTip.setVisibility(View.VISIBLE);
                mRlCustomRepayment.setVisibility(View.GONE);
                mRlInputBg.setBackgroundDrawable(noBorderBackground);
                mRlDeductionsArea.setBackgroundColor(Color.WHITE);
                mRlDeductionsRules.setBackgroundColor(Color.WHITE);
                // The server's reason replaces the tip text only when non-empty; otherwise the
                // layout's text stays.
                if (!TextUtils.isEmpty(repaymentInfo.getRepaymentDisableReson()))
                    mTvDeductionsTip.setText(repaymentInfo.getRepaymentDisableReson());
            }

            // A null or empty rule list leaves the adapter's previous items in place instead of
            // clearing them.
            if (repaymentInfo.getDeductionsRuleList() != null && repaymentInfo.getDeductionsRuleList().size() > 0) {
                adapter.setLstDeductions(repaymentInfo.getDeductionsRuleList());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    private boolean hideKeyboard(Context context, View v) {
        // Returns false without doing anything when there is no view or context; otherwise it
        // moves focus to the user-name view first so the field loses focus, then returns the
        // result of hiding the keyboard for the view's window.
        if (v != null) {
            if (context == null)
                return false;
            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                mTvUserName.requestFocus();
                return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        return false;
    }

    /**
     * Decides whether a touch should dismiss the keyboard: false unless the focused view is an
     * EditText; true when the point lies outside every listed view, or outside the EditText itself
     * when no list is given.
     */
    private boolean isTouchOutsideInputArea(View v, MotionEvent event, List<View> lstView) {
        if (v == null || !(v instanceof EditText)) {
            return false;
        } else {
            // Bounds are in window coordinates, and every comparison is strict, so a touch exactly
            // on an edge counts as outside.
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // When a list is given only the listed views' bounds are tested; the EditText bounds
            // computed above apply only to the empty-list case.
            if (lstView != null && lstView.size() != 0) {
                boolean isOutsideView = true;
                for (int index = 0; index < lstView.size(); index++) {
                    View view = lstView.get(index);
                    int[] location1 = {0, 0};
                    view.getLocationInWindow(location1);
                    int left1 = location1[0], top1 = location1[1], bottom1 = top1 + view.getHeight(), right1 = left1 + view.getWidth();

                    // Example: a view at window position (0, 100) sized 300 by 50 covers x 0..300
                    // and y 100..150, so a touch at (150, 120) is inside and the result becomes
                    // false.
                    if (event.getX() > left1 && event.getX() < right1 && event.getY() > top1 && event.getY() < bottom1) {
                        // 在 index 区域
                        isOutsideView = false;
                    }
                }
                return isOutsideView;
            } else {
                if ((event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
                    //在EditText的区域，忽略它
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Puts the screen in its loading state, with data areas hidden until bindRepaymentInfo shows
     * them, and wires listeners; it needs the bound views, so it must run after ButterKnife.bind.
     */
    private void initViews() {
        mRlDeductionsArea.setVisibility(View.GONE);
        mRvDeductionsRule.setVisibility(View.GONE);
        // Set before the watcher is added below, so this placeholder text is not validated.
        mEtCustomRepayment.setText(R.string.str_data_loading);
        mTvUserName.requestFocus();
        mTlPdlRepayment.setVisibility(View.GONE);
        mRlInputBg.setVisibility(View.GONE);

        mEtCustomRepayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String beforeTextContent = s.toString();

                // unit is yuan, so keep at most two digits after the decimal point
                int floatPointIndex = beforeTextContent.indexOf(".");
                // Each pass removes at most one character; because deleting from the Editable
                // calls this watcher again, repeated passes trim further, e.g. "12.3456" becomes
                // "12.346" and then "12.34".
                if (floatPointIndex >= 0) {
                    // A leading dot is dropped, so ".5" becomes "5".
                    if (floatPointIndex == 0)
                        s.delete(floatPointIndex, floatPointIndex + 1);
                    // A dot at index 14 is removed as well, so no decimal point is kept at that
                    // position.
                    if (floatPointIndex == 14)
                        s.delete(floatPointIndex, floatPointIndex + 1);
                    // The length test uses the text captured before any deletion above, so the
                    // third digit after the dot is the one deleted.
                    if (beforeTextContent.length() - floatPointIndex - 1 > 2) {
                        s.delete(floatPointIndex + 3, floatPointIndex + 4);
                    }
                }

                try {
                    String strValue = s.toString();
                    // An empty field just shows the allowed range again; the button state is left
                    // unchanged.
                    if (strValue.equals("")) {
                        mTvInputHint.setText(String.format(rangeMessage, repaymentInfo.getMinRepayment(), repaymentInfo.getTotalPayment()));
                        return;
                    }
                    // Text that still does not parse, or a call before repaymentInfo is loaded,
                    // ends in the catch below and leaves hint and button as they were.
                    double dValue = Double.parseDouble(strValue);
                    Log.d(tag, String.format("%.2f", dValue));

                    // Example with min 100 and total 500: 50 shows the undersize message, 600 the
                    // oversize message, 300 the range message with the button enabled.
                    if (dValue < repaymentInfo.getMinRepayment()) {
                        mTvInputHint.setText(String.format(undersizeMessage, repaymentInfo.getMinRepayment()));
                        mBtnModifyRepaymentSum.setEnabled(false);
                        return;
                    }

                    if (dValue > repaymentInfo.getTotalPayment()) {
                        mTvInputHint.setText(String.format(oversizeMessage, repaymentInfo.getTotalPayment()));
                        mBtnModifyRepaymentSum.setEnabled(false);
                        return;
                    }

                    mTvInputHint.setText(String.format(rangeMessage, repaymentInfo.getMinRepayment(), repaymentInfo.getTotalPayment()));
                    mBtnModifyRepaymentSum.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the Done action hides the keyboard; returning false still lets the default
        // editor-action handling run.
        mEtCustomRepayment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    View currentFocusView = getCurrentFocus();
                    hideKeyboard(v.getContext(), currentFocusView);
                }
                return false;
            }
        });

        // A vertical list for the deduction rule texts; it starts empty until bindRepaymentInfo
        // passes a list to the adapter.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRvDeductionsRule.setLayoutManager(llm);
        adapter = new DeductionsAdapter();
        mRvDeductionsRule.setAdapter(adapter);

        mBtnModifyRepaymentSum.setOnClickListener(this);

        mRlLoadingErr.setVisibility(View.GONE);
        mBtnReload.setOnClickListener(this);
    }

    /**
     * Shows the up arrow and a title on the support action bar; this assumes the theme provides
     * one.
     */
    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        actionBar.setTitle(getString(R.string.confirm_repayment_sum));
    }

    /**
     * Both the field and the modify button start disabled, and only bindRepaymentInfo enables
     * them; without a user, the messages and border drawables stay unset.
     */
    private void initStrings() {
        mEtCustomRepayment.setEnabled(false);
        mBtnModifyRepaymentSum.setEnabled(false);
        if (user != null) {
            mTvUserName.setText(user.getIdName());
            inputPrompt = getString(R.string.input_repayment_please);
            oversizeMessage = getString(R.string.str_repayment_oversize);
            undersizeMessage = getString(R.string.str_repayment_undersize);
            rangeMessage = getString(R.string.str_repayment_section);
            changeFailMessage = getString(R.string.change_repayment_fail);
            formatErrorMessage = getString(R.string.input_format_err);
            // Until real data arrives, the range hint shows 0 to 1000000000 as placeholder bounds.
            mTvInputHint.setText(String.format(rangeMessage, 0f, 1000000000f));

            grayBorderBackground = getResources().getDrawable(R.drawable.shape_rect_grayborder);
            noBorderBackground = getResources().getDrawable(R.drawable.shape_rect_noborder);
        }
    }

    /**
     * Shows a delayed progress indicator and requests the current user's repayment info; it runs
     * on every resume and from the reload button.
     */
    private void loadRepaymentInfo() {
        showProgressDelay();
        FenqiApi.getInstance().getPDLRepaymentInfo(user, new ResponseCallback<RepaymentInfo>() {

            @Override
            public void onFinish() {
                PDLRepaymentActivity.this.closeProgress();
            }

            @Override
            public void onSuccess(RepaymentInfo response) {
                // The error area is hidden again, so a successful reload after a failure restores
                // the normal view.
                mRlLoadingErr.setVisibility(View.GONE);
                bindRepaymentInfo(response);
            }

            @Override
            public void onFailed(int statusCode, String desc, String type, JSONObject response) {
                mRlLoadingErr.setVisibility(View.VISIBLE);
                // The error text depends on whether the device is connected: a general error when
                // online, a network error otherwise.
                if (NetworkUtils.isConnected(PDLRepaymentActivity.this))
                    mTvErrTip.setText(R.string.str_err_happened);
                else
                    mTvErrTip.setText(R.string.str_network_err_happened);
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void onProgress(int progress, int total) {

            }
        });
    }

    /**
     * Sends the amount exactly as typed, not the parsed number; on success it shows a confirmation
     * toast and closes the screen, on failure it shows the server's description with
     * changeFailMessage.
     */
    public void changeRepaymentSum(String newSum) {
        showProgressDelay();
        FenqiApi.getInstance().changeRepaymentSum(user, newSum, new ResponseCallback<String>() {

            @Override
            public void onFinish() {
                PDLRepaymentActivity.this.closeProgress();
            }

            @Override
            public void onSuccess(String response) {
                PDLRepaymentActivity.this.closeProgress();
                Toast toast = Toast.makeText(getApplicationContext(), R.string.str_set_repayment_success, Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
                finish();
            }

            @Override
            public void onFailed(int statusCode, String desc, String type, JSONObject response) {
                PDLRepaymentActivity.this.closeProgress();
                PDLRepaymentActivity.this.showMessage(desc, changeFailMessage);

            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void onProgress(int progress, int total) {

            }
        });
    }

    /**
     * On a finger down, a touch outside the input and the modify button hides the keyboard and
     * consumes the event, so that first tap does not also reach the view underneath; all other
     * events pass on to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The focused view is read before hideKeyboard moves focus to the user-name view.
            View v = getCurrentFocus();
            List<View> lstIgnore = new ArrayList<>();
            lstIgnore.add(mBtnModifyRepaymentSum);
            lstIgnore.add(mRlInputBg);

            if (isTouchOutsideInputArea(v, ev, lstIgnore) && hideKeyboard(this, v)) {
                return true;
            }
        }
        //必不可少，否则所有的组件都不会有TouchEvent了
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public ClickListener getGlobalClickListener() {
        return globalClickListener;
    }

    @Override
    public View getRootView() {
        return getWindow().getDecorView();
    }

    /**
     * Every click is first reported to VdsAgent and then to the global click listener before the
     * button-specific handling.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        onGlobalClick(v);
        switch (v.getId()) {
            case R.id.btn_modify_repaymentsum:
                // hide the virtual keyboard
                View currentFocusView = getCurrentFocus();
                hideKeyboard(this, currentFocusView);

                // The checks below run in order: empty, trailing dot, unparsable or out of range,
                // and only an amount passing all of them is sent.
                String newSum = mEtCustomRepayment.getText().toString();
                if (TextUtils.isEmpty(newSum)) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.str_repayment_empty, Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                    return;
                }

                // Double.parseDouble accepts a trailing dot, as in "12.", so this check is what
                // rejects such input.
                if (newSum.endsWith(".")) {
                    Toast toast = Toast.makeText(getApplicationContext(), formatErrorMessage, Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                    return;
                }

                try {
                    // The same inclusive range as the text watcher; with min 100 and total 500,
                    // 100 and 500 are accepted and 99.99 is not.
                    double sum = Double.parseDouble(newSum);
                    if (sum < repaymentInfo.getMinRepayment()) {
                        String message = String.format(undersizeMessage, repaymentInfo.getMinRepayment());
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                        return;

                    }
                    if (sum > repaymentInfo.getTotalPayment()) {
                        String message = String.format(oversizeMessage, repaymentInfo.getTotalPayment());
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                        return;
                    }

                    changeRepaymentSum(newSum);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    Toast toast = Toast.makeText(getApplicationContext(), formatErrorMessage, Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
                break;
            // Retries the load after the error area was shown.
            case R.id.btn_reload:
                loadRepaymentInfo();
                break;
        }
    }

    /**
     * Order matters: views must be bound before initViews, and initStrings needs the user read
     * here; data loading is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdlrepayment);
        setupActionBar();

        ButterKnife.bind(this);
        user = DataManager.getInstance().getUser();
        initViews();
        initStrings();
    }

    /**
     * Clicks are reported only while a listener is set, which is between onResume and onPause.
     */
    @Override
    public void onGlobalClick(View view) {
        ClickListener listener = getGlobalClickListener();
        if (listener != null) {
            listener.onClick(getPageName(), getAppId(), view);
        }
    }

    /**
     * Stops click tracking and closes the page session opened in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        setGlobalClickListener(null);
        UbtTracker.getInstance().onPageEnd(getClass().getSimpleName(), getAppId());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen always shows fresh server data.
        loadRepaymentInfo();

        setGlobalClickListener(UbtTracker.getInstance());
        UbtTracker.getInstance().onPageStart(getClass().getSimpleName(), getAppId());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setGlobalClickListener(ClickListener clickListener) {
        this.globalClickListener = clickListener;

    }

    /**
     * Lists deduction rule texts; the list is null until setLstDeductions is called, and the
     * adapter keeps the caller's list reference rather than a copy.
     */
    class DeductionsAdapter extends RecyclerView.Adapter<DeductionsAdapter.DeductionViewHolder> {

        List<String> deductions;

        public DeductionsAdapter(List<String> list) {
            deductions = list;
        }

        public DeductionsAdapter() {}

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so the empty adapter set in initViews draws
            // nothing.
            return deductions == null ? 0 : deductions.size();
        }

        @Override
        public void onBindViewHolder(DeductionViewHolder holder, int i) {
            holder.tipText.setText(deductions.get(i));
        }

        @Override
        public DeductionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the cell's root layout parameters from its XML are not
            // applied by the parent.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dedutions_cell, null, false);
            DeductionViewHolder pvh = new DeductionViewHolder(view);
            return pvh;
        }

        /**
         * Callers must call notifyDataSetChanged afterwards for the list to redraw, as
         * bindRepaymentInfo does.
         */
        public void setLstDeductions(List<String> list) {
            this.deductions = list;
        }

        /**
         * Holds the single text view of a rule cell, looked up once per created cell.
         */
        public class DeductionViewHolder extends RecyclerView.ViewHolder {
            public TextView tipText;

            public DeductionViewHolder(View v) {
                super(v);
                tipText = (TextView) v.findViewById(R.id.tv_deductions_tip);
            }
        }
    }
}

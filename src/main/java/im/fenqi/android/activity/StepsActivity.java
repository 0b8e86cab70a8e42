/*
 * Runs a multi-step flow in which an ordered list of fragment class names defines the steps, and
 * one step at a time is shown in R.id.container. Fragment instances are cached in a SparseArray
 * keyed by step position. next, back, showFragmentByTag, coverFragment and removeFragment all go
 * through showStep, which hides the old step, attaches or creates the new one, then updates
 * currentIndex, the title and the step indicator. The current index, the tag list and a Bundle
 * shared by all steps are saved with the instance state and reapplied on recreation. Subclasses
 * supply the tags, the title and cancelAction.
 */
package im.fenqi.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.growingio.android.sdk.collection.GrowingIO;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.holder.ActivityHolder;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.dialog.CancelApplyDialog;
import im.fenqi.android.fragment.dialog.ProgressDialog;
import im.fenqi.android.fragment.dialog.ShowInfoDialog;
import im.fenqi.android.model.Application;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.SwipeToCancelLayout;
import im.fenqi.android.view.CumulativeIndicatorHelper;
import im.fenqi.android.ubt.UbtTracker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 状态机控制界面，支持总进度指引
 */
public abstract class StepsActivity extends BaseActivity implements View.OnClickListener, ViewSwitcher.ViewFactory, ProgressDialog.ProgressListener {
    /**
     * Step fragments keyed by their position in tags; a slot is empty until that step is first
     * shown, and after recreation it holds whatever the fragment manager found under the tag,
     * possibly null.
     */
    private SparseArray<StepFragment> fragments;
    /**
     * Fragment class names in step order, used both for Fragment.instantiate and as fragment
     * manager tags; coverFragment and removeFragment edit it at runtime.
     */
    private ArrayList<String> tags;
    /**
     * Position in tags of the step on screen; it stays within 0..tags.size()-1 as long as tags is
     * not empty.
     */
    private int currentIndex = 0;
    private TextSwitcher titleSwitcher;

    private CumulativeIndicatorHelper indicatorView;

    private SwipeToCancelLayout cancelLayout;
    /**
     * The push-up pair animates the title when moving forward and the push-down pair animates it
     * when moving back.
     */
    private Animation pushUpIn;
    private Animation pushUpOut;
    private Animation pushDownIn;
    private Animation pushDownOut;
    /**
     * Data shared by every step; it is saved and restored with the instance state, getAppId reads
     * "application" from it, and finish reads "result_data" from it.
     */
    private Bundle stepBundle;
    private boolean restored;
    /**
     * Set in onPause and cleared in onResumeFragments; while it is set, showMessageDialog uses a
     * toast instead of a DialogFragment.
     */
    private boolean paused;

    /**
     * Non-null means a progress dialog is considered shown; after recreation it is picked up again
     * from the fragment manager under the "progress" tag.
     */
    private ProgressDialog progressDialog;

    private boolean needRefreshTimeline;

    @Override
    public View makeView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.switcher, titleSwitcher, false);
    }

    private StepFragment createStepFragment(String tag, Bundle args) {
        // The tag is a fully qualified class name, so Fragment.instantiate builds that class by
        // reflection and sets args as its arguments.
        StepFragment fragment = (StepFragment) Fragment.instantiate(this, tag, args);
        return fragment;
    }

    /**
     * The transition is OPEN when moving to a higher index and CLOSE otherwise. Leaving a
     * different index detaches the old fragment, which keeps the instance for reuse. Re-showing
     * the same index whose class still matches its tag only refreshes the title and commits
     * nothing. If coverFragment has changed the tag, the old instance is removed instead.
     */
    private void showStep(int index, Bundle args) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int transition;
        if (index > currentIndex) {
            transition = android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
        } else {
            transition = android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
        }
        ft.setTransition(transition);

        // 隐藏或者卸载之前的页面
        StepFragment oldFragment = fragments.get(currentIndex, null);
        if (oldFragment != null) {
            if (currentIndex == index) {
                if (oldFragment.getClass().getName().equals(this.tags.get(currentIndex))) {
                    // 同一个类型
                    int sameTitleId = oldFragment.getTitleId();
                    if (sameTitleId != 0) {
                        showTitle(getString(sameTitleId));
                    }
                    return;
                } else {
                    ft.remove(oldFragment);
                    fragments.remove(currentIndex);
                }
            } else {
                if (!oldFragment.isDetached()) {
                    ft.detach(oldFragment);
                }
            }
        }

        String tag;
        StepFragment newFragment = fragments.get(index, null);
        if (newFragment != null) {
            // Arguments are compared by identity, so passing the same Bundle object again reuses
            // the cached fragment. A different Bundle makes the old instance be removed in its own
            // unanimated commit, and a fresh instance is built to carry the new arguments.
            if (args != null && newFragment.getArguments() != args) {
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.remove(newFragment);
                ft.commitAllowingStateLoss();
                ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(transition);
                tag = tags.get(index);
                newFragment = createStepFragment(tag, args);
                fragments.put(index, newFragment);
                if (!newFragment.isAdded()) {
                    ft.replace(R.id.container, newFragment, tag);
                    GrowingIO.getInstance().trackFragment(this, newFragment);
                }
            } else if (newFragment.isDetached()) {
                ft.attach(newFragment);
            }
        } else {
            tag = tags.get(index);
            newFragment = createStepFragment(tag, args);
            fragments.put(index, newFragment);
            if (!newFragment.isAdded()) {
                ft.replace(R.id.container, newFragment, tag);
                GrowingIO.getInstance().trackFragment(this, newFragment);
            }
        }

        // Set before the commit so getShowingFragment and getPageName already report the new step.
        currentIndex = index;
        int titleId = newFragment.getTitleId();

        try {
            // commitAllowingStateLoss keeps a step change after onSaveInstanceState from throwing;
            // any exception from the commit, title or indicator is only logged.
            ft.commitAllowingStateLoss();
            if (titleId != 0) {
                showTitle(getString(titleId));
            }
            indicatorView.select(currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("StepsActivity", e.toString());
        }
    }

    /**
     * Logs the back click, then does nothing on the first step; otherwise it shows the previous
     * cached step with the push-down animation and no new arguments.
     */
    public synchronized void back() {
        UbtTracker.getInstance().click(getPageName(), "back", getAppId());
        if (currentIndex <= 0) {
            return;
        }
        int index = currentIndex - 1;
        if (index >= 0) {
            titleSwitcher.setInAnimation(pushDownIn);
            titleSwitcher.setOutAnimation(pushDownOut);
            showStep(index, null);
        }
    }

    /**
     * On the last step this does nothing, unlike next(), which finishes. The bundle becomes the
     * next step's arguments and forces a rebuild if that step already exists with a different
     * Bundle.
     */
    public synchronized void next(Bundle bundle) {
        if (currentIndex >= tags.size() - 1) {
            return;
        }
        int index = currentIndex + 1;
        if (index < tags.size()) {
            titleSwitcher.setInAnimation(pushUpIn);
            titleSwitcher.setOutAnimation(pushUpOut);
            showStep(index, bundle);
        }
    }

    /**
     * On the last step this finishes the activity, so calling next() from the final step completes
     * the flow.
     */
    public synchronized void next() {
        if (currentIndex >= tags.size() - 1) {
            finish();
            return;
        }
        int index = currentIndex + 1;
        if (index < tags.size()) {
            titleSwitcher.setInAnimation(pushUpIn);
            titleSwitcher.setOutAnimation(pushUpOut);
            showStep(index, null);
        }
    }

    /**
     * Repeats the restore work from onCreate. It merges the saved step data into stepBundle, which
     * needs onCreate to have created it, then replaces tags with the saved list. It rebuilds the
     * fragment map from the fragments the manager holds under each tag. For example, with tags
     * [A,B,C] and a saved index of 1, A and C are detached if attached, B is left for its own
     * state restore, and the map becomes {0:A, 1:B, 2:C}, with null for any tag not found.
     */
    private void restoreSteps(Bundle outState) {
        if (outState == null) {
            return;
        }

        int index = outState.getInt("steps_index", -1);
        Bundle stepBundle = outState.getBundle("steps_bundle");
        if (stepBundle != null) {
            this.stepBundle.putAll(stepBundle);
        }
        tags = outState.getStringArrayList("steps_tags");

        if (index != -1) {
            if (fragments == null) {
                fragments = new SparseArray<StepFragment>();
            }

            fragments.clear();

            String tag;
            StepFragment fragment;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < tags.size(); i++) {
                tag = tags.get(i);
                fragment = (StepFragment) getSupportFragmentManager().findFragmentByTag(tag);
                if (tag.equals(tags.get(index))) {
                    // 选中得onRestoreState
                } else {
                    if (fragment != null) {
                        if (!fragment.isDetached()) {
                            ft.detach(fragment);
                        }
                    }
                }

                if (fragments.get(i) != fragment) {
                    fragments.put(i, fragment);
                }
            }

            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Empty ProgressDialog.ProgressListener callback; cancelling the progress dialog triggers
     * nothing here.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Needs setContentView to have run first, because it looks up views; it starts with the
     * forward animations and then builds the indicators.
     */
    private void setupSwitcher() {
        titleSwitcher = (TextSwitcher) findViewById(R.id.text_switcher);
        titleSwitcher.setFactory(this);

        pushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        pushUpOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
        pushDownIn = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
        pushDownOut = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        titleSwitcher.setInAnimation(pushUpIn);
        titleSwitcher.setOutAnimation(pushUpOut);

        setupIndicators();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it gets the same handling of the
        // cancel layout and of steps as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDismiss() {
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(getTitleId());
    }

    /**
     * 是否可以点击回退
     */
    public boolean canBack() {
        return currentIndex > 0;
    }

    /**
     * Rebuilds the indicator row from scratch: one indicator per tag, with dividers only between
     * them, so 3 tags give indicator, divider, indicator, divider, indicator. If tags is still
     * null, as on the first call from onCreate, it is filled from getFragmentTags. removeFragment
     * calls this again after the list shrinks.
     */
    private void setupIndicators() {
        LinearLayout indicatorRoot = (LinearLayout) findViewById(R.id.indicator_root);
        indicatorRoot.removeAllViews();
        indicatorView = new CumulativeIndicatorHelper(this, null, R.layout.line_indicator);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (tags == null) {
            tags = new ArrayList<String>();
            tags.addAll(Arrays.asList(getFragmentTags()));
        }
        for (int i = 0; i < tags.size(); i++) {
            indicatorView.addIndicatorView(indicatorRoot);
            if (i != tags.size() - 1) {
                indicatorRoot.addView(inflater.inflate(R.layout.divider, indicatorRoot, false));
            }
        }
        indicatorView.select(currentIndex);
    }

    /**
     * Result code 101 matches the code onActivityResult handles, so a stack of these activities
     * unwinds one by one. If stepBundle holds "result_data", finish replaces it with RESULT_OK.
     */
    public void userChangedAction() {
        setResult(101);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 from a child activity runs this flow's cancelAction, and 101 finishes this
        // activity with 101 too; any other result goes to the superclass.
        if (resultCode == 100) {
            cancelAction();
        } else if (resultCode == 101) {
            userChangedAction();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
        setContentView(getLayoutId());

        cancelLayout = (SwipeToCancelLayout) findViewById(R.id.cancel_layout);
        cancelLayout.findViewById(R.id.cancel).setOnClickListener(this);

        String[] tags = getFragmentTags();

        if (tags == null || tags.length == 0) {
            finish();
            return;
        }

        setupActionBar();
        setupSwitcher();

        int index = 0;

        if (stepBundle == null) {
            stepBundle = new Bundle();
        }

        fragments = new SparseArray<StepFragment>();

        if (restored) {
            index = savedInstanceState.getInt("steps_index", -1);

            Bundle stepBundle = savedInstanceState.getBundle("steps_bundle");
            if (stepBundle != null) {
                this.stepBundle.putAll(stepBundle);
            }
            this.tags = savedInstanceState.getStringArrayList("steps_tags");
            // Falls back to the subclass's tags when the saved list is missing or empty.
            if (this.tags == null || this.tags.size() == 0) {
                this.tags = new ArrayList<String>();
                this.tags.addAll(Arrays.asList(tags));
            }
            setupIndicators();

            // The fragment manager has already recreated the step fragments, so they are looked up
            // by tag. Every one except the saved current step is detached so that only one is
            // visible. The map is filled even when a lookup returns null, and showStep then
            // creates that step on demand.
            if (index != -1) {
                String tag;
                StepFragment fragment;

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < this.tags.size(); i++) {
                    tag = this.tags.get(i);
                    fragment = (StepFragment) getSupportFragmentManager().findFragmentByTag(tag);
                    if (tag.equals(this.tags.get(index))) {
                        // 选中得onRestoreState
                    } else {
                        if (fragment != null) {
                            if (!fragment.isDetached()) {
                                ft.detach(fragment);
                            }
                        }
                    }

                    fragments.put(i, fragment);
                }

                ft.commitAllowingStateLoss();
            }
        } else {
            this.tags = new ArrayList<String>();
            this.tags.addAll(Arrays.asList(tags));
        }

        if (this.tags.size() == 1) {
            hiddenIndicators();
        }

        // A progress dialog restored by the fragment manager is adopted again, so a later
        // showProgress(false) can dismiss it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("progress");
        if (fragment != null && fragment instanceof ProgressDialog) {
            progressDialog = (ProgressDialog) fragment;
        }
        // On a fresh start both index and currentIndex are 0 and the map is empty, so showStep
        // builds the first step.
        showStep(index, null);
    }

    /**
     * Puts tag in place of the first entry equal to oldTag. Only when that position is the current
     * step is the change shown at once; showStep sees the class mismatch, removes the old instance
     * and builds the new class with bundle as its arguments.
     */
    public synchronized void coverFragment(String tag, String oldTag, Bundle bundle) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).equals(oldTag)) {
                // 找到位置
                tags.set(i, tag);
                if (currentIndex == i) {
                    showStep(currentIndex, bundle);
                }
                break;
            }
        }
    }

    public synchronized void removeFragment(String tag) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).equals(tag)) {
                // 找到位置
                tags.remove(i);

                // Shift later fragments down so map indexes match tags; the current slot stays
                // so showStep can replace it.
                for (int j = (i == currentIndex) ? i + 1 : i; j < tags.size(); j++) {
                    fragments.put(j, fragments.get(j + 1, null));
                }
                // The list is now one shorter, so the highest key is dropped from the map.
                fragments.remove(tags.size());

                // Example: with tags [A,B,C,D] and the current step C at 2, removing B shifts the
                // map to {0:A, 1:C, 2:D} and moves currentIndex to 1, so showStep finds C still
                // matching its tag and only refreshes the title. If the removed step was the last
                // one and also current, the index moves back by one.
                if (i == currentIndex) {
                    if (currentIndex == tags.size()) {
                        currentIndex--;
                    }
                } else if (i < currentIndex) {
                    currentIndex--;
                }

                setupIndicators();
                showStep(currentIndex, null);
                break;
            }
        }
    }

    @Override
    public void finish() {
        Bundle bundle = getBundle() != null ? getBundle().getBundle("result_data") : null;
        if (bundle != null) {
            Intent intent = new Intent();
            intent.putExtra("result_data", bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
        notifyTimelineRefresh();
    }

    /**
     * Any dialog already under "CancelDialog" is dismissed first, so at most one is shown; showing
     * is skipped once the activity is destroyed, and false only dismisses.
     */
    protected void showCancelDialog(boolean show) {
        if (show && hasDestroyed()) {
            return;
        }

        if (show) {
            removeOldDialogByTag("CancelDialog");
            DialogFragment cancelDialog = CancelApplyDialog.newInstance(this);
            cancelDialog.show(getSupportFragmentManager(), "CancelDialog");
        } else {
            removeOldDialogByTag("CancelDialog");
        }
    }

    public abstract void cancelAction();

    /**
     * dismissAllowingStateLoss lets this work after the state has been saved; exceptions from the
     * dismiss are only printed.
     */
    public void removeOldDialogByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && (fragment instanceof DialogFragment)) {
            DialogFragment oldFragment = (DialogFragment) fragment;
            try {
                oldFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the first step whose tag equals tag, passing args; an unknown tag does nothing.
     */
    public synchronized void showFragmentByTag(String tag, Bundle args) {
        int index = 0;
        for (String s : tags) {
            if (s.equals(tag)) {
                showStep(index, args);
                break;
            }
            index++;
        }
    }

    public boolean isRestore() {
        return restored;
    }

    public void setNeedRefreshTimeline() {
        needRefreshTimeline = true;
    }

    /**
     * Posts an ActivityHolder with this class's name on the app event bus, but only if
     * setNeedRefreshTimeline was called beforehand.
     */
    private void notifyTimelineRefresh() {
        if (needRefreshTimeline) {
            App.getEventBus().post(new ActivityHolder(getClass().getName()));
        }
    }

    public abstract String[] getFragmentTags();

    public abstract int getTitleId();

    public Bundle getBundle() {
        return stepBundle;
    }

    public void setStepBundle(Bundle bundle) {
        stepBundle = bundle;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("steps_index", currentIndex);
        outState.putBundle("steps_bundle", stepBundle);
        outState.putStringArrayList("steps_tags", tags);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (cancelLayout.isShowCancelLayout()) {
            cancelLayout.hiddenCancelLayout();
            return;
        }
        if (currentIndex == 0) {
            super.onBackPressed();
        } else {
            StepFragment stepFragment = getShowingFragment();
            if (stepFragment != null) {
                if (stepFragment.isHandleBackKey()) {
                    super.onBackPressed();
                } else {
                    stepFragment.back();
                }
            } else {
                back();
            }
        }
    }

    /**
     * A subclass layout must still provide cancel_layout, cancel, text_switcher, indicator_root,
     * root and container, because this class looks them up.
     */
    protected int getLayoutId() {
        return R.layout.activity_authenticate;
    }

    public void showIndicators() {
        findViewById(R.id.root).setVisibility(View.VISIBLE);
    }

    public void hiddenIndicators() {
        findViewById(R.id.root).setVisibility(View.GONE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restored = savedInstanceState != null;
        restoreSteps(savedInstanceState);
    }

    public void showTitle(String s) {
        getSupportActionBar().setTitle(s);
    }

    @Override
    public String getPageName() {
        StepFragment fragment = getShowingFragment();
        if (fragment != null) {
            return fragment.getClass().getSimpleName();
        } else {
            return this.getClass().getSimpleName();
        }
    }

    public synchronized StepFragment getShowingFragment() {
        if (fragments != null) {
            return fragments.get(currentIndex, null);
        }
        return null;
    }

    @Override
    public String getAppId() {
        if (stepBundle != null) {
            Object obj = stepBundle.get("application");
            if (obj != null) {
                if (obj instanceof Application) {
                    return ((Application) obj).getId();
                }
                if (obj instanceof String) {
                    return (String) obj;
                }
            }
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void hiddenCancelLayout() {
        if (cancelLayout.isShowCancelLayout()) {
            cancelLayout.hiddenCancelLayout();
        }
    }

    public void hiddenArrowView() {
        cancelLayout.hiddenArrowView();
    }

    public void showArrowView() {
        cancelLayout.showArrowView();
    }

    public boolean hasNext() {
        return currentIndex < (tags.size() - 1);
    }

    /**
     * Reflects only the field, not whether the dialog is actually on screen.
     */
    public boolean isShowingProgress() {
        return progressDialog != null;
    }

    /**
     * Repeated calls with the same value do nothing. If show() throws, the field is reset so a
     * later call can try again. On dismiss the field is cleared even if dismissing throws.
     */
    public synchronized void showProgress(boolean show) {
        if (show && hasDestroyed()) {
            return;
        }

        if (show && !isShowingProgress()) {
            progressDialog = ProgressDialog.newInstance();
            progressDialog.setProgressDialogListener(this);
            try {
                progressDialog.show(getSupportFragmentManager(), "progress");
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog = null;
            }
        } else if (!show && isShowingProgress()) {
            try {
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action_ok:
                showCancelDialog(false);
                if(!isShowingProgress()) {
                    cancelAction();
                }
                break;
            case R.id.btn_action_cancel:
                showCancelDialog(false);
                hiddenCancelLayout();
                break;
            case R.id.cancel:
                showCancelDialog(true);
                break;

        }
    }

    public void showMessageDialog(String message) {
        if (hasDestroyed()) {
            return;
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }

        // While paused, a DialogFragment commit could fail, so a toast is used instead.
        if (paused) {
            showMessage(message);
        } else {
            Bundle args = new Bundle();
            args.putBoolean("show_cancel_button", false);
            args.putString("info", message);
            DialogFragment f = ShowInfoDialog.newInstance(null, args);
            f.show(getSupportFragmentManager(), "showInfoDialog");
        }
    }

    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void showWarnMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT);
            // Colours the text red by finding android.R.id.message inside the toast's default
            // view.
            TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
            tv.setTextColor(Color.RED);
            toast.show();
        }
    }

    @Override
    public View getRootView() {
        return cancelLayout;
    }

    @Override
    protected void trackTouch(MotionEvent ev) {
        UbtTracker.getInstance().touch(getPageName(), ev);
    }
}

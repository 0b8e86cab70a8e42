/*
 * Base for fragments hosted by a StepsActivity, which it casts and keeps from onAttach until
 * onDetach. It uses the activity for navigation, progress, dialogs and the soft keyboard. Many
 * calls to the activity are guarded by isAdded(), and next and back act only when this fragment is
 * the one the activity is showing. Small per-class values are stored in DataManager under keys of
 * the form SimpleClassName.name, and AVAnalytics page timing starts in onResume and ends in
 * onPause.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.avos.avoscloud.AVAnalytics;

import im.fenqi.android.activity.StepsActivity;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.LogUtils;

public abstract class StepFragment extends BaseFragment {
    protected StepsActivity stepsActivity;
    /**
     * Set true in onAttach only when the arguments carry back=false; absent arguments or a missing
     * key leave it false.
     */
    protected boolean handleBackKey = false;

    /**
     * Static so callers can read another step's stored value by its class; for example, a class
     * named Foo with the name count reads the key Foo.count and falls back to defValue.
     */
    public static int getStepFragmentLocalValue(
            Class<? extends StepFragment> clazz, String name, int defValue) {
        return DataManager.getInstance().getIntValue(clazz.getSimpleName() + "." + name,
                defValue);
    }

    public static String getStepFragmentLocalValue(Class<? extends StepFragment> clazz,
                                                   String name) {
        return DataManager.getInstance().getStringValue(clazz.getSimpleName() + "." + name);
    }

    protected boolean isProgressShowing() {
        // Returns false when detached instead of touching the cleared activity reference.
        return isAdded() ? stepsActivity.isShowingProgress() : false;
    }

    protected void onRestoreData() {
    }

    protected void setProgressVisible(boolean isVisible) {
        if (isAdded()) {
            stepsActivity.showProgress(isVisible);
        }
    }

    /**
     * Only the step currently shown may move the activity back or forward; calls from a hidden or
     * replaced step are ignored.
     */
    public void back() {
        if (isAdded() && this == stepsActivity.getShowingFragment()) {
            stepsActivity.back();
        }
    }

    /**
     * This method, along with finish, hasNext, getSaveDataBundle and the indicator methods,
     * dereferences stepsActivity without an isAdded check, so call them only while attached.
     */
    public boolean canBack() {
        return this.stepsActivity.canBack();
    }

    public void finish() {
        stepsActivity.finish();
    }

    @Override
    public String getAppId() {
        return stepsActivity != null ? stepsActivity.getAppId() : null;
    }

    public int getLocalValue(String name, int defValue) {
        return getStepFragmentLocalValue(getClass(), name, defValue);
    }

    public String getLocalValue(String name) {
        return getStepFragmentLocalValue(getClass(), name);
    }

    @Override
    public String getPageName() {
        return stepsActivity != null ? stepsActivity.getPageName() : null;
    }

    public Bundle getSaveDataBundle() {
        return stepsActivity.getBundle();
    }

    public Activity getStepActivity() {
        return this.stepsActivity;
    }
    
    public String getStringSafe(int resId) {
        // Returns null and logs instead of throwing when detached.
        String ret = null;
        if (this.stepsActivity == null) {
            LogUtils.e("StepFragment", "getStringSafe mActivity is null");
        } else {
            ret = stepsActivity.getString(resId);
        }
        return ret;
    }

    public abstract int getTitleId();

    public boolean hasNext() {
        return stepsActivity.hasNext();
    }

    public void hiddenIMM() {
        if (isAdded()) {
            View currentFocus = stepsActivity.getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) stepsActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void hiddenIndicators() {
        this.stepsActivity.hiddenIndicators();
    }

    public boolean isHandleBackKey() {
        return handleBackKey;
    }

    public void next() {
        if (isAdded()) {
            // The keyboard is hidden before the showing check, so it closes even if this step is
            // not the one shown.
            hiddenIMM();
            if (this == stepsActivity.getShowingFragment()) {
                stepsActivity.next();
            }
        }
    }

    public void next(Bundle bundle) {
        if (isAdded()) {
            hiddenIMM();
            if (this == stepsActivity.getShowingFragment()) {
                stepsActivity.next(bundle);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.stepsActivity = (StepsActivity) activity;
        Bundle bundle = getArguments();
        if ((bundle != null) && !bundle.getBoolean("back", true)) {
            handleBackKey = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.stepsActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden steps neither start analytics timing nor receive onVisibleToUser; onPause ends
        // timing without this check.
        if (!isHidden()) {
            AVAnalytics.onFragmentStart(this.getClass().getSimpleName());
            onVisibleToUser();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Subclass hook that runs after the framework has restored the view state.
        onRestoreData();
    }

    public void onVisibleToUser() {
    }

    public void removeOldDialogByTag(String tag) {
        if (isAdded()) {
            stepsActivity.removeOldDialogByTag(tag);
        }
    }

    public void setLocalValue(String name, int value) {
        // Keys match those of getStepFragmentLocalValue, so values written here can be read
        // statically through the same class.
        DataManager.getInstance().setIntValue(getClass().getSimpleName() + "." + name, value);
    }

    public void setLocalValue(String name, String value) {
        DataManager.getInstance().setValue(getClass().getSimpleName() + "." + name, value);
    }

    public void setNeedRefreshTimeline() {
        if (isAdded()) {
            stepsActivity.setNeedRefreshTimeline();
        }
    }

    public void showIMM(View editText) {
        if (isAdded()) {
            ((InputMethodManager) stepsActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        }
    }

    public void showIndicators() {
        stepsActivity.showIndicators();
    }

    public void showMessage(String message) {
        if (isAdded()) {
            stepsActivity.showMessageDialog(message);
        }
    }

    public void showWarnMessage(String message) {
        if (isAdded()) {
            stepsActivity.showWarnMessage(message);
        }
    }
}

/*
 * Base for navigation tabs that wraps each subclass view with a loading spinner and defers the
 * data load until the tab is selected. onCreateView places the subclass view, invisible, as the
 * container's first child with a centered ProgressBar above it, and sets loading. OnFragmentSelect
 * then calls loadData once, and the subclass calls OnLoadFinish to fade the spinner out and the
 * content in. It also keeps the attached MainActivity, drops empty toasts, and reports page start
 * and end to AVAnalytics.
 */
package im.fenqi.android.fragment.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.growingio.android.sdk.agent.VdsAgent;

import im.fenqi.android.App;
import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.fragment.BaseFragment;

public abstract class NavigationFragment extends BaseFragment {

    protected MainActivity mainActivity;
    protected ProgressBar loadingBar;
    protected RelativeLayout contentContainer;
    /**
     * True from view creation until the first OnFragmentSelect; isLoading exposes it.
     */
    protected boolean loading = false;
    /**
     * Set after the fade-in ends and never cleared here, so later OnLoadFinish calls do nothing.
     */
    private boolean contentShown = false;

    public void OnFragmentSelect () {
        // Clearing loading before the call keeps repeated selections from loading twice.
        if (loading) {
            loading = false;
            loadData(contentContainer);
        }
    }

    public void OnLoadFinish() {
        // Fades the spinner from 1 to 0 over 200 ms and hides it, then fades child 0 in over 200
        // ms and marks it visible.
        if (!contentShown) {
            AlphaAnimation aa1 = new AlphaAnimation(1.0f, 0.0f);
            aa1.setDuration(200);
            aa1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadingBar.setVisibility(View.GONE);
                    AlphaAnimation aa2 = new AlphaAnimation(0.0f, 1.0f);
                    aa2.setDuration(200);
                    aa2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Child 0 is the content view, added first in onCreateView.
                            contentContainer.getChildAt(0).setVisibility(View.VISIBLE);
                            contentShown = true;
                        }
                    });
                    contentContainer.getChildAt(0).startAnimation(aa2);
                }
            });
            loadingBar.startAnimation(aa1);
        }
    }

    protected abstract void loadData (ViewGroup root);

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void showToast(String message) {
        // Null or empty messages are dropped; the toast uses the application context.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        final Toast toast = Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT);
        if (!(toast instanceof Toast)) {
            toast.show();
            return;
        }

        VdsAgent.showToast((Toast) toast);
    }

    @Override
    public String getAppId() {
        return null;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    /**
     * False means the back key is not consumed.
     */
    public boolean handleBackKey() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws for any host that is not a MainActivity.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentContainer = new RelativeLayout(mainActivity);
        RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.setLayoutParams(rllp1);
        loading = true;
        View contentView = createContentView(inflater, container, savedInstanceState);
        // Hidden until OnLoadFinish reveals it.
        contentView.setVisibility(View.INVISIBLE);
        contentContainer.addView(contentView);
        loadingBar = new ProgressBar(mainActivity);
        RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE.
        rllp2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        contentContainer.addView(loadingBar, rllp2);
        return contentContainer;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the activity is kept after detach.
        mainActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart(this.getClass().getSimpleName());
    }

}

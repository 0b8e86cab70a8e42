/*
 * Shows a full-screen splash image whose drawable and background color come from the fragment's
 * arguments, and reports visibility and lifecycle changes to VdsAgent.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;

@Instrumented
public class SplashFragment extends Fragment {
    private ImageView splashImage;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // A resource id of 0 or less leaves the inflated image unchanged; a missing color defaults
        // to 0, which is a fully transparent ARGB background.
        int res = args.getInt("res");
        int color = args.getInt("color", 0);

        if (res > 0) {
            splashImage.setImageResource(res);
        }

        splashImage.setBackgroundColor(color);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout's root is itself the ImageView, so the cast holds and the same view is both
        // kept and returned.
        splashImage = (ImageView) inflater.inflate(R.layout.fragment_splash,
                container, false);
        return splashImage;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each of these overrides calls super first, then reports the same event to VdsAgent.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}

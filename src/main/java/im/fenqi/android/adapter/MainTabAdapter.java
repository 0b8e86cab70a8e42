/*
 * Pager adapter for the main screen tabs that also builds their bottom buttons. The constructor
 * walks fragment class names alongside the main_drawable and main_title arrays. Each name gets a
 * button, and a name without the "action:" prefix also gets the next page index, stored in
 * fragmentClasses and as the button tag. Page events go to IndicatorHelper and to the selected
 * NavigationFragment, and action buttons report back through onAction.
 */
package im.fenqi.android.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import im.fenqi.android.R;
import im.fenqi.android.activity.ApplyRootActivity;
import im.fenqi.android.fragment.navigation.NavigationFind;
import im.fenqi.android.fragment.navigation.NavigationFragment;
import im.fenqi.android.fragment.navigation.NavigationMe;
import im.fenqi.android.fragment.navigation.TimeLineFragment;
import im.fenqi.android.utils.DensityUtils;
import im.fenqi.android.view.BadgeView;
import im.fenqi.android.view.IndicatorHelper;
import im.fenqi.android.view.TintedDrawable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MainTabAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, IndicatorHelper.ActionListener {

    private Activity activity;
    private IndicatorHelper indicator;
    /**
     * Maps page index to fragment class name and holds only non-action entries, so its size is the
     * page count.
     */
    private Map<Integer, String> fragmentClasses;
    private ViewPager viewPager;
    private BadgeView badge;

    public MainTabAdapter(Activity activity, ViewPager viewPager, FragmentManager fm, ViewGroup layout) {
        super(fm);
        this.activity = activity;
        this.viewPager = viewPager;
        String[] classes = {
                TimeLineFragment.class.getName(),
                NavigationFind.class.getName(),
                NavigationMe.class.getName(),
        };
        fragmentClasses = new ConcurrentHashMap<>();
        TypedArray iconIds = activity.getResources().obtainTypedArray(R.array.main_drawable);
        indicator = new IndicatorHelper(activity, viewPager, R.layout.navigation_button);
        indicator.setOnActionListener(this);
        String[] indicatorTitles = activity.getResources().getStringArray(R.array.main_title);

        int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.icon_size);
        int iconTopPadding = activity.getResources().getDimensionPixelOffset(R.dimen.icon_top_padding);
        // i walks every entry and indexes the title and icon arrays, while j counts only paged
        // entries. With no "action:" entries, the two advance together.
        for (int i = 0, j = 0; i < classes.length; i++) {
            Button button;
            // The tag is the text after the prefix, so "action:apply" gives "apply". onAction
            // starts the apply flow only for that value.
            if (classes[i].startsWith("action:")) {
                button = (Button) indicator.addActionIndicatorView(layout);
                button.setText(indicatorTitles[i]);
                button.setTag(classes[i].substring("action:".length()));
            } else {
                button = (Button) indicator.addIndicatorView(layout);
                button.setText(indicatorTitles[i]);
                fragmentClasses.put(j, classes[i]);
                button.setTag(j++);
            }

            // setCompoundDrawables uses the drawable's bounds as they stand, so bounds are set
            // here. The top offset pushes the icon down inside the button.
            Drawable d = new TintedDrawable(activity, activity.getResources().getDrawable(iconIds.getResourceId(i, -1)));
            d.setBounds(0, iconTopPadding, iconSize, iconSize + iconTopPadding);
            button.setCompoundDrawables(null, d, null, null);
            // 默认的时候，要隐藏
            if(i == 3){
                showBadge(View.INVISIBLE);
            }
        }
        // Keeps every page alive off screen, so tab fragments are not destroyed when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(fragmentClasses.size());
        iconIds.recycle();
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position. It
        // builds a new instance from the stored class name with no arguments.
        return Fragment.instantiate(activity, fragmentClasses.get(position), null);
    }

    /**
     * instantiateItem returns the fragment already attached for the position if there is one, so
     * this reaches the live tab. The cast requires every page class to be a NavigationFragment.
     */
    public NavigationFragment getNavigationFragment(int position) {
        return (NavigationFragment) instantiateItem(viewPager, position);
    }

    /**
     * Compares tag against fragment class names, not fragment tags. Returns null when nothing
     * matches or viewPager is null.
     */
    public Fragment getFragmentByTag(String tag) {
        for (int i = 0; i < fragmentClasses.size(); ++i) {
            if (fragmentClasses.get(i).equals(tag)) {
                if ((viewPager != null))
                    return getNavigationFragment(i);
            }
        }
        return null;
    }

    @Override
    public void onAction(String action) {
        if (action.equals("apply")) {
            activity.startActivityForResult(ApplyRootActivity.getNewIntent(), 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // When setup returns true for this position, the page is handled as if it had just been
        // selected.
        if (indicator.setup(position)) {
            onPageSelected(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        indicator.select(position);
        getNavigationFragment(position).OnFragmentSelect();
    }

    /**
     * Built on the first call and attached to the last indicator button: 21 by 15 dp, centred at
     * the top, with 14 dp left and 2 dp top margins. Later calls only change its visibility.
     */
    public void showBadge(int visibility){
        if (badge == null){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    DensityUtils.dip2px(activity,21), DensityUtils.dip2px(activity,15));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.setMargins(DensityUtils.dip2px(activity,14), DensityUtils.dip2px(activity,2), 0, 0);
            badge = new BadgeView(activity);
            badge.setTargetView(indicator.getIndicators().get(indicator.getIndicators().size() - 1));
            badge.setBackgroundResource(R.drawable.cl);
            badge.setLayoutParams(layoutParams);
            badge.setBadgeCount(1);
            badge.setTextColor(activity.getResources().getColor(R.color.transparent));
        }
        badge.setVisibility(visibility);
    }
}

/*
 * Pager adapter for the intro screens: one SplashFragment per image and one indicator dot per
 * page. Each page gets its drawable id under "res" and a background colour under "color". Scroll
 * events drive the indicator, and reaching the last page opens MainActivity with the saved account
 * and finishes this activity.
 */
package im.fenqi.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import im.fenqi.android.R;
import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.fragment.SplashFragment;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.view.IndicatorHelper;

import java.util.ArrayList;

public class SplashPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private Activity activity;
    private ArrayList<Integer> imageResIds;
    /**
     * Kept in step with imageResIds by index. Every page uses -1.
     */
    private ArrayList<Integer> backgroundColors;
    private IndicatorHelper indicator;

    public SplashPagerAdapter(Activity activity, FragmentManager fm, LinearLayout layout) {
        super(fm);
        this.activity = activity;
        imageResIds = new ArrayList<>();
        imageResIds.add(R.drawable.splash1);
        imageResIds.add(R.drawable.splash3);
        imageResIds.add(R.drawable.splash2);

        backgroundColors = new ArrayList<>();
        backgroundColors.add(-1);
        backgroundColors.add(-1);
        backgroundColors.add(-1);

        // Built without a ViewPager. This adapter drives it itself through setup and select.
        indicator = new IndicatorHelper(activity, null, R.layout.indicator);

        for (Integer id : imageResIds) {
            indicator.addIndicatorView(layout);
        }
    }

    @Override
    public int getCount() {
        return imageResIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Passing values as fragment arguments lets the framework recreate the fragment with the
        // same values.
        Bundle args = new Bundle();
        args.putInt("res", imageResIds.get(position));
        args.putInt("color", backgroundColors.get(position));
        return Fragment.instantiate(activity, SplashFragment.class.getName(), args);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(indicator.setup(position)){
            onPageSelected(position);
        }
        // Triggers as soon as a scroll reports the last position, for example position 2 of 3
        // pages.
        if (position == (getCount() - 1)) {
            Intent intent = MainActivity.getNewIntent(DataManager.getInstance().getAccount());
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onPageSelected(int position) {
        indicator.select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

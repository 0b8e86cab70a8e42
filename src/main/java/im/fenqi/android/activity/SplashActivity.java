package im.fenqi.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import im.fenqi.android.R;
import im.fenqi.android.adapter.SplashPagerAdapter;
import im.fenqi.android.model.Account;
import im.fenqi.android.push.PushManager;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.UbtTracker;

/**
 * Launch screen that sets up push and shows a paged splash with an indicator row.
 */
public class SplashActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UbtTracker.getInstance().deviceInfo();

        Account account = DataManager.getInstance().getAccount();
        // init runs on every launch. resume and register run only when a stored account exists,
        // keyed by its uid.
        PushManager.getInstance().init();//初始化推送
        if(account!=null) {
            PushManager.getInstance().resume();
            PushManager.getInstance().register(account.getUid(),null);
        }

        setContentView(R.layout.activity_splash);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        LinearLayout group=(LinearLayout)findViewById(R.id.indicator_root);
        SplashPagerAdapter adapter=new SplashPagerAdapter(this, getSupportFragmentManager(),group);
        pager.setAdapter(adapter);
        // The adapter also listens for page changes so it can update the indicator row it was
        // given.
        pager.addOnPageChangeListener(adapter);
        // Writes the "splash" value each time this screen is created.
        DataManager.getInstance().setValue("splash", "splash");

    }
}

package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.adapter.MainTabAdapter;
import im.fenqi.android.fragment.navigation.NavigationFragment;
import im.fenqi.android.fragment.navigation.TimeLineFragment;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.EventActionHandler;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;

/**
 * Main screen: MainTabAdapter pages the timeline, find and me tabs in a ViewPager, with its
 * buttons in the bottom bar. An event handed in by the intent (a tapped notification) is acted on
 * as the timeline acts on a tapped row.
 */
public class MainActivity extends ProgressActivity {

    /**
     * Request code of the flows whose RESULT_OK refreshes the timeline (TimeLineFragment checks
     * the same code).
     */
    private static final int REQUEST_APPLY = 1;

    private ViewPager viewPager;
    private MainTabAdapter mainPageAdapter;

    public static Intent getNewIntent(Account account) {
        Intent intent = new Intent(App.getInstance(), MainActivity.class);
        intent.putExtra("account", account);
        return intent;
    }

    public static Intent getNewIntent(Account account, Event event) {
        Intent intent = getNewIntent(account);
        intent.putExtra("event", event);
        return intent;
    }

    /**
     * The event extra is removed before it is acted on, so it runs once.
     */
    private void handleEvent(Intent intent) {
        if (intent == null) {
            return;
        }
        Event event = intent.getParcelableExtra("event");
        if (event != null) {
            intent.removeExtra("event");
            EventActionHandler.Action(this, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewGroup navigationBar = (ViewGroup) findViewById(R.id.navigation_bar);
        mainPageAdapter = new MainTabAdapter(this, viewPager, getSupportFragmentManager(), navigationBar);
        viewPager.setAdapter(mainPageAdapter);
        // The adapter selects its bottom button and loads the page as pages change.
        viewPager.addOnPageChangeListener(mainPageAdapter);
        // A recreated activity has acted on its event already.
        if (savedInstanceState == null) {
            handleEvent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleEvent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests this activity started (not a fragment's) go to the timeline, which
        // refreshes on RESULT_OK of request 1.
        if ((requestCode & 0xffff0000) == 0) {
            TimeLineFragment timeLineFragment = getTimeLineFragment();
            if (timeLineFragment != null) {
                timeLineFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The shown tab may use the back key itself, e.g. for its web history.
        if (mainPageAdapter != null && mainPageAdapter.getCount() > 0) {
            NavigationFragment fragment = mainPageAdapter.getNavigationFragment(viewPager.getCurrentItem());
            if (fragment != null && fragment.handleBackKey()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public MainTabAdapter getMainPageAdapter() {
        return mainPageAdapter;
    }

    /**
     * Null before the pager is set up.
     */
    public TimeLineFragment getTimeLineFragment() {
        if (mainPageAdapter == null) {
            return null;
        }
        return (TimeLineFragment) mainPageAdapter.getFragmentByTag(TimeLineFragment.class.getName());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    public void refreshTimeline() {
        TimeLineFragment timeLineFragment = getTimeLineFragment();
        if (timeLineFragment != null) {
            timeLineFragment.startRefresh();
        }
    }

    /**
     * Opens the scan-to-apply screen, which asks for login when needed and then starts the
     * application that the scanned code names.
     */
    public void startScanner() {
        startActivityForResult(ApplyRootActivity.getNewIntent(), REQUEST_APPLY);
    }

    /**
     * Continues a payday loan that the quick-apply tab has just created on the server: the
     * application id goes in as an instalment, so PdlApplyActivity resumes after the product step.
     * The scanner is the one stored by the last finished payday-loan application.
     */
    public void startPaydayloan(User user, PaydayloanApplication application) {
        PaydayloanScanner scanner = DataManager.getInstance().getPaydayloanScanner();
        Instalment instalment = new Instalment();
        instalment.setAppId(application.getId());
        instalment.setProductType("PaydayLoan");
        if (scanner != null) {
            instalment.setProductId(scanner.getProductId());
            instalment.setData(scanner.getFactoryName());
        }
        startActivityForResult(PdlApplyActivity.getNewIntent(instalment, user, scanner), REQUEST_APPLY);
    }
}

/*
 * Shows the user's event timeline from a cursor loaded through EventCursorLoader, and refreshes it
 * from the server on pull-to-refresh, bus events, a successful cancellation and an OK result for
 * request code 1. loadEventsFromServer sends the current time stamp to the timeline API, logs
 * success events for tracking, then restarts the local loader, and onLoadFinished hands the new
 * cursor to a CompositeAdapter. loadState records which path started the current load, so
 * OnLoadFinish can chain a server refresh after the first local load. Cancelling takes two steps:
 * an item click stores pendingApplication and shows a dialog, then the confirm button sends the
 * cancel request.
 */
package im.fenqi.android.fragment.navigation;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.adapter.CompositeAdapter;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.dialog.CancelApplyDialog;
import im.fenqi.android.holder.ActivityHolder;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.EventActionHandler;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeLineFragment extends NavigationFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {

    private RecyclerView recyclerView;
    private CompositeAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds LOAD_STATE_LOCAL or LOAD_STATE_SERVER, set by whichever of loadEventsLocal or
     * loadEventsFromServer ran last. OnLoadFinish reads it to decide whether a server refresh
     * should follow.
     */
    private int loadState;
    /**
     * The application chosen for cancellation, kept between showing the dialog and the confirm
     * click that sends it.
     */
    private Application pendingApplication;

    /**
     * Null applications are ignored. The dialog is created with this fragment and shown under the
     * tag "cancelDialog", the same tag dismissDialog later uses to find it.
     */
    private void showCancelDialog(Application application) {
        if (application != null) {
            pendingApplication = application;
            CancelApplyDialog cancelApplyDialog = CancelApplyDialog.newInstance(this);
            cancelApplyDialog.show(getMainActivity().getSupportFragmentManager(), "cancelDialog");
        }
    }

    private static final int EVENT_LOADER_ID = 0;

    /**
     * A reset value of true calls initLoader, which reuses any existing loader with this id and
     * its data. False calls restartLoader, which discards that loader and loads a fresh cursor.
     * When the fragment is not added, nothing loads and loadState stays unchanged.
     */
    private void loadEventsLocal(boolean reset) {
        LogUtils.d("TimeLineFragment", "loadEventsLocal isAdded:" + isAdded());
        if (isAdded()) {
            loadState = LOAD_STATE_LOCAL;
            if (reset) {
                getLoaderManager().initLoader(EVENT_LOADER_ID, null, this);
            } else {
                getLoaderManager().restartLoader(EVENT_LOADER_ID, null, this);
            }
        } else {
            LogUtils.e("TimeLineFragment", "fragment not added");
        }
    }

    /**
     * Yields twelve digits in the default time zone: four for the year, then two each for month,
     * day, hour (24-hour clock) and minute.
     */
    private String formatNowTime() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmm");
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Finds a dialog by tag on the activity's fragment manager. dismissAllowingStateLoss lets it
     * close even after state has been saved, and any exception is only printed.
     */
    private void dismissDialog(String dialogName) {
        DialogFragment d = (DialogFragment) getMainActivity().getSupportFragmentManager().findFragmentByTag(dialogName);
        if (d != null)
            try {
                d.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void loadEventsFromServer() {
        LogUtils.d("TimeLineFragment", "LoadEventFromServer");
        final User user = DataManager.getInstance().getUser();
        // With no signed-in user the spinner is stopped and loadState is left as it was.
        if (user == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loadState = LOAD_STATE_SERVER;
        FenqiApi.getInstance().getTimeline(user, formatNowTime(), new BaseCallback<Event[]>(this) {
            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(int code, String msg, String detail) {
                showToast(msg);
            }

            @Override
            public void onSuccess(Event[] events) {
                // This loop only tracks analytics: for types 0, 8 and 1, status 35 fires the
                // matching success event. The events are not used any further here.
                for (Event event : events) {
                    switch (event.getType()) {
                        case 0: // POS
                            if (event.getStatus() == 35) {
                                UbtTracker.onEvent(getContext(), "APPLY_POS_SUCC");
                            }
                            break;
                        case 8: // CASH
                            if (event.getStatus() == 35) {
                                UbtTracker.onEvent(getContext(), "APPLY_CAS_SUCC");
                            }
                            break;
                        case 1: // PDL
                            if (event.getStatus() == 35) {
                                UbtTracker.onEvent(getContext(), "APPLY_PDL_SUCC");
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Restarting the loader sets loadState back to LOCAL. The adapter is normally
                // attached by now, so onLoadFinished only swaps the cursor and does not call
                // OnLoadFinish, and no second server refresh starts.
                loadEventsLocal(false);
            }
        });
    }

    private static final int LOAD_STATE_LOCAL = 1;
    private static final int LOAD_STATE_SERVER = 0;

    /**
     * After the first local load a server refresh follows. For example, loadData on a new view
     * calls loadEventsLocal, which sets LOCAL, then onLoadFinished builds the adapter and calls
     * this method, which calls startRefresh.
     */
    @Override
    public void OnLoadFinish() {
        super.OnLoadFinish();
        if (loadState == LOAD_STATE_LOCAL) {
            startRefresh();
        }
    }

    @Override
    protected void loadData(ViewGroup container) {
        // An adapter left over from an earlier view means loader data already exists, so
        // restartLoader is used. On the first load initLoader is used.
        loadEventsLocal(adapter == null);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_timeline, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        // Pull-to-refresh goes straight to the server without startRefresh's checks, relying on
        // loadEventsFromServer's own user check.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.d("TimeLineFragment", "onRefresh");
                loadEventsFromServer();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK triggers a refresh. Other results are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            startRefresh();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // Confirm button of the cancel dialog: it closes the dialog, refuses to start a second
            // request while progress is already showing, then cancels pendingApplication. Each
            // callback checks that the fragment is still attached before touching the UI, and a
            // successful cancel refreshes the timeline.
            case R.id.btn_action_ok:
                if (getMainActivity() != null) {
                    dismissDialog("cancelDialog");
                    if (getMainActivity().isShowingProgress())
                        return;
                    getMainActivity().showProgress(true);
                    FenqiApi.getInstance().cancelApplication(pendingApplication, new BaseCallback<String>(this) {
                        @Override
                        public void onFailed(int code, String msg, String detail) {
                            if (TimeLineFragment.this.getActivity() != null)
                                showToast(msg);
                        }

                        @Override
                        public void onFinish() {
                            if (TimeLineFragment.this.getActivity() != null)
                                getMainActivity().showProgress(false);
                        }

                        @Override
                        public void onSuccess(String msg) {
                            if (TimeLineFragment.this.getActivity() != null) {
                                showToast(msg);
                                startRefresh();
                            }
                        }
                    });

                }
                break;
            case R.id.btn_action_cancel:
                dismissDialog("cancelDialog");
                break;
            // The scanner view and the action_scan menu item both open the main activity's
            // scanner.
            case R.id.scanner:
                mainActivity.startScanner();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the options menu so onCreateOptionsMenu inflates menu_main. The bus
        // registration is paired with the unregister in onDestroy.
        setHasOptionsMenu(true);
        App.getEventBus().register(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtils.d("TimeLineFragment", "onCreateLoader id:" + id);
        // The id and args are not used, so every loader this fragment creates is an
        // EventCursorLoader.
        return new EventCursorLoader(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtils.d("TimeLineFragment", "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("TimeLineFragment", "onDestroy destroyLoader");
        // Destroying the loader stops cursor delivery to this fragment before it is taken off the
        // bus.
        getLoaderManager().destroyLoader(EVENT_LOADER_ID);
        App.getEventBus().unregister(this);
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        VdsAgent.onItemClick(this, adapterView, view, position, l);
        // A click on the row's cancel view offers cancellation only when Event.CheckCanCancel
        // allows it. Any other click goes to EventActionHandler, and a position with no event does
        // nothing.
        Event event = adapter.getTimeline(position);
        if (event != null) {
            if (view.getId() == R.id.cancel) {
                if (Event.CheckCanCancel(event)) {
                    showCancelDialog(Event.buildApplication(event));
                }
            } else
                EventActionHandler.Action(getActivity(), event);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.d("TimeLineFragment", "onLoadFinished");
        // The first delivery to a new view creates the adapter and reports the load finished.
        // Later deliveries only swap the cursor.
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            // The field can survive a rebuilt view whose new RecyclerView has no adapter, which is
            // why the adapter comparison also forces a new adapter.
            adapter = new CompositeAdapter(cursor, mainActivity);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            OnLoadFinish();
        } else {
            adapter.swapCursor(cursor);
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        LogUtils.d("TimeLineFragment", "onLoaderReset");
        // This assumes onLoadFinished has already created the adapter. Swapping in null releases
        // the old cursor from it.
        adapter.swapCursor(null);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is reported to the analytics agent before returning. Only action_scan is
        // consumed; everything else returns false so other handlers can take it.
        VdsAgent.onOptionsItemSelected(this, item);
        int id = item.getItemId();
        if (id == R.id.action_scan) {
            mainActivity.startScanner();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        VdsAgent.handleClickResult(new Boolean(false));
        return false;
    }

    /**
     * Any ActivityHolder event refreshes through startRefresh, so nothing happens when there is no
     * view or no user.
     */
    @Subscribe
    public void refreshTimeline(ActivityHolder holder) {
        LogUtils.d("TimeLineFragment", "refreshTimeline " + holder.getActivity());
        startRefresh();
    }


    /**
     * Does nothing before the content view exists or while signed out. Otherwise it shows the
     * spinner and starts a server load.
     */
    public void startRefresh() {
        if (refreshLayout != null && DataManager.getInstance().getUser() != null) {
            refreshLayout.setRefreshing(true);
            this.loadEventsFromServer();
        }
    }
}

/*
 * Purpose-selection step: shows a grid of purposes fetched from the server. A tap stores the
 * chosen Purpose under "purpose" in the save-data bundle and advances. Purposes are fetched only
 * until the first success; after that each visit reattaches the cached adapter. Every callback
 * checks getStepActivity() first, so no UI work happens once the fragment has no activity.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.adapter.PurposeAdapter;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.Purpose;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.utils.LogUtils;

public class ApplyPurpose extends StepFragment implements AdapterView.OnItemClickListener {

    private PurposeAdapter purposeAdapter;
    private GridView purposeGrid;

    private void loadPurposes() {
        if (isProgressShowing()) {
            return;
        }
        // The adapter is cached after the first successful load, so later visits reattach it
        // without a new request.
        if (purposeAdapter != null) {
            purposeGrid.setAdapter(purposeAdapter);
            return;
        }

        setProgressVisible(true);
        FenqiApi.getInstance().getPurposes(new BaseCallback<Purpose[]>(this) {

            @Override
            public void onFailed(int code, String message, String errorCode) {
                // A null activity means the fragment is detached, so the message is skipped.
                if (getStepActivity() != null) {
                    showMessage(message);
                }
            }

            @Override
            public void onFinish() {
                if (getStepActivity() != null) {
                    setProgressVisible(false);
                }
            }

            @Override
            public void onSuccess(Purpose[] result) {
                if (getStepActivity() != null) {
                    // Caching the adapter here is what lets loadPurposes skip the network on later
                    // visits.
                    purposeAdapter =
                            new PurposeAdapter(getStepActivity(), R.layout.apply_purpose_item, R.id.title,
                                    android.R.id.text1, result);
                    purposeGrid.setAdapter(purposeAdapter);
                }
            }
        });
    }

    @Override
    public int getTitleId() {
        return R.string.apply_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_purpose, container, false);

        purposeGrid = (GridView) view.findViewById(android.R.id.list);
        purposeGrid.setOnItemClickListener(this);
        LocationTracker.UpdateGPS("purpose");
        return view;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // The item's toString() is logged and set as the view's content description before
        // onGlobalClick(view) runs.
        LogUtils.d("ApplyPurpose", parent.getAdapter().getItem(position).toString());
        view.setContentDescription(parent.getAdapter().getItem(position).toString());
        onGlobalClick(view);
        // The item is read from purposeAdapter, the same adapter that is set on the grid, so the
        // position matches.
        getSaveDataBundle().putParcelable("purpose", purposeAdapter.getItem(position));
        next();
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // Called on each visibility; loadPurposes decides whether a request is needed.
        loadPurposes();
    }

}

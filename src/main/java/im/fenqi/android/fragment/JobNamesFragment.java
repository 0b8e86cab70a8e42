/*
 * Job-position picker. On the first visible resume it fetches the jobPositionType enum groups from
 * FenqiApi and lays each group out as two-column rows. Tapping a name returns its description and
 * value to the calling activity as a RESULT_OK intent, then finishes that activity. The loaded
 * flag stops later resumes from fetching again once a load has succeeded.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.model.EnumType;

import java.util.ArrayList;

public class JobNamesFragment extends ProgressFragment implements
        OnClickListener {

    private boolean loaded = false;
    private LinearLayout container;

    @Override
    public String getAppId() {
        // The application id comes from the "application" argument, and is null when no arguments
        // are set.
        Bundle bundle = getArguments();
        if (bundle != null)
            return bundle.getString("application");

        return null;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_names, container, false);

        this.container = (LinearLayout) view.findViewById(R.id.grid);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden fragments skip loading; a failed load leaves loaded false, so the next resume
        // retries.
        if (!loaded && !isHidden())
            loadJobNames();
    }

    private void addJobNames(ArrayList<EnumType[]> response) {

        View layout = null;
        TextView item2 = null;

        // Each inner array is one group, and each group starts on a new row. Even indexes inflate
        // a row with the name in the left cell and the right cell invisible; odd indexes fill that
        // row's right cell. E.g. a group of 3 gives rows [a, b] and [c, blank]. Each cell's tag
        // holds its EnumType for onClick.
        for (EnumType[] rows : response) {
            for (int i = 0; i < rows.length; i++) {
                String name = rows[i].getDescription();

                if (i % 2 == 0) {
                    layout = getActivity().getLayoutInflater().inflate(R.layout.job_name_item, container, false);
                    TextView item1 = (TextView) layout.findViewById(android.R.id.text1);
                    item2 = (TextView) layout.findViewById(android.R.id.text2);

                    item1.setVisibility(View.VISIBLE);
                    item1.setOnClickListener(this);

                    item2.setVisibility(View.INVISIBLE);
                    item2.setOnClickListener(this);

                    item1.setText(name);
                    item1.setTag(rows[i]);
                    container.addView(layout);
                } else if (item2 != null) {
                    item2.setVisibility(View.VISIBLE);
                    item2.setText(name);
                    item2.setTag(rows[i]);
                }
            }

            // After each group, the last row's bottom padding is tripled to separate it from the
            // next group; an empty group triples the previous row's padding again, because layout
            // carries over between groups.
            if (layout != null) {
                int padding = layout.getPaddingBottom();
                layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(),
                        layout.getPaddingRight(), padding * 3);
            }
        }
    }

    private void loadJobNames() {

        // A showing progress indicator means a request is already running, so no second request
        // starts.
        if (!isProgressShowing()) {
            showProgress(true);

            FenqiApi.getInstance().getEnumTypes("jobPositionType", new BaseCallback<ArrayList<EnumType[]>>(this) {

                @Override
                public void onFailed(int errorCode, String error, String result) {
                    showToast(error);
                }

                @Override
                public void onFinish() {
                    showProgress(false);
                }

                @Override
                public void onSuccess(@Nullable ArrayList<EnumType[]> response) {
                    loaded = true;
                    addJobNames(response);
                }
            });
        }
    }

    @Override
    @Instrumented
    public void onClick(@NonNull View v) {
        VdsAgent.onClick(this, v);
        // Every clickable cell carries the EnumType tag set in addJobNames.
        EnumType type = (EnumType) v.getTag();
        String jobName = type.getDescription();
        int jobValue = type.getValue();

        // The job name is set as the content description before onGlobalClick receives the view.
        v.setContentDescription(jobName);
        onGlobalClick(v);

        Intent intent = new Intent();
        intent.putExtra("jobName", jobName);
        intent.putExtra("job_name_value", jobValue);

        // The caller receives the name under "jobName" and the numeric value under
        // "job_name_value".
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

}

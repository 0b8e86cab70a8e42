/*
 * Shows the applications of the user passed in the launching intent and opens a detail screen for
 * the one tapped. onCreate binds the views, builds the two date formats and reads the application
 * type, and onResume then calls loadApplications for as long as no adapter has been set. Each
 * server record becomes an ApplicationItem whose toString supplies the row text. onItemClick turns
 * the tapped item into an Application according to the type and starts ApplicationDetailActivity
 * with it.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.CashLoanApplication;
import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApplicationsActivity extends ProgressActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Assigned only when the server returns at least one well-formed record, so it stays null
     * after a failure, an empty list or a JSON error, and onResume then requests the list again.
     */
    private ArrayAdapter<ApplicationItem> adapter;

    private TextView tipsView;

    /**
     * dateFormat parses the yyyy-MM-dd part of a timestamp string and timeFormat renders display
     * text from a resource pattern; both are created in onCreate, and ApplicationItem.setDate
     * relies on them being set before any response arrives.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Taken from the "application_type" extra with a default of 1; it picks the server that
     * FenqiApi.getApplications asks and the way onItemClick builds the Application.
     */
    private int applicationType;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.me_staging_protocol));
    }

    private void loadApplications() {
        // Skips the request while a progress indicator is already showing, so overlapping resumes
        // do not send duplicate calls.
        if (!isShowingProgress()) {
            final User user = getIntent().getParcelableExtra("user");
            // Without a "user" extra nothing is requested and the adapter stays null, so every
            // later onResume makes the same check again.
            if (user != null) {
                showProgress(true);
                FenqiApi.getInstance().getApplications(applicationType, user, new BaseCallback<JSONArray>(this) {
                    @Override
                    public void onFailed(int code, String error, String exception) {
                        showToast(error);
                    }

                    @Override
                    public void onFinish() {
                        showProgress(false);
                    }

                    @Override
                    public void onSuccess(JSONArray response) {
                        int size = response.length();
                        if (size > 0) {
                            ApplicationItem[] items = new ApplicationItem[size];
                            try {
                                for (int i = 0; i < size; i++) {
                                    JSONObject object = response.getJSONObject(i);
                                    items[i] = new ApplicationItem();
                                    // Both setDate overloads run on the same field. For
                                    // "2016-05-03T10:00:00Z" the string overload keeps the part
                                    // before 'T' and formats it, and optLong falls back to -1,
                                    // which the long overload ignores. For a numeric value the
                                    // string overload stores the raw digits and the long overload
                                    // then replaces them with formatted text.
                                    items[i].setDate(object.optString("date", null));
                                    items[i].setDate(object.optLong("date", -1));
                                    // getString throws when "appId" is missing, which abandons the
                                    // whole list: no adapter is set and only the JSON error toast
                                    // is shown.
                                    items[i].setAppId(object.getString("appId"));
                                    items[i].setProductType(object.optString("productType", null));
                                }
                                // Each row binds the item's toString, which is its formatted date,
                                // into text1 of the row layout.
                                adapter = new ArrayAdapter<ApplicationItem>(UserApplicationsActivity.this, R.layout.application_choose_item, android.R.id.text1, items);
                                listView.setAdapter(adapter);
                                tipsView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast(getString(R.string.json_error));
                            }
                        } else {
                            // An empty response shows the no-application tip in place of the list
                            // and leaves the adapter null.
                            tipsView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            tipsView.setText(R.string.error_no_apply);
                        }
                    }

                });
            }
        }
    }

    /**
     * The extra keys written here must match those read in onCreate ("application_type") and
     * loadApplications ("user").
     */
    public static Intent getNewIntent(User user, int type) {
        Intent intent = new Intent(App.getInstance(), UserApplicationsActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("application_type",type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_applications);
        setupActionBar();
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        tipsView = (TextView) findViewById(R.id.tips);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat(getString(R.string.agreement_time_format));
        LocationTracker.UpdateGPS("agreementInfo");
        applicationType = getIntent().getIntExtra("application_type",1);

    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // The adapter is non-null here because rows can only be tapped once loadApplications has
        // installed it.
        ApplicationItem applicationItem = adapter.getItem(position);
        Application application = null;
        // Type 2 always yields a CashLoanApplication from the appId alone and ignores productType.
        // Every other type goes through ApplicationItem.build.
        switch (applicationType){
            case 2:
                application = new CashLoanApplication(applicationItem.getAppId());
                break;
            default:
                application = applicationItem.build();
        }
        startActivity(ApplicationDetailActivity.getNewIntent(application));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter being non-null marks a successful load, so returning from the detail screen
        // does not fetch the list again.
        if (adapter == null) {
            loadApplications();
        }
    }

    /**
     * Inner rather than static so that setDate can reach the activity's dateFormat and timeFormat.
     */
    class ApplicationItem {

        private String appId;

        private String date;

        private String productType;

        /**
         * A null or empty productType and "PaydayLoan" both give a PaydayloanApplication, and
         * "MobileCredit" gives a PosApplication. Any other value leaves app as null, and that null
         * is what gets returned.
         */
        public Application build() {
            Application app = null;
            if (TextUtils.isEmpty(productType)) {
                app = new PaydayloanApplication(appId);
            } else {
                switch (productType) {
                    case "PaydayLoan":
                        app = new PaydayloanApplication(appId);
                        break;
                    case "MobileCredit":
                        app = new PosApplication(appId);
                        break;
                }
            }
            return app;
        }

        public String getAppId() {
            return appId;
        }

        public String getDate() {
            return date;
        }

        public String getProductType() {
            return productType;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        /**
         * Negative times are ignored, which includes the -1 fallback from optLong, so a value
         * already set by the string overload is kept.
         */
        public void setDate(long time) {
            if (time >= 0) {
                Date date = new Date(time);
                this.date = timeFormat.format(date);
            }
        }

        /**
         * Text without a 'T' is stored unchanged. If the part before 'T' fails to parse, that raw
         * part, such as "2016-05-03", is stored in place of formatted text.
         */
        public void setDate(String date) {
            if (date != null) {
                int index = date.indexOf('T');
                if (index != -1) {
                    String subDate = date.substring(0, index);
                    try {
                        Date dt = dateFormat.parse(subDate);
                        String dateStr = timeFormat.format(dt);
                        this.date = dateStr;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        this.date = subDate;
                    }
                } else {
                    this.date = date;
                }
            }
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        /**
         * ArrayAdapter shows this value as the row text, so an item whose date was never set shows
         * no date.
         */
        @Override
        public String toString() {
            return date;
        }

    }

}

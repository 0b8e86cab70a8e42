package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.model.CashLoanEventParser;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.UploadActionParser;
import im.fenqi.android.model.UploadEventParser;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.LogUtils;

import java.util.ArrayList;

/**
 * Photo re-upload flow built on StepsActivity. The steps come from the parser picked by the
 * event's type.
 */
public class ReUploadPictureActivity extends StepsActivity {
    private ArrayList<String> fragmentTags;

    /**
     * Builds fragmentTags and fills the shared step bundle from the "event" extra. The tags and
     * bundle contents depend on the event type.
     */
    private void setupSwitcher() {
        Event event = getIntent().getParcelableExtra("event");
        fragmentTags = new ArrayList<>();
        if (event == null) {
            LogUtils.error("ReUploadPictureActivity", "no event!");
            finish();
            return;
        }
        // Reuses an existing step bundle and creates one only when none is set.
        if (getBundle() == null) {
            setStepBundle(new Bundle());
        }
        Bundle bundle = getBundle();
        bundle.putParcelable("user", DataManager.getInstance().getUser());
        bundle.putBoolean("re_upload_picture", true);
        // Types 0, 1 and 8 each have their own parser. Any other type leaves fragmentTags empty,
        // so getFragmentTags returns an empty array.
        switch (event.getType()) {
            case 0:
                UploadActionParser.ParserAction(fragmentTags, bundle, event);
                break;
            case 1:
                UploadEventParser.ParserAction(fragmentTags, bundle, event);
                break;
            case 8:
                CashLoanEventParser.ParserAction(fragmentTags, bundle, event);
                break;
            default:
                break;
        }
    }

    public static Intent getNewIntent(Event event) {
        Intent intent = new Intent(App.getInstance(), ReUploadPictureActivity.class);
        intent.putExtra("event", event);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        if (getIntent() != null) {
            Event event = getIntent().getParcelableExtra("event");
            // Type 0 events use the POS application layout. Every other type keeps the base
            // layout.
            if (event != null && event.getType() == 0) {
                return R.layout.activity_apply_pos;
            }
        }
        return super.getLayoutId();
    }

    @Override
    public void cancelAction() {
        // Result code 100 marks a cancel. Calling super.finish directly skips the timeline refresh
        // that finish() adds.
        setResult(100);
        super.finish();
    }


    @Override
    public void finish() {
        // Every normal exit flags the timeline for a refresh.
        setNeedRefreshTimeline();
        super.finish();
    }

    @Override
    public String[] getFragmentTags() {
        // Returns a fresh array on each call, so callers cannot change fragmentTags through it.
        String[] tags = new String[fragmentTags.size()];
        fragmentTags.toArray(tags);
        return tags;
    }

    @Override
    public int getTitleId() {
        return R.string.re_upload_photo_title;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        int viewId = v.getId();
        if(viewId == R.id.qr){
            hiddenCancelLayout();
            // This is the user that setupSwitcher put in the bundle. If it is null, no QR screen
            // is started.
            User user = getBundle().getParcelable("user");
            if(user != null){
                startActivity(CreateQRActivity.getNewIntent(user));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so fragmentTags already exists if the base class asks for it
        // during its own setup.
        setupSwitcher();
        super.onCreate(savedInstanceState);
        View qrView = findViewById(R.id.qr);
        if(qrView != null){
            qrView.setOnClickListener(this);
        }
        hiddenArrowView();
        LocationTracker.UpdateGPS("reuploadPhoto");
    }
}

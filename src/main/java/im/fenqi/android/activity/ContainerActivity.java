/*
 * Runs a StepsActivity whose title resource and fragment tags are supplied by the caller.
 * buildArgs packs them into a Bundle, and getNewIntent nests that Bundle under the "data" extra,
 * which getTitleId and getFragmentTags unpack.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;

import im.fenqi.android.App;

public class ContainerActivity extends StepsActivity {

    public static Bundle buildArgs(int title,String[] data) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putStringArray("data",data);
        return args;
    }

    public static Intent getNewIntent(Bundle args) {
        Intent intent = new Intent(App.getInstance(),ContainerActivity.class);
        intent.putExtra("data",args);
        return intent;
    }

    /**
     * Cancel does nothing here, so the activity neither sets a result nor finishes on cancel.
     */
    @Override
    public void cancelAction() {}

    @Override
    public String[] getFragmentTags() {
        return getIntent().getBundleExtra("data").getStringArray("data");
    }

    @Override
    public int getTitleId() {
        return getIntent().getBundleExtra("data").getInt("title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiddenArrowView();
    }
}

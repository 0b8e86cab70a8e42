package im.fenqi.android.activity;

import android.app.Activity;
import android.os.Bundle;

import im.fenqi.android.R;

/**
 * Only shows the register script layout and has no behaviour of its own.
 */
public class RegisteScriptActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_script);
    }
}

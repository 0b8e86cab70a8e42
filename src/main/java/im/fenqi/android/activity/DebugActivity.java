/*
 * Declares an empty ProgressActivity subclass whose getNewIntent factory returns null instead of
 * an intent.
 */
package im.fenqi.android.activity;

import android.content.Intent;

public class DebugActivity extends ProgressActivity {

    public static Intent getNewIntent(){
        return null;
    }
}

// Stand-in for the ID-card OCR SDK activity com.exidcard.CaptureActivity.
// A plain stand-in: the exidcard SDK (camera plus native recogniser) is not served. It recognises
// nothing and finishes at once with RESULT_CANCELED.
package com.exidcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    private static final String ACTION = "com.exidcard.CaptureActivity";

    public static Intent getNewIntent() {
        return new Intent(ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

// Stand-in for the bank-card OCR SDK activity dalravex.bankcard.CardRecoActivity.
// A plain stand-in: the dalravex.bankcard SDK (camera plus native recogniser) is not served. It
// recognises nothing and finishes at once with RESULT_CANCELED.
package dalravex.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CardRecoActivity extends Activity {
    private static final String ACTION = "dalravex.bankcard.CardRecoActivity";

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

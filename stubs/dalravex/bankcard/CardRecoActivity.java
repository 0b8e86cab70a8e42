// Stand-in for the bank-card OCR SDK activity dalravex.bankcard.CardRecoActivity.
// A plain stand-in: the dalravex.bankcard SDK (camera plus native recogniser) is not served. It
// does what the ID-card stand-in does: the card photo from the camera app, and no scan result, so
// the user types the card number in.
package dalravex.bankcard;

import android.content.Intent;

public class CardRecoActivity extends com.exidcard.CaptureActivity {
    private static final String ACTION = "dalravex.bankcard.CardRecoActivity";

    public static Intent getNewIntent() {
        return new Intent(ACTION);
    }
}

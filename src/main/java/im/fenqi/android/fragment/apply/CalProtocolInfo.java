/*
 * Replaces the base protocol step's password prompt with a CalInputPwdDialog built for the saved
 * user. Any dialog already tagged "dialog" is removed first, so at most one is shown, and hiding
 * just removes it.
 */
package im.fenqi.android.fragment.apply;

import im.fenqi.android.fragment.dialog.CalInputPwdDialog;
import im.fenqi.android.model.User;

public class CalProtocolInfo extends ProtocolInfo {

    @Override
    protected void showPasswordDialog(boolean show){
        if (show) {
            removeOldDialogByTag("dialog");
            User u = getSaveDataBundle().getParcelable("user");
            CalInputPwdDialog dialog = CalInputPwdDialog.newInstance(this, u);
            dialog.show(getFragmentManager(), "dialog");
        } else {
            removeOldDialogByTag("dialog");
        }
    }
}

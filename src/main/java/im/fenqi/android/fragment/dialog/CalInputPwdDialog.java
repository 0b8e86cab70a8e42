/*
 * Adds a "forgot password" link to the six-character password dialog when a user object is
 * supplied. The factory stores the listener and the user on the instance. onCreateView first
 * builds the inherited layout. It then reveals the link and wires it to open a container screen
 * for resetting the password, passing the user along as a parcelable argument.
 */
package im.fenqi.android.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.activity.ContainerActivity;
import im.fenqi.android.model.User;
import im.fenqi.android.view.DebouncedClickListener;

public class CalInputPwdDialog extends InputDialog {
    public CalInputPwdDialog(){

    }

    /**
     * Kept only in a field, not in the arguments bundle. When it is null, the forgot_pwd view
     * keeps whatever visibility the layout gives it.
     */
    private User user;

    private void setUser(User user) {
        this.user = user;
    }

    public static CalInputPwdDialog newInstance(PasswordInputListener listen, User user) {
        CalInputPwdDialog dialog = new CalInputPwdDialog();
        dialog.setOnClickListener(listen);
        dialog.setUser(user);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout and sets up the input and the button, so the forgot_pwd
        // view must exist in that inherited layout.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View forgotPwd = root.findViewById(R.id.forgot_pwd);
        if (user != null) {
            forgotPwd.setVisibility(View.VISIBLE);
            forgotPwd.setOnClickListener(new DebouncedClickListener(this) {
                @Override
                public void onNoDoubleClick(View v) {
                    // The screen title and a string array resource are packed into the arguments
                    // that ContainerActivity uses to build the reset screen.
                    Bundle args = ContainerActivity.buildArgs(R.string.me_reset_pwd,
                            getResources().getStringArray(R.array.user_change_password));
                    args.putParcelable("user", user);
                    startActivity(ContainerActivity.getNewIntent(args));
                }
            });
        }
        return root;
    }
}

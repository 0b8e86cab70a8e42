package im.fenqi.android.fragment.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Common base of the app's dialogs, on the support-library DialogFragment. The subclasses use
 * only DialogFragment's own members (style, dialog creation, cancel and dismiss callbacks,
 * show and dismissAllowingStateLoss).
 */
public class FixDialogFragment extends DialogFragment {
}

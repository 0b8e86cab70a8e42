/*
 * Wraps the platform date picker dialog, opening it on the current date, and passes the chosen
 * date to an optional listener. The fragment itself is the picker's callback. onDateSet forwards
 * year, month and day unchanged, so the month is zero-based as in Calendar; March arrives as 2.
 */
package im.fenqi.android.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends FixDialogFragment implements DatePickerDialog.OnDateSetListener {

    public DatePickerFragment(){
    }

    public interface DateSetListener {
        public void onDateSet(int year, int month, int day);
    }

    private DateSetListener dateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker's initial date is read from the device clock each time the dialog is created.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user
        if (view.isShown()) {
            // The isShown check above skips callbacks that arrive when the picker view is not on
            // screen. A null listener simply drops the date.
            if (dateSetListener != null)
                dateSetListener.onDateSet(year, month, day);
        }
    }

    public void setDateSetListener(DateSetListener listener) {
        dateSetListener = listener;
    }
}

/*
 * A mutable box around one activity name string.
 */
package im.fenqi.android.holder;

public class ActivityHolder {
    private String activity;

    public ActivityHolder(String activity) {
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}

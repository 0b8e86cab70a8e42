/*
 * Loads the event cursor on the loader's background thread by asking the shared data manager for
 * it, rather than running the base loader's content-resolver query.
 */
package im.fenqi.android.fragment.navigation;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import im.fenqi.android.session.DataManager;

public class EventCursorLoader extends CursorLoader {

    public EventCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return DataManager.getInstance().getEventCursor();
    }
}

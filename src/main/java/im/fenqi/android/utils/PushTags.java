/*
 * Exposes AvosPusher's simple class name as a shared push tag.
 */
package im.fenqi.android.utils;

import im.fenqi.android.push.AvosPusher;

public class PushTags {

    public static final String pushTag = AvosPusher.class.getSimpleName();

}

// Stand-in for the Xiaomi push SDK class com.xiaomi.mipush.sdk.MiPushClient.
// A plain stand-in: the Xiaomi push SDK is not served. It keeps the app credentials and the
// aliases in memory and reaches no push server, so no registration id is ever assigned.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public final class MiPushClient {
    private static String appId;
    private static String appKey;
    private static final Set<String> aliases = new LinkedHashSet<>();

    private MiPushClient() {
    }

    public static synchronized void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
    }
}

// Stand-in for the GrowingIO Android SDK class com.growingio.android.sdk.collection.Configuration.
// A plain stand-in: the GrowingIO SDK is not served. It holds the settings App passes at start.
package com.growingio.android.sdk.collection;

public class Configuration {
    private boolean useId;
    private String channel;

    public Configuration useID() {
        useId = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}

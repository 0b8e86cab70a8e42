// Stand-in for the Xiaomi push SDK class com.xiaomi.mipush.sdk.MiPushCommandMessage.
// A plain stand-in: the Xiaomi push SDK is not served. Command results come from the push server,
// which the stand-in does not have, so it never creates one.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String command;
    private List<String> commandArguments;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}

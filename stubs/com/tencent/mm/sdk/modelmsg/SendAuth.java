// Stand-in for the old WeChat SDK class com.tencent.mm.sdk.modelmsg.SendAuth.
// A plain stand-in: the old WeChat SDK is not served.
package com.tencent.mm.sdk.modelmsg;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req {
        public String scope;
        public String state;
    }
}

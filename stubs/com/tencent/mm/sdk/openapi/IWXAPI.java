// Stand-in for the old WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPI.
// A plain stand-in: the old WeChat SDK is not served.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    boolean sendReq(SendAuth.Req req);

    void detach();
}

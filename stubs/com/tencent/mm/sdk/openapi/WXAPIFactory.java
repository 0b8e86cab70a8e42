// Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory.
// A plain stand-in: the old WeChat SDK is not served. The handle it makes signs nobody in: WeChat
// is never installed and no request is sent. Registration only checks the app id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI();
    }

    private static final class StandInWXAPI implements IWXAPI {
        private boolean detached;

        @Override
        public boolean registerApp(String appId) {
            if (detached || appId == null || appId.length() == 0) {
                return false;
            }
            return true;
        }

        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(SendAuth.Req req) {
            return false;
        }

        @Override
        public void detach() {
            detached = true;
        }
    }
}

// Stand-in for the AVOS Cloud (LeanCloud) SDK class com.avos.avoscloud.SaveCallback.
// A plain stand-in: the AVOS SDK is not served.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}

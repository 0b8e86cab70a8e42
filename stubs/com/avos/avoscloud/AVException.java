// Stand-in for the AVOS Cloud (LeanCloud) SDK class com.avos.avoscloud.AVException.
// A plain stand-in: the AVOS SDK is not served.
package com.avos.avoscloud;

public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }
}

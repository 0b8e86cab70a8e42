// Stand-in for the AVOS Cloud (LeanCloud) SDK class com.avos.avoscloud.AVInstallation.
// A plain stand-in: the AVOS SDK is not served. The installation id is made once per process.
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation extends AVObject {
    private static AVInstallation currentInstallation;

    private final String installationId;

    private AVInstallation() {
        super("_Installation");
        installationId = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            currentInstallation = new AVInstallation();
        }
        return currentInstallation;
    }

    public String getInstallationId() {
        return installationId;
    }
}

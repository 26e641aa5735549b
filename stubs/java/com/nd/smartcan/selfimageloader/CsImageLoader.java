// Stand-in for the image loader's configuration holder: the mirror download hosts come from the
// settings cs.downloadHosts and cs.sessionDownloadHosts (system properties, comma-separated host names).
package com.nd.smartcan.selfimageloader;

import java.util.Arrays;
import java.util.List;

public class CsImageLoader {

    private static final CsImageLoader INSTANCE = new CsImageLoader();

    private final ICsManager csManager = isSession -> {
        String hosts = System.getProperty(isSession ? "cs.sessionDownloadHosts" : "cs.downloadHosts");
        return hosts == null || hosts.isEmpty() ? null : Arrays.asList(hosts.split(","));
    };

    public static CsImageLoader getInstance() {
        return INSTANCE;
    }

    public ICsManager getICsManager() {
        return csManager;
    }

    public interface ICsManager {
        /** The download hosts, in the order they are tried; null when none are set. */
        List<String> getDownloadHost(boolean isSession);
    }
}

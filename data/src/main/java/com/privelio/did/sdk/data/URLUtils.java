package com.privelio.did.sdk.data;

import java.net.URL;

public class URLUtils {

    private URLUtils() {
    }

    /**
     * Gives "protocol://host/" or "protocol://host:port/" of the URL: the path is dropped and the
     * trailing "/" that Retrofit asks for is added.
     */
    public static String getBaseURL(URL url) {
        String port = url.getPort() == -1 ? "" : ":" + url.getPort();
        return url.getProtocol() + "://" + url.getHost() + port + "/";
    }
}

// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class HostNameUtil {

    public static String getHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }
}

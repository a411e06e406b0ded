// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel;

import com.alibaba.csp.sentinel.log.RecordLog;

public class Env {

    public static final Object sph = new Object();

    static {
        RecordLog.info("Sentinel initialized for app {}", System.getProperty("csp.sentinel.app.name"));
    }
}

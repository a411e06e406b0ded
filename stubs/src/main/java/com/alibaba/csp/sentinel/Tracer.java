// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel;

import com.alibaba.csp.sentinel.log.RecordLog;

public final class Tracer {

    public static void traceEntry(Throwable e, Entry entry) {
        RecordLog.warn("Error in resource {}", entry.name, e);
    }
}

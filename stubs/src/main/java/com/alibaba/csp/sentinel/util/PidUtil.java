// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.util;

public final class PidUtil {

    public static long getPid() {
        return ProcessHandle.current().pid();
    }
}

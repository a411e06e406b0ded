// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.adapter.agent;

import java.lang.management.ManagementFactory;

public final class AgentCompatibilityUtils {

    public static boolean isAgentPresent() {
        return ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
            .anyMatch(arg -> arg.startsWith("-javaagent"));
    }
}

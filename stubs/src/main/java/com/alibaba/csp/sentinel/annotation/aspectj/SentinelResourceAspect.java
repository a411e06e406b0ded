// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.annotation.aspectj;

public class SentinelResourceAspect {

    private final SentinelAnnotationGlobalFallback globalFallback;

    public SentinelResourceAspect(SentinelAnnotationGlobalFallback globalFallback) {
        this.globalFallback = globalFallback;
    }
}

// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.adapter.spring.webflux;

public class SentinelWebFluxFilter {

    private final int order;

    public SentinelWebFluxFilter(int order) {
        this.order = order;
    }
}

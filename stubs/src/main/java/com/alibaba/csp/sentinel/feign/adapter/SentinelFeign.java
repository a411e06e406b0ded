// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.feign.adapter;

import feign.Feign;

public final class SentinelFeign {

    public static Feign.Builder builder(boolean throwFallbackCheckException) {
        return Feign.builder();
    }
}

// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.adapter.spring.webmvc_v6x;

import com.alibaba.csp.sentinel.adapter.spring.webmvc_v6x.config.SentinelWebMvcConfig;

import org.springframework.web.servlet.HandlerInterceptor;

public class SentinelWebInterceptor implements HandlerInterceptor {

    private final SentinelWebMvcConfig config;

    public SentinelWebInterceptor(SentinelWebMvcConfig config) {
        this.config = config;
    }
}

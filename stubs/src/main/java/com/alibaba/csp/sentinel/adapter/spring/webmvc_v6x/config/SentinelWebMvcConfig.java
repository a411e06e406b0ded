// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.adapter.spring.webmvc_v6x.config;

public class SentinelWebMvcConfig {

    private String requestAttributeName;
    private boolean httpMethodSpecify;
    private boolean contextPathSpecify;

    public void setRequestAttributeName(String requestAttributeName) {
        this.requestAttributeName = requestAttributeName;
    }

    public void setHttpMethodSpecify(boolean httpMethodSpecify) {
        this.httpMethodSpecify = httpMethodSpecify;
    }

    public void setContextPathSpecify(boolean contextPathSpecify) {
        this.contextPathSpecify = contextPathSpecify;
    }
}

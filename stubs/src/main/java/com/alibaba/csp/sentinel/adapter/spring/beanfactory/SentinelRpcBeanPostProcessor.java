// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.adapter.spring.beanfactory;

public class SentinelRpcBeanPostProcessor {

    private boolean dubboContextEnabled;
    private boolean apacheDubboContextEnabled;
    private boolean hsfContextEnabled;

    public void setDubboContextEnabled(boolean dubboContextEnabled) {
        this.dubboContextEnabled = dubboContextEnabled;
    }

    public void setApacheDubboContextEnabled(boolean apacheDubboContextEnabled) {
        this.apacheDubboContextEnabled = apacheDubboContextEnabled;
    }

    public void setHsfContextEnabled(boolean hsfContextEnabled) {
        this.hsfContextEnabled = hsfContextEnabled;
    }
}

// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.adapter.spring.resttemplate;

import org.springframework.context.ApplicationContext;

public class SentinelRestTemplateBeanPostProcessor {

    private final ApplicationContext applicationContext;

    public SentinelRestTemplateBeanPostProcessor(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}

/*
 * Runs once when the bean is initialised and calls Sentinel's PID and host-name utilities,
 * swallowing any Throwable so that a failed lookup never stops the Spring context from starting.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.sentinel.util.HostNameUtil;
import com.alibaba.csp.sentinel.util.PidUtil;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AhasSentinelInitConfiguration implements InitializingBean {

    @Override
    public void afterPropertiesSet() throws Exception {
        try {
            PidUtil.getPid();
            HostNameUtil.getHostName();
        } catch (Throwable ex) {
            // ignore
        }
    }
}

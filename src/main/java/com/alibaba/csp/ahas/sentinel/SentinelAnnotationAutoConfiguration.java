/*
 * Registers Sentinel's annotation aspect as a Spring bean when AspectJ is on the classpath and the
 * aspectj flag is not set to false, and hands the aspect an optional global fallback.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.sentinel.annotation.aspectj.SentinelAnnotationGlobalFallback;
import com.alibaba.csp.sentinel.annotation.aspectj.SentinelResourceAspect;
import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(name = "org.aspectj.lang.Aspects")
@ConditionalOnProperty(name = "spring.cloud.ahas.sentinel.aspectj.enabled", matchIfMissing = true)
public class SentinelAnnotationAutoConfiguration {

    /**
     * Optional, so it stays null when no global fallback bean exists, and that null goes straight
     * to the aspect constructor.
     */
    @Autowired(required = false)
    private SentinelAnnotationGlobalFallback sentinelAnnotationGlobalFallback;

    /**
     * Skipped when the context already holds a SentinelResourceAspect, so a user-defined aspect
     * wins.
     */
    @Bean
    @ConditionalOnMissingBean
    public SentinelResourceAspect sentinelResourceAspect() {
        RecordLog.info("Registering SentinelResourceAspect as Spring bean");
        return new SentinelResourceAspect(sentinelAnnotationGlobalFallback);
    }
}

/*
 * Registers a Sentinel bean post-processor for RestTemplate when RestTemplate is on the classpath
 * and spring.cloud.ahas.sentinel.rest-template.enabled is set. The property defaults to off, so
 * this is opt-in.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.sentinel.adapter.spring.resttemplate.SentinelRestTemplateBeanPostProcessor;
import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
@ConditionalOnClass(RestTemplate.class)
@ConditionalOnProperty(name = "spring.cloud.ahas.sentinel.rest-template.enabled", matchIfMissing = false)
public class SentinelRestTemplateAutoConfiguration {

    /**
     * The post-processor receives the ApplicationContext, and a user-defined bean of the same type
     * suppresses this one.
     */
    @Bean
    @ConditionalOnMissingBean
    public SentinelRestTemplateBeanPostProcessor sentinelRestTemplateBeanPostProcessor(ApplicationContext applicationContext) {
        RecordLog.info("Registering SentinelRestTemplateBeanPostProcessor in starter");
        return new SentinelRestTemplateBeanPostProcessor(applicationContext);
    }
}

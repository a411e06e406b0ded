/*
 * Creates one Sentinel RPC bean post-processor and, before returning it, switches its Dubbo,
 * Apache Dubbo and HSF support on or off depending on which marker class can be loaded. Detection
 * stays on unless ahas.sentinel.rpc.auto-detect-enabled is false.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.sentinel.adapter.spring.beanfactory.SentinelRpcBeanPostProcessor;
import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "ahas.sentinel.rpc.auto-detect-enabled", matchIfMissing = true)
public class SentinelRpcBeanFactoryAutoConfiguration {
	/**
	 * Skipped if a SentinelRpcBeanPostProcessor bean already exists.
	 */
	@Bean
	@ConditionalOnMissingBean
	public SentinelRpcBeanPostProcessor sentinelDubboBeanPostProcessor() {
		RecordLog.info("Registering SentinelRpcBeanPostProcessor as Spring bean");
		SentinelRpcBeanPostProcessor sentinelRpcBeanPostProcessor = new SentinelRpcBeanPostProcessor();
		// The three flags are set here, before the instance is returned to the container.
		checkRpcType(sentinelRpcBeanPostProcessor);
		return sentinelRpcBeanPostProcessor;
	}

	/**
	 * Each probe is independent. A class that loads sets its flag true, and any Throwable from
	 * loading, not just ClassNotFoundException, sets it false, so several frameworks can be
	 * enabled at once.
	 */
	private void checkRpcType(SentinelRpcBeanPostProcessor sentinelRpcBeanPostProcessor) {
		try {
			Class.forName("com.alibaba.dubbo.config.spring.ServiceBean");
			sentinelRpcBeanPostProcessor.setDubboContextEnabled(true);
			RecordLog.info("Add Dubbo2.6.x to SentinelRpcBeanPostProcessor");
		} catch (Throwable t) {
			sentinelRpcBeanPostProcessor.setDubboContextEnabled(false);
		}
		try {
			Class.forName("org.apache.dubbo.config.spring.ServiceBean");
			sentinelRpcBeanPostProcessor.setApacheDubboContextEnabled(true);
			RecordLog.info("Add Apache Dubbo2.7.x to SentinelRpcBeanPostProcessor");
		} catch (Throwable t) {
			sentinelRpcBeanPostProcessor.setApacheDubboContextEnabled(false);
		}
		try {
			Class.forName("com.alibaba.boot.hsf.provider.HsfProviderAnnotationRegistrar");
			sentinelRpcBeanPostProcessor.setHsfContextEnabled(true);
			RecordLog.info("Add HSF to SentinelRpcBeanPostProcessor");
		} catch (Throwable t) {
			sentinelRpcBeanPostProcessor.setHsfContextEnabled(false);
		}
	}
}

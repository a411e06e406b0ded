/*
 * Plugs Sentinel into OpenFeign when Feign is present and feign.sentinel.enabled is not false.
 * Both beans are skipped when feign.hystrix.enabled is set to anything other than false. The
 * builder also needs the Sleuth condition to pass and no existing Feign.Builder bean.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.sentinel.feign.adapter.SentinelFeign;
import com.alibaba.csp.sentinel.feign.adapter.SentinelTargeterAspect;
import com.alibaba.csp.sentinel.log.RecordLog;

import feign.Feign;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
@ConditionalOnClass(Feign.class)
@ConditionalOnProperty(name = "feign.sentinel.enabled", matchIfMissing = true)
public class SentinelFeignAutoConfiguration {

	/**
	 * Defaults to false when the property is absent, and the value is passed unchanged to every
	 * builder created.
	 */
	@Value("${feign.sentinel.fallback.strict-check.enabled:false}")
	private boolean throwFallbackCheckException;

	/**
	 * Prototype scope yields a new builder on every lookup, so callers never share one mutable
	 * builder instance.
	 */
	@Bean
	@Scope("prototype")
	@ConditionalOnMissingBean
	@ConditionalOnProperty(name = "feign.hystrix.enabled", havingValue = "false", matchIfMissing = true)
	@Conditional(SentinelSleuthFeignCondition.class)
	public Feign.Builder feignSentinelBuilder() {
		RecordLog.info("Registering SentinelFeign.Builder as Spring bean with throwFallbackCheckException: {}",
			throwFallbackCheckException);
		return SentinelFeign.builder(throwFallbackCheckException);
	}

	/**
	 * Also needs AspectJ and the OpenFeign Targeter class on the classpath, and unlike the builder
	 * it has no missing-bean guard.
	 */
	@Bean
	@ConditionalOnProperty(name = "feign.hystrix.enabled", havingValue = "false", matchIfMissing = true)
	@ConditionalOnClass(name = {"org.aspectj.lang.Aspects", "org.springframework.cloud.openfeign.Targeter"})
	public SentinelTargeterAspect sentinelTargeterAspect() {
		RecordLog.info("Registering SentinelTargeterAspect as Spring bean to obtain feignClientFactoryBean");
		return new SentinelTargeterAspect();
	}

}

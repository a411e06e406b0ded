/*
 * Spring condition that passes when any nested member matches: either Sleuth's Feign tracing
 * auto-configuration class is absent, or it is present and spring.sleuth.feign.enabled is false.
 */
package com.alibaba.csp.ahas.sentinel;

import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.ConfigurationCondition;

public class SentinelSleuthFeignCondition extends AnyNestedCondition {

	public SentinelSleuthFeignCondition() {
		// The default constructor evaluates the nested conditions in the bean-registration phase.
		super(ConfigurationCondition.ConfigurationPhase.REGISTER_BEAN);
	}

	public SentinelSleuthFeignCondition(ConfigurationCondition.ConfigurationPhase configurationPhase) {
		super(configurationPhase);
	}

	@ConditionalOnMissingClass("org.springframework.cloud.sleuth.instrument.web.client.feign.TraceFeignClientAutoConfiguration")
	static class MissingSleuthFeign {}

	/**
	 * Both annotations must hold for this member, and with havingValue false an absent property
	 * does not match.
	 */
	@ConditionalOnClass(name = "org.springframework.cloud.sleuth.instrument.web.client.feign.TraceFeignClientAutoConfiguration")
	@ConditionalOnProperty(name = "spring.sleuth.feign.enabled", havingValue = "false")
	static class DisableSleuthFeign {}
}

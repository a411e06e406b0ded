/*
 * A Spring Condition that matches only when AgentCompatibilityUtils.isAgentPresent() returns
 * false. Both context arguments are ignored, so the result depends on that check alone.
 */
package com.alibaba.csp.mse.sentinel.condition;

import com.alibaba.csp.sentinel.adapter.agent.AgentCompatibilityUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class AgentNotExistCondition implements Condition {

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        return !AgentCompatibilityUtils.isAgentPresent();
    }

}

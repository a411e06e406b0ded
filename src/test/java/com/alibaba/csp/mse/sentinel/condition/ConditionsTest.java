/*
 * Exercises each condition directly through a mocked ConditionContext. Servlet, reactive and plain
 * environments are each paired with a full or filtered class loader. The agent condition is
 * checked with the static agent probe mocked.
 */
package com.alibaba.csp.mse.sentinel.condition;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.alibaba.csp.sentinel.adapter.agent.AgentCompatibilityUtils;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.web.reactive.context.StandardReactiveWebEnvironment;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.web.context.support.StandardServletEnvironment;

class ConditionsTest {

    private static final Environment SERVLET = new StandardServletEnvironment();
    private static final Environment REACTIVE = new StandardReactiveWebEnvironment();
    private static final Environment NONE = new StandardEnvironment();
    /**
     * The test's own loader sees every library; the FilteredClassLoader variants each hide one
     * package.
     */
    private static final ClassLoader ALL = ConditionsTest.class.getClassLoader();

    /**
     * Builds a context that answers only for the environment and the class loader. Metadata is
     * passed as null, so each condition is expected to decide without annotation metadata.
     */
    private static boolean matches(Condition condition, Environment environment, ClassLoader classLoader) {
        ConditionContext context = mock(ConditionContext.class);
        when(context.getEnvironment()).thenReturn(environment);
        when(context.getClassLoader()).thenReturn(classLoader);
        return condition.matches(context, null);
    }

    @Test
    void conditionsMatchWhereTheirCommentsSay() {
        Condition servlet = new MseConditionalOnServletWebApplication();
        assertThat(matches(servlet, SERVLET, ALL)).isTrue();
        assertThat(matches(servlet, NONE, ALL)).isFalse();
        // A servlet environment alone is not enough: hiding the web context package must fail the
        // match.
        assertThat(matches(servlet, SERVLET, new FilteredClassLoader("org.springframework.web.context"))).isFalse();

        // The javax and jakarta conditions both reject reactive environments, and each needs its
        // own servlet package.
        Condition javax = new MseConditionalOnJavaxServletWebApplication();
        assertThat(matches(javax, SERVLET, ALL)).isTrue();
        assertThat(matches(javax, REACTIVE, ALL)).isFalse();
        assertThat(matches(javax, SERVLET, new FilteredClassLoader("javax.servlet"))).isFalse();

        Condition jakarta = new MseConditionalOnJakartaServletWebApplication();
        assertThat(matches(jakarta, SERVLET, ALL)).isTrue();
        assertThat(matches(jakarta, REACTIVE, ALL)).isFalse();
        assertThat(matches(jakarta, SERVLET, new FilteredClassLoader("jakarta.servlet"))).isFalse();

        Condition reactive = new MseConditionalOnReactiveWebApplication();
        assertThat(matches(reactive, REACTIVE, ALL)).isTrue();
        // The reactive condition also matches a plain non-web environment, which is why
        // TestApplication hides WebFlux.
        assertThat(matches(reactive, NONE, ALL)).isTrue();
        assertThat(matches(reactive, SERVLET, ALL)).isFalse();
        // With WebFlux hidden, even a reactive environment fails the match.
        assertThat(matches(reactive, REACTIVE, new FilteredClassLoader("org.springframework.web.reactive"))).isFalse();

        Condition agentAbsent = new AgentNotExistCondition();
        // Without mocking, the condition is expected to match in the test JVM.
        assertThat(matches(agentAbsent, NONE, ALL)).isTrue();
        try (MockedStatic<AgentCompatibilityUtils> agent = Mockito.mockStatic(AgentCompatibilityUtils.class)) {
            // Forcing the agent probe to report true must flip the condition.
            agent.when(AgentCompatibilityUtils::isAgentPresent).thenReturn(true);
            assertThat(matches(agentAbsent, NONE, ALL)).isFalse();
        }
    }
}

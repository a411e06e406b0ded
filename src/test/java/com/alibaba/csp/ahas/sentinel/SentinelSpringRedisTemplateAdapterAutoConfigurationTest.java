/*
 * Starts the application with a mocked Redis connection and the RedisTemplate adapter on, then
 * drives StringRedisTemplate calls. Static mocks of SphU and Tracer show which calls become
 * flow-control resources and under what names. They also show what happens when an entry is
 * blocked or the call fails.
 */
package com.alibaba.csp.ahas.sentinel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.alibaba.csp.sentinel.EntryType;
import com.alibaba.csp.sentinel.SphU;
import com.alibaba.csp.sentinel.Tracer;
import com.alibaba.csp.sentinel.slots.block.BlockException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.query.SortQueryBuilder;
import org.springframework.data.redis.serializer.RedisSerializer;

class SentinelSpringRedisTemplateAdapterAutoConfigurationTest extends TestApplication {

    /**
     * Shared by every context and test because the mocked factory returns it, so it must be reset
     * before each start.
     */
    private static final RedisConnection CONNECTION = mock(RedisConnection.class);

    @Configuration
    static class RedisConfig {
        @Bean
        RedisConnectionFactory redisConnectionFactory() {
            RedisConnectionFactory factory = mock(RedisConnectionFactory.class);
            when(factory.getConnection()).thenReturn(CONNECTION);
            return factory;
        }
    }

    private ConfigurableApplicationContext context;
    private StringRedisTemplate template;

    @BeforeEach
    void startApplication() {
        // Clears stubbing and recorded calls left by the previous test, so the exists stubs and
        // verifyNoInteractions start fresh.
        Mockito.reset(CONNECTION);
        // Each test gets its own context, and the AfterEach below closes it.
        context = start(RedisConfig.class, "spring.cloud.ahas.sentinel.redis-template.enabled=true");
        template = context.getBean(StringRedisTemplate.class);
    }

    @AfterEach
    void stopApplication() {
        context.close();
    }

    @Test
    void guardsTemplateCallsAsResources() {
        when(CONNECTION.exists(any(byte[].class))).thenReturn(true);
        // CALLS_REAL_METHODS lets the real entry run, so the call proceeds while the static call
        // is still recorded.
        try (MockedStatic<SphU> sphU = Mockito.mockStatic(SphU.class, Mockito.CALLS_REAL_METHODS)) {
            assertThat(template.hasKey("k")).isTrue();
            // The expected resource name is the interface name, the method and its parameter
            // types, e.g. hasKey(String), with resource type 5 and EntryType.OUT.
            sphU.verify(() -> SphU.entry(eq("RedisOperations.hasKey(String)"), eq(5), eq(EntryType.OUT), any()));
        }
    }

    @Test
    void nullArgumentIsNamedAndTheCallRuns() {
        try (MockedStatic<SphU> sphU = Mockito.mockStatic(SphU.class, Mockito.CALLS_REAL_METHODS)) {
            // The cast selects the serializer overload. The expected name uses the argument's
            // runtime class, DefaultSortQuery, and the word null for the null argument.
            template.sort(SortQueryBuilder.sort("k").build(), (RedisSerializer<String>) null);
            sphU.verify(() -> SphU.entry(eq("RedisOperations.sort(DefaultSortQuery,null)"), eq(5), eq(EntryType.OUT), any()));
        }
    }

    @Test
    void blockedCallBecomesDataAccessFailure() {
        try (MockedStatic<SphU> sphU = Mockito.mockStatic(SphU.class)) {
            // Every entry throws, so any guarded call is blocked.
            sphU.when(() -> SphU.entry(anyString(), anyInt(), any(), any())).thenThrow(new BlockException());
            assertThatThrownBy(() -> template.hasKey("k")).isInstanceOf(DataAccessResourceFailureException.class)
                .hasCauseInstanceOf(BlockException.class);
            // The block happens before the connection is touched.
            Mockito.verifyNoInteractions(CONNECTION);
        }
    }

    @Test
    void failedCallIsTracedAndRethrown() {
        IllegalStateException failure = new IllegalStateException("down");
        when(CONNECTION.exists(any(byte[].class))).thenThrow(failure);
        try (MockedStatic<Tracer> tracer = Mockito.mockStatic(Tracer.class)) {
            // The original exception is rethrown as the same instance, not wrapped, after being
            // traced against the entry.
            assertThatThrownBy(() -> template.hasKey("k")).isSameAs(failure);
            tracer.verify(() -> Tracer.traceEntry(same(failure), any()));
        }
    }

    @Test
    void wrappedBlockExceptionIsRethrownWithoutRunningTheCallTwice() {
        // A BlockException that is only a cause is expected to pass through like any other
        // failure.
        RuntimeException failure = new RuntimeException(new BlockException());
        when(CONNECTION.exists(any(byte[].class))).thenThrow(failure);
        assertThatThrownBy(() -> template.hasKey("k")).isSameAs(failure);
        // Mockito's verify defaults to exactly one call, so a second attempt would fail here.
        verify(CONNECTION).exists(any(byte[].class));
    }

    @Test
    void leavesOperationsFactoriesExecuteAndSerializersUnguarded() {
        // A default static mock records every call, so any guarded call among these fails
        // verifyNoInteractions.
        try (MockedStatic<SphU> sphU = Mockito.mockStatic(SphU.class)) {
            template.opsForValue();
            template.boundValueOps("k");
            template.execute((RedisCallback<Object>) connection -> null);
            template.getKeySerializer();
            sphU.verifyNoInteractions();
        }
    }
}

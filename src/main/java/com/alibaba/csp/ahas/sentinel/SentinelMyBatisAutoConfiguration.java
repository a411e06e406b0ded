/*
 * Registers two Sentinel MyBatis interceptors, one for SQL resources and one for mapper resources,
 * only when spring.cloud.ahas.sentinel.mybatis.enabled is set and MyBatis's Interceptor class is
 * present. Each interceptor can then be turned off on its own through its own property, which
 * defaults to on.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.sentinel.adapter.mybatis.SentinelMyBatisMapperInterceptor;
import com.alibaba.csp.sentinel.adapter.mybatis.SentinelMyBatisSqlInterceptor;
import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * matchIfMissing false makes this opt-in, so with the property absent no interceptor is created.
 */
@Configuration
@ConditionalOnProperty(name = "spring.cloud.ahas.sentinel.mybatis.enabled", matchIfMissing = false)
@ConditionalOnClass(name = "org.apache.ibatis.plugin.Interceptor")
public class SentinelMyBatisAutoConfiguration {

    /**
     * Created unless enable-sql-resource is false or an interceptor of this type is already
     * defined.
     */
    @Bean
    @ConditionalOnProperty(name = "spring.cloud.ahas.sentinel.mybatis.enable-sql-resource", matchIfMissing = true)
    @ConditionalOnMissingBean
    public SentinelMyBatisSqlInterceptor sentinelMyBatisSqlInterceptor() {
        RecordLog.info("Registering SentinelMyBatisSqlInterceptor as Spring bean");
        return new SentinelMyBatisSqlInterceptor();
    }

    @Bean
    @ConditionalOnProperty(name = "spring.cloud.ahas.sentinel.mybatis.enable-mapper-resource", matchIfMissing = true)
    @ConditionalOnMissingBean
    public SentinelMyBatisMapperInterceptor sentinelMyBatisMapperInterceptor() {
        RecordLog.info("Registering SentinelMyBatisMapperInterceptor as Spring bean");
        return new SentinelMyBatisMapperInterceptor();
    }
}

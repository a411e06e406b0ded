/*
 * Empty Spring configuration class that declares no beans or settings.
 */
package com.alibaba.csp.ahas.sentinel;

import org.springframework.context.annotation.Configuration;

@Configuration
public class SentinelCircuitBreakerConfiguration {
}

// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.adapter.mybatis;

public class SentinelMyBatisSqlInterceptor {
}

// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordLog {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecordLog.class);

    public static void info(String format, Object... arguments) {
        LOGGER.info(format, arguments);
    }

    public static void warn(String format, Object... arguments) {
        LOGGER.warn(format, arguments);
    }
}

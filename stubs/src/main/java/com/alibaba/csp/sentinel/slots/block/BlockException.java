// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel.slots.block;

public class BlockException extends Exception {

    public static boolean isBlockException(Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof BlockException) {
                return true;
            }
        }
        return false;
    }
}

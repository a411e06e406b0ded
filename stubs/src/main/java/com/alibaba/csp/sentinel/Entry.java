// Stand-in for the flow-control library class that the auto-configurations call; not the real library.
package com.alibaba.csp.sentinel;

public class Entry {

    final String name;

    Entry(String name) {
        this.name = name;
    }

    public void exit(int count, Object... args) {
        // No statistics are kept, so there is nothing to release.
    }
}

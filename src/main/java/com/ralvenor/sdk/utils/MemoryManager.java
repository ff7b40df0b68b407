package com.ralvenor.sdk.utils;

public class MemoryManager {

    /**
     * True while at least a quarter of the maximum heap is still free.
     */
    public static boolean hasAcailMemory() {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return free > runtime.maxMemory() / 4;
    }
}

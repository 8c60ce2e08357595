package br.com.prilafen.tdjakes.lib.core.trace.log;

/**
 * Utility class for trace log messages. Logging is disabled, so messages are discarded.
 */
public class TraceLog {

    /**
     * The body is empty, so every call is a no-op and the message is dropped.
     */
    public static void logTrace(String traceMsg) {
    }

}

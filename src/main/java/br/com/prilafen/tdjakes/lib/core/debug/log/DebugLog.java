package br.com.prilafen.tdjakes.lib.core.debug.log;

/**
 * Utility class for debug log messages. Logging is disabled, so messages are discarded.
 */
public class DebugLog {

    /**
     * The body is empty, so every call is a no-op and the message is dropped.
     */
    public static void logDebug(String debugMsg) {
    }
}

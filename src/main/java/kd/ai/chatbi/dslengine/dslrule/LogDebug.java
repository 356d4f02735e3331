/*
 * Writes engine messages to the platform log at info or error level. A fixed engine tag is
 * prepended to each message, marking it as coming from this DSL engine.
 */
package kd.ai.chatbi.dslengine.dslrule;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description: LogDebug
 */
public class LogDebug {
    private static final Log log = LogFactory.getLog(LogDebug.class);
    public static void info(String message) {
        String msg = "【chatbi-dslEngine】 "+message;
        log.info(msg);
    }

    public static void error(String message) {
        String msg = "【chatbi-dslEngine】 "+message;
        log.error(msg);
    }
}

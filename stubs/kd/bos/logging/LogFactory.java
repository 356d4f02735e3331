package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the Kingdee platform class kd.bos.logging.LogFactory, which no registry serves: it
 * hands each log line on to java.util.logging.
 */
public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            @Override
            public void info(String message) {
                logger.log(Level.INFO, message);
            }

            @Override
            public void error(String message) {
                logger.log(Level.SEVERE, message);
            }
        };
    }
}

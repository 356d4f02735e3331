package kd.bos.logging;

/**
 * Stand-in for the Kingdee platform interface kd.bos.logging.Log, which no registry serves.
 */
public interface Log {
    void info(String message);

    void error(String message);
}

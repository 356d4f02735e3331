package kd.bos.exception;

/**
 * Stand-in for the Kingdee platform class kd.bos.exception.KDException, which no registry serves:
 * an unchecked exception whose message is its ErrorCode's message.
 */
public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode == null ? null : errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

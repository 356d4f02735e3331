package kd.bos.exception;

/**
 * Stand-in for the Kingdee platform class kd.bos.exception.ErrorCode, which no registry serves:
 * an error code and its message, as this library calls them.
 */
public class ErrorCode {
    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

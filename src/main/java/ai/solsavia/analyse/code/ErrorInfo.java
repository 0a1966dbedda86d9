/*
 * Plain mutable holder pairing a numeric error code with a message, which toString renders as
 * Error{code=..., msg='...'}.
 */
package ai.solsavia.analyse.code;

/**
 * Error info
 *
 */
public class ErrorInfo {

    public int code;
    public String msg;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "Error{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}

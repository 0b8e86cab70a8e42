/*
 * Holds a result code and message as plain strings with getters and setters; nothing here
 * validates or parses them.
 */
package im.fenqi.android.api2;

public class ApiResult {
    String code;
    String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

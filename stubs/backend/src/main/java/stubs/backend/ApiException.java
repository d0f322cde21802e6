// Stand-in for the shop's HTTP API (stubs/backend): a business failure a handler throws. The router
// turns it into the failure form of the route's response bean (success=false / responseHead.isSuccess=false).
package stubs.backend;

public class ApiException extends RuntimeException {
    /** Code the app reads (BaseResponse.code or ResponseHead.code). */
    public final int code;
    /** HTTP status of the answer: 200 for business failures, 401 for unknown or expired tokens. */
    public final int httpStatus;

    public ApiException(int code, String message) {
        this(200, code, message);
    }

    public ApiException(int httpStatus, int code, String message) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
    }

    /** The answer for a missing, unknown or expired token: HTTP 401, code 10401 (Ext.kt maps 10401 to ERROR_401). */
    public static ApiException unauthorized() {
        return new ApiException(401, Replies.CODE_TOKEN_INVALID, "登录已失效，请重新登录");
    }
}

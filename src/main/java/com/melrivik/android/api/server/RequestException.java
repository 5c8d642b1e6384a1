/*
 * Carries a failed request's HTTP status, server error code and detail message as an unchecked
 * exception. ApiServerManager's error interceptor and upload chain throw it, and RetryHandler
 * reads its status.
 */
package com.melrivik.android.api.server;

import com.melrivik.android.model.couchdbresponse.ErrorResponse;

/**
 * The superclass message is never set, so getMessage() returns null; read getDetailMsg() instead.
 */
public class RequestException extends RuntimeException {
    public static final String ERROR_CODE_BAD_REQUEST = ErrorResponse.decodeString("");
    public static final String ERROR_CODE_UNAUTHORIZED = ErrorResponse.decodeString("");
    public static final String ERROR_CODE_LOGIN_HAS_BEEN_RESET = ErrorResponse.decodeString("");
    public static final String ERROR_CODE_USER_DOES_NOT_EXIST = ErrorResponse.decodeString("");
    public static final String MSG_UNKNOWN_ERROR = ErrorResponse.decodeString("");
    public static final String MSG_FILE_UPLOAD_FAILED = ErrorResponse.decodeString("");

    private final String detailMsg;
    private final String errorCode;
    private final int httpStatus;

    /**
     * errorCode may be the interceptor's fallback code when the error body could not be parsed.
     */
    public RequestException(int httpStatus, String errorCode, String detailMsg) {
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.detailMsg = detailMsg;
    }

    public String getDetailMsg() {
        return detailMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public boolean isUnAuthorizedException() {
        // Calling equals on the decoded constants makes a null errorCode yield false instead of
        // throwing.
        return ErrorResponse.decodeString("").equals(errorCode) || ErrorResponse.decodeString("").equals(errorCode);
    }

    public boolean isInvitationCodeExpireException() {
        return ErrorResponse.decodeString("").equals(errorCode);
    }
}

/*
 * Pairs each outcome with a success flag, a numeric code and a message that ResponseResult copies
 * into an answer.
 */
package com.melnelor.common.response.impl;

/**
 * Common answer codes.
 */
public enum CommonCode {
    /**
     * Only this constant has its success flag true.
     */
    SUCCESS(true, 10000, "操作成功"),
    FAIL(false, 11111, "操作失败");

    private final boolean success;

    private final int code;

    private final String message;

    CommonCode(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

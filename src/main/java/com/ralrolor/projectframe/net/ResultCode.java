package com.ralrolor.projectframe.net;

/**
 * Outcome of a request as the screens see it. The declaration order is relied on: list widgets
 * switch on ordinal() (0 success, 1 failed, 3 server error).
 * The messages live on the shared constants, so the last setMessage wins; screens read them right
 * away on the main thread.
 */
public enum ResultCode {
    SUCCESS,
    FAIL,
    FAIL_HAS_CACHE,
    PARTIAL_FAILED;

    private String message = "";
    private String messageEn = "";

    public ResultCode setMessage(String message, String messageEn) {
        this.message = message == null ? "" : message;
        this.messageEn = messageEn == null ? "" : messageEn;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageEn() {
        return messageEn;
    }
}

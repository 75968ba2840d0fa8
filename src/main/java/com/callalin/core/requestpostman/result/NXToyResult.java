package com.callalin.core.requestpostman.result;

/**
 * The result handed back to the game: an error code (0 on success), its texts, and the tag of
 * the request it answers.
 */
public class NXToyResult extends NXClassInfo {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    public NXToyResult() {
        this(0, "", "");
    }

    public NXToyResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this(errorCode, errorText, errorDetail);
        this.requestTag = requestTag;
    }
}

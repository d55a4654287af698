/*
 * Holds one HTTP response: a success flag that starts false, the response text and, for failures,
 * an HttpErrorType.
 */
package com.entity;

public class HttpResponseEntity {

    private boolean isSuccessed = false;
    /**
     * Null until set; nothing here ties it to the success flag.
     */
    private HttpErrorType errorType;
    private String responseContent;

    public boolean isSuccessed() {
	return isSuccessed;
    }

    public void setSuccessed(boolean isSuccessed) {
	this.isSuccessed = isSuccessed;
    }

    public HttpErrorType getErrorType() {
	return errorType;
    }

    public void setErrorType(HttpErrorType errorType) {
	this.errorType = errorType;
    }

    public String getResponseContent() {
	return responseContent;
    }

    public void setResponseContent(String responseContent) {
	this.responseContent = responseContent;
    }

}

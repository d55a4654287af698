/*
 * Holds the result of an HTTP call: a success flag that starts false, a message, the content
 * string and a server time.
 */
package com.entity;

import java.util.Date;

public class HttpContentEntity {
    private boolean isSuccessed = false;
    private String contentMsg;
    private String contentString;
    /**
     * Stays null until setServieTime is called.
     */
    private Date servieTime;

    public Date getServieTime() {
	return servieTime;
    }

    public void setServieTime(Date servieTime) {
	this.servieTime = servieTime;
    }

    public boolean isSuccessed() {
	return isSuccessed;
    }

    public void setSuccessed(boolean isSuccessed) {
	this.isSuccessed = isSuccessed;
    }

    public String getContentMsg() {
	return contentMsg;
    }

    public void setContentMsg(String contentMsg) {
	this.contentMsg = contentMsg;
    }

    public String getContent() {
	return contentString;
    }

    public void setContent(String contentString) {
	this.contentString = contentString;
    }

}

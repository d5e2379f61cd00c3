/*
 * Stand-in for the EZVIZ (萤石) Open SDK's com.videogo.errorlayer.ErrorInfo: the error that comes
 * with a play-failure message (what 103).
 */
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}

/*
 * An immutable record that notifyRequestFailed turns into a broadcast: the source app becomes the
 * target package, and the type and cause travel as enum names.
 */
package com.caldano.owm.service;

/*
    A failed request: the app that asked, what it asked for and why it failed
 */
public class ErrorBundle {
    private final String sourceApp;
    private final RequestType requestType;
    private final RequestFailureCause cause;

    public ErrorBundle(String sourceApp, RequestType requestType, RequestFailureCause cause) {
        this.sourceApp = sourceApp;
        this.requestType = requestType;
        this.cause = cause;
    }

    public String getSourceApp() {
        return sourceApp;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public RequestFailureCause getCause() {
        return cause;
    }
}

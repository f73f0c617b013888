/* Stand-in for the Google Play billing helper's result (Google Play billing can't be had here). */
package com.beldezo.ios.main.util.billing;

public class BillingResult {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}

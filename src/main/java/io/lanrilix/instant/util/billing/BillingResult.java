package io.lanrilix.instant.util.billing;

/**
 * A billing response code with its message.
 */
public class BillingResult {
    private int responseCode;
    private String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

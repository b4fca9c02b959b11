/*
 * A checked exception that carries a BillingResult, which getError returns. The int and String
 * constructors first wrap the code and message in a new BillingResult, and the exception's message
 * comes from that result.
 */
package io.lanrilix.instant.util.billing;

public class ServiceException extends Exception {
    BillingResult error;

    public ServiceException(BillingResult error) {
        this(error, null);
    }

    public ServiceException(int responseCode, String responseMessage){
        this(new BillingResult(responseCode, responseMessage));
    }

    public ServiceException(BillingResult error, Exception cause) {
        // error must be non-null, because its message is read here.
        super(error.getMessage(), cause);
        this.error = error;
    }

    public ServiceException(int responseCode, String responseMessage,
                            Exception cause) {
        this(new BillingResult(responseCode, responseMessage), cause);
    }

    public BillingResult getError() {
        return error;
    }
}

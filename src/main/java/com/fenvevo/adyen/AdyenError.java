package com.fenvevo.adyen;

/**
 * Defines a set of errors related to Adyen interaction.
 */
public class AdyenError extends Throwable {

    /**
     * An enumeration defining a set of possible error values
     */
    public enum Status {
        NETWORK_ERROR,
        BTLE_ERROR,
        TERMINAL_ERROR,
        TRANSACTION_ERROR,
        UNEXPECTED_ERROR, APP_NOT_REGISTERED_ERROR, APP_REGISTRATION_ERROR,
    }

    private final String mAdyenErrorMessage;

    private final Status mStatus;

    /**
     * Extends Throwable, not Exception, so catch (Exception e) misses it; callers must catch
     * AdyenError or Throwable.
     */
    public AdyenError(Status status, String errorMessage) {
        super(errorMessage);
        mStatus = status;
        mAdyenErrorMessage = errorMessage;
    }

    /**
     * Obtains the status code of the error
     *
     * @return the status code
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Returns the constructor's message unchanged, including null.
     */
    @Override
    public String getMessage() {
        return mAdyenErrorMessage;
    }
}

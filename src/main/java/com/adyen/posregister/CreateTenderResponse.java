/*
 * Carries the outcome of a create-tender call: the tender reference, a status mirrored into a
 * second create status, error details, a result code and the seconds to wait before polling the
 * tender status. setStatus drives both status fields together. describe prints the error details
 * only when either status field is Error.
 */
package com.adyen.posregister;

/**
 * A class holding the POS transaction Create Tender Response.
 */
public class CreateTenderResponse {
    private String tenderReference;
    private Status status;
    private CreateStatus createStatus;
    private String errorCode;
    private String errorMessage;
    /**
     * Seconds until the next tender status poll. It defaults to 0 and is read only by describe.
     */
    private long pollSeconds;
    private PosResultCode resultCode;

    public String getTenderReference() {
        return tenderReference;
    }

    public void setTenderReference(String tenderReference) {
        this.tenderReference = tenderReference;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Stores status first, then copies the matching constant into createStatus so the two stay in
     * step. A null argument is stored and then throws NullPointerException at the switch, leaving
     * createStatus as it was.
     */
    private void applyStatus(Status status) {
        this.status = status;
        switch (status) {
            case Created:
                this.createStatus = CreateStatus.Created;
                break;
            case Error:
                this.createStatus = CreateStatus.Error;
                break;
        }
    }

    public void setStatus(Status status) {
        applyStatus(status);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setPollSeconds(long pollSeconds) {
        this.pollSeconds = pollSeconds;
    }

    public void setResultCode(PosResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\nCreateTenderResponse\n");
        sb.append("--------------------\n");

        sb.append("Tender Reference               : " + this.tenderReference + "\n");
        sb.append("Status                         : " + this.status + "\n");
        sb.append("CreateStatus                   : " + this.createStatus + "\n");

        // Compares by enum name, so either field being Error adds the error lines. A null field is
        // skipped rather than dereferenced.
        if ((this.status != null && this.status.name().equals(Status.Error.name())) ||
                (this.createStatus != null && this.createStatus.name().equals(CreateStatus.Error.name()))) {
            sb.append("Error Code                     : " + this.errorCode + "\n");

            sb.append("Error Message                  : " + this.errorMessage + "\n");
        }

        // The result code is left out of the report when unset, while the other fields print null.
        if (this.resultCode != null) {
            sb.append("Result Code                    : " + this.resultCode + "\n");
        }
        sb.append("Next Tender Status Poll Seconds: " + this.pollSeconds + "\n");
        return sb.toString();
    }

    static public enum Status {Created, Error}

    /**
     * Mirror of Status with the same constants; only applyStatus writes it.
     */
    static public enum CreateStatus {Created, Error}
}

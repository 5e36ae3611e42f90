/*
 * Reports whether a receipt print request succeeded. It holds a status, a print status kept in
 * step with it, and error details. describe prints the error code and message only when either
 * status field is Error.
 */
package com.adyen.posregister;

/**
 * A class defining a POS Print Receipt Response
 */
public class PrintReceiptResponse {
    private Status status;
    private PrintStatus printStatus;
    /**
     * Read only by describe, which prints these when either status field is Error.
     */
    private String errorCode;
    private String errorMessage;

    /**
     * Stores status, then copies the matching PrintStatus. A null argument is stored and then
     * throws NullPointerException at the switch.
     */
    private void applyStatus(Status status) {
        this.status = status;
        switch (status) {
            case Printed:
                this.printStatus = PrintStatus.Printed;
                break;
            case Error:
                this.printStatus = PrintStatus.Error;
                break;
        }
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        applyStatus(status);
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\nPrintReceiptResponse\n");
        sb.append("--------------------\n");

        sb.append("Status                         : " + this.status + "\n");
        sb.append("PrintStatus                    : " + this.printStatus + "\n");

        // Matches on enum names, and a null field is skipped, so an unset status never triggers
        // the error lines.
        if ((this.status != null && this.status.name().equals(Status.Error.name())) ||
                (this.printStatus != null && this.printStatus.name().equals(PrintStatus.Error.name()))) {

            sb.append("Error Code                     : " + this.errorCode + "\n");

            sb.append("Error Message                  : " + this.errorMessage + "\n");
        }

        return sb.toString();
    }

    static public enum Status {Printed, Error}

    static public enum PrintStatus {Printed, Error}
}

/*
 * Holds the result of a synchronise request: the request reference, a success or error status, an
 * error message and a list of batch syncs. describe prints the error message only when it is
 * non-empty, and each batch adds a line with its id and data size.
 */
package com.adyen.posregister;

import java.util.List;

public class SynchroniseResponse {
    private String requestReference;
    private SynchroniseStatus synchroniseStatus;
    private String errorMessage;
    private List<BatchSync> batchSyncs;

    public void setRequestReference(String requestReference) {
        this.requestReference = requestReference;
    }

    public SynchroniseStatus getSynchroniseStatus() {
        return synchroniseStatus;
    }

    public void setSynchroniseStatus(SynchroniseStatus synchroniseStatus) {
        this.synchroniseStatus = synchroniseStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\nSynchroniseResponse\n");
        sb.append("-------------------\n");

        sb.append("Request Reference              : " + this.requestReference + "\n");
        sb.append("Synchronise Status             : " + this.synchroniseStatus + "\n");
        // A null or empty message is left out of the report.
        if (this.errorMessage != null && this.errorMessage.length() != 0) {
            sb.append("Error Message                  : " + this.errorMessage + "\n");
        }
        if (batchSyncs != null) {
            for (BatchSync batch : batchSyncs) {
                // getData returns an array, whose length is printed directly after "size". For
                // example, 512 elements give "size512". A batch whose data is null throws
                // NullPointerException here.
                sb.append("  batchSync          : " + batch.getId() + ", size" + batch.getData().length + "\n");
            }
        }
        return sb.toString();
    }


    public List<BatchSync> getBatchSyncs() {
        return batchSyncs;
    }

    public void setBatchSyncs(List<BatchSync> batchSyncs) {
        this.batchSyncs = batchSyncs;
    }

    static public enum SynchroniseStatus {Successful, Error}
}

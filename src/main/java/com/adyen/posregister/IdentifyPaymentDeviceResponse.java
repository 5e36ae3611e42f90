/*
 * Describes the outcome of asking a payment terminal to identify itself. It holds a status
 * mirrored into an identify status, an error message, terminal identity and version strings,
 * readiness for a tender, server mode, polling interval, attempt count and additional data.
 * setStatus keeps the two status fields in step, and describe uses them to choose between printing
 * only the error message or the terminal details. Additional data is printed in both cases.
 */
package com.adyen.posregister;

import java.util.Map;

public class IdentifyPaymentDeviceResponse {
    private Status status;
    private IdentifyStatus identifyStatus;
    private String errorMessage;
    private String terminalConfiguredName;
    private String terminalMacAddress;
    private String terminalId;
    private String terminalBrand;
    private String terminalType;
    private String terminalSerialNumber;
    private String terminalApiVersion;
    private Map<String, String> additionalData;
    private String terminalOsVersion;
    private String terminalHardwareVersion;
    private String terminalSoftwareVersion;
    /**
     * Interval and attempt count are plain ints that stay 0 until set; this class reads them only
     * through their getters.
     */
    private int intervalSeconds;
    private int attemptCount;
    /**
     * Stays false until setReadyForTender is called.
     */
    private boolean readyForTender;
    /**
     * Starts as UNKNOWN, so describe and getServerMode return a value even when no server mode was
     * set. setServerMode accepts any value, including null, and replaces this default.
     */
    private ServerMode serverMode = ServerMode.UNKNOWN;

    /**
     * Assigns status, then maps IdentityProvided and Error to the same-named IdentifyStatus.
     * identifyStatus has no setter, so this is its only writer. A null status is stored and then
     * throws NullPointerException at the switch, leaving identifyStatus unchanged.
     */
    private void applyStatus(Status status) {
        this.status = status;
        switch (status) {
            case IdentityProvided:
                this.identifyStatus = IdentifyStatus.IdentityProvided;
                break;
            case Error:
                this.identifyStatus = IdentifyStatus.Error;
                break;
        }
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        applyStatus(status);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTerminalConfiguredName() {
        return terminalConfiguredName;
    }

    public void setTerminalConfiguredName(String terminalConfiguredName) {
        this.terminalConfiguredName = terminalConfiguredName;
    }

    public String getTerminalMacAddress() {
        return terminalMacAddress;
    }

    public void setTerminalMacAddress(String terminalMacAddress) {
        this.terminalMacAddress = terminalMacAddress;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalBrand() {
        return terminalBrand;
    }

    public void setTerminalBrand(String terminalBrand) {
        this.terminalBrand = terminalBrand;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    public void setTerminalSerialNumber(String terminalSerialNumber) {
        this.terminalSerialNumber = terminalSerialNumber;
    }

    public String getTerminalApiVersion() {
        return terminalApiVersion;
    }

    public void setTerminalApiVersion(String terminalApiVersion) {
        this.terminalApiVersion = terminalApiVersion;
    }

    public Map<String, String> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Map<String, String> additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * Builds a labelled report. The two status lines always come first, followed by one of two
     * branches chosen by the error check.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\nIdentifyPaymentDeviceResponse\n");
        sb.append("-----------------------------\n");

        sb.append("Status                         : ");
        sb.append(status);
        sb.append("\n");

        sb.append("IdentifyStatus                 : ");
        sb.append(identifyStatus);
        sb.append("\n");

        // Error in either status field selects the error branch. When both fields are null,
        // neither matches, so the terminal details print, with each unset string appearing as
        // null.
        if ((status != null && status.name().equals(Status.Error.name())) ||
                (identifyStatus != null && identifyStatus.name().equals(IdentifyStatus.Error.name()))) {

            // Only the message prints in this branch; the terminal fields are left out even if
            // they were set.
            sb.append("Error Message                  : " + errorMessage + "\n");
        } else {

            sb.append("terminalConfiguredName         : ");
            sb.append(terminalConfiguredName);
            sb.append("\n");

            sb.append("terminalMacAddress             : ");
            sb.append(terminalMacAddress);
            sb.append("\n");

            sb.append("terminalId                     : ");
            sb.append(terminalId);
            sb.append("\n");

            sb.append("terminalBrand                  : ");
            sb.append(terminalBrand);
            sb.append("\n");

            sb.append("terminalType                   : ");
            sb.append(terminalType);
            sb.append("\n");

            sb.append("terminalSerialNumber           : ");
            sb.append(terminalSerialNumber);
            sb.append("\n");

            sb.append("terminalApiVersion             : ");
            sb.append(terminalApiVersion);
            sb.append("\n");

            sb.append("terminalOsVersion              : ");
            sb.append(terminalOsVersion);
            sb.append("\n");

            sb.append("terminalHardwareVersion        : ");
            sb.append(terminalHardwareVersion);
            sb.append("\n");

            // Shows UNKNOWN unless a server mode was set, because of the field default.
            sb.append("terminalServerMode             : ");
            sb.append(serverMode);
            sb.append("\n");

            sb.append("terminalIsReadyForTender       : ");
            sb.append(readyForTender);
            sb.append("\n");

        }

        // Runs after both branches, so additional data prints for errors too. It adds one
        // key=value line per entry in the map's iteration order, and none when the map is null or
        // empty.
        if (additionalData != null) {
            for (Map.Entry<String, String> additionalDatum : additionalData.entrySet()) {
                sb.append("additional data                : ");
                sb.append(additionalDatum.getKey());
                sb.append("=");
                sb.append(additionalDatum.getValue());
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    public IdentifyStatus getIdentifyStatus() {
        return identifyStatus;
    }

    public String getTerminalOsVersion() {
        return this.terminalOsVersion;
    }

    public void setTerminalOsVersion(String terminalOsVersion) {
        this.terminalOsVersion = terminalOsVersion;
    }

    public String getTerminalHardwareVersion() {
        return this.terminalHardwareVersion;
    }

    public void setTerminalHardwareVersion(String terminalHardwareVersion) {
        this.terminalHardwareVersion = terminalHardwareVersion;
    }

    public String getTerminalSoftwareVersion() {
        return terminalSoftwareVersion;
    }

    public void setTerminalSoftwareVersion(String terminalSoftwareVersion) {
        this.terminalSoftwareVersion = terminalSoftwareVersion;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public boolean isReadyForTender() {
        return readyForTender;
    }

    /**
     * The parameter name differs from the field, but it sets readyForTender, which
     * isReadyForTender returns.
     */
    public void setReadyForTender(boolean isReadyForTender) {
        this.readyForTender = isReadyForTender;
    }

    public ServerMode getServerMode() {
        return serverMode;
    }

    public void setServerMode(ServerMode serverMode) {
        this.serverMode = serverMode;
    }

    public enum Status {IdentityProvided, Error}

    /**
     * Same constants as Status; only applyStatus assigns a value of this type.
     */
    public enum IdentifyStatus {IdentityProvided, Error}

    /**
     * Kind of terminal environment reported; UNKNOWN is the field default.
     */
    public enum ServerMode {
        DEV_OR_TEST_TERMINAL,
        LIVE_TERMINAL,
        UNKNOWN
    }
}

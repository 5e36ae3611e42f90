package com.galratra.driverapp.beta;

import android.content.Context;

/**
 * A job, as the server offers it (JOBWAITING) and as STATUSMANAGER keeps the current one. Its
 * string form is one line of '~'-separated fields, in this order:
 * id ~ from address ~ to address ~ from plot ~ from lat ~ from lon ~ to lat ~ to lon ~ price ~
 * cash ~ telephone ~ flag down ~ auto accept ~ notes required ~ override no-no-show ~ status ~
 * driver notes.
 * Flags are "1" for true. The server may stop after any field: the fields left off take their
 * defaults (texts EMPTY, coordinates and price "0", flags false, status NOT_ON_JOB), so "" reads
 * as the empty job.
 */
public class galratraJob {
    public static final String EMPTY = "NOT_SET";
    private static final String SEPARATOR = "~";

    public enum JOB_STATUS {
        NOT_ON_JOB, UNDER_OFFER, ACCEPTING, REJECTING, ON_ROUTE, STP, POB, STC, ERROR
    }

    private String oJobId = EMPTY;
    private String oFromAddress = EMPTY;
    private String oToAddress = EMPTY;
    private String oFromPlot = EMPTY;
    private String oFromLat = "0";
    private String oFromLon = "0";
    private String oToLat = "0";
    private String oToLon = "0";
    private String oPrice = "0";
    private Boolean oCash = false;
    private String oTelephoneNumber = EMPTY;
    private Boolean oFlagDown = false;
    private Boolean oAutoAccept = false;
    private Boolean oNotesRequired = false;
    private Boolean oOverrideNoNoShow = false;
    private JOB_STATUS oStatus = JOB_STATUS.NOT_ON_JOB;
    private String oDriverNotes = EMPTY;

    private galratraJob() {
    }

    public static galratraJob fromString(String _job) {
        galratraJob j = new galratraJob();
        String[] f = _job.split(SEPARATOR, -1);

        j.oJobId = field(f, 0, j.oJobId);
        j.oFromAddress = field(f, 1, j.oFromAddress);
        j.oToAddress = field(f, 2, j.oToAddress);
        j.oFromPlot = field(f, 3, j.oFromPlot);
        j.oFromLat = field(f, 4, j.oFromLat);
        j.oFromLon = field(f, 5, j.oFromLon);
        j.oToLat = field(f, 6, j.oToLat);
        j.oToLon = field(f, 7, j.oToLon);
        j.oPrice = field(f, 8, j.oPrice);
        j.oCash = field(f, 9, "0").equals("1");
        j.oTelephoneNumber = field(f, 10, j.oTelephoneNumber);
        j.oFlagDown = field(f, 11, "0").equals("1");
        j.oAutoAccept = field(f, 12, "0").equals("1");
        j.oNotesRequired = field(f, 13, "0").equals("1");
        j.oOverrideNoNoShow = field(f, 14, "0").equals("1");

        // A status name the app does not know reads as ERROR.
        String status = field(f, 15, JOB_STATUS.NOT_ON_JOB.name());
        try {
            j.oStatus = JOB_STATUS.valueOf(status);
        } catch (IllegalArgumentException e) {
            j.oStatus = JOB_STATUS.ERROR;
        }

        j.oDriverNotes = field(f, 16, j.oDriverNotes);
        return j;
    }

    /**
     * "" (the empty string form) gives only the one empty piece, which counts as left off.
     */
    private static String field(String[] _fields, int _index, String _default) {
        if (_fields.length == 1 && _fields[0].isEmpty()) {
            return _default;
        }
        return (_index < _fields.length) ? _fields[_index] : _default;
    }

    private static String flag(Boolean _b) {
        return _b ? "1" : "0";
    }

    @Override
    public String toString() {
        return oJobId + SEPARATOR + oFromAddress + SEPARATOR + oToAddress + SEPARATOR + oFromPlot
                + SEPARATOR + oFromLat + SEPARATOR + oFromLon + SEPARATOR + oToLat + SEPARATOR + oToLon
                + SEPARATOR + oPrice + SEPARATOR + flag(oCash) + SEPARATOR + oTelephoneNumber
                + SEPARATOR + flag(oFlagDown) + SEPARATOR + flag(oAutoAccept) + SEPARATOR + flag(oNotesRequired)
                + SEPARATOR + flag(oOverrideNoNoShow) + SEPARATOR + oStatus.name() + SEPARATOR + oDriverNotes;
    }

    public JOB_STATUS getJobStatus() {
        return oStatus;
    }

    public void setJobStatus(JOB_STATUS _status) {
        oStatus = _status;
    }

    public String getPrice() {
        return oPrice;
    }

    public void updatePrice(String _price) {
        oPrice = _price;
    }

    public Boolean isFlagDown() {
        return oFlagDown;
    }

    public Boolean isCash() {
        return oCash;
    }

    public Boolean isAutoAccept() {
        return oAutoAccept;
    }

    public Boolean getNotesRequired() {
        return oNotesRequired;
    }

    /**
     * EMPTY ("NOT_SET") until the driver has entered notes. Newlines come back escaped, as
     * setDriverNotes stored them.
     */
    public String getDriverNotes() {
        return oDriverNotes;
    }

    /**
     * Newlines are kept as "\n" escapes and the field separator becomes '-', so the job stays one
     * line of fields.
     */
    public void setDriverNotes(String _notes) {
        oDriverNotes = HandyTools.Strings.replaceNewLines(_notes).replace(SEPARATOR, "-");
    }

    public String getTelephoneNumber() {
        return oTelephoneNumber;
    }

    public String getFromAddress() {
        return oFromAddress;
    }

    public String getToAddress() {
        return oToAddress;
    }

    public String getFromLat() {
        return oFromLat;
    }

    public String getFromLon() {
        return oFromLon;
    }

    public String getToLat() {
        return oToLat;
    }

    public String getToLon() {
        return oToLon;
    }

    /**
     * The short name of the pick-up plot.
     */
    public String getFromPlot() {
        return oFromPlot;
    }

    /**
     * Without anti-cheat the passenger can always be picked up; with it, only while the current
     * location's plot is the pick-up plot.
     */
    public Boolean canPOB(Context _c, Boolean _antiCheat) {
        if (!_antiCheat) {
            return true;
        }
        return STATUSMANAGER.getCurrentLocation(_c).getPlot().getShortName().equals(oFromPlot);
    }

    /**
     * True when this job allows a no-show even though the driver's NO_NO_SHOW status is set.
     */
    public Boolean overRrideNoNoShow() {
        return oOverrideNoNoShow;
    }

    /**
     * The card surcharge on a fare: the percentage of the fare plus the flat amount.
     */
    public static Double calculateSurcharge(Context _c, Double _fare) {
        Double percentage = SETTINGSMANAGER.CreditCardPayment.getSurchargePercentage(_c);
        Double flat = SETTINGSMANAGER.CreditCardPayment.getSurchargeFixed(_c);
        return (_fare * percentage / 100) + flat;
    }
}

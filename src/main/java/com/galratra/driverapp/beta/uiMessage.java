/*
 * Carries one message for the UI: a type from the nested enum plus primary and secondary strings.
 * The two-argument constructor sets the secondary data to an empty string, so it is null only when
 * null is passed explicitly. With no setters, a message cannot change after it is built.
 */
package com.galratra.driverapp.beta;

public class uiMessage {
    private UIMESSAGE_TYPE pType;
    private String pData;
    private String pSecondaryData;

    public uiMessage(UIMESSAGE_TYPE type, String data) {
        this(type, data, "");
    }

    public uiMessage(UIMESSAGE_TYPE type, String data, String secondaryData) {
        this.pType = type;
        this.pData = data;
        this.pSecondaryData = secondaryData;
    }

    public UIMESSAGE_TYPE getMessageType() {
        return this.pType;
    }

    public String getMessageData() {
        return this.pData;
    }

    public String getSecondaryData() {
        return this.pSecondaryData;
    }


    /**
     * Ordinals follow declaration order, so inserting a constant in the middle shifts the ordinals
     * of every constant after it.
     */
    public enum UIMESSAGE_TYPE {
        NULL,
        DO_NOTHING,
        LOGON,
        NAVIGATE,
        LOGOFF,

        PLOTUPDATE,
        NOTLOGGEDIN,
        RESTART_FOR_DATASERVICE,
        REBOOT_REQUIRED_FOR_LOGIN,
        TOAST,
        JOBWAITING,
        JOB_UPDATE,
        PRICE_UPDATE,
        SETONROUTE,
        SETSTP,
        SETPOB,
        SETSTC,
        WORK_WAITING_AT_DESTINATION,
        SETCLEAR,
        ANTICHEATRECD,
        CARSJOBSMESSAGE,
        DRIVERMESSAGE,
        SPOKENMESSAGE,
        FUTUREJOBSMESSAGE,
        IGNORE,
        NEW_JOB_TOTALS,
        GETNEWSETTINGS,
        BREAKSTART,
        BREAKEND,
        AKREJECTAFTERACCEPT,
        UNKNOWN, PONG, RESET_PDA, UPDATE_AVAILABLE, UPDATE_REQUIRED, DATA_WAITING, SEND_SMS
    }
}

/*
 * Carries a change to an existing tender, identified by its tender reference. It holds the
 * merchant account and terminal (exposed through MerchantTerminalInfo), an amount, a modify state,
 * a process flag, an attendant action result code, additional data, a store reference and a card.
 * describe renders a labelled report and needs modifyState to be set.
 */
package com.adyen.posregister;

import com.adyen.services.common.Amount;
import com.adyen.services.payment.Card;

import java.util.Map;

/**
 * A POS transaction Update Tender Request
 */
public class UpdateTenderRequest implements MerchantTerminalInfo {
    private String merchantAccount;
    private String terminalId;
    /**
     * Identifies the tender this update applies to.
     */
    private String tenderReference;
    private Amount amount;
    private ModifyStates modifyState;
    /**
     * Stays false until setProcess is called.
     */
    private boolean process;
    private AttendantActionResultCodes attendantActionResultCode;
    private Map<String, String> additionalData;
    private String storeReference;
    private Card card;

    @Override
    public String getMerchantAccount() {
        return merchantAccount;
    }

    public void setMerchantAccount(String merchantAccount) {
        this.merchantAccount = merchantAccount;
    }

    @Override
    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTenderReference() {
        return tenderReference;
    }

    public void setTenderReference(String tenderReference) {
        this.tenderReference = tenderReference;
    }

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public ModifyStates getModifyState() {
        return modifyState;
    }

    public void setModifyState(ModifyStates modifyState) {
        this.modifyState = modifyState;
    }

    public boolean isProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }

    public AttendantActionResultCodes getAttendantActionResultCode() {
        return attendantActionResultCode;
    }

    public void setAttendantActionResultCode(AttendantActionResultCodes attendantActionResultCode) {
        this.attendantActionResultCode = attendantActionResultCode;
    }

    public Card getCard() {
        return card;
    }

    public String getStoreReference() {
        return storeReference;
    }

    public Map<String, String> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Map<String, String> additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * A null amount omits the amount line entirely rather than printing a placeholder.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\nUpdateTenderRequest\n");
        sb.append("-------------------\n");
        sb.append("Merchant Account          : " + this.merchantAccount + "\n");
        sb.append("TerminalId                : " + this.terminalId + "\n");
        sb.append("Tender Reference          : " + this.tenderReference + "\n");
        if (this.amount != null) {
            sb.append("Amount                    : " + this.amount.getCurrency() + " " + this.amount.getValue() + "\n");
        }
        if (this.additionalData != null) {
            for (Map.Entry<String, String> entry : additionalData.entrySet()) {
                // Each entry prints as key=<key>,<value>. For example, an entry tip mapped to 200
                // gives "key=tip,200".
                sb.append("Additional Data           : " + "key=" + entry.getKey() + "," + entry.getValue() + "\n");
            }
        }
        // Built by string concatenation, so an unset code shows as null.
        sb.append("AttendantActionResultCode : " + this.attendantActionResultCode + "\n");
        // name() is called directly, so describe throws NullPointerException when modifyState was
        // never set; set it before calling describe.
        sb.append("Modify State              : " + this.modifyState.name() + "\n");
        sb.append("Process                   : " + this.process + "\n");

        return sb.toString();
    }
}

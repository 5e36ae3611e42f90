/*
 * Holds the fields of a request to start a POS tender on a terminal: merchant account, terminal,
 * amounts, references, shopper details, transaction type, store and free-form additional data.
 * Callers fill it through setters. The merchant account and terminal id are also exposed through
 * the MerchantTerminalInfo interface. describe renders the fields as a labelled multi-line string;
 * unset fields print as null, except the two amounts, which print "not available".
 */
package com.adyen.posregister;

import com.adyen.services.common.Amount;
import com.adyen.services.payment.Recurring;

import java.util.List;
import java.util.Map;

/**
 * A POS transaction Create Tender Request message model.
 */
public class CreateTenderRequest implements MerchantTerminalInfo {
    private String merchantAccount;
    private Amount amount;
    private Amount gratuityAmount;
    /**
     * Tender options are read only by describe. There, a null list adds no Option lines, and each
     * element otherwise adds one line using its string form.
     */
    private List<TenderOptions> options;
    private String reference;
    private String shopperReference;
    private String terminalId;
    private Recurring recurring;
    private String shopperEmail;
    private TransactionTypes transactionType;
    /**
     * The map is stored and returned as the same reference, so later changes the caller makes to
     * it show through here.
     */
    private Map<String, String> additionalData;
    private String store;

    @Override
    public String getMerchantAccount() {
        return merchantAccount;
    }

    public void setMerchantAccount(String merchantAccount) {
        this.merchantAccount = merchantAccount;
    }

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public Amount getGratuityAmount() {
        return gratuityAmount;
    }

    public void setGratuityAmount(Amount gratuityAmount) {
        this.gratuityAmount = gratuityAmount;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public TransactionTypes getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionTypes transactionType) {
        this.transactionType = transactionType;
    }

    public String getShopperEmail() {
        return shopperEmail;
    }

    public void setShopperEmail(String shopperEmail) {
        this.shopperEmail = shopperEmail;
    }

    public String getShopperReference() {
        return shopperReference;
    }

    public void setShopperReference(String shopperReference) {
        this.shopperReference = shopperReference;
    }

    public Recurring getRecurring() {
        return recurring;
    }

    public void setRecurring(Recurring recurring) {
        this.recurring = recurring;
    }

    public Map<String, String> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Map<String, String> additionalData) {
        this.additionalData = additionalData;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    /**
     * Builds the report top to bottom in a fixed order. Reference fields are concatenated
     * directly, so unset ones appear as the text null. For example, an amount with currency EUR
     * and value 1000 prints as "Amount : EUR 1000".
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\nCreateTenderRequest\n");
        sb.append("-------------------\n");
        sb.append("Merchant Account : " + this.merchantAccount + "\n");
        sb.append("TerminalId       : " + this.terminalId + "\n");
        sb.append("Reference        : " + this.reference + "\n");
        sb.append("Shopper Reference: " + this.shopperReference + "\n");
        sb.append("Transaction Type : " + this.transactionType + "\n");
        // The amount is dereferenced for its currency and value, so it is null-checked first
        // rather than printed as null.
        if (this.amount != null) {
            sb.append("Amount           : " + this.amount.getCurrency() + " " + this.amount.getValue() + "\n");
        } else {
            sb.append("Amount           : " + "not available" + "\n");
        }
        if (this.gratuityAmount != null) {
            sb.append("Gratuity Amount  : " + this.gratuityAmount.getCurrency() + " " + this.gratuityAmount.getValue() + "\n");
        } else {
            sb.append("Gratuity Amount  : " + "not available" + "\n");
        }

        sb.append("Shopper Email    : " + this.shopperEmail + "\n");
        // Recurring is appended using its string form, not broken into its fields.
        sb.append("Recurring        : " + this.recurring + "\n");
        // A null or empty options list or additional-data map adds no lines. Otherwise each
        // element adds one line, with additional data shown as key=value in the map's iteration
        // order.
        if (this.options != null) {
            for (TenderOptions option : options) {
                sb.append("Option           : " + option + "\n");
            }
        }
        if (this.additionalData != null) {
            for (Map.Entry<String, String> entry : additionalData.entrySet()) {
                sb.append("additional data  : " + entry.getKey() + "=" + entry.getValue() + "\n");
            }
        }
        sb.append("Store    : " + this.store + "\n");

        return sb.toString();
    }

    /**
     * Kinds of transaction the tender can ask for. describe prints them by name.
     */
    static public enum TransactionTypes {
        GOODS_SERVICES,
        GOODS_SERVICES_WITH_CASHBACK,
        CASH,
        REFUND
    }
}

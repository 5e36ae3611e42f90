/*
 * Groups receipt lines into header, content and footer sections and renders them in that order.
 * Each section is printed by joining each line's own describe output in list order. A null section
 * prints a "no … available" line instead, while an empty list prints only its section label.
 */
package com.adyen.posregister;

import java.util.List;

/**
 * A class representing the receipt data
 */
public class Receipt {
    private List<ReceiptLine> header;
    private List<ReceiptLine> content;
    private List<ReceiptLine> footer;

    public List<ReceiptLine> getHeader() {
        return header;
    }

    public void setHeader(List<ReceiptLine> header) {
        this.header = header;
    }

    public List<ReceiptLine> getContent() {
        return content;
    }

    public void setContent(List<ReceiptLine> content) {
        this.content = content;
    }

    public List<ReceiptLine> getFooter() {
        return footer;
    }

    public void setFooter(List<ReceiptLine> footer) {
        this.footer = footer;
    }

    /**
     * Lines are not sorted here, so they print in list order regardless of their position values.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nReceipt\n");
        sb.append("header\n");
        if (this.header != null) {
            for (ReceiptLine receiptLine : header) {
                sb.append(receiptLine.describe());
            }
        } else {
            sb.append("no header available\n");
        }
        sb.append("content\n");
        if (this.content != null) {
            for (ReceiptLine receiptLine : content) {
                sb.append(receiptLine.describe());
            }
        } else {
            sb.append("no content available\n");
        }
        sb.append("footer\n");
        if (this.footer != null) {
            for (ReceiptLine receiptLine : footer) {
                sb.append(receiptLine.describe());
            }
        } else {
            sb.append("no footer available\n");
        }
        return sb.toString();
    }
}

/*
 * Serializable receipt entry with the same fields as PaymentDetails, plus narration, recStatus,
 * CollectionAmount and discount fields.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class ReceiptDetails implements Serializable {
    public ReceiptDetails() {
    }


    public double amount;
    public int invoiceNo = 0;
    public String receieptMode;
    public String account = "";
    public String chequeNo = "";
    public String voucherNo;
    public String chequeDate = "";
    public String bankName = "";
    public String branchName = "";
    public String narration = "";
    public int recStatus = 0;
    public double CollectionAmount = 0;

    //DISC
    public String discType = "AMT";
    /**
     * discType, just above, defaults to "AMT"; EDisc and Disc start at 0, and nothing here relates
     * them.
     */
    public double EDisc = 0;
    public double Disc = 0;




}

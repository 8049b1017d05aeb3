/*
 * Serializable payment entry with an amount, an invoice number, a mode and cheque and bank
 * strings; receieptMode and voucherNo start null while the other strings start empty.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class PaymentDetails implements Serializable {
    public PaymentDetails() {    }


    public double amount;
    public int invoiceNo = 0;
    public String receieptMode;
    public String account = "";
    public String chequeNo = "";
    public String voucherNo;
    public String chequeDate = "";
    public String bankName = "";
    public String branchName = "";


}

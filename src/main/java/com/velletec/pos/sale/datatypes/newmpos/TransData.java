/*
 * Serializable voucher record with party, amount and mode fields; INDEIDetails is a text flag
 * starting at "No", and both rec amounts start at zero.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class TransData implements Serializable {
    public int stId;
    public String vchNo;
    public String vchDate;
    public String PartyName;
    public double Amount;
    public int Status=0;
    public String TransMode="";
    public String PaymentMode="";
    public String INDEIDetails="No";
    public String INDEIIRNNumber="";
    public double recdiscount = 0.00;
    public double recCollectionAmt = 0.00;

}

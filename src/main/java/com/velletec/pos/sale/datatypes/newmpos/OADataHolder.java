/*
 * Serializable order record with ids, voucher and party strings, an amount and approval fields.
 * Every string starts empty except TImportStatus, which starts as "No".
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class OADataHolder implements Serializable {
    public OADataHolder() {

    }
    public int Id;
    public int ServerId;
    public String OrderNo = "";
    public String VchDate = "";
    public String Party = "";
    public String Address =  "";
    public String Address2 = "";
    public String Address3 = "";
    public double Amount =  0.0;

    public String TImportStatus =  "No";
    public String ApprovedBy = "";
    public String ApprovedOn = "";
    public String Godown = "";
}

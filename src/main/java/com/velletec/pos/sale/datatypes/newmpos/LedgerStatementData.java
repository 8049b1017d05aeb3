/*
 * Serializable statement line with voucher fields, debit and credit amounts and a running balance.
 * Only RunningBalance has an explicit initializer, and nothing here computes it from the amounts.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class LedgerStatementData implements Serializable {

    public int ServerID;
    public int PartyID;
    public int MasterID;
    public String VchNo;
    public String VchType;
    public String VchTypeMain;
    public String VchDate;
    public String Narration;
    public String VchNote;
    public double DrAmount;
    public double CrAmount;
    public double RunningBalance = 0;
    public String PostStatus;


    public int stId;

}

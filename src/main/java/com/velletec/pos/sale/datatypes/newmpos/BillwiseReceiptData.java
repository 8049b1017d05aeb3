/*
 * Serializable row for one bill, holding its amounts, a collection amount and a selectStatus int,
 * with every field starting at zero or empty.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class BillwiseReceiptData implements Serializable {
    public BillwiseReceiptData() {

    }

    public int id=0;
    public int MOId=0;
    public String BillName="";
    public String BillDate="";
    public double BillAmt=0;
    public double FinalBalance=0;
    public double CollectionAmount=0;
    public int CompanyId=0;
    public int selectStatus=0;

}

/*
 * Serializable expense voucher with a number, date, status and amount, plus a list of nested
 * detail rows, each holding a particulars string and three amounts.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;
import java.util.ArrayList;

public class PettyExpenseData implements Serializable {
    public String vchNo;
    public String vchDate;
    public int Status=0;
    public double Amount;
    public int stId;

    /**
     * details starts null rather than empty, so it must be assigned before rows are added or
     * iterated.
     */
    public ArrayList<PettyExpenseDetails> details=null;

    public PettyExpenseData(){

    }

    public static class PettyExpenseDetails implements Serializable{
        public String Particulars = "";
        public double Amount = 0;
        public double MeterReading = 0;
        public double FuelQty = 0;
        public PettyExpenseDetails() {
         }


    }
}

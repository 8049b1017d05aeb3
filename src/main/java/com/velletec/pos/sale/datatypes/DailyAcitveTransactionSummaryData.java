/*
 * Serializable container of daily totals: sales by mode, orders, receipts, payments, sales returns
 * and petty expenses, each a double.
 */
package com.velletec.pos.sale.datatypes;

import java.io.Serializable;

public class DailyAcitveTransactionSummaryData implements Serializable {

    public double salesTotAMT = 0;
    public double salesCashTotAMT= 0;
    public double salesUPITotAMT= 0;
    public double salesCreditTotAMT= 0;
    public double salesCardTotAMT= 0;


    public double orderTotAMT = 0;

    public double receiptTotAMT= 0;
    public double receiptTotDiscAMT= 0;
    public double CashTotAMT= 0;
    public double ChequeTotAMT= 0;
    public double UPITotAMT= 0;

    public double payTotAMT= 0;
    public double payCashTotAMT= 0;
    public double payChequeTotAMT= 0;

    public double srTotAMT= 0;
    public double srCashTotAMT= 0;
    public double srCreditTotAMT= 0;



    /**
     * Unlike the other totals this field has no initializer, but as a double field it still starts
     * at 0.
     */
    public double pettyExpToT;

}

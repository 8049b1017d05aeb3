/*
 * Plain row of summed per-item figures, and it does not implement Serializable.
 */
package com.velletec.pos.sale.datatypes.newmpos;

public class SalesOrderSummaryData {

    public int id;
    public int gStatus;
    public String ItemName;
    public String Unit;
    public double SumQty;
    public double SumRate;
    public String Parent;
    public double SumfQty;
}

package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

/**
 * Unit and HSN have no initializer and start null; every other string here starts with a value.
 */
public class LastBillItemListDataHolder implements Serializable {
    public int ItemId;
    public String ItemName = "";

    public double EQty= 0;
    public double ERate= 0;
    public double Rate= 0;
    public double Qty= 0;

    /**
     * Discount type starts as "Perc" rather than empty.
     */
    public String DiscType = "Perc";
    public double EDisc= 0;
    public double Disc= 0;
    public double DiscAmt= 0;

    public double TotalAMT= 0;
    public double IGST= 0;
    public double SGST= 0;
    public double CGST= 0;

    public double CESS = 0;
    public double KFCESS = 0;


    public double ClosingStock= 0;

    public String SelectedUnit = "";
    public double EFQty= 0;
    public double FQty= 0;

    public double ipRate= 0;
    public double ipDiscount= 0;

    /**
     * Starts as "No" rather than empty.
     */
    public String STKNegPermission = "No";
    public double minRate= 0;

    /**
     * cartId has no initializer and starts at 0.
     */
    public int cartId;
    public String ipUnit = "";

    public double ConvQty= 0;//MAIN - Related to Decimal .000
    public double FConvQty= 0;//MAIN - Related to Decimal .000
    public String QtyString = "";//MAIN - Related to or unit Added variable
    public String FQtyString = "";//MAIN - Related to or unit Added variable
    public String Unit ;
    public String FUnit = "";
    public String SRUnit = "";
    public String MRUnit = "";
    public double AConvQty= 0;//Alt - Related to Decimal .000
    public double AFConvQty= 0;//Alt - Related to Decimal .000

    public String RateUnit = "";

    public String HSN ;

}

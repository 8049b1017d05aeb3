/*
 * Holds one item line as a serializable set of public fields: a main rate and discount set,
 * parallel RT, RP, D and RD quantity sets with their own discount and total fields, and unit
 * settings. It does not build a url, so unlike the other item holders it can be created without
 * MRApplication being ready.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;
import java.util.ArrayList;

public class SRItemListDataHolder implements Serializable {

    public int ItemID;
    /**
     * ItemName and Unit have no initializer and start null, while HSN starts empty.
     */
    public String ItemName;
    public String HSN = "";
    public double IGST = 0.00;
    public double SGST = 0.00;
    public double CGST = 0.00;
    public double CESS = 0.00;
    public double KFCESS = 0.00;


    public String Unit;
    public double ERTQty = 0.00;
    public double ERate = 0.00;
    public String SelectedUnit = "";
    public double Rate = 0.00;
    public double RTQty = 0.00;
    public double ClosingStock = 0.00;
    public double EDisc = 0.00;
    public String DiscType = "Perc";
    public double Disc = 0.00;
    public double TotalAMT = 0.00;
    public double EFQty = 0.00;
    public double FQty = 0.00;
    public double DiscAmt = 0.00;

    public double ERPQty = 0.00;
    public double RPQty = 0.00;
    public double EDQty = 0.00;
    public double DQty = 0.00;
    public String PriceList = "";
    public double RTDisc = 0.00;
    public double RTDiscval= 0.00;
    public double RTTotalAMT = 0.00;
    public double DDisc = 0.00;
    public double DDiscval = 0.00;
    public double DTotalAMT = 0.00;
    public double SalesRate = 0.00;
    public String UnitType = "Simple";
    public String FirstUnit = "";
    public String SecondUnit = "";
    public double Conversion = 0.00;
    /**
     * Denom starts at 0, so a division by it on an untouched instance gives infinity or NaN rather
     * than an exception.
     */
    public double Denom = 0.00;
    public int MUNOD = 3;
    public int ALTUNOD = 3;
    /**
     * Each instance gets its own empty list, so one item's units are never shared with another.
     */
    public ArrayList<String> ArrayOfUnits = new ArrayList<String>();
    public double ipRate = 0.00;
    public String ipUnit = "";
    public double ConvQty = 0.00;
    public double DConvQty = 0.00;
    public double RPConvQty = 0.00;
    public double RDConvQty = 0.00;

    public String QtyString = "";
    public String DQtyString = "";
    public String RPQtyString = "";
    public String RDQtyString = "";
    public String DUnit = "";
    public String RPUnit = "";
    public String RDUnit = "";
    public double AConvQty = 0.00;
    public double ADConvQty = 0.00;
    public double ARPConvQty = 0.00;
    public double ARDConvQty = 0.00;
    public String RateUnit = "";
    public double AClosingStock = 0.00;

    public String SRTUnit = "";
    public String SDUnit = "";
    public String SRPUnit = "";
    public String SRDUnit = "";
    public double Excise = 0.00;
    public String ItemCode = "";
    public String Alias = "";

}

/*
 * Serializable item row holding an id and name, quantities, and unit data for up to three units,
 * with conversion and denominator values for the second and third. It stores values only and
 * computes nothing.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;
import java.util.ArrayList;

public class GRNGRVItemListDataHolder implements Serializable {

    public int ItemId;
    public String ItemName = "";
    public double EQty= 0;
    public double Qty= 0;

    //QTY

    public String Unit ;
    /**
     * Unit, just above, has no initializer and starts null, while the other unit strings start
     * empty.
     */
    public String SelectedUnit  = "";
    public String UnitType = "Simple";
    public String FirstUnit =  "";
    public String SecondUnit =  "";
    public double Conversion = 0;
    /**
     * Denom and TDenom default to 1 rather than 0, while Conversion and TConversion default to 0.
     */
    public double Denom = 1;

    /**
     * MUNOD and ALTUNOD default to 3, while TUNOD defaults to 0.
     */
    public int MUNOD = 3;
    public int ALTUNOD = 3;

    /**
     * Each instance starts with its own empty list.
     */
    public ArrayList<String> ArrayOfUnits = new ArrayList<>();

    public double ConvQty= 0;//MAIN - Related to Decimal .000
    public String QtyString="";//MAIN - Related to or unit Added variable
    public double AConvQty= 0;//Alt - Related to Decimal .000

    public String SBUnit =  "";
    public String ThirdUnit =  "";
    public int TUNOD = 0;
    public String TURelatedto =  "";
    public double TConversion = 0;
    public double TDenom = 1;

    public double TConvQty= 0;

    public String LItemName =  "";

}

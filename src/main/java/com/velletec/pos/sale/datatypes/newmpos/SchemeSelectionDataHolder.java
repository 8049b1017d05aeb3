/*
 * Serializable row describing an item's scheme choice, with closing quantities, unit conversion
 * settings and scheme quantities; Selected starts at 0.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class SchemeSelectionDataHolder implements Serializable
{

    public String ItemName;
    public int itemID;
    public String SchemeApplicable="No";
    public String ForItem;
    public double CLQTY;
    public double ACLQTY;
    public int Selected=0;
    public String FirstUnit="";
    public String SecondUnit="";
    public double Conversion=0.00;
    /**
     * Denom starts at 0, and fields without an initializer start at 0 for numbers or null for
     * strings such as SchemeUnit and ItemDiscUnit.
     */
    public double Denom=0;
    public int MUNOD=3;
    public int ALTUNOD=3;
    public double ConvQty;
    public double FConvQty;
    public double AConvQty;
    public double AFConvQty;
    public String UnitType="Simple";


    public String SchemeUnit;
    public double SchemeQty;
    public int ItemDiscount;
    public String ItemDiscUnit;
    public double ItemDiscQty;

    public double EQty=0.00;
    public double Qty=0.00;
    public String Unit="";

    public double SchemeAppliedQty;
}

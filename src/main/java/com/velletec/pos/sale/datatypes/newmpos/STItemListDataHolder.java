/*
 * Holds one item's quantity and unit data as serializable public fields: a main quantity set, a
 * parallel D set and third-unit conversion settings. It has no behaviour, and most fields start at
 * zero or empty text.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;
import java.util.ArrayList;

public class STItemListDataHolder implements Serializable {
    public int ItemId=0;
    public String ItemName="";
    public String Unit="";
    public double EQty=0.00;
    public double Qty=0.00;
    public double ClosingStock=0.00;
    public String selectedUnit="";

    public String UnitType="Simple";
    public String FirstUnit="";
    public String SecondUnit="";
    public double Conversion=0.00;
    public double Denom=0.00;
    public int MUNOD=3;
    public int ALTUNOD=3;
    public ArrayList<String> ArrayOfUnits= new ArrayList<String>();
    public String DUnit="";
    public double ConvQty=0.00;
    public double DConvQty=0.00;
    public String QtyString="";
    public String DQtyString="";
    public double AConvQty=0.00;
    public double ADConvQty=0.00;
    public double AClosingStock=0.00;

    /**
     * PrimQty is the only numeric field without an initializer, but as a double field it still
     * starts at 0.0.
     */
    public double PrimQty;
    public double EDQty=0.00;
    public double DQty=0.00;

    public String ThirdUnit="";
    public int TUNOD=0;
    public String TURelatedto="";
    public double TConversion=0.00;
    public double TDenom=1;
    public double TConvQty=0.00;
    public double TDConvQty=0.00;
}

/*
 * Serializable item record with the same unit, conversion and quantity fields as
 * GRNGRVItemListDataHolder, minus Qty, SBUnit and LItemName; it holds values only.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemDataHolder implements Serializable {

    public ItemDataHolder() {

    }
   public int ItemId=0;
   public String ItemName="";

   /**
    * Unlike GRNGRVItemListDataHolder, Unit here starts empty rather than null.
    */
   public String Unit="";
   public String SelectedUnit="";
   public double EQty=0;

   public String UnitType="Simple";
   public String FirstUnit="";
   public String SecondUnit="";
   public double Conversion=0;
   /**
    * Denom and TDenom start at 1 and the conversions at 0; MUNOD and ALTUNOD start at 3.
    */
   public double Denom=1;

   public int MUNOD = 3;
   public int ALTUNOD = 3;

   public ArrayList<String> ArrayOfUnits = new ArrayList<>();

   public double ConvQty=0;
   public String QtyString="";
   public double AConvQty=0;

   public String ThirdUnit="";
   public int TUNOD = 0;
   public String TURelatedto="";
   public double TConversion=0;
   public double TDenom=1;

   public double TConvQty=0;

}

/*
 * Serializable row pairing a produced item's id, quantity and unit with one BOM line's name,
 * quantity, unit, rate, type and total. It stores these values and computes none of them.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class PBOMItemListDataHolder implements Serializable {

    // BOM Item Details

      public int PRDItemID = 0;
      public double EPRDQty= 0;
      public String SelectedUnit = "";
      public double PRDQty= 0;

      public String PRDUnit = "";
      public String BOMName = "";
      public String BOMItemName = "";
      public double BOMItemQty= 0;
      public String BOMItemUnit = "";
      public double BOMItemRate= 0;
      public String BOMItemType = "";//Exp , Labour
      public double TotalAMT= 0;

    public double BOMConvQty= 0;//MAIN - Related to Decimal .000
    public double BOMAConvQty= 0;//Alt - Related to Decimal .000
    public String BOMQtyString="";
    public int CompanyId = 0;
    /**
     * Godown is a String that defaults to "No" rather than empty.
     */
    public String Godown = "No";

    public double UnitRate= 0;


}

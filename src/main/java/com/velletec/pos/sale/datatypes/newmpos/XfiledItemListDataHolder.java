/*
 * Holds one item's rate, tax, stock, unit and scheme fields as serializable public data, without
 * the quantity and discount sets of the other item holders. Creating an instance builds the url
 * from MRApplication.dbUtils, so that object must be ready beforehand. The first url replacement
 * includes a port, so the same host without that port is left as is. Deserialization keeps the
 * stored url instead of rebuilding it.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import com.velletec.pos.sale.MRApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class XfiledItemListDataHolder implements Serializable {
    public int ItemId;
    public String ItemName = "";
    public String HSN;
    public String Unit;
    public double IGST = 0.00;
    public double SGST = 0.00;
    public double CGST = 0.00;
    public double CESS = 0.00;
    public double KFCESS = 0.00;
    public double ClosingStock = 0.00;
    // Base address for item images, with older hosts mapped to the media host
    public String url = MRApplication.dbUtils.getAppUrl()
            .replace("host-a.example:85", "host-media.example")
            .replace("host-b.example", "host-media.example")
            + "/Uploads/" + MRApplication.dbUtils.getCompanyId() + "/";
    public double ipRate = 0.00;
    public double ipDiscount = 0.00;
    public int noSTKStatus = 0;
    public double minRate = 0.00;
    public int minRateBlock = 0;
    public int RecItemStatus = 0;
    public double SalesRate = 0.00;
    public String UnitType = "Simple";
    public String FirstUnit = "";
    public String SecondUnit = "";
    public double Conversion = 0.00;
    /**
     * Denom starts at 0, so a division by it on a fresh instance gives infinity or NaN in double
     * arithmetic.
     */
    public double Denom = 0.00;
    public int MUNOD = 3;
    public int ALTUNOD = 3;
    /**
     * Each instance gets its own empty list, so no two items share their units.
     */
    public ArrayList<String> ArrayOfUnits = new ArrayList<String>();
    public String ipUnit = "";


    public String SRUnit = "";
    public String MRUnit = "";
    public double AClosingStock = 0.00;

    public double SchemeEQty = 0.00;
    public double SchemeQty = 0.00;
    public double SchemeConvQty = 0.00;
    public double SchemeAConvQty = 0.00;
    public double Excise = 0.00;


}

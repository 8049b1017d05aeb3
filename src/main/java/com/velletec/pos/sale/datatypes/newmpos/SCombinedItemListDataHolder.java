/*
 * Holds one item line as a mutable, serializable set of public fields that other code reads and
 * writes directly, with no checks or calculations of its own. Each new instance builds its own
 * image base url from MRApplication.dbUtils, so that object must be ready before any instance is
 * created. A deserialized copy keeps the url read from the stream, because Java does not rerun
 * field initializers for a class whose superclass is Object. The fields cover a main quantity,
 * rate and discount set, parallel sets prefixed RT, RP, D and RD, settings for up to three units,
 * and text forms of quantities.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import com.velletec.pos.sale.MRApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class SCombinedItemListDataHolder implements Serializable {


    public int ItemId;
    public String ItemName = "";
    /**
     * HSN and Unit have no initializer and stay null until set, unlike most other text fields
     * here, so a fresh instance needs a null check before either is used.
     */
    public String HSN;
    public String Unit;
    public double EQty = 0.00;
    public double ERate = 0.00;
    public double Rate = 0.00;
    public double Qty = 0.00;
    /**
     * DiscType is a text mode rather than an enum and starts as "Perc", so any comparison must
     * match that exact spelling and case.
     */
    public String DiscType = "Perc";
    public double EDisc = 0.00;
    public double Disc = 0.00;
    public double DiscAmt = 0.00;
    public double STotalAMT = 0.00;
    public double IGST = 0.00;
    public double SGST = 0.00;
    public double CGST = 0.00;
    public double CESS = 0.00;
    public double KFCESS = 0.00;
    public double ClosingStock = 0.00;
    public double AddDiscAmt = 0.00;

    public String SelectedUnit = "";

    public double EFQty = 0.00;
    public double FQty = 0.00;
    // Base address for item images, with the legacy host mapped to the media host
    public String url = MRApplication.dbUtils.getAppUrl()
            .replace("host-a.example:85", "host-media.example")
            + "/Uploads/" + MRApplication.dbUtils.getCompanyId() + "/";
    /**
     * These fields start at zero or empty like most others, so a fresh instance reads as having no
     * input rate, discount, batch or expiry until they are filled.
     */
    public double ipRate = 0.00;
    public double ipDiscount = 0.00;
    public String batch = "";
    public String expDate = "";


    public double ERTQty = 0.00;
    public double RTQty = 0.00;
    public double ERPDQty = 0.00;
    public double RPDQty = 0.00;
    public double EDQty = 0.00;
    public double DQty = 0.00;
    public int noSTKStatus = 0;

    public String RUnit = "";
    public double RERate = 0.00;
    public double RRate = 0.00;
    /**
     * RDiscType starts as "Perc", the same as DiscType, so the two sets agree until one of them is
     * changed.
     */
    public String RDiscType = "Perc";
    public double REDisc = 0.00;
    public double RDisc = 0.00;
    public double RDiscAmt = 0.00;
    public double RRTDisc = 0.00;
    public double RRTDiscAmt = 0.00;
    public double RDDisc = 0.00;
    public double RDDiscAmt = 0.00;
    public double RTDTotalAMT = 0.00;
    public double RTTotalAMT = 0.00;
    public double DTotalAMT = 0.00;
    public String PriceList = "";
    public int RecItemStatus = 0;
    public double SalesRate = 0.00;
    public String UnitType = "Simple";
    public String FirstUnit = "";
    public String SecondUnit = "";
    public double Conversion = 0.00;
    /**
     * Denom starts at 0 while TDenom starts at 1, so a division by Denom on an untouched instance
     * gives infinity or NaN in double arithmetic instead of throwing.
     */
    public double Denom = 0.00;
    public int MUNOD = 3;
    public int ALTUNOD = 3;
    /**
     * Each instance gets its own empty list, so adding units to one item never changes another.
     */
    public ArrayList<String> ArrayOfUnits = new ArrayList<String>();
    public String ipUnit = "";
    public double ConvQty = 0.00;
    public double FConvQty = 0.00;
    public double RTConvQty = 0.00;
    public double DConvQty = 0.00;
    public double RPConvQty = 0.00;
    public double RDConvQty = 0.00;

    public String QtyString = "";
    public String FQtyString = "";
    public String RTQtyString = "";
    public String DQtyString = "";
    public String RPQtyString = "";
    public String RDQtyString = "";
    public String FUnit = "";
    public String RTUnit = "";
    public String DUnit = "";
    public String RPUnit = "";
    public String RDUnit = "";
    public String SRUnit = "";
    public String MRUnit = "";
    public double AConvQty = 0.00;
    public double AFConvQty = 0.00;
    public double ARTConvQty = 0.00;
    public double ADConvQty = 0.00;
    public double ARPConvQty = 0.00;
    public double ARDConvQty = 0.00;
    public String RateUnit = "";
    public String RTRateUnit = "";
    public double AClosingStock = 0.00;

    public String SBUnit = "";
    public String SFUnit = "";
    public String SRTUnit = "";
    public String SDUnit = "";
    public String SRPUnit = "";
    public String SRDUnit = "";
    public String ThirdUnit = "";
    /**
     * TUNOD starts at 0, while MUNOD and ALTUNOD start at 3.
     */
    public int TUNOD = 0;
    public String TURelatedto = "";
    public double TConversion = 0.00;
    public double TDenom = 1;
    public double TConvQty = 0.00;
    public double TFConvQty = 0.00;

    public double Excise = 0.00;
    public String ItemCode = "";
    public String Alias = "";


}

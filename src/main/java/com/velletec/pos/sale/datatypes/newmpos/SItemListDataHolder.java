/*
 * Holds one item line as a mutable, serializable set of public fields, plus an optional list of
 * XFieldDetails rows, with no behaviour of its own. The url field reads MRApplication.dbUtils when
 * an instance is built, so that object must be ready first. The first host replacement in the url
 * includes a port, so the same host written without that port is left unchanged. Deserialization
 * restores url from the stream rather than rebuilding it.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import com.velletec.pos.sale.MRApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class SItemListDataHolder implements Serializable {

    public int ItemId;
    public String ItemName = "";
    /**
     * HSN and Unit stay null until assigned, so code that reads them on a fresh instance must
     * allow for null.
     */
    public String HSN;
    public String Unit;
    public double EQty = 0.00;
    public double ERate = 0.00;
    public double Rate = 0.00;
    public double Qty = 0.00;
    public String DiscType = "Perc";
    public double EDisc = 0.00;
    public double Disc = 0.00;
    public double DiscAmt = 0.00;
    public double TotalAMT = 0.00;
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
    // Base address for item images, with older hosts mapped to the media host
    public String url = MRApplication.dbUtils.getAppUrl()
            .replace("host-a.example:85", "host-media.example")
            .replace("host-b.example", "host-media.example")
            + "/Uploads/" + MRApplication.dbUtils.getCompanyId() + "/";
    public double ipRate = 0.00;
    public double ipDiscount = 0.00;
    public String batch = "";
    public String expDate = "";


    public double ERPQty = 0.00;
    public double RPQty = 0.00;
    public double EDQty = 0.00;
    public double DQty = 0.00;
    public int noSTKStatus = 0;
    public String STKNegPermission = "No";
    public double minRate = 0.00;
    public int minRateBlock = 0;
    public int RecItemStatus = 0;
    public double SalesRate = 0.00;
    public int RefServerMId = 0;
    public String UnitType = "Simple";
    public String FirstUnit = "";
    public String SecondUnit = "";
    public double Conversion = 0.00;
    /**
     * Denom starts at 1 here, but at 0 in the sibling item holders, so code that copies fields
     * between them brings over the source's value.
     */
    public double Denom = 1;
    public int MUNOD = 3;
    public int ALTUNOD = 3;
    public ArrayList<String> ArrayOfUnits = new ArrayList<String>();
    public String ipUnit = "";
    public double ConvQty = 0.00;
    public double FConvQty = 0.00;
    public String QtyString = "";
    public String FQtyString = "";
    public String FUnit = "";
    public String SRUnit = "";
    public String MRUnit = "";
    public double AConvQty = 0.00;
    public double AFConvQty = 0.00;
    public String RateUnit = "";
    public double AClosingStock = 0.00;

    public double SchemeEQty = 0.00;
    public double SchemeQty = 0.00;
    public double SchemeConvQty = 0.00;
    public double SchemeAConvQty = 0.00;

    // For XField Implementation
    public int XID = 0;
    public String XField = "";
    public double XQty = 0.00;
    public double XCount = 0.00;
    /**
     * details stays null until a list is assigned, so any loop over it must test for null first.
     */
    public ArrayList<XFieldDetails> details = null;

    public String SBUnit = "";
    public String SFUnit = "";
    public String ThirdUnit = "";
    public int TUNOD = 0;
    public String TURelatedto = "";
    public double TConversion = 0.00;
    public double TDenom = 1;
    public double TConvQty = 0.00;
    public double TFConvQty = 0.00;

    public String XBarcode = "";
    public String XBarUnit = "";
    public double XBarPrice = 0.00;
    public String XBarPriceType = "No";

    public double Excise = 0.00;
    public String XFieldApplicable = "No";
    public String XFieldMainUnitName = "";
    public String XFieldAlterUnit = "";
    public int XFieldMUValue = 0;
    /**
     * XFieldConversion and XFieldWidth start at 1 rather than 0, so a product or quotient using
     * them is neutral until they are set.
     */
    public double XFieldConversion = 1;
    public String XFieldCoversionUnit = "";
    public double XFieldWidth = 1;
    public String ItemCode = "";
    public String Alias = "";
    public String PriceList = "";


    public String XFField = "";
    public double XFQty = 0.00;
    public double XFCount = 0.00;


    /**
     * Being static nested, a detail row holds no hidden reference to an outer instance and can be
     * built on its own. It must stay Serializable because the outer object is serialized together
     * with its details list, and a non-serializable element there would throw
     * NotSerializableException.
     */
    public static class XFieldDetails implements Serializable {

         public String XField="";
         public double ConvQty=0.00;
         public double AConvQty=0.00;
         public double Rate=0.00;
         public double TotalAmt=0.00;
         public double XQty=0.00;
         public double XCount=0.00;
         public int TotalStatus=0;
         public double ERate=0.00;
         public String RateUnit="";
         public int _id = 0;
         public double EDisc = 0.00;
    public String XFField = "";
    public double FConvQty = 0.00;
    public double AFConvQty = 0.00;
    public double XFQty = 0.00;
    public double XFCount = 0.00;
    }
}

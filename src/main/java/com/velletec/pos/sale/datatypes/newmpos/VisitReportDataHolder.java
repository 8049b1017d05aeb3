/*
 * Serializable record of one visit, holding check-in and check-out times as strings, latitude and
 * longitude for each, and order and receipt counts with values. No field has an initializer, so
 * strings start null.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class VisitReportDataHolder implements Serializable {
    public int ServerId;
    public String ContactNo;
    public String LedgerName;
    public String PurposeOfVisit;
    public String ContactPerson;
    public String Designation;
    public String CheckInTime;
    public String CheckOutTime;
    public double InLatitude;
    public double InLongitude;
    public double OutLatitude;
    public double OutLongitude;
    public String Remarks;
    public int OrderCount;
    public double OrderValue;
    public int ReceiptCount;
    public double ReceiptValue;

}

/*
 * Builds the shipping address block printed on a sales or sales order receipt. When the consignee
 * address feature is on and the current sale row has consignee details, it reads the address row
 * for the given MID. It lays that row out line by line, indenting each line after the heading by
 * limit spaces. The caller's cursor must already point at the sale row.
 */
package com.velletec.pos.sale.printers.printerUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

public class CustomisedUtils {
    /**
     * limit sets both the indent width and the minimum width of the heading; NewLine is appended
     * after the block.
     */
    public static String getConsigneeAddressDetails(String TypeOfRequest, ApplicationPermissions ApplicationFeatures, SQLiteDatabase db, Cursor cur, int MID, int limit, String NewLine) {
        String addressdetails, TableName;
        StringBuilder sibd = new StringBuilder();
        sibd.delete(0, sibd.length());
        // ORDER reads the sales order table; any other request type, including an unknown one,
        // reads the sales table.
        switch (TypeOfRequest) {
            case "ORDER":
                TableName = "SalesOrderConsigneeAddressDetails";
                break;
            default:
                TableName = "SalesConsigneeAddressDetails";
                break;
        }
        // Both checks must pass: the CA flag equals 1 and the cur row's HasConsigneeDetails column
        // is exactly Yes; otherwise an empty string is returned.
        if (ApplicationFeatures.CA == 1 && cur.getString(cur.getColumnIndexOrThrow("HasConsigneeDetails")).equals("Yes")) {
            // The table name comes only from the switch above, while MID is passed as a bound
            // argument.
            Cursor cu = db.rawQuery("SELECT ConsigneeName,Address1,Address2,Address3,City,Country,State,PinCode,Email,ContactNo,IFNULL(GSTIN,'') as GSTIN FROM " + TableName + " where MID=?", new String[]{String.valueOf(MID)});
            if (cu != null) {
                if (cu.getCount() > 0) {
                    addressdetails = "";
                    // Only the first matching row is used when several share the same MID.
                    cu.moveToPosition(0);
                    sibd.append(String.format("%-" + limit + "s", "Shipping Address : ") + "\n");
                    // Padding an empty string to limit gives the indent, e.g. limit 4 puts four
                    // spaces before the consignee name.
                    sibd.append(String.format("%-" + limit + "s", ""));
                    sibd.append(cu.getString(0).trim());
                    sibd.append("\n");
                    if (!cu.getString(1).trim().isEmpty()) {
                        sibd.append(String.format("%-" + limit + "s", ""));
                        sibd.append(cu.getString(1).trim());
                        sibd.append("\n");
                    }
                    if (!cu.getString(2).trim().isEmpty()) {
                        sibd.append(String.format("%-" + limit + "s", ""));
                        sibd.append(cu.getString(2).trim());
                        sibd.append("\n");
                    }
                    if (!cu.getString(3).trim().isEmpty()) {
                        sibd.append(String.format("%-" + limit + "s", ""));
                        sibd.append(cu.getString(3).trim());
                        sibd.append("\n");
                    }
                    // GSTIN is selected through IFNULL, so a missing value arrives as an empty
                    // string rather than null; it is labelled GSTIN when gstTax is 1 and TRN
                    // otherwise.
                    if (!cu.getString(10).trim().isEmpty()) {
                        sibd.append(String.format("%-" + limit + "s", ""));
                        sibd.append(Utils.getApplicationFeatures().gstTax == 1 ? ("GSTIN :" + cu.getString(10) + "\n") : ("TRN :" + cu.getString(10) + "\n"));
                    }
                    // City, Country, State and PinCode join into one line, e.g.
                    // "Kochi,India,Kerala-682001". With only a pin code it reads "PIN :682001".
                    if (!cu.getString(4).isEmpty()) {
                        addressdetails += cu.getString(4).trim();
                    }
                    if (!cu.getString(5).isEmpty()) {
                        addressdetails += addressdetails.trim().isEmpty() ? cu.getString(5).trim() : "," + cu.getString(5).trim();
                    }
                    if (!cu.getString(6).isEmpty()) {
                        addressdetails += addressdetails.trim().isEmpty() ? cu.getString(6).trim() : "," + cu.getString(6).trim();
                    }
                    if (!cu.getString(7).isEmpty()) {
                        // The pin code is joined with a dash, not a comma, when any other part
                        // comes before it.
                        addressdetails += addressdetails.trim().isEmpty() ? "PIN :" + cu.getString(7).trim() : "-" + cu.getString(7).trim();
                    }
                    if (!addressdetails.trim().isEmpty()) {
                        sibd.append(String.format("%-" + limit + "s", ""));
                        sibd.append(addressdetails.trim());
                        sibd.append("\n");
                    }
                    sibd.append(NewLine);
                }
                cu.close();
            }
        }
        // The trim drops the last newline and a whitespace-only NewLine; with no details found the
        // result is an empty string.
        return sibd.toString().trim();

    }

}

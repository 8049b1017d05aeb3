package com.velletec.pos.sale.printers.tvs;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;
import java.util.List;

public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {
    private PrintfManagers58 printfManager;

    private String seperator = "", seperator_ = "";
    private Cursor crCompany = null;
    private TextView tvMessage;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private Bitmap logoimg = null;
    private ApplicationPermissions permissions;

    private String Type;
    private int ID;
    private String SAQRString="";
    /**
     * These are set while the sales and sales return masters are read, and used by the IRN blocks
     * at the end.
     */
    private String INDEIDetails = "No", INDEIQREncryptedData = "", INDEIIRNNumber = "",
            RTINDEIDetails = "No", RTINDEIQREncryptedData = "", RTINDEIIRNNumber = "";



    // Prints a combined entry: its sales, sales return and receipt vouchers, followed by the party balance.
    private boolean creatSRRData() {
        // Returns false only after an exception, whose text is shown in tvMessage; every other
        // path returns true.
        StringBuilder location = new StringBuilder();
        Cursor crCombined = null;
        String salesInfo = "",narration="";
        try {
            crCombined = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.T(), String.valueOf(ID)});

            // The IDs stay 0 when no combined row matches. Every voucher section is then skipped,
            // but the balance and footer blocks below still run.
            int SMID = 0, RTMID = 0, RECMID = 0;
            // A null cursor ends the method with true, so nothing is printed and the caller still
            // sees success.
            if (crCombined == null) {
                return true;
            }
            if (crCombined.getCount() > 0) {
                crCombined.moveToPosition(0);
                crCombined.getInt(0);
                SMID = crCombined.getInt(1);
                RTMID = crCombined.getInt(2);
                RECMID = crCombined.getInt(3);
            }

            double salesTotalAmt = 0, returnTotalAmt = 0, receiptTotalAmt = 0;
            int partyID = 0;

            Cursor crMaster = null, crDetails = null, crtotal = null, crLedger = null;
            if (SMID > 0) {
                crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(SMID), dbUtils.T()});
                // The SELECT order is an index contract: 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10
                // disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
                // SecondUnit, 22 MUNOD, 23 ALTUNOD, 31 ConvQty, 33 AConvQty, 35 RateUnit. The
                // loops read these by position, so inserting or reordering columns shifts every
                // later read. IncRate adds IGST+CESS only when rates are not inclusive, and the
                // tiny 0.00000000000009 is added before rounding so a stored value just below a
                // half step still rounds up. For example, enteredRate 100 with IGST 18 and CESS 0
                // gives 118.00.
                crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(SMID)});
                // The table name is chosen between two fixed names only. The Amount filter drops
                // zero and NULL rows so that empty ledgers do not print.
                crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ((permissions.taxSeprate == 1) ? "SalesLedgerDetails2" : "SalesLedgerDetails") + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(SMID)});
                // Column 0 is the taxable sum used for "Taxable Amt"/"Sub Total". Column 1
                // includes tax, CESS and excise and is printed only when dbUtils.I0() is true.
                crtotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(SMID)});
            }
            if (crMaster != null && crMaster.getCount() > 0) {
                location.delete(0, location.length());
                crCompany.moveToPosition(0);
                crMaster.moveToPosition(0);
                // The columns are read by name, and ifnull in the query guarantees a string, so
                // trim() never meets null here.
                SAQRString=crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                INDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                INDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                INDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                int spaceCount = 0;

                 if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                    try {
                        // A failed logo print is only logged so that the text receipt still
                        // prints.
                        printfManager.printBitmap(logoimg);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }


                // The layouts are sized to 32 characters per line. Each centred heading subtracts
                // half its own length, with integer division, from getTextCenterLeft's result.
                spaceCount = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
                printfManager.printTabSpace(spaceCount);
                printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);

                if (crCompany.getString(4).trim().length() > 0) {
                    spaceCount = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    spaceCount = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    spaceCount = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    spaceCount = PrintfManagers58.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - (("PIN " + crCompany.getString(7)).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                }

                // The two address parts are joined with a comma and empty parts are skipped. "A"
                // and "B" give "A,B"; only "B" gives "B".
                String address = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    address = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address += "," + crCompany.getString(18).trim();
                    } else {
                        address = crCompany.getString(18).trim();
                    }
                }

                if (address.trim().length() > 0) {
                    spaceCount = PrintfManagers58.getTextCenterLeft(32, address) - (address.length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(address + "\n", 12, true);
                }
                address = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    address = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address += "," + crCompany.getString(9).trim();
                    } else {
                        address = crCompany.getString(9).trim();
                    }
                }
                if (address.trim().length() > 0) {
                    spaceCount = PrintfManagers58.getTextCenterLeft(32, address) - (address.length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(address + "\n", 12, true);
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    spaceCount = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                }

                if (crCompany.getString(12).trim().length() > 0) {
                    spaceCount = PrintfManagers58.getTextCenterLeft(32, ((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)) - (((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                }
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                    spaceCount = PrintfManagers58.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                    printfManager.printTabSpace(spaceCount);
                    printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                }

                location.append("\n");
                String ReceiptHeads = "";
                // gstTax 1000 or dbUtils.S4() selects the plain layout, with no HSN and a Unit
                // column in place of Tax. The same test recurs throughout so that headings and
                // rows agree.
                if (permissions.gstTax == 1000 || dbUtils.S4()) {
                    ReceiptHeads = "INVOICE";
                } else if (dbUtils.x4()) {
                    ReceiptHeads = "INVOICE";
                } else {
                    if(dbUtils.W4(SMID)) {
                        ReceiptHeads = "TAX INVOICE";
                    }else{
                        ReceiptHeads = "BILL OF SUPPLY";
                    }
                }

                spaceCount = PrintfManagers58.getTextCenterLeft(32, ReceiptHeads) - ReceiptHeads.length() / 2;
                printfManager.printTabSpace(spaceCount);
                printfManager.printf_bold_size(ReceiptHeads + "\n", 8, true);


                location.delete(0, location.length());
                // "(Copy)" is right-aligned in the full 32-character width.
                if (dbUtils.z1() && printMaxLimit > 0 && dbUtils.E3(Type, SMID) > 0) {
                    String cp = "(Copy)";
                    location.append(String.format("%32s", cp) + "\n");
                }
                location.append(seperator);
                location.append("NO." + crMaster.getString(0) + "\n");

                location.append(String.format("%-16s", "DATE " + crMaster.getString(1)) + "\n");
                location.append(String.format("%-16s", "TIME " + crMaster.getString(2)) + "\n");
                location.append(seperator);
                location.append(String.format("%-10s", "Customer : "));
                // For the "Cash" party, a non-empty EnteredName (column 14) is printed in place of
                // the party name.
                location.append(((crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5)) + "\n");
                if (crMaster.getString(6).trim().length() > 0) {
                    location.append(String.format("%-10s", ""));
                    location.append(crMaster.getString(6) + "\n");
                }
                if (crMaster.getString(7).trim().length() > 0) {
                    location.append(String.format("%-10s", ""));
                    location.append(crMaster.getString(7) + "\n");
                }
                if (crMaster.getString(8).trim().length() > 0) {
                    location.append(String.format("%-10s", ""));
                    location.append(crMaster.getString(8) + "\n");
                }
                if (crMaster.getString(11).trim().length() > 0) {
                    location.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                    location.append(crMaster.getString(11) + "\n");
                }

                location.append(seperator);
                location.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, SMID, 10, seperator));
                if (permissions.gstTax == 1000 || dbUtils.S4()) {
                    location.append(String.format("%-32s", "ItemName") + "\n");
                } else {
                    location.append(String.format("%-32s", "ItemName-HSN") + "\n");
                }
                // The column widths 7 + 6 + 13 + 6 fill the 32-character line. The item rows below
                // use the same widths and the same gstTax/S4 condition, so the header and rows
                // must change together.
                location.append(String.format("%7s", "Qty"));
                if (permissions.gstTax == 1000 || dbUtils.S4()) {
                    location.append(String.format("%6s", "Unit"));
                } else {
                    location.append(String.format("%6s", "Tax"));
                }
                String DesRate = "Rate";
                if (!(permissions.gstTax == 1000 || dbUtils.S4())) {
                    if (dbUtils.I0()&& !dbUtils.g2()) {
                        DesRate = "Inc.Rate";
                    }
                }
                location.append(String.format("%13s", DesRate));
                location.append(String.format("%6s", "Disc") + "\n");

                if (dbUtils.g2() && !(permissions.gstTax == 1000 || dbUtils.S4())) {
                    location.append(String.format("%16s", "Inc.Rate"));
                    location.append(String.format("%16s", "Amount") + "\n");
                    location.append(String.format("%32s", "Inc.Amount") + "\n");
                } else {
                    location.append(String.format("%32s", "Amount") + "\n");
                }

                location.append(seperator);
                // The header is flushed before the item loop, so the buffer holds one section at a
                // time.
                printfManager.printf_bold_size(location.toString(), 0, false);
                location.delete(0, location.length());
                boolean HaveFree = false;
                // The first pass prints only lines with a sold quantity above 0 and notes whether
                // any line carries a free quantity. A line with only free quantity therefore
                // appears only under "*Free Items".
                for (int i = 0; i < crDetails.getCount(); i++) {
                    crDetails.moveToPosition(i);
                    if (crDetails.getDouble(4) > 0) {
                        HaveFree = true;
                    }
                    if (crDetails.getDouble(3) > 0) {

                        if (permissions.gstTax == 1000 || dbUtils.S4()) {
                            location.append(String.format("%-32s", crDetails.getString(1)) + "\n");
                        } else {
                            location.append(String.format("%-32s", crDetails.getString(1) + "-" + crDetails.getString(2)) + "\n");
                        }
                        int NOD = crDetails.getInt(22);
                        // Quantities in the second unit are printed with ALTUNOD decimals, all
                        // others with MUNOD. Both fall back to 3 in the query.
                        if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                            NOD = crDetails.getInt(23);
                        }
                        location.append(String.format("%7s", String.format("%." + NOD + "f", crDetails.getDouble(3))));
                        if (permissions.gstTax == 1000 || dbUtils.S4()) {
                            location.append(String.format("%6s", crDetails.getString(5)));
                        } else {
                            // In the GST layout this column shows the IGST percentage.
                            location.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(8))));
                        }
                        double rate = crDetails.getDouble(6);
                        double total = crDetails.getDouble(17);
                        // In inclusive-rate display the rate becomes IncRate. The amount is the
                        // stored inclusive total when a discount was entered, otherwise qty ×
                        // IncRate. For example, qty 2 at 118.00 gives 236.00. The discount case
                        // uses the stored total because qty × rate would leave the discount out.
                        if (!(permissions.gstTax == 1000 || dbUtils.S4())) {
                            if (dbUtils.I0()&& !dbUtils.g2()) {
                                rate = crDetails.getDouble(18);
                                if (crDetails.getDouble(14) > 0) {
                                    total = crDetails.getDouble(19);
                                } else {
                                    total = crDetails.getDouble(3) * rate;
                                }
                            }
                        }

                        location.append(String.format("%13s", String.format("%." + currencyNOD + "f", rate)));
                        location.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(10))) + "\n");
                        if (dbUtils.g2() && !(permissions.gstTax == 1000 || dbUtils.S4())) {
                            double Rate=0;
                            // When the rate unit is the first unit, the first-unit converted
                            // quantity (ConvQty) is used; otherwise the alternate one (AConvQty)
                            // is used.
                            if (crDetails.getString(35).equals(crDetails.getString(20))) {
                                Rate=crDetails.getDouble(31);
                            }else{
                                Rate=crDetails.getDouble(33);
                            }
                            double unitRate =0;
                            // A zero converted quantity leaves unitRate at 0 instead of dividing
                            // by zero. Otherwise it is the inclusive total per rate-unit quantity,
                            // e.g. 236 / 2 gives 118 before dbUtils.c5 is applied.
                            if(Rate>0) {
                                unitRate= dbUtils.c5((crDetails.getDouble(19) / Rate), currencyNOD);
                            }
                            location.append(String.format("%16s", String.format("%." + currencyNOD + "f", unitRate)));
                            location.append(String.format("%16s", String.format("%." + currencyNOD + "f", total)) + "\n");
                            location.append(String.format("%32s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                        } else {
                            location.append(String.format("%32s", String.format("%." + currencyNOD + "f", total)) + "\n");
                        }
                    }
                }
                if (HaveFree) {
                    location.append("*Free Items\n");
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        if (crDetails.getDouble(4) > 0) {
                            location.append(String.format("%-32s", crDetails.getString(1)) + "\n");
                            int NOD = crDetails.getInt(22);
                            if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                NOD = crDetails.getInt(23);
                            }
                            location.append(String.format("%7s", String.format("%." + NOD + "f", crDetails.getDouble(4))));
                            location.append(String.format("%6s", ""));
                            location.append(String.format("%13s", ""));
                            location.append(String.format("%5s", "") + "\n");
                        }
                    }
                }
                location.append(seperator);
                printfManager.printf_bold_size(location.toString(), 0, false);
                location.delete(0, location.length());
                crDetails.close();
                crtotal.moveToPosition(0);
                // The tax-inclusive subtotal is printed as an extra line ahead of the taxable
                // amount, not in place of it.
                if (dbUtils.I0()) {
                    location.append(String.format("%-12s", "Sub Total"));
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", crtotal.getDouble(1))) + "\n");
                    printfManager.printf_bold_size(location.toString(), 12, true);
                    location.delete(0, location.length());
                    location.append(seperator);
                    printfManager.printf_bold_size(location.toString(), 0, false);
                    location.delete(0, location.length());
                }

                if ((permissions.gstTax == 1000 || dbUtils.S4())) {
                    location.append(String.format("%-12s", "Sub Total"));
                } else {
                    location.append(String.format("%-12s", "Taxable Amt"));
                }

                location.append(String.format("%2s", ":"));
                location.append(String.format("%18s", String.format("%." + currencyNOD + "f", crtotal.getDouble(0))) + "\n");
                crtotal.close();
                for (int i = 0; i < crLedger.getCount(); i++) {
                    crLedger.moveToPosition(i);
                    location.append(String.format("%-12s", crLedger.getString(0).trim()));
                    location.append(String.format("%2s", ":"));
                    location.append(String.format("%18s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                }
                crLedger.close();
                printfManager.printf_bold_size(location.toString(), 0, false);
                location.delete(0, location.length());
                location.append(String.format("%-12s", "Total"));
                location.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                printfManager.printf_bold_size(location.toString(), 14, false);
                location.delete(0, location.length());
                // These values are kept for the balance section, which prints after all vouchers.
                salesTotalAmt = crMaster.getDouble(3);
                partyID = crMaster.getInt(4);
                salesInfo = dbUtils.C3("SALES", crMaster.getString(15));

                if (dbUtils.Z0()) {
                    String LpoNo = crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim();
                    if (LpoNo.length() > 0) {
                        location.append(String.format(seperator));
                        location.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        location.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        printfManager.printf_bold_size(location.toString(), 12, false);
                        location.delete(0, location.length());
                    }
                }

                // The narration is held back and printed after the balance section.
                if (dbUtils.K1() && crMaster.getString(16).trim().length() > 0) {
                    narration = "Narration : " + crMaster.getString(16).trim();
                }
            }

            if (RTMID > 0) {
                // When dbUtils.r2() is false, replace-only returns are filtered out. Such a return
                // then prints nothing and returnTotalAmt stays 0 in the balance section.
                String replace = " ";
                if (!dbUtils.r2()) {
                    replace = "and ifnull(ReplaceOnly,'No')='No'";
                }

                crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster  where _id =? and CompanyId=?" + replace, new String[]{String.valueOf(RTMID), dbUtils.T()});
                // Column 3 is the combined Qty+DQty and column 4 is RPQty. The loop below prints
                // them as RTQty and RP.Qty by position.
                crDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?", new String[]{String.valueOf(RTMID)});
                crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ((permissions.taxSeprate == 1) ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails") + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(RTMID)});
                crtotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(RTMID)});
                if (crMaster != null) {
                    if (crMaster.getCount() > 0) {
                        location.delete(0, location.length());
                        crCompany.moveToPosition(0);
                        crMaster.moveToPosition(0);
                        RTINDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                        RTINDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        RTINDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                        // Unlike the sales headings, the half-width is a fixed number here. 6 is
                        // "SALES RETURN" (12 characters) / 2, so changing the title text needs
                        // this number changed with it.
                        int spaceCount = PrintfManagers58.getTextCenterLeft(32, "SALES RETURN");
                        printfManager.printTabSpace(spaceCount - 6);
                        printfManager.printf_bold_size("SALES RETURN" + "\n", 12, true);

                        location.append(seperator);
                        location.append("NO." + crMaster.getString(0) + "\n");
                        location.append(seperator);
                        if (permissions.gstTax == 1000 || dbUtils.S4()) {
                            location.append(String.format("%-32s", "ItemName") + "\n");
                        } else {
                            location.append(String.format("%-32s", "ItemName-HSN") + "\n");
                        }
                        // When dbUtils.r2() is true, the return and replace quantities are shown
                        // side by side.
                        if (dbUtils.r2()) {
                            location.append(String.format("%7s", "RTQty"));
                            location.append(String.format("%7s", "RP.Qty"));
                        } else {
                            // A blank 7-character column keeps RTQty, Unit and Rate in the same
                            // places as the two-quantity layout.
                            location.append(String.format("%7s", ""));
                            location.append(String.format("%7s", "RTQty"));
                        }
                        location.append(String.format("%6s", "Unit"));
                        location.append(String.format("%12s", "Rate") + "\n");
                        location.append(String.format("%32s", "Amount") + "\n");
                        location.append(seperator);
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);

                            if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                location.append(String.format("%-32s", crDetails.getString(1)) + "\n");

                            } else {
                                location.append(String.format("%-32s", crDetails.getString(1) + "-" + crDetails.getString(2)) + "\n");
                            }

                            if (dbUtils.r2()) {
                                location.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                                location.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(4))));
                            } else {
                                location.append(String.format("%7s", ""));
                                location.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            }

                            location.append(String.format("%6s", crDetails.getString(5)));
                            location.append(String.format("%12s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))) + "\n");
                            location.append(String.format("%32s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");
                        }
                        location.append(seperator);
                        crDetails.close();
                        crtotal.moveToPosition(0);

                        if ((permissions.gstTax == 1000 || dbUtils.S4())) {
                            location.append(String.format("%-12s", "Sub Total"));
                        } else {
                            location.append(String.format("%-12s", "Taxable Amt"));
                        }

                        location.append(String.format("%2s", ":"));
                        location.append(String.format("%18s", String.format("%." + currencyNOD + "f", crtotal.getDouble(0))) + "\n");
                        crtotal.close();
                        for (int i = 0; i < crLedger.getCount(); i++) {
                            crLedger.moveToPosition(i);
                            location.append(String.format("%-12s", crLedger.getString(0).trim()));
                            location.append(String.format("%2s", ":"));
                            location.append(String.format("%18s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                        }
                        crLedger.close();

                        location.append(String.format("%-12s", "Total"));
                        location.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                        printfManager.printf_bold_size(location.toString(), 0, false);
                        location.delete(0, location.length());
                        returnTotalAmt = crMaster.getDouble(3);
                    }
                    crMaster.close();
                }
            }

            if (RECMID > 0) {
                // Column 13 is 'Cash' for cash receipts and the account name otherwise. The cheque
                // block below depends on that value.
                crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(RECMID), dbUtils.T()});
                if (crMaster != null) {
                    if (crMaster.getCount() > 0) {
                        location.delete(0, location.length());
                        crCompany.moveToPosition(0);
                        crMaster.moveToPosition(0);
                        int spaceCount = PrintfManagers58.getTextCenterLeft(32, "RECEIPT INVOICE");
                        // 7 is "RECEIPT INVOICE" (15 characters) / 2 under integer division, and
                        // must follow any change to the title.
                        printfManager.printTabSpace(spaceCount - 7);
                        printfManager.printf_bold_size("RECEIPT INVOICE" + "\n", 12, true);

                        location.append(seperator);
                        location.append("NO." + crMaster.getString(0) + "\n");
                        location.append(seperator);
                        location.append("Received By : " + crMaster.getString(13) + "\n");
                        // Cheque and bank details are printed for every mode other than Cash and
                        // UPI.
                        if (!crMaster.getString(13).trim().equals("Cash") && !crMaster.getString(13).trim().equals("UPI")) {
                            location.append(" Cheque No     : " + crMaster.getString(16) + "\n");
                            location.append(" Cheque Date   : " + crMaster.getString(15) + "\n");
                            location.append(" Bank Name     : " + crMaster.getString(17) + "\n");
                            location.append(" Branch Name   : " + crMaster.getString(18) + "\n");
                        }
                        location.append(seperator);
                        location.append(String.format("%-12s", "Amount"));
                        location.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                        printfManager.printf_bold_size(location.toString(), 0, false);
                        location.delete(0, location.length());
                        receiptTotalAmt = crMaster.getDouble(3);
                    }
                    crMaster.close();
                }
            }
            // CBal is overwritten by each voucher block in turn, so the printed Balance comes from
            // the last present one in the order sales, receipt, sales return. Reordering these
            // blocks changes which balance is shown. partyID is taken only from the sales master,
            // so without a sales voucher it stays 0.
            if (dbUtils.R1()) {


                printfManager.printfWrap(1);
                location.append(seperator_);
                location.append(String.format("%-10s", "Prev.Bal"));
                location.append(String.format("%2s", ":"));
                double PBal = dbUtils.m(partyID, Type, SMID);
                double CBal = 0;
                // The sign chooses the suffix string. A negative balance is printed as its
                // magnitude with errMsg221, a positive one with errMsg222.
                if (PBal < 0) {
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", PBal * -1) + " " + getResources().getString(R.string.errMsg221)) + "\n");
                } else if (PBal > 0) {
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", PBal) + " " + getResources().getString(R.string.errMsg222)) + "\n");
                } else {
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", PBal)) + "\n");
                }

                if (SMID > 0) {
                    location.append(String.format("%-10s", "Sales AMT"));
                    location.append(String.format("%2s", ":"));
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", salesTotalAmt) + " " + getResources().getString(R.string.errMsg221)) + "\n");
                    CBal = dbUtils.a(partyID, "SALES", SMID);
                }

                if (RECMID > 0) {
                    location.append(String.format("%-10s", "Rece.AMT"));
                    location.append(String.format("%2s", ":"));
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", receiptTotalAmt) + " " + getResources().getString(R.string.errMsg222)) + "\n");
                    CBal = dbUtils.a(partyID, "RECEIPT", RECMID);
                }


                if (RTMID > 0) {
                    location.append(String.format("%-10s", "S.Ret.AMT"));
                    location.append(String.format("%2s", ":"));
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", returnTotalAmt) + " " + getResources().getString(R.string.errMsg222)) + "\n");
                    CBal = dbUtils.a(partyID, "SALESRETURN", RTMID);
                }
                location.append(String.format("%-10s", "Balance"));
                location.append(String.format("%2s", ":"));
                if (CBal < 0) {
                    location.append(String.format("%20s", getResources().getString(R.string.errMsg221) + " " + String.format("%." + currencyNOD + "f", (CBal * -1))) + "\n");
                } else if (CBal > 0) {
                    location.append(String.format("%20s", getResources().getString(R.string.errMsg222) + " " + String.format("%." + currencyNOD + "f", (CBal))) + "\n");
                } else {
                    location.append(String.format("%20s", String.format("%." + currencyNOD + "f", (CBal))) + "\n");
                }
                location.append(seperator_);
                printfManager.printf_bold_size(location.toString(), 14, false);
                location.delete(0, location.length());
            }
            if(narration.trim().length()>0){
                printfManager.printf_bold_size("\n", 14, false);
                printfManager.printf_bold_size(narration + "\n", 14, false);
            }
            if (salesInfo.length() > 0) {
                printfManager.printf_bold_size("\n", 14, false);
                // The sales info is printed in pieces of 48 characters, one per line.
                List<String> splitTxt = Utils.splitEqually(salesInfo.trim(), 48);
                for (int i = 0; i < splitTxt.size(); i++) {
                    printfManager.printf_bold_size(splitTxt.get(i) + "\n", 14, false);
                }
            }
              // These fields were filled from the sales and sales return masters above. Their "No"
              // and empty defaults keep a block silent when its master was not read. The QR is
              // printed only when an IRN number exists.
              if (permissions.IEI == 1 && INDEIDetails.equals("Yes")&& !INDEIIRNNumber.isEmpty() ){
                Bitmap b = Utils.getQrCode(INDEIQREncryptedData);
                printfManager.printfWrap(1);
                try {
                    printfManager.printBitmap(b);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                location.append("IRN NUMBER (Sales)\n");
                location.append(INDEIIRNNumber);
                printfManager.printf_bold_size(location.toString().trim()+ "\n", 14, false);
                location.delete(0, location.length());
            }
            if (permissions.IEI == 1 && RTINDEIDetails.equals("Yes")&& !RTINDEIIRNNumber.isEmpty() ){
                Bitmap b = Utils.getQrCode(RTINDEIQREncryptedData);
                printfManager.printfWrap(1);
                try {
                    printfManager.printBitmap(b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                location.append("IRN NUMBER (Sales Return)\n");
                location.append(RTINDEIIRNNumber);
                printfManager.printf_bold_size(location.toString().trim()+ "\n", 14, false);
                location.delete(0, location.length());

            }
            // The sales QR code is printed only for the "SALES" type and only when a QR string was
            // read from the sales master.
            if (Type.equals("SALES")&&dbUtils.h()&& SAQRString.length()>0){
                Bitmap b = Utils.getQrCode(SAQRString);
                printfManager.printfWrap(2);
                try {
                    printfManager.printBitmap(b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (dbUtils.e2()) {
                printfManager.printfWrap(1);
                Calendar cal = Calendar.getInstance();
                printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(cal.getTime()) + "\n", 12, false);
            }
            crCombined.close();
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }

        return true;
    }

}

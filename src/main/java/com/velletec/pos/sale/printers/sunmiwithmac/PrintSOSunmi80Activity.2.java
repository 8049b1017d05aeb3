package com.velletec.pos.sale.printers.sunmiwithmac;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Locale;

public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {
    private int ID;
    private TextView tvMessage;
    private ApplicationPermissions permissions;
    StringBuilder forcheck = new StringBuilder();

    private String seperator = "";
    private Cursor crCompany = null;

    private int currencyNOD = 2;

    /**
     * Builds the plain-text receipt for record ID into forcheck. On any exception it shows the
     * exception text in tvMessage and returns false.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder result = new StringBuilder();

        // Cleared first and filled only at the end, so a failed build leaves it empty.
        forcheck.delete(0, forcheck.length());
        boolean replace = dbUtils.isRemoveTextFromItemName();
        String compName0 = dbUtils.getTextToRemoveFromItemName().trim().toUpperCase(Locale.ROOT);

        Cursor cursor_SalesMaster, cursor_SalesDetails, cursor_SalesDetails2, cursor_SalesTotals;
        try {
            String field = "sd.ItemName";
            if (replace) {
                // Quotes are doubled so the text stays a valid SQL string literal
                field = "replace(upper(sd.ItemName),'" + compName0.replace("'", "''") + "','')";
            }
            // Indexes used below: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 5 Party, 6-8
            // address lines, 11 GSTIN, 13 SalesMode, 14 EnteredName.
            cursor_SalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address," +
                    "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Later code reads this cursor by position: 1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc, 18
            // IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 24 LItemName, 26-28
            // XField/XQty/XCount. Adding or moving a column shifts all of them. The tiny addend
            // nudges a rate held just under a half, such as 2.675 stored as 2.67499..., so it
            // rounds up. An exclusive rate of 100 with IGST 18 and CESS 0 prints as 118.00.
            cursor_SalesDetails = db.rawQuery("Select sd.ItemID," + field + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty," +
                    "sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD +
                    ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                    "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0)," +
                    "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
                    "ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId " +
                    "where MID=?", new String[]{String.valueOf(ID)});

            String taxTable = "SalesLedgerDetails";

            // When taxSeprate is 1, the ledger rows come from the second ledger table.
            if (permissions.taxSeprate == 1) {
                taxTable = "SalesLedgerDetails2";
            }
            // Zero and NULL amounts are left out, and only the Discount ledger is read.
            cursor_SalesDetails2 = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + taxTable + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(ID)});

            cursor_SalesTotals = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (cursor_SalesMaster != null) {
                // With no matching master row nothing is written, yet the method still returns
                // true with forcheck empty.
                if (cursor_SalesMaster.getCount() > 0) {
                    result.delete(0, result.length());
                    //Header
                    int headerDup1 = 0;
                    crCompany.moveToPosition(0);
                    cursor_SalesMaster.moveToPosition(0);
                    cursor_SalesMaster.getString(13).trim();

                    if (dbUtils.getPrintTitle().length() > 0) {
                        // Every printed line is laid out for 48 characters. Item rows use
                        // 7+6+13+5+17 and name rows 5+43. Date and time use 24+24, and totals use
                        // 6+12+8+22. Changing one width means rebalancing the others.
                        result.append(StringUtils.center(dbUtils.getPrintTitle(), 48) + "\n");
                    }
                    result.append(StringUtils.center(dbUtils.getPrintHeading(), 48) + "\n");
                    result.append(seperator);
                    if (dbUtils.isPrintVoucherNo()) {
                        result.append("NO." + cursor_SalesMaster.getString(0) + "\n");
                        headerDup1 = 1;
                    }
                    if (dbUtils.isPrintDateTime()) {
                        result.append(String.format("%-24s", new Object[]{"DATE " + cursor_SalesMaster.getString(1)}));
                        result.append(String.format(new StringBuilder().append("%").append(24).append("s").toString(), new Object[]{"TIME " + cursor_SalesMaster.getString(2)}) + "\n");
                        headerDup1 = 1;
                    }
                    // The separator under the number and date block is printed only if at least
                    // one of them was.
                    if (headerDup1 == 1) {
                        result.append(seperator);
                    }
                    if (dbUtils.isPrintCustomerDetails()) {
                        result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{"Customer : "}));
                        // A "Cash" party prints the name entered at sale time when one was given.
                        result.append(new StringBuilder()
                                .append(cursor_SalesMaster.getString(5).trim().equals("Cash") && cursor_SalesMaster.getString(14).trim().length() > 0 ? cursor_SalesMaster.getString(14).trim() : cursor_SalesMaster.getString(5)).append("\n").toString());
                        if (cursor_SalesMaster.getString(6).trim().length() > 0) {
                            result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{""}));
                            result.append(cursor_SalesMaster.getString(6) + "\n");
                        }
                        if (cursor_SalesMaster.getString(7).trim().length() > 0) {
                            result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{""}));
                            result.append(cursor_SalesMaster.getString(7) + "\n");
                        }
                        if (cursor_SalesMaster.getString(8).trim().length() > 0) {
                            result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{""}));

                            result.append(cursor_SalesMaster.getString(8) + "\n");
                        }
                        if (cursor_SalesMaster.getString(11).trim().length() > 0) {
                            // The tax number label follows the gstTax setting.
                            String taxType = permissions.gstTax == 1 ? "GSTIN " : "TRN ";

                            result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{taxType}));
                            result.append(cursor_SalesMaster.getString(11) + "\n");
                        }

                        result.append(seperator);
                    }

                    result.append(String.format(new StringBuilder().append("%-").append(5).append("s").toString(), new Object[]{"Sln"}));
                    result.append(String.format(new StringBuilder().append("%-").append(43).append("s").toString(), new Object[]{"ItemName"}) + "\n");
                    if (BaseActivity.dbUtils.isPrintExtraFieldHeader()) {

                        result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{BaseActivity.dbUtils.getExtraFieldName()}));
                        result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{"Count"}) + "\n");

                    }
                    result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{"Qty"}));
                    result.append(String.format(new StringBuilder().append("%").append(6).append("s").toString(), new Object[]{"Unit"}));
                    result.append(String.format(new StringBuilder().append("%").append(13).append("s").toString(), new Object[]{"Rate"}));
                    result.append(String.format("%5s", new Object[]{"Disc"}));
                    result.append(String.format(new StringBuilder().append("%").append(17).append("s").toString(), new Object[]{"Amount"}) + "\n");
                    result.append(seperator);

                    boolean isLPrinted = false;
                    int x = 0;
                    // Only rows with Qty above zero are listed here, and x counts just those rows.
                    // Serial numbers stay consecutive when free-only rows are skipped.
                    for (int iCounter = 0; iCounter < cursor_SalesDetails.getCount(); iCounter++) {
                        cursor_SalesDetails.moveToPosition(iCounter);

                        // Any free quantity turns on the free-items section, even on a row whose
                        // paid Qty is zero.
                        if (cursor_SalesDetails.getDouble(4) > 0) {
                            isLPrinted = true;
                        }
                        if (cursor_SalesDetails.getDouble(3) > 0) {
                            x++;
                            String qty;

                            result.append(String.format(new StringBuilder().append("%").append(-5).append("s").toString(), new Object[]{"" + x}));
                            result.append(String.format(new StringBuilder().append("%").append(-43).append("s").toString(), new Object[]{cursor_SalesDetails.getString(1)}) + "\n");
                            if (BaseActivity.dbUtils.isPrintLocalItemName() && cursor_SalesDetails.getString(24).trim().length() > 0) {
                                result.append(String.format("%-5s", new Object[]{""}));
                                result.append(String.format("%-43s", new Object[]{cursor_SalesDetails.getString(24).trim()}) + "\n");
                            }
                            if (BaseActivity.dbUtils.isPrintExtraFieldDetails() && cursor_SalesDetails.getString(26).trim().length() > 0) {
                                if (cursor_SalesDetails.getDouble(27) > 0) {

                                    result.append(String.format("%7s", new Object[]{cursor_SalesDetails.getDouble(27)}));

                                } else {

                                    result.append("");

                                }
                                if (cursor_SalesDetails.getDouble(28) > 0) {
                                    result.append(String.format("%7s", new Object[]{cursor_SalesDetails.getDouble(28)}) + "\n");

                                } else {
                                    result.append("\n");
                                }

                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the sale
                            // unit is the item's second unit. Both default to 3, so 2.5 prints as
                            // "2.500".
                            qty = String.format("%." + cursor_SalesDetails.getInt(22) + "f", new Object[]{cursor_SalesDetails.getDouble(3)});
                            if (cursor_SalesDetails.getString(5).trim().equals(cursor_SalesDetails.getString(21))) {
                                qty = String.format("%." + cursor_SalesDetails.getInt(23) + "f", new Object[]{cursor_SalesDetails.getDouble(3)});
                            }
                            result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{qty}));
                            result.append(String.format(new StringBuilder().append("%").append(6).append("s").toString(), new Object[]{cursor_SalesDetails.getString(5)}));
                            result.append(String.format("%13s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesDetails.getDouble(18))})}));
                            result.append(String.format("%5s", new Object[]{MRApplication.decimal.format(cursor_SalesDetails.getDouble(10))}));
                            result.append(String.format("%17s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesDetails.getDouble(19))})}) + "\n");
                        }

                    }
                    // Second pass over the same cursor lists only free quantities, marked "**".
                    // Rate, disc and amount are blanked so the row still spans 48 columns.
                    if (isLPrinted) {
                        result.append("*Free Items\n");
                        for (int iCounter = 0; iCounter < cursor_SalesDetails.getCount(); iCounter++) {
                            cursor_SalesDetails.moveToPosition(iCounter);
                            if (cursor_SalesDetails.getDouble(4) > 0) {
                                result.append(String.format(new StringBuilder().append("%").append(-5).append("s").toString(), new Object[]{"**"}));
                                result.append(String.format(new StringBuilder().append("%").append(-43).append("s").toString(), new Object[]{cursor_SalesDetails.getString(1)}) + "\n");
                                if (BaseActivity.dbUtils.isPrintLocalItemName() && cursor_SalesDetails.getString(24).trim().length() > 0) {
                                    result.append(String.format("%-5s", new Object[]{""}));
                                    result.append(String.format("%-43s", new Object[]{cursor_SalesDetails.getString(24).trim()}) + "\n");
                                }
                                String qty = String.format("%." + cursor_SalesDetails.getInt(22) + "f", new Object[]{cursor_SalesDetails.getDouble(4)});
                                if (cursor_SalesDetails.getString(5).trim().equals(cursor_SalesDetails.getString(21))) {
                                    qty = String.format("%." + cursor_SalesDetails.getInt(23) + "f", new Object[]{cursor_SalesDetails.getDouble(4)});
                                }
                                result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{qty}));
                                result.append(String.format(new StringBuilder().append("%").append(6).append("s").toString(), new Object[]{""}));

                                result.append(String.format("%13s", new Object[]{""}));
                                result.append(String.format("%5s", new Object[]{""}));
                                result.append(String.format(new StringBuilder().append("%").append(17).append("s").toString(), new Object[]{""}) + "\n");
                            }
                        }
                    }


                    result.append(seperator);
                    // Closed only here because the free-items pass above re-reads this cursor.
                    cursor_SalesDetails.close();
                    cursor_SalesTotals.moveToPosition(0);
                    result.append(String.format("%-6s", new Object[]{""}));
                    result.append(String.format("%-12s", new Object[]{"Sub Total"}));
                    result.append(String.format("%8s", new Object[]{":"}));

                    result.append(String.format("%22s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesTotals.getDouble(0))})}) + "\n");
                    // Sub total is the sum of line totals with VAT, CESS and excise. Each discount
                    // ledger amount is then added with its sign. Whatever gap is left to
                    // VoucherAmount becomes the round-off line. Example: sub total 99.70, no
                    // discount, voucher 100.00 gives "Round off 0.30"; a zero gap prints no
                    // round-off line.
                    double beforeroundoff = cursor_SalesTotals.getDouble(0);
                    cursor_SalesTotals.close();

                    for (int k = 0; k < cursor_SalesDetails2.getCount(); k++) {
                        cursor_SalesDetails2.moveToPosition(k);
                        result.append(String.format("%-6s", new Object[]{""}));
                        result.append(String.format("%-12s", new Object[]{cursor_SalesDetails2.getString(0).trim()}));
                        result.append(String.format("%8s", new Object[]{":"}));
                        result.append(String.format("%22s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesDetails2.getDouble(2))})}) + "\n");
                        beforeroundoff += cursor_SalesDetails2.getDouble(2);
                    }
                    double round = cursor_SalesMaster.getDouble(3) - beforeroundoff;
                    if (round != 0.0d) {
                        result.append(String.format("%-6s", new Object[]{""}));
                        result.append(String.format("%-12s", new Object[]{"Round off"}));
                        result.append(String.format("%8s", new Object[]{":"}));
                        result.append(String.format("%22s", new Object[]{String.format(new StringBuilder().append("%.").append(currencyNOD).append("f").toString(), new Object[]{Double.valueOf(round)})}) + "\n");
                    }

                    cursor_SalesDetails2.close();
                    result.append(String.format("%-6s", new Object[]{""}));
                    result.append(String.format("%-12s", new Object[]{"Total"}));
                    result.append(String.format("%30s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesMaster.getDouble(3))})}) + "\n");
                }
                cursor_SalesMaster.close();
            }


            // Receipt text reaches forcheck only after every section is built.
            forcheck.append(result);
            result.delete(0, result.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}

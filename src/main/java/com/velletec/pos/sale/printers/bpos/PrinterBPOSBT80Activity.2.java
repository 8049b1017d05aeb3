package com.velletec.pos.sale.printers.bpos;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Locale;

import thermal.ThermalPrinter;

public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {
    private int ID;

    private String Type;
    private ThermalPrinter printer;
    private TextView tvMessage;

    private ApplicationPermissions permissions;
    private Cursor crCompany = null;
    private String seperator = "", seperator_ = "";

    /**
     * This sets the decimals for every money value, both in the SQL round() calls and in the
     * printed formats. With 2, a value prints as 12.50.
     */
    private int currencyNOD  = 2;

    /**
     * Prints an estimate receipt for the sale, with an optional party balance block, to the
     * thermal printer. Returns false after showing the exception text in tvMessage if any step
     * throws. Returns true otherwise, even when no sale row was found.
     */
    private boolean creatEstimateSalesData() {
        double dBalance = 0.0, dReturnAmt = 0.0;
        double dSalesAmt = 0.0, dSubTotal;
        int iSMID = ID, iPartyID = 0, iRID = 0, iRecID = 0;
        StringBuilder sb = new StringBuilder();
        Cursor crSalesMaster = null, crSalesDetails = null, crSalesLedgerDetails = null, crTotal = null, crSalesReturnMaster = null, crReceipt = null;
        boolean isFreeItemExists = false;
        String SalesMode = "Credit";
        boolean isStartsRemove = dbUtils.removeItemNameStart();
        String StartsVal = dbUtils.getItemNameStart().trim().toUpperCase(Locale.ROOT);
        String currentItemName = "";

        try {
            // A combined entry links the sale with its sales return and receipt
            if (permissions.SRR == 1) {
                // With combined entries on, ID is a CombinedEntryMaster id, and the sale, return
                // and receipt ids are taken from that row. When no row is found, iSMID stays equal
                // to ID, and iRID and iRecID stay 0.
                crSalesReturnMaster = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), ID + ""});
                if (crSalesReturnMaster != null) {
                    if (crSalesReturnMaster.getCount() > 0) {
                        crSalesReturnMaster.moveToPosition(0);
                        crSalesReturnMaster.getInt(0);
                        iSMID = crSalesReturnMaster.getInt(1);
                        iRID = crSalesReturnMaster.getInt(2);
                        iRecID = crSalesReturnMaster.getInt(3);
                    }
                    crSalesReturnMaster.close();
                    crSalesReturnMaster = null;
                }
            }
            if (iSMID > 0) {
                // Optionally strip the configured text from item names
                if (isStartsRemove) {
                    // replace() removes every occurrence of StartsVal, not only a leading one.
                    // Because upper() is applied first, the printed name is in upper case.
                    currentItemName = "replace(upper(sd.ItemName),'" + StartsVal + "','')";
                } else {
                    currentItemName = "sd.ItemName";
                }
                crSalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{ID + "", dbUtils.getCompanyId()});
                // Column order is fixed, because rows are read by index: 1 name, 3 Qty, 4 fQty, 5
                // Unit, 10 disc, 18 IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD,
                // 26 to 28 the extra field, XQty and XCount. IncRate adds IGST and CESS to
                // exclusive rates, so an enteredRate of 100 with 18 percent IGST prints as 118.00.
                // The tiny addend before round() pushes stored halves such as 2.345 up to 2.35.
                crSalesDetails = db.rawQuery("Select sd.ItemID," + currentItemName + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{ID + ""});
                String tableName = "";
                // When taxes are kept separate, the discount ledger rows are read from
                // SalesLedgerDetails2.
                if (permissions.taxSeprate==1)
                    tableName = "SalesLedgerDetails2";
                else
                    tableName = "SalesLedgerDetails";

                // Only Discount rows are read. The Amount test leaves out both zero and NULL
                // amounts.
                crSalesLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+tableName+" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{ID + ""});
                // This total includes ExciseAmt, but the per-line InTotalAmt does not. When excise
                // is present, the printed line amounts add up to less than the Sub Total.
                crTotal = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{ID + ""});
                if (crSalesMaster != null) {
                    if (crSalesMaster.getCount() > 0) {
                        sb.delete(0, sb.length());
                        // crCompany must already be open at this point. If it is null, the call
                        // throws, the catch shows the message, and nothing more is printed.
                        crCompany.moveToPosition(0);
                        crSalesMaster.moveToPosition(0);

                        if (dbUtils.getBillHeader().length() > 0) {
                            String header = dbUtils.getBillHeader();
                            printer.printText(header.trim(), 1, 8, 0).feedLines(1);
                        }
                        String title = dbUtils.getBillTitle();
                        printer.printText(title, 1, 0, 0).feedLines(1);

                        sb.delete(0, sb.length());
                        sb.append(seperator);
                        boolean shown = false;

                        if (dbUtils.showVoucherNo()) {
                            shown = true;
                            sb.append("NO." + crSalesMaster.getString(0) + "\n");
                        }

                        if (dbUtils.showVoucherDateTime()) {
                            shown = true;
                            // Every receipt row is padded to 48 characters, as in 24+24, 5+43,
                            // 7+6+13+5+17, 18+8+22 and 16+2+30. Changing one width means changing
                            // the others in that row.
                            sb.append(String.format("%-24s", "DATE" + " " + crSalesMaster.getString(1)));
                            sb.append(String.format("%24s", "TIME" + " " + crSalesMaster.getString(2)) + "\n");
                        }

                        if (shown)
                            sb.append(seperator);


                        if (dbUtils.showCustomerDetails()) {
                            sb.append(String.format("%-10s", "Customer : "));
                            // For a Cash party, the name entered on the voucher replaces the party
                            // name, but only when that name is not blank.
                            if (crSalesMaster.getString(5).trim().equals("Cash") && crSalesMaster.getString(14).trim().length() > 0) {
                                sb.append(crSalesMaster.getString(14).trim() + "\n");
                            } else
                                sb.append(crSalesMaster.getString(5) + "\n");

                            if (crSalesMaster.getString(6).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSalesMaster.getString(6) + "\n");
                            }
                            if (crSalesMaster.getString(7).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSalesMaster.getString(7) + "\n");
                            }
                            if (crSalesMaster.getString(8).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSalesMaster.getString(8) + "\n");
                            }
                            if (crSalesMaster.getString(11).trim().length() > 0) {
                                // The tax id label follows the GST setting.
                                sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                                sb.append(crSalesMaster.getString(11) + "\n");
                            }
                            sb.append(seperator);
                        }

                        sb.append(String.format("%-5s", "Sln"));
                        sb.append(String.format("%-43s", "ItemName") + "\n");
                        if (dbUtils.showExtraField()) {
                            sb.append(String.format("%7s", dbUtils.getExtraQtyLabel()));
                            sb.append(String.format("%7s", dbUtils.getExtraCountLabel()) + "\n");

                        }
                        sb.append(String.format("%7s", "Qty"));
                        sb.append(String.format("%6s", "Unit"));
                        sb.append(String.format("%13s", "Rate"));

                        sb.append(String.format("%5s", "Disc"));
                        sb.append(String.format("%17s", "Amount") + "\n");
                        sb.append(seperator);
                        // trim() drops the trailing newline, because feedLines supplies the line
                        // break. It would also strip leading padding, so each block starts with
                        // left-aligned text.
                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());
                        int iCount = 0;
                        for (int iIndex = 0; iIndex < crSalesDetails.getCount(); iIndex++) {
                            crSalesDetails.moveToPosition(iIndex);
                            // An item with a free quantity is listed under Free Items even when
                            // its Qty is 0. The main list skips rows where Qty is not positive, so
                            // the serial numbers have no gaps.
                            if ((crSalesDetails.getDouble(4)) > 0)
                                isFreeItemExists = true;
                            if (crSalesDetails.getDouble(3) > 0) {
                                iCount++;
                                sb.append(String.format("%-5s", iCount + ""));
                                sb.append(String.format("%-43s", crSalesDetails.getString(1)) + "\n");
                                if (dbUtils.showExtraField() && (crSalesDetails.getString(26).trim().length() > 0)) {
                                    sb.append((crSalesDetails.getDouble(27) > 0) ? String.format("%7s", crSalesDetails.getDouble(27) + "") : "-");
                                    sb.append(((crSalesDetails.getDouble(28) > 0) ? String.format("%7s", crSalesDetails.getDouble(28) + "") : "-") + "\n");
                                }
                                // Decimals of the main unit, or of the alternate unit when that was used
                                int NOD = crSalesDetails.getInt(22);
                                // For example, when Unit equals SecondUnit and ALTUNOD is 0, a Qty
                                // of 2 prints as 2. Otherwise MUNOD, which defaults to 3, prints
                                // it as 2.000.
                                if (crSalesDetails.getString(5).trim().equals(crSalesDetails.getString(21)))
                                    NOD = crSalesDetails.getInt(23);

                                sb.append(String.format("%7s", String.format("%." + NOD + "f", crSalesDetails.getDouble(3))));
                                sb.append(String.format("%6s", crSalesDetails.getString(5)));
                                sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(18))));
                                sb.append(String.format("%5s", MRApplication.decimal.format(crSalesDetails.getDouble(10))));
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(19))) + "\n");
                            }
                        }
                        if (isFreeItemExists) {
                            sb.append("*Free Items\n");
                            for (int iIndex = 0; iIndex < crSalesDetails.getCount(); iIndex++) {
                                crSalesDetails.moveToPosition(iIndex);
                                if (crSalesDetails.getDouble(4) > 0) {
                                    sb.append(String.format("%-5s", "**"));
                                    sb.append(String.format("%-43s", crSalesDetails.getString(1)) + "\n");
                                    int NOD = crSalesDetails.getInt(22);
                                    String QtyDisplay = String.format("%." + NOD + "f", crSalesDetails.getDouble(4));
                                    if (crSalesDetails.getString(5).trim().equals(crSalesDetails.getString(21)))
                                        QtyDisplay = String.format("%." + crSalesDetails.getInt(23) + "f", crSalesDetails.getDouble(4));

                                    sb.append(String.format("%7s", QtyDisplay));
                                    sb.append(String.format("%6s", ""));
                                    sb.append(String.format("%13s", ""));
                                    sb.append(String.format("%5s", ""));
                                    sb.append(String.format("%17s", "") + "\n");
                                }
                            }
                        }
                        sb.append(seperator);
                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());

                        crSalesDetails.close();

                        crTotal.moveToPosition(0);
                        sb.append(String.format("%-18s", "Sub Total"));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                        dSubTotal = crTotal.getDouble(0);

                        crTotal.close();

                        for (int iIndex = 0; iIndex < crSalesLedgerDetails.getCount(); iIndex++) {
                            crSalesLedgerDetails.moveToPosition(iIndex);
                            sb.append(String.format("%-18s", crSalesLedgerDetails.getString(0).trim()));
                            sb.append(String.format("%8s", ":"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLedgerDetails.getDouble(2))) + "\n");
                            // Ledger amounts are added with their stored sign, so a discount only
                            // lowers the total when it is stored as a negative amount.
                            dSubTotal += crSalesLedgerDetails.getDouble(2);

                        }

                        // Whatever VoucherAmount differs from the summed lines and discounts is
                        // shown as round off. For example, a Sub Total of 99.60 with no discount
                        // and a voucher of 100.00 prints 0.40.
                        double dDiff = crSalesMaster.getDouble(3) - dSubTotal;
                        if (dDiff != 0.0) {
                            sb.append(String.format("%-18s", "Round off"));
                            sb.append(String.format("%8s", ":"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", dDiff)) + "\n");

                        }

                        crSalesLedgerDetails.close();
                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());

                        sb.append(String.format("%-18s", "Total"));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesMaster.getDouble(3))) + "\n");

                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());

                        // These values feed the balance block. If no sale row was read, they stay
                        // at 0.0, "Credit" and party 0.
                        dSalesAmt = crSalesMaster.getDouble(3);
                        SalesMode = crSalesMaster.getString(13).trim();
                        iPartyID = crSalesMaster.getInt(4);
                    }

                }

            }

            if (iRID > 0) {
                // Only VoucherAmount is used from the return, for the S.Return AMT row.
                crSalesReturnMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{iRID + "", dbUtils.getCompanyId()});
                if (crSalesReturnMaster != null) {
                    if (crSalesReturnMaster.getCount() > 0) {
                        sb.delete(0, sb.length());
                        crCompany.moveToPosition(0);
                        crSalesReturnMaster.moveToPosition(0);
                        dReturnAmt = crSalesReturnMaster.getDouble(3);
                    }
                    crSalesReturnMaster.close();
                    crSalesReturnMaster = null;
                }
            }
            if (iRecID > 0) {
                crReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster where _id =? and CompanyId=?", new String[]{iRecID + "", dbUtils.getCompanyId()});
                if (crReceipt != null) {
                    if (crReceipt.getCount() > 0) {
                        sb.delete(0, sb.length());
                        crCompany.moveToPosition(0);
                        crReceipt.moveToPosition(0);
                        dBalance = crReceipt.getDouble(3);

                    }
                    crReceipt.close();
                    crReceipt = null;
                }
            }
            if (dbUtils.showPartyBalance()) {
                printer.feedLines(1);
                sb.append(seperator_);
                sb.append(String.format("%-16s", "Prev.Bal"));
                sb.append(String.format("%2s", ":"));

                double dPBalance = dbUtils.getPreviousBalance(iPartyID, Type, iSMID);

                // A negative balance is a credit and is printed as a positive number with the cr
                // label. A positive balance gets the dr label, and zero gets no label.
                if (dPBalance < 0)
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dPBalance * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                else if (dPBalance > 0)
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dPBalance) + " " + getResources().getString(R.string.dr)) + "\n");
                else
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dPBalance)) + "\n");

                if (iSMID > 0) {
                    sb.append(String.format("%-16s", "Sales AMT"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dSalesAmt)) + "\n");
                    // Each voucher present overwrites dPBalance with the party balance after that
                    // voucher, in the order sale, receipt, return. The printed Balance is
                    // therefore the one after the last of these that exists.
                    dPBalance = dbUtils.getBalanceAfter(iPartyID, "SALES", iSMID);
                    // A sale that is not on credit and has no linked receipt is shown as paid in
                    // its own mode, for example "Cash AMT" with the full sales amount.
                    if (!SalesMode.equals("Credit") && iRecID <= 0) {
                        sb.append(String.format("%-16s", SalesMode + " AMT"));
                        sb.append(String.format("%2s", ":"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dSalesAmt)) + "\n");
                    }
                } else {
                    // Without a sale, the Balance starts from 0 instead of the previous balance,
                    // unless a receipt or return replaces it below.
                    dPBalance = 0.0;
                }
                if (iRecID > 0) {
                    sb.append(String.format("%-16s", "Receipt AMT"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dBalance)) + "\n");
                    dPBalance = dbUtils.getBalanceAfter(iPartyID, "RECEIPT", iRecID);

                }
                if (iRID > 0) {
                    sb.append(String.format("%-16s", "S.Return AMT"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dReturnAmt)) + "\n");
                    dPBalance = dbUtils.getBalanceAfter(iPartyID, "SALESRETURN", iRID);

                }
                sb.append(String.format("%-16s", "Balance"));
                sb.append(String.format("%2s", ":"));
                // Here the cr or dr label goes before the amount, while the Prev.Bal row above
                // puts it after.
                if (dPBalance < 0)
                    sb.append(String.format("%30s", getResources().getString(R.string.cr) + " " + String.format("%." + currencyNOD + "f", dPBalance * -1)) + "\n");
                else if (dPBalance > 0)
                    sb.append(String.format("%30s", getResources().getString(R.string.dr) + " " + String.format("%." + currencyNOD + "f", dPBalance)) + "\n");
                else
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dPBalance)) + "\n");

                sb.append(seperator_);
                printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                sb.delete(0, sb.length());

            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}

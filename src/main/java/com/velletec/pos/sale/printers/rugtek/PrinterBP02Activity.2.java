package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Locale;

/**
 * Builds plain-text estimate output laid out for a 42-character line width.
 */
public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {

    private Cursor crCompany = null;

    private TextView tvMessage;
    private int ID, currencyNOD = 2;

    private String seperator = "", Type;

    private ApplicationPermissions permissions;
    private StringBuilder forcheck = new StringBuilder();

    /**
     * Builds the estimate text for a sale, with optional outstanding lines, into forcheck. Returns
     * false after showing the error when anything throws.
     */
    private boolean creatEstimateSalesData() {

        StringBuilder strbuild = new StringBuilder();

        Cursor crMaster = null;
        Cursor crDetails = null;
        Cursor crLedger = null;
        Cursor crTotal = null;

        String companyname;
        int mid = this.ID; // ID = _id

        // The result buffer is emptied first, so a failed run leaves no stale text from an earlier
        // call.
        forcheck.delete(0, forcheck.length());

        String itemname = "sd.ItemName";

        boolean hidekeyword = BaseActivity.dbUtils.isEstHideKeyWord();
        // SQLite replace() is case-sensitive, so the keyword is upper-cased to match
        // upper(sd.ItemName). With hiding on, item names print in upper case.
        String keyword = BaseActivity.dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        String strDiscount="Discount";
        double tot_due=0;
        String mode = "Credit";
        int cust = 0;

        try {
            int refmid=0,rmid=0;
            // In a combined entry, mid is replaced by the sales id, and the return and receipt ids
            // are kept for the outstanding block. Without a matching row, both stay 0.
            if(permissions.SRR==1) {
                // combined entry: sales, sales return and receipt ids
                String getDetailsSQL = "SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?";

                Cursor crMaster_new = BaseActivity.db.rawQuery(getDetailsSQL, new String[]{BaseActivity.dbUtils.getCompanyId(), String.valueOf(mid)});
                if (crMaster_new != null) {
                    if (crMaster_new.getCount() > 0) {
                        crMaster_new.moveToPosition(0);

                        crMaster_new.getInt(0);
                        mid = crMaster_new.getInt(1);

                        refmid = crMaster_new.getInt(2);
                        rmid = crMaster_new.getInt(3);

                    }
                    crMaster_new.close();
                }
            }
            // An id of 0 skips the sale section entirely, and only the outstanding block can be
            // produced.
            if (mid > 0) {
                // the hidden keyword is bound as a parameter
                String[] detailArgs = new String[]{String.valueOf(mid)};
                if (hidekeyword) {
                    itemname = "replace(upper(sd.ItemName),?,'')";
                    // The keyword's placeholder sits in the select list, ahead of MID=? in the
                    // WHERE clause, so it must come first in the arguments.
                    detailArgs = new String[]{keyword, String.valueOf(mid)};
                }

                try {

                    crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                            + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                            + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                            + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
                            + "Email,Mob,GSTIN,State,SalesMode,EnteredName"
                            + " from SalesMaster "
                            + " where _id =? and CompanyId=?",
                            new String[]{String.valueOf(mid), BaseActivity.dbUtils.getCompanyId()});


                    // The tiny addend nudges values such as 2.675, stored just below the half, so
                    // round() goes up. IncRate is enteredRate as is when rates are inclusive;
                    // otherwise IGST and CESS are added on top: 100 at 18% IGST and 1% CESS gives
                    // 119.00.
                    crDetails = BaseActivity.db.rawQuery("Select sd.ItemID," + itemname + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,"
                            + "sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
                            + "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                            + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
                            + "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
                            + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
                            + "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,"
                            + "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
                            + "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"
                            + "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,"
                            + "ifnull(RateUnit,sd.Unit) as RateUnit "
                            + " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                            + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", detailArgs);


                    String ldetails = "SalesLedgerDetails";
                    // Tax-separate mode reads the ledger lines from the second ledger table.
                    if (permissions.taxSeprate == 1) {
                        ldetails = "SalesLedgerDetails2";
                    }

                    // Only discount ledger rows with a nonzero amount are listed. Their signed
                    // amounts are added to the total below.
                    crLedger = BaseActivity.db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "
                            + ldetails + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='"+strDiscount+"') ", new String[]{String.valueOf(mid)});

                    // Unlike the per-line InTotalAmt, this sum also includes ExciseAmt, so S.Total
                    // can differ from the sum of the printed line amounts.
                    crTotal = BaseActivity.db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?",
                            new String[]{String.valueOf(mid)});

                    if (crMaster != null) {
                        if (crMaster.getCount() > 0) {

                            crCompany.moveToPosition(0);
                            crMaster.moveToPosition(0);

                            if (BaseActivity.dbUtils.getCompanyName2().length() > 0) {
                                companyname = BaseActivity.dbUtils.getCompanyName2();
                                strbuild.append(StringUtils.center(companyname, 42) + "\n");
                            }


                            strbuild.append(StringUtils.center(BaseActivity.dbUtils.getEstPrintLabel(), 42) + "\n");
                            strbuild.append(seperator);

                            boolean print = false;

                            if (BaseActivity.dbUtils.isEstBillNo()) {
                                strbuild.append("NO." + crMaster.getString(0) + "\n");
                                print = true;
                            }

                            if (BaseActivity.dbUtils.isEstBillDate()) {
                                strbuild.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                                strbuild.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                                print = true;
                            }
                            if (print) {
                                strbuild.append(seperator);
                            }

                            if (BaseActivity.dbUtils.isEstPrintWithCustDetails()) {

                                strbuild.append(String.format("%-10s", "Customer : "));
                                // A cash sale prints the name typed at entry, when there is one,
                                // instead of the party name "Cash".
                                strbuild.append(((crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5)) + "\n");

                                if (crMaster.getString(6).trim().length() > 0) {
                                    strbuild.append(String.format("%-10s", ""));
                                    strbuild.append(crMaster.getString(6) + "\n");
                                }
                                if (crMaster.getString(7).trim().length() > 0) {
                                    strbuild.append(String.format("%-10s", ""));
                                    strbuild.append(crMaster.getString(7) + "\n");
                                }
                                if (crMaster.getString(8).trim().length() > 0) {
                                    strbuild.append(String.format("%-10s", ""));
                                    strbuild.append(crMaster.getString(8) + "\n");
                                }
                                if (crMaster.getString(11).trim().length() > 0) {
                                    // The tax-number label depends on the GST permission.
                                    strbuild.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                                    strbuild.append(crMaster.getString(11) + "\n");
                                }

                                strbuild.append(seperator);
                            }

                            strbuild.append(String.format("%-42s", "ItemName") + "\n");
                            // The XField header row is printed only when XQty entry is enabled,
                            // while the values below depend on the print setting.
                            if (BaseActivity.dbUtils.isXQtyEntry()) {
                                String xfield = BaseActivity.dbUtils.getXFieldUnit();
                                strbuild.append(String.format("%7s", xfield));
                                strbuild.append(String.format("%7s", "Count") + "\n");
                            }

                            // Column widths 11+5+10+5+11 add up to the 42-character line used
                            // throughout.
                            strbuild.append(String.format("%11s", "Qty"));
                            strbuild.append(String.format("%5s", "Unit"));
                            strbuild.append(String.format("%10s", "Rate"));
                            strbuild.append(String.format("%5s", "Disc"));
                            strbuild.append(String.format("%11s", "Amount") + "\n");
                            strbuild.append(seperator);

                            boolean free = false;

                            for (int i = 0; i < crDetails.getCount(); i++) {

                                crDetails.moveToPosition(i);

                                // The free flag is set by any line with free quantity, whether or
                                // not its paid quantity is printed.
                                if (crDetails.getDouble(4) > 0) {
                                    free = true;
                                }
                                // A line with zero paid quantity is left out of this list. If it
                                // has free quantity, it is printed only under Free Items.
                                if (crDetails.getDouble(3) > 0) {
                                    strbuild.append(String.format("%-42s", crDetails.getString(1)) + "\n");
                                    if (BaseActivity.dbUtils.isXFieldInPrint()) {
                                        if (crDetails.getString(26).trim().length() > 0) {
                                            strbuild.append(((crDetails.getDouble(27) > 0) ? String.format("%7s", crDetails.getDouble(27)) : ""));
                                            strbuild.append(((crDetails.getDouble(28) > 0) ? String.format("%7s", crDetails.getDouble(28)) : "") + "\n");
                                        }
                                    }

                                    // Quantity decimals come from the item's main-unit setting, or
                                    // from its alternate-unit setting when the line's unit is the
                                    // second unit. Both default to 3.
                                    int nod = crDetails.getInt(22);
                                    if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                        nod = crDetails.getInt(23);
                                    }

                                    strbuild.append(String.format("%11s", String.format("%." + nod + "f", crDetails.getDouble(3))));
                                    strbuild.append(String.format("%5s", crDetails.getString(5)));

                                    strbuild.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(18))));

                                    strbuild.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                                    strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                                }
                            }

                            // This second pass prints only the free quantity. Unit, rate and
                            // discount are blank and no amount is shown.
                            if (free) {
                                strbuild.append("*Free Items\n");
                                for (int x = 0; x < crDetails.getCount(); x++) {
                                    crDetails.moveToPosition(x);

                                    if (crDetails.getDouble(4) > 0) {
                                        strbuild.append(String.format("%-42s", crDetails.getString(1)) + "\n");

                                        int nod = crDetails.getInt(22);
                                        if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                            nod = crDetails.getInt(23);
                                        }

                                        strbuild.append(String.format("%11s", String.format("%." + nod + "f", crDetails.getDouble(4))));
                                        strbuild.append(String.format("%5s", ""));

                                        strbuild.append(String.format("%10s", ""));
                                        strbuild.append(String.format("%5s", "") + "\n");

                                    }
                                }
                            }

                            strbuild.append(seperator);
                            crDetails.close();
                            crTotal.moveToPosition(0);
                            // Summary rows are 20 for the label, 1 for the colon and 21 for the
                            // value, which is 42 characters.
                            strbuild.append(String.format("%-20s", "S.Total"));
                            strbuild.append(String.format("%1s", ":"));
                            strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))) + "\n");

                            double Diff = 0;
                            double total = crTotal.getDouble(0);
                            double voucher_amount = crMaster.getDouble(3);
                            crTotal.close();

                            for (int i = 0; i < crLedger.getCount(); i++) {
                                crLedger.moveToPosition(i);
                                strbuild.append(String.format("%-20s", crLedger.getString(0).trim()));
                                strbuild.append(String.format("%1s", ":"));

                                strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (crLedger.getDouble(2)))) + "\n");
                                total = total + crLedger.getDouble(2);
                            }

                            crLedger.close();

                            // Round off is what is left of the voucher amount after the items
                            // total and the signed discount amounts. S.Total 118.60 with Discount
                            // -10.00 and voucher 109.00 gives 0.40.
                            Diff = voucher_amount - total;

                            if (Diff != 0) {
                                strbuild.append(String.format("%-20s", "Round off"));
                                strbuild.append(String.format("%1s", ":"));
                                strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (Diff))) + "\n");
                            }

                            // The Total row has no colon, so its value is padded to 22 to stay
                            // aligned at 42.
                            strbuild.append(String.format("%-20s", "Total"));
                            strbuild.append(String.format("%22s", String.format("%." + currencyNOD + "f", (voucher_amount))) + "\n");

                            // These feed the outstanding block. Without a sales row they stay at
                            // 0, "Credit" and customer 0.
                            tot_due = voucher_amount;
                            mode = crMaster.getString(13).trim();
                            cust = crMaster.getInt(4);
                        }
                        crMaster.close();
                    }
                } catch (Exception ex) {
                    tvMessage.setText(ex.toString());
                    return false;
                }
            }

            double balance_total = 0, ret_amt = 0, rec_amt = 0;

            if (refmid > 0) {
                crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                                + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                                + "VoucherAmount from SalesReturnMaster "
                                + " where _id =? and CompanyId=?",
                        new String[]{String.valueOf(refmid), BaseActivity.dbUtils.getCompanyId()});

                if (crMaster != null) {
                    if (crMaster.getCount() > 0) {
                        strbuild.delete(0, strbuild.length());

                        crCompany.moveToPosition(0);
                        crMaster.moveToPosition(0);
                        ret_amt = crMaster.getDouble(3);
                    }
                    crMaster.close();
                }
            }

            if (rmid > 0) {
                crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                                + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                                + "VoucherAmount from ReceiptMaster"
                                + " where _id =? and CompanyId=?",
                        new String[]{String.valueOf(rmid), BaseActivity.dbUtils.getCompanyId()});

                if (crMaster != null) {
                    if (crMaster.getCount() > 0) {
                        strbuild.delete(0, strbuild.length());

                        crCompany.moveToPosition(0);
                        crMaster.moveToPosition(0);
                        rec_amt = crMaster.getDouble(3);
                    }
                    crMaster.close();
                }
            }

            if (BaseActivity.dbUtils.isOutstandingInPrint()) {
                strbuild.append(seperator);

                strbuild.append(String.format("%-20s", "Prev.Balance"));
                strbuild.append(String.format("%1s", ":"));
                double cbal = BaseActivity.dbUtils.getOutstandingBeforeBill(cust, Type, mid);
                // The previous balance is printed with a debit label when negative and a credit
                // label when positive. A zero balance gets no label.
                if (cbal < 0) {
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (cbal * -1)) + " " + getResources().getString(R.string.type_debit)) + "\n");
                } else if (cbal > 0) {
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (cbal)) + " " + getResources().getString(R.string.type_credit)) + "\n");
                } else {
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (cbal))) + "\n");
                }


                if (mid > 0) {
                    strbuild.append(String.format("%-20s", "Sales AMT"));
                    strbuild.append(String.format("%1s", ":"));
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (tot_due)) + " " + getResources().getString(R.string.type_debit)) + "\n");
                    // balance_total is overwritten by each document that applies, in the order
                    // sales, receipt, sales return. The printed Balance is the one from the last
                    // of these.
                    balance_total = BaseActivity.dbUtils.getOutstandingThroughBill(cust, "SALES", mid);

                    // A payment-mode line is printed only for a non-credit sale with no receipt in
                    // the same entry.
                    if (!mode.equals("Credit") && rmid <= 0) {
                        strbuild.append(String.format("%-20s", mode + " AMT"));
                        strbuild.append(String.format("%1s", ":"));
                        strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (tot_due))) + "\n");
                    }

                }


                if (rmid > 0) {
                    strbuild.append(String.format("%-20s", "Receipt AMT"));
                    strbuild.append(String.format("%1s", ":"));
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (rec_amt)) + " " + getResources().getString(R.string.type_credit)) + "\n");
                    balance_total = BaseActivity.dbUtils.getOutstandingThroughBill(cust, "RECEIPT", rmid);
                }

                if (refmid > 0) {
                    strbuild.append(String.format("%-20s", "SReturn AMT"));
                    strbuild.append(String.format("%1s", ":"));
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (ret_amt)) + " " + getResources().getString(R.string.type_credit)) + "\n");

                    balance_total = BaseActivity.dbUtils.getOutstandingThroughBill(cust, "SALESRETURN", refmid);
                }


                strbuild.append(String.format("%-20s", "Balance"));
                strbuild.append(String.format("%1s", ":"));
                // The same sign rule applies here, but the label comes before the amount.
                if (balance_total < 0) {
                    strbuild.append(String.format("%21s", getResources().getString(R.string.type_debit) + " " + String.format("%." + currencyNOD + "f", (balance_total * -1))) + "\n");
                } else if (balance_total > 0) {
                    strbuild.append(String.format("%21s", getResources().getString(R.string.type_credit) + " " + String.format("%." + currencyNOD + "f", (balance_total))) + "\n");
                } else {
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (balance_total))) + "\n");
                }

                strbuild.append(seperator);
            }
            // forcheck receives the finished text. On any exception the message is shown and false
            // is returned instead.
            forcheck.append(strbuild);
            strbuild.delete(0, strbuild.length());

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;

    }

}

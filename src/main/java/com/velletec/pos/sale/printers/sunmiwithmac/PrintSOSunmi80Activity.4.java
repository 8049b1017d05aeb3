package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import json.JsonParser;
import java.util.Calendar;
import java.util.List;

public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {
    private int ID;
    private boolean isEstimate;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;

    private int currencyNOD = 2;

    private boolean creatOrderReportData() {
        StringBuilder forPrint = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {
            String mode, party;
            String status;
            String filter = getIntent().getStringExtra("FILTER");
            int request = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String lname = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            if (request == 1) {
                if (lid > 0) {
                    // A positive LID selects the party by id; otherwise the party is matched by
                    // its exact name.
                    party = " AND PartyID=" + lid + " ";

                } else {
                    // quotes are doubled so the name stays inside the SQL literal
                    party = " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                // LIKE '%%' matches any non-NULL text, so this only drops vouchers whose number
                // and party are both NULL.
                party = " AND (VoucherNo like '%%' OR Party like '%%') ";
            }
            String godown = " ";
            if (permissions.GSW == 1) {
                // The godown filter applies only when GSW is 1; COLLATE NOCASE makes the name
                // match ignore ASCII case.
                godown = " AND Godown='" + String.valueOf(dbUtils.getGodownName()).replace("'", "''") + "' COLLATE NOCASE";
            }

            // Switching on a null FILTER throws, and that ends in the catch below.
            switch (filter) {
                case "CASH":
                    mode = "CASH";
                    status = "";
                    break;
                case "CREDIT":
                    mode = "CREDIT";
                    status = "";
                    break;
                default:
                    mode = "";
                    status = "";
                    break;
            }
            // Only the dates, company and user are bound as parameters; party and godown are
            // spliced in as text, which is why their quotes are doubled above. Columns are 0 _id,
            // 1 ID, 2 date as dd-mm-yyyy, 3 VoucherNo, 4 Party, 5 VoucherAmount, 6 Status and 7 a
            // constant empty Mode.
            Cursor crCompany = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + party + godown + " ORDER BY _id desc", new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId()});

            // With no GROUP BY this returns exactly one row. SUM(1) counts the matched vouchers,
            // and both sums are NULL when nothing matches.
            Cursor cramt = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + party + godown + " ORDER BY _id desc", new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            Cursor details = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + party + godown + " ORDER BY _id desc) GROUP BY Unit", new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            if (crCompany != null) {
                if (crCompany.getCount() > 0) {
                    forPrint.delete(0, forPrint.length());
                    // The header reads the company cursor held in the field (this.crCompany),
                    // while the rows below read the local order cursor of the same name; the field
                    // must already be open with a row, and wide enough for index 39.
                    this.crCompany.moveToPosition(0);
                        forPrint.append(StringUtils.center(this.crCompany.getString(3), 48) + "\n");
                        if (this.crCompany.getString(4).trim().length() > 0)
                            forPrint.append(StringUtils.center(this.crCompany.getString(4), 48) + "\n");
                        if (this.crCompany.getString(5).trim().length() > 0)
                            forPrint.append(StringUtils.center(this.crCompany.getString(5), 48) + "\n");
                        if (this.crCompany.getString(6).trim().length() > 0)
                            forPrint.append(StringUtils.center(this.crCompany.getString(6), 48) + "\n");
                        if (this.crCompany.getString(7).trim().length() > 0)
                            forPrint.append(StringUtils.center("PIN " + this.crCompany.getString(7), 48) + "\n");
                        String e = "";
                        // Columns 16 and 18 share one centred line, joined by a comma when both
                        // are set: "A" and "B" print as "A,B", and a lone "B" prints as "B".
                        if (this.crCompany.getString(16).trim().length() > 0)
                            e = this.crCompany.getString(16).trim();
                        if (this.crCompany.getString(18).trim().length() > 0) {
                            if (e.trim().length() > 0)
                                e = e + "," + this.crCompany.getString(18).trim();
                            else
                                e = this.crCompany.getString(18).trim();
                        }
                        if (e.trim().length() > 0)
                            forPrint.append(StringUtils.center(e, 48) + "\n");
                        e = "";
                        // Columns 8 and 9 are joined into one line the same way as 16 and 18.
                        if (this.crCompany.getString(8).trim().length() > 0) {
                            e = this.crCompany.getString(8).trim();
                        }
                        if (this.crCompany.getString(9).trim().length() > 0) {
                            if (e.trim().length() > 0)
                                e = e + "," + this.crCompany.getString(9).trim();
                            else e = this.crCompany.getString(9).trim();
                        }
                        if (e.trim().length() > 0) {
                            forPrint.append(StringUtils.center(e, 48) + "\n");
                        }
                        if (this.crCompany.getString(10).trim().length() > 0) {
                            forPrint.append(StringUtils.center(this.crCompany.getString(10).trim(), 48) + "\n");
                        }
                        if (this.crCompany.getString(12).trim().length() > 0) {
                            // The tax number is labelled "GSTIN " when gstTax is 1 and "TRN "
                            // otherwise.
                            forPrint.append((StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + this.crCompany.getString(12).trim(), 48)) + "\n");
                        }
                        // The excise line needs both the EXCS permission and a non-blank column
                        // 39.
                        if (this.permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                            forPrint.append(StringUtils.center("EXCISE NO: " + this.crCompany.getString(39).trim(), 48) + "\n");
                        }
                        forPrint.append("\n");
                        forPrint.append(StringUtils.center("ORDER REPORT", 48) + "\n");
                        forPrint.append(seperator);
                        forPrint.append("Godown : " + dbUtils.getGodownName() + "\n");
                        forPrint.append("MODE : " + filter + "\n");
                        forPrint.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "\n");
                        // The LNAME line is printed only when the name is not blank.
                        if (lname.trim().length() > 0) {
                            forPrint.append(String.format("%-42s", "LNAME : " + lname) + "\n");
                        }

                        // The summary row widths add up to the 48-column line: 6 + 15 + 10 + 17.
                        forPrint.append(String.format("%-6s", ""));
                        forPrint.append(String.format("%-15s", "Particulars"));
                        forPrint.append(String.format("%10s", "Count"));
                        forPrint.append(String.format("%17s", "Amount") + "\n");

                    cramt.moveToPosition(0);
                    forPrint.append(String.format("%-6s", ""));
                    forPrint.append(String.format("%-15s", "Total"));
                    forPrint.append(String.format("%10s", cramt.getString(1)));
                    // The amount format is built from currencyNOD: with 2 it becomes "%.2f", so
                    // 1234.5 prints as "1234.50".
                    forPrint.append(String.format("%17s", String.format("%." + currencyNOD + "f", cramt.getDouble(0))) + "\n");
                    cramt.moveToPosition(1);
                    forPrint.append(seperator);

                    // When a single party is requested its name is left out of each row and only
                    // the Mode column is printed; otherwise Party (40) and Mode (8) fill 48
                    // columns.
                    if (request == 1) {
                        forPrint.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        forPrint.append(String.format("%-40s", "Party"));
                        forPrint.append(String.format("%8s", "Mode") + "\n");
                    }

                    // Each voucher's second line is 12 + 21 + 15 = 48 columns wide.
                    forPrint.append(String.format("%-12s", "DATE"));
                    forPrint.append(String.format("%-21s", "VchNo"));
                    forPrint.append(String.format("%15s", "Amount") + "\n");
                    forPrint.append(seperator);

                    for (int i = 0; i < crCompany.getCount(); i++) {
                        crCompany.moveToPosition(i);
                        if (request == 1) {
                            forPrint.append(String.format("%-42s", crCompany.getString(7).trim()) + "\n");
                        } else {
                            forPrint.append(String.format("%-40s", crCompany.getString(4).trim()));
                            forPrint.append(String.format("%8s", crCompany.getString(7).trim()) + "\n");
                        }
                        forPrint.append(String.format("%-12s", crCompany.getString(2).trim()));
                        forPrint.append(String.format("%-21s", crCompany.getString(3).trim()));
                        forPrint.append(String.format("%15s", String.format("%." + currencyNOD + "f", crCompany.getDouble(5))) + "\n");

                    }


                    forPrint.append(seperator);
                }
                crCompany.close();
            }
            // The finished text is added to forcheck, which was emptied at the top of this method.
            forcheck.append(forPrint);
            forPrint.delete(0, forPrint.length());
            return true;
        } catch (Exception ex) {
            // Any failure is shown in tvMessage and reported as false, and in that case nothing is
            // added to forcheck.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints one petty expense voucher selected by the ID field, so ID must be set first.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder forPrint = new StringBuilder();
        try {
            // Date and time come back already formatted, as dd-mm-yyyy and HH:MM.
            Cursor rma = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            Cursor rmad = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});
            if (rma != null) {
                if (rma.getCount() > 0) {
                    forPrint.delete(0, forPrint.length());
                    // The company cursor field must be open with a row; if it is null the call
                    // throws and the error is shown through the catch.
                    crCompany.moveToPosition(0);
                    rma.moveToPosition(0);


                    // An estimate swaps the whole company header for the estimate title, and the
                    // title is printed only when it is not empty.
                    if (!isEstimate) {
                        forPrint.append((StringUtils.center(crCompany.getString(3), 48)) + "\n");
                        if (crCompany.getString(4).trim().length() > 0) {
                            forPrint.append((StringUtils.center(crCompany.getString(4), 48)) + "\n");

                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            forPrint.append((StringUtils.center(crCompany.getString(5), 48)) + "\n");

                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            forPrint.append((StringUtils.center(crCompany.getString(6), 48)) + "\n");

                        }
                        if (crCompany.getString(7).trim().length() > 0)
                            forPrint.append((StringUtils.center("PIN " + crCompany.getString(7), 48)) + "\n");

                        String e = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            e = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (e.trim().length() > 0)
                                e = e + "," + crCompany.getString(18).trim();
                            else e = crCompany.getString(18).trim();
                        }
                        if (e.trim().length() > 0)
                            forPrint.append((StringUtils.center(e, 48)) + "\n");

                        e = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            e = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (e.trim().length() > 0)
                                e = e + "," + crCompany.getString(9).trim();
                            else e = crCompany.getString(9).trim();
                        }
                        if (e.trim().length() > 0) {
                            forPrint.append((StringUtils.center(e, 48)) + "\n");

                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            forPrint.append((StringUtils.center(crCompany.getString(10).trim(), 48)) + "\n");

                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            forPrint.append((StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48)) + "\n");

                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            forPrint.append((StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48)) + "\n");

                        }
                        forPrint.append("\n");
                    } else {
                        if (dbUtils.getEstimateTitle().length() > 0) {
                            forPrint.append((StringUtils.center(dbUtils.getEstimateTitle(), 48)) + "\n");

                        }
                    }
                    forPrint.append((StringUtils.center("PETTY EXPENSE", 48)) + "\n");
                    forPrint.append(seperator);
                    forPrint.append("NO." + rma.getString(0) + "\n");
                    // Date sits on the left and time on the right, 24 + 24 columns.
                    forPrint.append(String.format("%-24s", "DATE " + rma.getString(1)));
                    forPrint.append(String.format("%24s", "TIME " + rma.getString(2)) + "\n");
                    forPrint.append(seperator);
                    // The column widths are 24 + 8 + 8 + 8 = 48.
                    forPrint.append(String.format("%-24s", "Particulars"));
                    forPrint.append(String.format("%8s", "F.Qty"));
                    forPrint.append(String.format("%8s", "Mtr.Read"));
                    forPrint.append(String.format("%8s", "Amount") + "\n");

                    forPrint.append(seperator);
                    if (rmad != null) {
                        for (int i1 = 0; i1 < rmad.getCount(); i1++) {
                            rmad.moveToPosition(i1);
                            forPrint.append(String.format("%-24s", rmad.getString(0)));
                            // Fuel quantity and meter reading print in Double's default form, so
                            // 12 shows as "12.0"; only the amount follows currencyNOD.
                            forPrint.append(String.format("%8s", rmad.getDouble(3)));
                            forPrint.append(String.format("%8s", rmad.getDouble(2)));
                            forPrint.append(String.format("%8s", String.format("%." + currencyNOD + "f", rmad.getDouble(1))) + "\n");
                        }
                        rmad.close();
                        forPrint.append(seperator);
                    }
                    forPrint.append((String.format("%-12s", "Amount")));
                    forPrint.append(String.format("%36s", String.format("%." + currencyNOD + "f", rma.getDouble(3))) + "\n");
                    // The "Printed on" footer appears only when print date is enabled.
                    if (dbUtils.isPrintDateEnabled()) {
                        forPrint.append("\n");
                        forPrint.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                rma.close();
            }
            // Unlike the order report, this does not clear forcheck, so the text is appended after
            // whatever it already holds.
            forcheck.append(forPrint);
            forPrint.delete(0, forPrint.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints every petty expense voucher in the date range, each followed by its detail lines.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder forPrint = new StringBuilder();
        try {
            String filter = getIntent().getStringExtra("FILTER");
            int request = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String lname = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");

            String godown = " ";
            if (permissions.GSW == 1) {
                godown = " AND Godown='" + String.valueOf(dbUtils.getGodownName()).replace("'", "''") + "' COLLATE NOCASE";
            }
            // Each voucher's detail rows are concatenated into JSON array text in column 6, for
            // example two lines give "[{...},{...}]". The LEFT JOIN keeps vouchers that have no
            // detail rows, with NULL in that column.
            Cursor rma = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details" +
                            " FROM PettyExpenseMaster pm" +
                            " LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details" +
                            " FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj " +
                            "FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + godown + " ORDER BY _id desc",
                    new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId()});

            // Without GROUP BY this aggregate always returns exactly one row, so the total loop
            // below runs once.
            Cursor cramt = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + godown,
                    new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId()});
            if (rma != null) {
                if (rma.getCount() > 0) {
                    forPrint.delete(0, forPrint.length());
                    crCompany.moveToPosition(0);
                    forPrint.append((StringUtils.center(crCompany.getString(3), 48)) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        forPrint.append((StringUtils.center(crCompany.getString(4), 48)) + "\n");

                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        forPrint.append((StringUtils.center(crCompany.getString(5), 48)) + "\n");

                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        forPrint.append((StringUtils.center(crCompany.getString(6), 48)) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0)
                        forPrint.append((StringUtils.center("PIN " + crCompany.getString(7), 48)) + "\n");
                    String e = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        e = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (e.trim().length() > 0)
                            e = e + "," + crCompany.getString(18).trim();
                        else e = crCompany.getString(18).trim();
                    }
                    if (e.trim().length() > 0)
                        forPrint.append((StringUtils.center(e, 48)) + "\n");
                    e = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        e = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (e.trim().length() > 0)
                            e = e + "," + crCompany.getString(9).trim();
                        else e = crCompany.getString(9).trim();
                    }
                    if (e.trim().length() > 0)
                        forPrint.append((StringUtils.center(e, 48)) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        forPrint.append((StringUtils.center(crCompany.getString(10).trim(), 48)) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        forPrint.append((StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48)) + "\n");

                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        forPrint.append((StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48)) + "\n");

                    }
                    forPrint.append("\n");
                    forPrint.append((StringUtils.center("PETTY EXPENSE REPORT", 48)) + "\n");
                    forPrint.append(seperator);
                    forPrint.append("Godown : " + dbUtils.getGodownName() + "\n");
                    forPrint.append("MODE : " + filter + "\n");
                    forPrint.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    forPrint.append(seperator);
                    // The date, voucher and amount columns are 16 each, 48 in all.
                    forPrint.append(String.format("%-16s", "DATE"));
                    forPrint.append(String.format("%-16s", "VchNo"));
                    forPrint.append(String.format("%16s", "Amount") + "\n");
                    forPrint.append(seperator);
                    for (int i = 0; i < rma.getCount(); i++) {
                        rma.moveToPosition(i);
                        // column 6 holds the voucher's detail lines as a JSON array
                        java.lang.reflect.Type type = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType();
                        List<PettyExpenseData.PettyExpenseDetails> pettyExpenseDetails = new JsonParser().fromJson(rma.getString(6), type);
                        forPrint.append(String.format("%-16s", rma.getString(2).trim()));
                        forPrint.append(String.format("%-16s", rma.getString(3).trim()) + "\n");
                        // Detail lines are indented 16 columns so that particulars sit under VchNo
                        // and amounts under Amount.
                        for (int j = 0; j < pettyExpenseDetails.size(); j++) {
                            forPrint.append(String.format("%-16s", ""));
                            forPrint.append(String.format("%-16s", pettyExpenseDetails.get(j).Particulars.trim()));
                            forPrint.append(String.format("%16s", String.format("%." + currencyNOD + "f", pettyExpenseDetails.get(j).Amount)) + "\n");
                        }
                        // Right-aligning to 48 places the rule under the amount column, above the
                        // voucher total.
                        forPrint.append(String.format("%48s", Utils.getSeperatorline("=", 10)));
                        forPrint.append(String.format("%-32s", ""));
                        forPrint.append(String.format("%16s", String.format("%." + currencyNOD + "f", rma.getDouble(4))) + "\n");
                        forPrint.append(seperator);
                    }
                    if (cramt != null) {
                        for (int i = 0; i < cramt.getCount(); i++) {
                            cramt.moveToPosition(i);
                            // Column 1 is SUM(1), the count of vouchers, and column 0 is their
                            // summed amount.
                            forPrint.append("Total Expense =" + cramt.getInt(1) + "\n");
                            forPrint.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", cramt.getDouble(0)) + "\n");
                        }
                        cramt.close();
                        forPrint.append(seperator);
                    }

                }
                rma.close();
            }
            // As with the single voucher, the report is appended to forcheck without clearing it.
            forcheck.append(forPrint);
            forPrint.delete(0, forPrint.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}

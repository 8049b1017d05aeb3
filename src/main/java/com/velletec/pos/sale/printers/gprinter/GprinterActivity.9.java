package com.velletec.pos.sale.printers.gprinter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

import com.velletec.pos.sale.printers.gprinter.EscPrinterCommands;

/**
 * This activity prints sales vouchers as 48-column ESC text through EscPrinterCommands.
 */
public class GprinterActivity extends BaseActivity implements View.OnClickListener {

    private EscPrinterCommands esc = null;
    private TextView tvMessage;
    private int ID;
    private String Type;
    private ApplicationPermissions permissions;

    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * This sets the decimal places for every money figure. It is used both in the "%.Nf" formats
     * and as the round() precision inside the SQL.
     */
    private int currencyNOD = 2;
    /**
     * Zero turns off the "(Copy)" marker on reprints.
     */
    private int printMaxLimit = 0;
    private Bitmap logoimg = null;
    private String SAQRString = "";

    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";

    // Builds the sales receipt and sends it to the thermal printer: header, customer block,
    // item lines, totals, tax summary, balances and QR codes.
    private boolean creatSalesData() {

        StringBuilder data = null;
        data = new StringBuilder();

        try {
            // The LEFT JOIN keeps sales with no receipt, in which case RecId and RecAMT come back
            // as 0 through ifnull. An empty MailingName falls back to Party. Columns 0 to 16 are
            // read by position below (3 VoucherAmount, 4 PartyID, 5 Party, 6 to 8 address lines,
            // 11 GSTIN, 14 EnteredName, 15 VchType, 16 Narration).
            Cursor crMaster = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm" +
                    ".VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as " +
                    "VoucherTime," +
                    "sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm" +
                    ".Party ELSE sm.MailingName END as Party," +
                    "ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull" +
                    "(sm" +
                    ".Address3,'') as Address3" +
                    ",sm" +
                    ".Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm" +
                    ".Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull" +
                    "(rm" +
                    ".VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as " +
                    "SAQREncryptedData," +
                    "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull" +
                    "(HasConsigneeDetails,'No') as HasConsigneeDetails" +
                    ",ifnull(INDEIDetails,'No') as INDEIDetails,ifnull" +
                    "(INDEIQREncryptedData,'') as INDEIQREncryptedData" +
                    ",ifnull" +
                    "(INDEIIRNNumber,'') as INDEIIRNNumber " +
                    " from SalesMaster " +
                    " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm" +
                    "._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Columns are read by position further down (0 ItemID … 17 total, 18 IncRate, 19
            // InTotalAmt, 20 FirstUnit, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 to 28 the extra
            // field, quantity and count, 31 ConvQty, 33 AConvQty, 35 RateUnit), so inserting or
            // reordering a column here shifts every index used in the item loops. IncRate is
            // enteredRate as is when the company rate is inclusive; otherwise IGST and CESS
            // percent are added. For example, rate 100 with IGST 18 and CESS 0 gives 118.00.
            Cursor crData = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd" +
                            ".Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval," +
                            "sd.enteredRate,sd" +
                            ".EnteredDisc,sd.eneteredQty,sd" +
                            ".enteredfQty,sd.total" +
                            ",CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd" +
                            ".IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate" +
                            ",(sd.total+sd" +
                            ".VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit)" +
                            " as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as " +
                            "ALTUNOD,ifnull" +
                            "(sd.LItemName,'') as LItemName" +
                            ",im.ItemCode,ifnull(XField,'')," +
                            "ifnull(XQty,0)," +
                            "ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull" +
                            "(ConvQty,Qty) as ConvQty," +
                            "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty," +
                            "ifnull(AFConvQty,fQty) as AFConvQty " +
                            ",ifnull(RateUnit,sd.Unit) as RateUnit " +
                            " " +
                            " from SalesDetails sd LEFT JOIN CommonSettings cs on sd" +
                            ".companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im" +
                            ".companyId where MID=?",
                    new String[]{String.valueOf(ID)});

            String LedgerTable = "SalesLedgerDetails";

            // The taxSeprate permission switches which ledger table supplies the lines printed
            // between the taxable amount and the total.
            if (permissions.taxSeprate == 1)
                LedgerTable = "SalesLedgerDetails2";

            // Only ledger rows with a non-zero amount are fetched, so zero charges never print a
            // line.
            Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerTable + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            // Column 0 is the pre-tax total, shown as Taxable Amt or Sub Total. Column 1 also
            // includes VAT, CESS and excise, and is shown as the inclusive Sub Total.
            Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});


            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    data.delete(0, data.length());


                    // crCompany must already be loaded with at least one row. Its columns are read
                    // by position, for example 3 name, 4 to 7 address and PIN, 12 tax number, 39
                    // excise number.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    String SalesMode = "Credit";
                    // An empty SalesMode is treated as "Credit", which controls the sale-type
                    // label, the payment mode block and the balance lines.
                    if (crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        SalesMode = crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    }

                    int RecId = crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
                    double RecAMT = crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));

                    // These trims cannot meet null because the master query wraps each of these
                    // columns in ifnull with an empty or 'No' default.
                    SAQRString = crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    //centered printing
                    esc.setAlignment(EscPrinterCommands.Alignment.CENTER);
                    //print logo
                    if (dbUtils.isLogoPrintEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            // An image failure is only logged, so the rest of the receipt still
                            // prints.
                            esc.printImage(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else
                        esc.setMode((byte) 1);//set print mode
                    esc.setStyle(EscPrinterCommands.FontType.FONTB,
                            EscPrinterCommands.ToggleState.OFF,
                            EscPrinterCommands.ToggleState.ON,
                            EscPrinterCommands.ToggleState.ON,
                            EscPrinterCommands.ToggleState.OFF);//set style
                    esc.printText(crCompany.getString(3));//print company name
                    esc.newLine();

                    esc.setStyle(EscPrinterCommands.FontType.FONTA, EscPrinterCommands.ToggleState.OFF,
                            EscPrinterCommands.ToggleState.OFF,
                            EscPrinterCommands.ToggleState.OFF,
                            EscPrinterCommands.ToggleState.OFF);    //set style

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.printText(crCompany.getString(4));//print company address
                        esc.newLine();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.printText(crCompany.getString(5));//print company address
                        esc.newLine();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.printText(crCompany.getString(6));//print company address
                        esc.newLine();
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.printText("PIN " + crCompany.getString(7));//print company PIN
                        esc.newLine();
                    }

                    String address = "";

                    // Columns 16 and 18 are joined with a comma, and an empty part is skipped so
                    // no stray comma appears.
                    if (crCompany.getString(16).trim().length() > 0) {


                        address = crCompany.getString(16).trim();

                    }

                    if (crCompany.getString(18).trim().length() > 0) {

                        if (address.trim().length() > 0) {
                            address += "," + crCompany.getString(18).trim();
                        } else
                            address = crCompany.getString(18).trim();

                    }

                    if (address.trim().length() > 0){
                        esc.printText(address);//print company details
                        esc.newLine();
                    }



                    address="";

                    // Columns 8 and 9 are joined the same way, skipping an empty part.
                    if (crCompany.getString(8).trim().length() > 0) {


                        address = crCompany.getString(8).trim();

                    }

                    if (crCompany.getString(9).trim().length() > 0) {

                        if (address.trim().length() > 0) {
                            address += "," + crCompany.getString(9).trim();
                        } else
                            address = crCompany.getString(9).trim();

                    }

                    if (address.trim().length() > 0){
                        esc.printText(address);//print company details
                        esc.newLine();
                    }

                    if (crCompany.getString(10).trim().length() > 0) {

                        esc.printText(crCompany.getString(10));//print company details
                        esc.newLine();
                    }

                    if (crCompany.getString(12).trim().length() > 0) {


                        String GSTNo = "";

                        if (permissions.gstTax == 1) {
                            GSTNo = "GSTIN ";
                        } else
                            GSTNo = "TRN ";

                        esc.printText(GSTNo + crCompany.getString(12));//print company tax number
                        esc.newLine();


                    }
                    if (permissions.EXCS == 1) {

                        if (crCompany.getString(39).trim().length() > 0) {


                            esc.printText("EXCISE NO:" + crCompany.getString(39));//print excise number
                            esc.newLine();


                        }


                    }
                    String invoicetype = "";

                    // The title is INVOICE when the plain-title setting is on. Otherwise it is TAX
                    // INVOICE if any item is taxable, or BILL OF SUPPLY if none is.
                    if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled())) {

                        if (dbUtils.isPlainInvoiceTitle())
                            invoicetype = "INVOICE";
                        else if (dbUtils.hasTaxableItems(ID))
                            invoicetype = "TAX INVOICE";
                        else
                            invoicetype = "BILL OF SUPPLY";
                    } else
                        invoicetype = "INVOICE";

                    esc.printText(invoicetype);//print invoice title
                    esc.newLine();

                    if (dbUtils.isSaleTypeLabelEnabled() && SalesMode.equals("Credit")) {
                        // A credit-mode sale is labelled cash sale when a linked receipt covers
                        // the whole voucher amount. For example, voucher 500 with receipt 500
                        // prints "(cash sale)", while receipt 300 prints "(credit sale)".
                        if (RecId > 0 && crMaster.getDouble(3) <= RecAMT)
                            invoicetype = "(cash sale)";
                        else
                            invoicetype = "(credit sale)";


                        esc.printText(invoicetype);//print sale type
                        esc.newLine();
                    }

                    data.delete(0, data.length());


                    esc.setAlignment(EscPrinterCommands.Alignment.LEFT);
                    // Every row on this receipt is laid out to 48 characters (for example
                    // 7+6+13+5+17, 5+43, 24+24, 6+12+8+22), so any width change must keep each row
                    // at 48. The copy marker appears only when a print limit is set and this
                    // voucher has been printed before.
                    if (dbUtils.isCopyLabelEnabled() && printMaxLimit > 0 && dbUtils.getPrintCount(Type, ID) > 0)
                        data.append(String.format("%48s", "(Copy)"));//reprint marker
                    data.append(seperator);

                    data.append("NO." + crMaster.getString(0) + "\n");
                    data.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    data.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");


                    data.append(seperator);

                    data.append(String.format("%-10s", "Customer : "));
                    // When the party is the generic "Cash" account and a name was typed in, the
                    // typed name is printed instead.
                    data.append(((crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5)) + "\n");

                    if (crMaster.getString(6).trim().length() > 0) {

                        data.append(String.format("%-10s", ""));
                        data.append(crMaster.getString(6) + "\n");

                    }
                    if (crMaster.getString(7).trim().length() > 0) {


                        data.append(String.format("%-10s", ""));
                        data.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {

                        data.append(String.format("%-10s", ""));
                        data.append(crMaster.getString(8) + "\n");

                    }

                    if (crMaster.getString(11).trim().length() > 0) {

                        String GSTIN = "GSTIN ";

                        if (permissions.gstTax != 1)
                            GSTIN = "TRN ";


                        data.append(String.format("%-10s", GSTIN));
                        data.append(crMaster.getString(11) + "\n");

                    }
                    data.append(seperator);

                    data.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crMaster,ID,10,seperator));

                    data.append(String.format("%-5s", "Sln"));

                    if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled())) {
                        data.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    } else
                        data.append(String.format("%-43s", "ItemName") + "\n");

                    if (dbUtils.isExtraFieldEnabled()) {
                        data.append(String.format("%7s", dbUtils.getExtraQtyCaption()));
                        data.append(String.format("%7s", dbUtils.getExtraCountCaption()) + "\n");
                    }

                    data.append(String.format("%7s", "Qty"));
                    String PrintRate = "Rate";

                    if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled())) {
                        data.append(String.format("%6s", "Tax"));
                        // The Inc.Rate heading replaces Rate only when inclusive rates are shown
                        // in the main row rather than on a second line.
                        if (dbUtils.isInclusiveRateEnabled() && (!dbUtils.isInclusiveRateLineEnabled()))
                            PrintRate = "Inc.Rate";
                    } else
                        data.append(String.format("%6s", "Unit"));

                    data.append(String.format("%13s", PrintRate));
                    data.append(String.format("%5s", "Disc"));
                    data.append(String.format("%17s", "Amount") + "\n");

                    // This second heading row matches the extra per-item line printed under each
                    // item when the inclusive-rate line is enabled.
                    if (dbUtils.isInclusiveRateLineEnabled()) {
                        if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled())) {
                            data.append(String.format("%7s", ""));
                            data.append(String.format("%6s", ""));
                            data.append(String.format("%13s", "Inc.Rate"));
                            data.append(String.format("%5s", ""));
                            data.append(String.format("%17s", "Inc.Amount") + "\n");
                        }

                    }

                    data.append(seperator);


                    int count = 0;
                    double FreeQty = 0;

                    for (int i = 0; i < crData.getCount(); i++) {
                        crData.moveToPosition(i);

                        // FreeQty is only a flag set to 1 when any line has a free quantity. The
                        // free lines are listed again in their own section after the paid items.
                        if (crData.getDouble(4) > 0) {
                            FreeQty = 1;
                        }
                        // Only lines with a paid quantity above zero get a serial number and a
                        // priced row. Lines with free quantity only appear solely under "*Free
                        // Items".
                        if (crData.getDouble(3) > 0) {
                            count++;
                            data.append(String.format("%-5s", count + ""));

                            if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled()))
                                data.append(String.format("%-43s", crData.getString(1) + "-" + crData.getString(2)) + "\n");//itemName
                            else
                                data.append(String.format("%-43s", crData.getString(1)) + "\n");//itemName

                            if (dbUtils.isExtraFieldEnabled()) {
                                if (crData.getString(26).trim().length() > 0) {
                                    data.append((crData.getDouble(27) > 0) ? String.format("%7s", crData.getDouble(27)) : "");
                                    data.append(
                                            (crData.getDouble(28) > 0) ? String.format(
                                                    "%7s", crData.getDouble(28)) : "");
                                    data.append("\n");
                                }

                            }

                            // Quantity decimals come from the item's MUNOD, or from ALTUNOD when
                            // the line unit is the item's second unit. Both default to 3 in the
                            // query, giving for example 2.500.
                            int DOT = crData.getInt(22);

                            if (crData.getString(5).trim().equals(crData.getString(21)))
                                DOT = crData.getInt(23);

                            data.append(String.format("%7s", String.format("%." + DOT + "f", crData.getDouble(3))));//Qty
                            if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled()))
                                data.append(String.format("%6s", MRApplication.decimal.format(crData.getDouble(8))));//Tax
                            else
                                data.append(String.format("%6s", crData.getString(5)));//Unit

                            double rate = crData.getDouble(6);//Rate
                            double amount = crData.getDouble(17);//Amount

                            if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled())) {

                                if (dbUtils.isInclusiveRateEnabled() && (!dbUtils.isInclusiveRateLineEnabled())) {

                                    // With an inclusive rate shown in the main row, amount is
                                    // IncRate times Qty. When an entered discount exists that
                                    // product would ignore the discount, so the stored InTotalAmt
                                    // (total + VatAmt + CESSAmt) is used instead.
                                    rate = crData.getDouble(18);
                                    amount = rate * crData.getDouble(3);

                                    if (crData.getDouble(14) > 0)
                                        amount = crData.getDouble(19);
                                }

                            }
                            data.append(String.format("%13s", String.format("%." + currencyNOD + "f", rate)));//Rate
                            data.append(String.format("%5s", MRApplication.decimal.format(crData.getDouble(10))));//Disc
                            data.append(String.format("%17s", String.format("%." + currencyNOD + "f", amount)) + "\n");//Amount

                            if (dbUtils.isInclusiveRateLineEnabled()) {
                                if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled())) {
                                    double Qty = 0.00;

                                    // The quantity used to derive the inclusive rate follows the
                                    // unit the rate was entered in. It is ConvQty when RateUnit is
                                    // the first unit and AConvQty otherwise.
                                    if (crData.getString(35).equals(crData.getString(20)))
                                        Qty = crData.getDouble(31);
                                    else
                                        Qty = crData.getDouble(33);


                                    // A zero quantity would divide by zero, so the rate prints as
                                    // 0.00 instead. For example, InTotalAmt 236.00 over a quantity
                                    // of 2 prints 118.00.
                                    if (Qty > 0)
                                        amount = dbUtils.roundOff(crData.getDouble(19) / Qty, currencyNOD);
                                    else
                                        amount = 0.00;

                                    data.append(String.format("%7s", ""));
                                    data.append(String.format("%6s", ""));
                                    data.append(String.format("%13s", String.format("%." + currencyNOD + "f", amount)));
                                    data.append(String.format("%5s", ""));
                                    data.append(String.format("%17s", String.format("%." + currencyNOD + "f", crData.getDouble(19))) + "\n");
                                }

                            }
                        }

                    }

                    if (FreeQty > 0) {
                        data.append("*Free Items\n");
                        for (int i = 0; i < crData.getCount(); i++) {
                            crData.moveToPosition(i);
                            if (crData.getDouble(4) > 0) {
                                data.append(String.format("%-5s", "**"));//Sln
                                data.append(String.format("%-43s", crData.getString(1)) + "\n");//itemName

                                int DOT = crData.getInt(22);

                                if (crData.getString(5).trim().equals(crData.getString(21)))
                                    DOT = crData.getInt(23);

                                data.append(String.format("%7s", String.format("%." + DOT + "f", crData.getDouble(4))));//Qty
                                data.append(String.format("%6s", ""));//Tax or Unit
                                data.append(String.format("%13s", ""));//Rate
                                data.append(String.format("%5s", ""));//Disc
                                data.append(String.format("%17s", "") + "\n");//Amount
                            }

                        }
                    }
                    data.append(seperator);

                    crData.close();

                    crTotals.moveToPosition(0);

                    // The inclusive Sub Total is printed only when inclusive rates are enabled,
                    // and comes before the taxable amount.
                    if (dbUtils.isInclusiveRateEnabled()) {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Sub Total"));
                        data.append(String.format("%30s", String.format(
                                "%." + currencyNOD + "f", crTotals.getDouble(1))) + "\n");
                        data.append(seperator);
                    }
                    if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled())) {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Sub Total"));
                    }
                    data.append(String.format("%8s", ":"));
                    data.append(String.format("%22s", String.format(
                            "%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");


                    crTotals.close();

                    count = 0;
                    while (count < crLedger.getCount()) {
                        crLedger.moveToPosition(count);

                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", crLedger.getString(0).trim()));
                        data.append(String.format("%8s", ":"));
                        data.append(String.format(
                                "%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                        count = count + 1;
                    }
                    crLedger.close();

                    data.append(String.format("%-6s", ""));
                    data.append(String.format("%-12s", "Total"));
                    data.append(
                            String.format(
                                    "%30s", String.format(
                                            "%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                    if (dbUtils.isAmountInWordsEnabled()) {
                        data.append(seperator);
                        data.append("Amount(in words) : " + dbUtils.getCurrencyName() + " " +
                                EnglishNumberToWords.convert(crMaster.getDouble(3)) + "\n");
                        data.append(seperator);
                    }

                    //Tax summary
                    if (permissions.gstTax != 1000 && (!dbUtils.isTaxDisabled())) {


                        if (dbUtils.isTaxSummaryEnabled()) {

                            // The tiny 0.00000000000009 added before round() pushes values that
                            // are stored just under a half step over it. For example, 2.675 is
                            // held as 2.67499…, which rounds to 2.67, but with the nudge it rounds
                            // to 2.68. Tax is rounded per line and then summed, grouped by each
                            // CGST, SGST and IGST rate set, and only lines with IGST above zero
                            // are included. Result columns are 0 tot, 1 CGST, 2 SGST, 3 cgstTot, 4
                            // sgstTot, 5 igstTot and 6 IGST.
                            Cursor crVat = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round" +
                                            "(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + "))" +
                                            " sgstTot,SUM(round(((total)*" +
                                            "" +
                                            "(IGST)/100)+0.00000000000009," + currencyNOD + "))" +
                                            " igstTot," +
                                            "" +
                                            "IGST from SalesDetails " +
                                            "where MID=? and CompanyId=? and IGST>0 group by" +
                                            " " +
                                            "CGST,SGST,IGST",
                                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                            if (crVat != null) {
                                if (crVat.getCount() > 0) {

                                    data.append(String.format(seperator));
                                    data.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    data.append(String.format("%-10s", "Tax.Par"));
                                    data.append(String.format("%19s", "Value"));
                                    data.append(String.format("%19s", "Amount") + "\n");
                                    for (int i = 0; i < crVat.getCount(); i++) {

                                        crVat.moveToPosition(i);

                                        if (permissions.gstTax == 1) {

                                            // A local sale splits the tax into CGST and SGST rows;
                                            // any other sale shows a single IGST row.
                                            if (dbUtils.isLocalSale(crMaster.getInt(4), crMaster
                                                    .getString(5), SalesMode)) {
                                                data.append(String.format("%-10s", "CGST@" + (crVat.getDouble(1)) + "%"));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(0))));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(3))) + "\n");

                                                data.append(String.format("%-10s", "SGST@" + (crVat.getDouble(2)) + "%"));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(0))));
                                                data.append(String.format("%16s", String.format("%." + currencyNOD + "f", crVat.getDouble(4))) + "\n");
                                            } else {

                                                data.append(String.format("%-10s", "IGST@" + (crVat.getDouble(6)) + "%"));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(0))));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(5))) + "\n");

                                            }

                                        } else {

                                            // Outside GST the IGST column holds the rate printed
                                            // as VAT.
                                            data.append(String.format("%-10s", "VAT@" + (crVat.getDouble(6)) + "%"));
                                            data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(0))));
                                            data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(5))) + "\n");
                                        }
                                    }
                                    // The tax summary is flushed here so that data is empty again
                                    // for the payment and LPO lines that follow.
                                    esc.printText(data.toString());
                                    data.delete(0, data.length());
                                }

                                crVat.close();

                            }

                        }

                    }
                    if (!SalesMode.equals("Credit")) {

                        String rmode = crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if (rmode.length() > 0) {
                            data.append(String.format(seperator));
                            data.append(String.format("%-16s", "Payment Mode"));
                            // The stored mode "Account" is printed as "Card".
                            if (rmode.equals("Account")) rmode = "Card";

                            data.append(String.format("%-32s", rmode) + "\n");
                        }
                    }
                    if (dbUtils.isLpoEnabled() && crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        data.append(String.format(seperator));
                        // LPO NO:  LPO DATE:


                        data.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow
                                ("LPONO")).trim() + "\n");
                        data.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow
                                ("LPODATE")).trim() + "\n");
                    }

                    // The buffered text must be sent before the balance block, because
                    // esc.newLine() and later direct esc calls go to the printer at once and would
                    // otherwise land above text still held in data.
                    esc.printText(data.toString());
                    data.delete(0, data.length());

                    //Outstanding balance
                    if (dbUtils.isOutstandingEnabled()) {

                        esc.newLine();//print new line
                        data.append(String.format("%-12s", "Prev.Balance"));
                        data.append(String.format("%6s", ":"));

                        double PrevAmt = dbUtils.getPreviousBalance(crMaster.getInt(4), Type, ID);
                        double TotAmt = dbUtils.getClosingBalance(crMaster.getInt(4), Type, ID);

                        // Same sign rule as the balance: negative values print as the absolute
                        // value marked cr, positive values are marked dr.
                        if (PrevAmt < 0.00)
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f", PrevAmt * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                        else if (PrevAmt > 0.00)
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f", PrevAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                        else
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f", PrevAmt)) + "\n");

                        if (SalesMode.equals("Credit")) {

                            data.append(String.format("%-12s", "Sales AMT"));
                            data.append(String.format("%6s", ":"));
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                    crMaster.getDouble(3)) + " " + getResources().getString(R.string.cr)) + "\n");

                            if (RecId > 0) {

                                data.append(String.format("%-12s", "Received AMT"));
                                data.append(String.format("%6s", ":"));
                                data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                        RecAMT) + " " + getResources().getString(R.string.dr)) + "\n");

                                // For a credit sale with a receipt, the received amount is added
                                // back onto the closing balance before it is printed.
                                TotAmt = TotAmt + RecAMT;
                            }
                        }
                        data.append(String.format("%-12s", "Balance"));
                        data.append(String.format("%6s", ":"));

                        // A negative balance is printed as its absolute value with the cr label
                        // and a positive one with the dr label. Zero gets no label.
                        if (TotAmt < 0.00)
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                    TotAmt * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                        else if (TotAmt > 0.00)
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                    TotAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                        else
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                    TotAmt)) + "\n");


                        esc.printText(data.toString());//print balances
                        data.delete(0, data.length());

                    }


                    if (dbUtils.isNarrationEnabled() && crMaster.getString(16).trim().length() > 0) {
                        esc.newLine();
                        esc.printText("Narration : " + crMaster.getString(16).trim());
                    }

                    // The footer note is chosen by the voucher type in column 15.
                    String Note = dbUtils.getFooterNote("SALES", crMaster.getString(15));

                    if (Note.length() > 0) {
                        esc.newLine();
                        esc.printText(Note);
                    }


                    if (dbUtils.isSignatureBlockEnabled()) {
                        data.append("\n");
                        data.append(String.format("%-24s", "Sales Man:" + dbUtils.getSalesManName()));
                        data.append(String.format("%-24s", "Receiver:") + "\n");
                        data.append(String.format("%-24s", "Mob:" + dbUtils.getSalesManMobile()));
                        data.append(String.format("%-24s", "Mob:") + "\n");
                        data.append(String.format("%-24s", "SIGN:"));
                        data.append(String.format("%-24s", "SIGN:") + "\n");

                        esc.printText(data.toString());//print signature block
                        data.delete(0, data.length());
                    }

                    // The e-invoice QR and IRN are printed only when the IEI permission is on, the
                    // flag is exactly "Yes" and an IRN is present.
                    if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {

                        Bitmap icon = Utils.getQrCode(INDEIQREncryptedData);
                        esc.newLine();
                        esc.setAlignment(EscPrinterCommands.Alignment.CENTER);
                        try {
                            esc.printImage(icon, icon.getWidth(), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        data.append("IRN NUMBER");
                        data.append("\n");
                        data.append(INDEIIRNNumber);
                        esc.printText(data.toString());
                        data.delete(0, data.length());
                    }


                    // At most one of the sales QR and the UPI QR is printed; UPI is used only when
                    // the sales QR does not apply.
                    if (Type.equals("SALES") && dbUtils.isSaQrCodeEnabled() && SAQRString.length() > 0) {
                        Bitmap icon = Utils.getQrCode(SAQRString);
                        esc.newLine();
                        esc.setAlignment(EscPrinterCommands.Alignment.CENTER);
                        try {
                            esc.printImage(icon, icon.getWidth(), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else if (dbUtils.isUpiQrCodeEnabled() && dbUtils.hasUpiDetails()) {

                        String QRCode = getString(R.string.upiqrcode
                                , dbUtils.getUpiId(), dbUtils.getUpiName(), "",
                                "", dbUtils.getUpiCurrency().toUpperCase());

                        Bitmap icon = Utils.getQrCode(QRCode);
                        esc.newLine();
                        esc.setAlignment(EscPrinterCommands.Alignment.CENTER);
                        try {
                            esc.printImage(icon, icon.getWidth(), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    if (dbUtils.isPrintTimeEnabled()) {
                        esc.newLine();
                        esc.printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }
                crMaster.close();
            }
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

        return true;

    }


}

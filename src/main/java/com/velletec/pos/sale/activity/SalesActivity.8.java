package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.util.LinkedHashMap;
import scanner.ScanBuilder;
import scanner.ScanResult;

public class SalesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {

    private static int currencyNOD = 2; //currency Number of  Decimal Place
    private static boolean hasLedgerDiscoundSlab;
    private static boolean isRoundOff = true;
    private static String roundtovalue = "1.0";
    private boolean ledgerisRegular;
    private String LName, ledgerPAN, taxType;
    private TextView tvSubTotal, tvAmount;
    private Cursor cTotal;
    private double voucherTotalAmt, EAddDisc, AddDiscAmt, voucherTotalTaxAmt;
    private int LID;
    private LinkedHashMap<String, Double> ledger = null;
    private String selectedAddDiscMode;
    private EditText etAddDisc;
    private boolean ledgerisTCSApplicable;
    private boolean ledgerIntraSate;
    private ApplicationPermissions permissions;
    private double cashAmount, cardAmount, upiAmount;

    /**
     * Recomputes the sub total, discount, taxes, TCS and round-off for the current ledger's cart,
     * fills ledger and shows the totals. Needs ledger, permissions, etAddDisc, selectedAddDiscMode
     * and taxType set beforehand; ledger starts null.
     */
    private void updateTotal() {
        String discountedExciseExpr = "0";
        // Totals are rebuilt on every call because everything below accumulates with +=.
        this.voucherTotalAmt = 0.0;
        voucherTotalTaxAmt = 0.0;
        String partyCondition;
        String cartTable;
        // ExtraQtyFieldsCart is filtered by LID and ItemDetailsCart by PartyID; both are bound to
        // the same LID value.
        if (!BaseActivity.dbUtils.isExtraQtyFieldsCart() && permissions.MPLG != 1) {
            cartTable = "ItemDetailsCart";
            partyCondition = "ic.PartyID=?";
        } else {
            cartTable = "ExtraQtyFieldsCart";
            partyCondition = "ic.LID=?";
        }
        // This query only yields the pre-discount subtotal, which is needed to size a percentage
        // discount and to prorate it in the second query. The tiny constant added before round()
        // lifts values stored in binary just below a half so they round up. Bind order must match
        // placeholder order: godown (in the join), then the ledger ID, then the company ID.
        cTotal = BaseActivity.db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                + currencyNOD + ")) subTotal2  FROM " + cartTable
                + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                + partyCondition + "  and ic.CompanyID=? and ic.TotalAMT>0",
                new String[]{BaseActivity.dbUtils.getGodown(), String.valueOf(LID), BaseActivity.dbUtils.getCompanyId()});
        double subTotal = 0.0;
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                subTotal = cTotal.getDouble(0);
                voucherTotalAmt += cTotal.getDouble(0);
            }
            cTotal.close();
        }
        // The slab discount overwrites the entry field before it is read below, so the slab value
        // replaces anything typed.
        if (permissions.LDS == 1 && hasLedgerDiscoundSlab) {
            double slabCheckingVoucherAmt = getSlabCheckingVoucherAmt();
            etAddDisc.setText(BaseActivity.dbUtils.getLedgerSlabDiscount(LID, LName, slabCheckingVoucherAmt));
        }
        String addDiscText = etAddDisc.getText().toString().trim();
        // A lone "." appears while typing a decimal and would make parseDouble throw, so it counts
        // as 0.
        EAddDisc = !addDiscText.isEmpty() && !addDiscText.equals(".") ? Double.parseDouble(addDiscText) : 0.0;
        // The sub total shown is before discount and tax.
        tvSubTotal.setText(String.format("%." + currencyNOD + "f", Double.valueOf(voucherTotalAmt)));

        // Discount applied before tax
        if (BaseActivity.dbUtils.isAdditionalDiscountEnabled()) {
            if (BaseActivity.dbUtils.isDiscountBeforeTax()) {
                if (selectedAddDiscMode.equals("Amt")) {
                    AddDiscAmt = EAddDisc;
                } else {
                    // A percentage of the pre-discount subtotal, rounded to currency places: 5% of
                    // 1234.56 = 61.728 → 61.73.
                    AddDiscAmt = BaseActivity.dbUtils.roundValue(EAddDisc * subTotal / 100.0, currencyNOD);
                }
                // A positive discount is stored as a negative ledger entry, matching the amount
                // subtracted from voucherTotalAmt.
                if (AddDiscAmt > 0.0) {
                    ledger.put("Discount", AddDiscAmt * -1.0);
                } else {
                    ledger.put("Discount", AddDiscAmt);
                }
                voucherTotalAmt += AddDiscAmt * -1.0;
            }
        } else {
            AddDiscAmt = 0.0;
            voucherTotalAmt += 0.0;
        }

        String exciseExpr;
        if (permissions.EXCS == 1) {
            exciseExpr = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
        } else {
            exciseExpr = "0";
        }
        String tcsExpr;
        if (ledgerisTCSApplicable) {
            // The rate depends on the trimmed PAN length, so ledgerPAN must be non-null whenever
            // TCS applies.
            double tcsPercent = BaseActivity.dbUtils.getTcsPercent(ledgerPAN.trim().length());
            // TCS is one aggregate over all rows: (amounts + per-item taxes + excise − AddDiscAmt)
            // × tcsPercent / 100, rounded to currencyNOD.
            tcsExpr = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD
                    + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*SGST/100)+0.00000000000009," + currencyNOD
                    + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*CGST/100)+0.00000000000009," + currencyNOD
                    + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*CESS/100)+0.00000000000009," + currencyNOD
                    + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + exciseExpr
                    + ")-" + AddDiscAmt + ")*" + tcsPercent + "/100)+0.00000000000009," + currencyNOD + ")";
            if (!ledgerIntraSate) {
                // The inter-state variant uses IGST in place of SGST and CGST.
                tcsExpr = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0))*IGST/100)+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0))*CESS/100)+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0))*KFC/100)+0.00000000000009," + currencyNOD + ")+" + exciseExpr + ")-"
                        + AddDiscAmt + ")*" + tcsPercent + "/100)+0.00000000000009," + currencyNOD + ")";
            }
        } else {
            tcsExpr = "0";
        }
        String totalsQuery = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                + currencyNOD + ")) subTotal2,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*SGST/100)+0.00000000000009,"
                + currencyNOD + ")) SGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*CGST/100)+0.00000000000009,"
                + currencyNOD + ")) CGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*IGST/100)+0.00000000000009,"
                + currencyNOD + ")) IGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*CESS/100)+0.00000000000009,"
                + currencyNOD + ")) CESSAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*KFC/100)+0.00000000000009,"
                + currencyNOD + ")) KFCAmt," + tcsExpr + " as TCSAmt,SUM(" + exciseExpr + ") as ExciseAmt  FROM " + cartTable
                + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                + partyCondition + "  and ic.CompanyID=?  and ic.TotalAMT>0";

        // With the discount before tax, taxes are computed on each item's share of the discounted amount
        if (BaseActivity.dbUtils.isAdditionalDiscountEnabled() && BaseActivity.dbUtils.isDiscountBeforeTax()) {
            if (permissions.EXCS == 1) {
                // Each item takes a share of the discount in proportion to its amount. With
                // subtotal 1000, discount 100 and an item of 400, the taxable amount is 400 − 100
                // × 400 / 1000 = 360. subTotal comes from the same TotalAMT > 0 filter, so it is
                // positive whenever a row is summed.
                discountedExciseExpr = "round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                        + "))*Excise/100)+0.00000000000009," + currencyNOD + ")";
            }
            if (ledgerisTCSApplicable) {
                double tcsPercent = BaseActivity.dbUtils.getTcsPercent(ledgerPAN.trim().length());
                String intraStateTcsExpr = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr
                        + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-("
                        + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr + ")*CGST/100)+0.00000000000009,"
                        + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"
                        + subTotal + ")+" + discountedExciseExpr + ")*CESS/100)+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr
                        + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + discountedExciseExpr + ")-" + AddDiscAmt + ")*" + tcsPercent
                        + "/100)+0.00000000000009," + currencyNOD + ")";
                tcsExpr = !ledgerIntraSate
                        ? "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr
                        + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-("
                        + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr + ")*CESS/100)+0.00000000000009,"
                        + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"
                        + subTotal + ")+" + discountedExciseExpr + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + discountedExciseExpr + ")-" + AddDiscAmt
                        + ")*" + tcsPercent + "/100)+0.00000000000009," + currencyNOD + ")" : intraStateTcsExpr;
            }
            totalsQuery = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                    + currencyNOD + ")) subTotal2,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt
                    + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr + ")*SGST/100)+0.00000000000009," + currencyNOD
                    + ")) SGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                    + ")+" + discountedExciseExpr + ")*CGST/100)+0.00000000000009," + currencyNOD
                    + ")) CGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                    + ")+" + discountedExciseExpr + ")*IGST/100)+0.00000000000009," + currencyNOD
                    + ")) IGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                    + ")+" + discountedExciseExpr + ")*CESS/100)+0.00000000000009," + currencyNOD
                    + ")) CESSAmt,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                    + ")+" + discountedExciseExpr + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," + tcsExpr + " as TCSAmt,SUM("
                    + discountedExciseExpr + ") as ExciseAmt  FROM " + cartTable
                    + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                    + partyCondition + "  and ic.CompanyID=? and ic.TotalAMT>0";
        }
        cTotal = BaseActivity.db.rawQuery(totalsQuery,
                new String[]{BaseActivity.dbUtils.getGodown(), String.valueOf(LID), BaseActivity.dbUtils.getCompanyId()});
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                // Column indexes follow the SELECT order: 0 subTotal, 1 subTotal2, 2 SGSTAmt, 3
                // CGSTAmt, 4 IGSTAmt, 5 CESSAmt, 6 KFCAmt, 7 TCSAmt, 8 ExciseAmt. Reordering or
                // adding columns in either query string breaks these reads.
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", cTotal.getDouble(8));
                    voucherTotalAmt += cTotal.getDouble(8);
                }
                if (taxType.equals("GST")) {
                    if (ledgerIntraSate) {
                        ledger.put("SGST", cTotal.getDouble(2));
                        voucherTotalAmt += cTotal.getDouble(2);
                        voucherTotalTaxAmt += cTotal.getDouble(2);
                        ledger.put("CGST", cTotal.getDouble(3));
                        voucherTotalAmt += cTotal.getDouble(3);
                        voucherTotalTaxAmt += cTotal.getDouble(3);
                        // KFC is added only for intra-state, non-regular ledgers when enabled.
                        // Like CESS and excise, it is not counted in voucherTotalTaxAmt.
                        if (!ledgerisRegular && BaseActivity.dbUtils.isKfcApplicable()) {
                            ledger.put("KFCESS", cTotal.getDouble(6));
                            voucherTotalAmt += cTotal.getDouble(6);
                        }
                    } else {
                        ledger.put("IGST", cTotal.getDouble(4));
                        voucherTotalAmt += cTotal.getDouble(4);
                        voucherTotalTaxAmt += cTotal.getDouble(4);
                    }
                } else if (taxType.equals("VAT")) {
                    // VAT is read from the IGSTAmt column, so the VAT rate comes from each item's
                    // IGST field.
                    ledger.put("VAT", cTotal.getDouble(4));
                    voucherTotalAmt += cTotal.getDouble(4);
                    voucherTotalTaxAmt += cTotal.getDouble(4);
                }
                if (permissions.CESS == 1) {
                    ledger.put("CESS", cTotal.getDouble(5));
                    voucherTotalAmt += cTotal.getDouble(5);
                }

                // Discount applied after tax
                if (BaseActivity.dbUtils.isAdditionalDiscountEnabled()) {
                    if (!BaseActivity.dbUtils.isDiscountBeforeTax()) {
                        if (selectedAddDiscMode.equals("Amt")) {
                            AddDiscAmt = EAddDisc;
                        } else {
                            AddDiscAmt = BaseActivity.dbUtils.roundValue(subTotal * EAddDisc / 100.0, currencyNOD);
                        }
                        if (AddDiscAmt > 0.0) {
                            ledger.put("Discount", AddDiscAmt * -1.0);
                        } else {
                            ledger.put("Discount", AddDiscAmt);
                        }
                        voucherTotalAmt += AddDiscAmt * -1.0;
                    }
                } else {
                    AddDiscAmt = 0.0;
                    voucherTotalAmt += 0.0;
                }
                if (ledgerisTCSApplicable) {
                    // TCS is rounded to a whole unit, not to currency places.
                    ledger.put("TCS", BaseActivity.dbUtils.roundValue(cTotal.getDouble(7), 0));
                    voucherTotalAmt += BaseActivity.dbUtils.roundValue(cTotal.getDouble(7), 0);
                }
                if (isRoundOff) {
                    double roundedTotal = BaseActivity.dbUtils.roundValue(voucherTotalAmt, 0);
                    // fractional part of the total in the currency's smallest unit
                    double fractionMinor = BaseActivity.dbUtils.roundValue((voucherTotalAmt - (int) voucherTotalAmt) * Math.pow(10.0, currencyNOD), 0);
                    double minorUnit = Math.pow(10.0, currencyNOD * -1);
                    double roundOff;
                    // roundtovalue is matched as an exact string; any other value, including the
                    // default "1.0", rounds to the nearest whole unit.
                    switch (roundtovalue) {
                        case "0.25":
                        case "0.025":
                        case "0.250":
                            // round to the nearest quarter
                            if (fractionMinor != 0.0 && fractionMinor != 50.0 && fractionMinor != 25.0 && fractionMinor != 75.0) {
                                // Works in minor units. With currencyNOD 2, a total of 123.37
                                // gives fractionMinor 37, and 37 % 25 = 12, so roundOff is 0.12.
                                // That is at most 12 units, so the total rounds down by 0.12 to
                                // 123.25. A total of 123.38 gives 0.13 and rounds up by 0.12 to
                                // 123.50.
                                roundOff = fractionMinor % 25.0 * minorUnit;
                                if (roundOff > 0.0 && roundOff <= minorUnit * 12.0) {
                                    roundOff *= -1.0;
                                } else if (roundOff != 0.0) {
                                    roundOff = minorUnit * 25.0 - roundOff;
                                }
                            } else {
                                roundOff = 0.0;
                            }
                            break;
                        case "0.50":
                        case "0.050":
                        case "0.500":
                            // round to the nearest half
                            if (fractionMinor != 0.0 && fractionMinor != 50.0) {
                                // Same scheme with a step of 50 units. 123.37 gives 0.37, which is
                                // above 24 units, so roundOff is 0.50 − 0.37 = 0.13 and the total
                                // becomes 123.50. 123.24 rounds down to 123.00.
                                roundOff = fractionMinor % 50.0 * minorUnit;
                                if (roundOff > 0.0 && roundOff <= minorUnit * 24.0) {
                                    roundOff *= -1.0;
                                } else if (roundOff != 0.0) {
                                    roundOff = minorUnit * 50.0 - roundOff;
                                }
                            } else {
                                roundOff = 0.0;
                            }
                            break;
                        default:
                            roundOff = roundedTotal - voucherTotalAmt;
                            break;
                    }
                    // Rounded once so the ledger entry and the amount added to the total are
                    // equal.
                    ledger.put("Round Off", BaseActivity.dbUtils.roundValue(roundOff, currencyNOD));
                    voucherTotalAmt += BaseActivity.dbUtils.roundValue(roundOff, currencyNOD);
                }
                // Clears float residue left by the repeated additions before display.
                voucherTotalAmt = BaseActivity.dbUtils.roundValue(voucherTotalAmt, currencyNOD);
                tvAmount.setText(String.format("%." + currencyNOD + "f", Double.valueOf(voucherTotalAmt)));
            }
            cTotal.close();
        }
        // Runs after every ledger entry and the final total are set, because collection and cash
        // tendered read voucherTotalAmt.
        updateLedgerView();
        if (BaseActivity.dbUtils.isPosCollectionEnabled()) {
            updateposCollection();
        }
        UpdateCashTendered();
    }

    /**
     * Cash takes whatever card and UPI do not cover. A total of zero or less leaves the split as
     * it was.
     */
    private void updateposCollection() {
        if (voucherTotalAmt > 0) {
            cashAmount = voucherTotalAmt - (cardAmount + upiAmount);
        }
    }

    /* BARCODE SCAN Code Starts here  */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ScanResult scanResult = ScanBuilder.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // A parsed result with no contents is treated as a cancelled scan.
            if (scanResult.getContents() == null) {
                Utils.showToast("Cancelled", 1);
            } else {
                SearchAndAddBarCodeItem(scanResult.getContents().trim());
            }
        } else {
            // A null parse means the result is not a scan, so it goes to the default handler.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}

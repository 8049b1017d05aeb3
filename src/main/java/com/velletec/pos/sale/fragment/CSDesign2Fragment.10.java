package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.LinkedHashMap;

public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener, View.OnLongClickListener {

    private EditText etAddDisc;
    private TextView tvSubTotal, tvAmount;
    private String selectedAddDiscMode;
    private double voucherTotalAmt, voucherTotalTaxAmt, AddDiscAmt, EAddDisc;
    private boolean ledgerIntraSate, ledgerisRegular, ledgerisTCSApplicable;
    private int LID;
    /**
     * Static, so shared by every instance. "1.0" matches no case in the switch, so whole-number
     * rounding applies.
     */
    private static String roundtovalue = "1.0";
    private AppDataStore dbUtils;
    private SQLiteDatabase db;
    private Cursor cTotal;
    private String taxType, ledgerPAN;
    private static int currencyNOD = 2;
    /**
     * ledger must be assigned before updateTotal runs, since every discount, tax and round-off
     * entry is put into it.
     */
    private LinkedHashMap<String, Double> ledger = null;
    private static boolean isRoundOff = true;
    private ApplicationPermissions permissions;
    /**
     * Recomputes subtotal, discount, taxes, TCS and round-off from the cart into ledger and the
     * two total views. Both totals restart at zero. Ledger keys are overwritten, never cleared.
     */
    private void updateTotal() {
        voucherTotalAmt = 0;
        voucherTotalTaxAmt = 0;
        double subTotal2 = 0;
        // Empty text or a lone "." means no discount. Any other non-numeric text makes parseDouble
        // throw.
        EAddDisc = etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("") ? Double.parseDouble(etAddDisc.getText().toString().trim()) : 0;

        String castname;
        String castname2;
        // X-qty entry and MPLG carts are read from ExtraQtyFieldsCart by LID, others from
        // ItemDetailsCart by PartyID. LID is bound in both cases.
        if (dbUtils.isXQtyEntry() || permissions.MPLG == 1) {
            castname = "ExtraQtyFieldsCart";
            castname2 = "ic.LID=?";
        } else {
            castname = "ItemDetailsCart";
            castname2 = "ic.PartyID=?";
        }

        // The first placeholder is the godown in the JOIN, so binding runs godown, then LID, then
        // company id. The tax query keeps that order. Adding 0.00000000000009 before round() lifts
        // values stored just below a half-way point, like 2.675, so they round up.
        cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2 " +
                " FROM " + castname + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE  " + castname2 + "  and ic.CompanyID=? and ic.TotalAMT>0", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        if (cTotal != null) {
            // An aggregate SELECT returns one row even when no line matches, so this check passes
            // with NULL sums.
            if (cTotal.getCount() > 0) {

                cTotal.moveToPosition(0);
                subTotal2 = cTotal.getDouble(0);
                voucherTotalAmt += cTotal.getDouble(0);
            }
            cTotal.close();
        }

        tvSubTotal.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));
        // The item-wise discount is settled here, before the tax queries are built, because those
        // queries paste AddDiscAmt into each line's taxable amount. The order-level discount waits
        // until after the taxes are read.
        if (dbUtils.isAdditionalDisc()) {
            if (dbUtils.isAddDiscItemWise()) {
                if (selectedAddDiscMode.equals("Amt"))
                    AddDiscAmt = EAddDisc;
                else
                    AddDiscAmt = dbUtils.roundValue((subTotal2 * EAddDisc) / 100, currencyNOD);

                // A positive discount is booked as a negative entry. Zero or negative input is
                // booked unchanged.
                if (AddDiscAmt > 0) {
                    ledger.put("Discount", AddDiscAmt * -1.0);
                } else {
                    ledger.put("Discount", AddDiscAmt);
                }

                voucherTotalAmt = voucherTotalAmt + (AddDiscAmt * -1.0);
            }
        } else {
            AddDiscAmt = 0;
            voucherTotalAmt += 0;
        }

        String exci = "0";
        if (permissions.EXCS == 1)
            exci = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
        else
            exci = "0";
        String tcsamt = "0";
        if (ledgerisTCSApplicable) {
            // The rate is picked by the trimmed PAN length, so an empty PAN still gets a rate.
            // ledgerPAN must not be null.
            double tcsRate = dbUtils.getTcsRate(ledgerPAN.trim().length());
            // The TCS base is the rounded line amounts plus their taxes and excise, less the
            // discount, times tcsRate percent. It already holds SUM, so the select list uses it
            // without another SUM.
            tcsamt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")" +
                    "+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CGST/100)+0.00000000000009," + currencyNOD + ")" +
                    "+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")" +
                    "+" + exci + ")-" + AddDiscAmt + ")*" + tcsRate + "/100)+0.00000000000009," + currencyNOD + ")";
            // Inter-state ledgers use IGST in place of SGST and CGST.
            if (!ledgerIntraSate)
                tcsamt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")" +
                        "+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")" +
                        "+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + exci + ")-" + AddDiscAmt + ")*" + tcsRate + "/100)+0.00000000000009," + currencyNOD + ")";

        }

        // Columns are read back by index below: 0 subTotal, 1 subTotal2, 2 SGST, 3 CGST, 4 IGST, 5
        // CESS, 6 KFC, 7 TCS, 8 Excise. The item-wise query must keep this order, and adding or
        // reordering a column shifts every index.
        String query = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) SGSTAmt" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) CGSTAmt" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) IGSTAmt" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) CESSAmt" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," + tcsamt + " as TCSAmt" +
                ",SUM(" + exci + ") as ExciseAmt " +
                " FROM " + castname + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE  " + castname2 + "  and ic.CompanyID=?  and ic.TotalAMT>0";
        if (dbUtils.isAdditionalDisc()) {
            if (dbUtils.isAddDiscItemWise()) {
                // Item-wise discount: spread the additional discount over each line in proportion to its amount
                exci = "0";
                if (permissions.EXCS == 1)
                    exci = "round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + "))*Excise/100)+0.00000000000009," + currencyNOD + ")";

                tcsamt = "0";
                if (ledgerisTCSApplicable) {
                    double tcsRate = dbUtils.getTcsRate(ledgerPAN.trim().length());
                    tcsamt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")" +
                            "+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CGST/100)+0.00000000000009," + currencyNOD + ")" +
                            "+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")" +
                            ")-" + AddDiscAmt + ")*" + tcsRate + "/100)+0.00000000000009," + currencyNOD + ")";
                    if (!ledgerIntraSate)
                        tcsamt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")" +
                                "+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")" +
                                "+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + "))-" + AddDiscAmt + ")*" + tcsRate + "/100)+0.00000000000009," + currencyNOD + ")";
                }

                // Each line is taxed on TotalAMT less its share, AddDiscAmt*TotalAMT/subTotal2.
                // Example: subTotal2 200 and discount 20 tax a 50 line on 50 - 20*50/200 = 45.
                query = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) SGSTAmt" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) CGSTAmt" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) IGSTAmt" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) CESSAmt" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," + tcsamt + " as TCSAmt" +
                        ",SUM(" + exci + ") as ExciseAmt " +
                        " FROM " + castname + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                        " WHERE  " + castname2 + "  and ic.CompanyID=? and ic.TotalAMT>0";
            }
        }

        cTotal = db.rawQuery(query, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", cTotal.getDouble(8));
                    voucherTotalAmt += cTotal.getDouble(8);
                }
                // voucherTotalTaxAmt gathers only SGST, CGST, IGST or VAT. Excise, KFC and CESS
                // raise the total but not the tax total. VAT reads the IGST column.
                if (taxType.equals("GST")) {
                    if (ledgerIntraSate) {
                        ledger.put("SGST", cTotal.getDouble(2));
                        voucherTotalAmt += cTotal.getDouble(2);
                        voucherTotalTaxAmt += cTotal.getDouble(2);
                        ledger.put("CGST", cTotal.getDouble(3));
                        voucherTotalAmt += cTotal.getDouble(3);
                        voucherTotalTaxAmt += cTotal.getDouble(3);

                        // KFCESS is booked only for intra-state, non-regular ledgers with legacy
                        // rounding.
                        if (!ledgerisRegular && dbUtils.isLegacyRounding()) {
                            ledger.put("KFCESS", cTotal.getDouble(6));
                            voucherTotalAmt += cTotal.getDouble(6);
                        }
                    } else {
                        ledger.put("IGST", cTotal.getDouble(4));
                        voucherTotalAmt += cTotal.getDouble(4);
                        voucherTotalTaxAmt += cTotal.getDouble(4);
                    }
                } else if (taxType.equals("VAT")) {
                    ledger.put("VAT", cTotal.getDouble(4));
                    voucherTotalAmt += cTotal.getDouble(4);
                    voucherTotalTaxAmt += cTotal.getDouble(4);
                }

                if (permissions.CESS == 1) {
                    ledger.put("CESS", cTotal.getDouble(5));
                    voucherTotalAmt += cTotal.getDouble(5);
                }

                // The order-level discount comes after the taxes, so those taxes stay on
                // undiscounted amounts. A percentage discount uses subTotal2.
                if (dbUtils.isAdditionalDisc()) {
                    if (!dbUtils.isAddDiscItemWise()) {
                        if (selectedAddDiscMode.equals("Amt"))
                            AddDiscAmt = EAddDisc;
                        else
                            AddDiscAmt = dbUtils.roundValue((subTotal2 * EAddDisc) / 100, currencyNOD);

                        if (AddDiscAmt > 0) {
                            ledger.put("Discount", AddDiscAmt * -1.0);
                        } else {
                            ledger.put("Discount", AddDiscAmt);
                        }

                        voucherTotalAmt = voucherTotalAmt + (AddDiscAmt * -1.0);
                    }
                } else {
                    AddDiscAmt = 0;
                    voucherTotalAmt += 0;
                }

                // TCS is rounded to a whole amount before it reaches the ledger and the total.
                if (ledgerisTCSApplicable) {
                    ledger.put("TCS", dbUtils.roundValue(cTotal.getDouble(7), 0));
                    voucherTotalAmt += dbUtils.roundValue(cTotal.getDouble(7), 0);
                }

                if (isRoundOff) {
                    // Round the total to the configured step (0.25 or 0.50 units), otherwise to the nearest whole amount
                    double RoundOffAmt = dbUtils.roundValue(voucherTotalAmt, 0);
                    // value is the fractional part counted in the last currency digit. The steps
                    // are 50 or 25 of those units, which is 0.50 or 0.25 only when currencyNOD is
                    // 2. Example with a 0.50 step: 123.37 leaves 0.37, above 0.24, so +0.13 gives
                    // 123.50. 123.62 leaves 0.12, so -0.12 gives 123.50.
                    double value = dbUtils.roundValue(((voucherTotalAmt - (int) voucherTotalAmt) * (Math.pow(10, currencyNOD))), 0);
                    double value2 = 0;
                    switch (roundtovalue) {
                        case "0.050":
                        case "0.500":
                        case "0.50":
                            if (value != 0 && value != 50) {
                                value2 = value % 50 * Math.pow(10, currencyNOD * -1);
                                if (value2 > 0 && value2 <= 24 * Math.pow(10, currencyNOD * -1))
                                    RoundOffAmt = -1 * value2;
                                else if (value2 != 0)
                                    RoundOffAmt = (50 * Math.pow(10, currencyNOD * -1)) - value2;
                                else
                                    RoundOffAmt = value2;
                            } else
                                RoundOffAmt = 0;
                            break;
                        case "0.025":
                        case "0.250":
                        case "0.25":
                            // With a 0.25 step the cut-off is 12. 123.37 leaves 0.12 and drops to
                            // 123.25, while 123.38 leaves 0.13 and rises to 123.50. Fractions
                            // already on a step get no round-off.
                            if (value != 0 && value != 50 && value != 25 && value != 75) {
                                value2 = value % 25 * Math.pow(10, currencyNOD * -1);
                                if (value2 > 0 && value2 <= 12 * Math.pow(10, currencyNOD * -1))
                                    RoundOffAmt = -1 * value2;
                                else if (value2 != 0)
                                    RoundOffAmt = (25 * Math.pow(10, currencyNOD * -1)) - value2;
                                else
                                    RoundOffAmt = value2;
                            } else
                                RoundOffAmt = 0;
                            break;
                        default:
                            // The round-off is the gap to the whole-number total, e.g. -0.37 for
                            // 123.37 when roundValue rounds to nearest.
                            RoundOffAmt = RoundOffAmt - voucherTotalAmt;
                            break;
                    }
                    // The round-off is trimmed to currencyNOD digits so the ledger line and the
                    // total agree.
                    ledger.put("Round Off", dbUtils.roundValue(RoundOffAmt, currencyNOD));
                    voucherTotalAmt = voucherTotalAmt + dbUtils.roundValue(RoundOffAmt, currencyNOD);
                }

                // This clears floating-point drift from the additions before display.
                voucherTotalAmt = dbUtils.roundValue(voucherTotalAmt, currencyNOD);
                tvAmount.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));
            }
            cTotal.close();
        }


        updateLedgerView();
        updatePaymentMode();
        UpdateCashTendered();
    }
}

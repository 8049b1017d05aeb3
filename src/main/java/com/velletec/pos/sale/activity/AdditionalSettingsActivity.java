/*
 * Provides the screen for editing one company's row in CommonSettingsTemp, where almost every
 * option is stored as a "Yes" or "No" string. onCreate binds the widgets, reads the feature
 * permissions, the company id and its currency decimals, and registers the listeners. onStart then
 * calls setSettingsView once, which reads the row and sets the widgets from it. onCheckedChanged
 * shows or hides dependent panels and resets their children, and the spinner callbacks keep the
 * Selected* fields current. On Save, onClick adjusts the bill-blocking switch and calls
 * saveTempSettings, which validates the input, writes every value back to the same row and
 * finishes the activity.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AdditionalSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Company whose settings row is edited. It comes from the "SELECTEDCOMPANYID" intent extra and
     * stays 0 when the extra is absent. onClick refuses to save while it is 0. It is also the
     * CompanyId key for both the query in setSettingsView and the update in saveTempSettings.
     */
    private int SelectedCompanyId = 0;
    private String SelectedCompany = "";
    /**
     * ad is rebuilt in setSettingsView from the round-off list that matches the currency decimals.
     * The two period adapters are created once in onCreate over the fixed arrays below.
     */
    ArrayAdapter<String> ad,adPeriodFilter,adSyncPeriodFilter;
    /**
     * Cursor over the settings row. It is opened and closed inside setSettingsView and is not read
     * anywhere else.
     */
    private Cursor cur;
    /**
     * Number of decimals of the company currency, replaced in onCreate by
     * dbUtils.getCurrencyDecimalsFor. In setSettingsView, 2 selects roundoff2decimal and 3 selects
     * roundoff3decimal. Any value of 1 or less disables the round-off switch. A value above 3
     * matches no case, so the list set in onCreate (the two-decimal one) stays in use.
     */
    private int currencyNOD = 2;
    /**
     * Round-off margins offered for two-decimal and three-decimal currencies. The chosen string
     * itself is what gets saved as RoundOffValue. It is matched back to a spinner position by text
     * through Utils.getPositionOfArrayString, so stored values must match these strings exactly.
     */
    private final String[] roundoff2decimal = new String[]{"1.00", "0.50", "0.25"};
    private final String[] roundoff3decimal = new String[]{"1.000", "0.050", "0.025", "0.500", "0.250"};
    /**
     * Round-off margin to save. It is set from the spinner text in onItemSelected, loaded from the
     * row only when round-off is on, and reset to "1.00" whenever the round-off switch changes. It
     * is written to RoundOffValue even when round-off is off.
     */
    private String SelectedRoundoffValue = "1.00";
    /**
     * Array currently backing the round-off spinner. It is null until onCreate points it at
     * roundoff2decimal, so the round-off handler and onNothingSelected depend on onCreate having
     * run.
     */
    private String[] roundoffdecimalArray = null;
    private final String[] periodFilter = new String[]{"ALL", "CURRENT", "WEEKLY", "MONTHLY", "YEARLY"};
    /**
     * Report period saved as PeriodFilter. It is updated from the period spinner and reset to
     * "ALL" when the period control switch is turned off.
     */
    private String SelectedPeriodFilter = "ALL";
    private final String[] SyncperiodFilter = new String[]{"ALL", "DAYS", "WEEKLY", "MONTHLY", "YEARLY", "CUSTOM"};
    /**
     * Order sync mode saved as SOSSyncDaysMode. The spinner callback uses it to decide how
     * etOrderSyncConfig behaves: disabled for ALL, a date picker for CUSTOM, and typed text for
     * the other modes. saveTempSettings requires a value unless the mode is ALL.
     */
    private String SelectedSyncperiodFilter = "ALL";
    private View btnSave, btnCancel, ViewSettings, vwRoundOff, vwLimitPrintout,vw_PrinterSettings,vw_OtherSettings,vw_TransactionSettings, vw_UAEFeatures, vwBillBlocking, vw_UaeSettings, vwBarCodeSettings, vwOverDueInfo, vwItemStockSummary, vwHideGSTField, vwItemCategoryAsGroupWiseFields, vwItemCategoryFilterFields, vwPrintEstimate, vwEstimate, vwPeriodControl, vwXField, vwXFieldInPrint, vwFastPOS, vwEstKeyWord, vwTimeStampDetails, vwSyncControl, vwMulitpleBarcodeControl,vwOrdertoSaleDate;
    private View SRQtyFields;
    private TextView btnTransSettings,btnOtherSettings,btnPrinterSettings,btnUaeSettings;
    private Switch swnegStock, swIWLastDisc, swAddDisc, swAddDiscItemWise, swOrderB2BB2C, swSRQtyField, swSyncAlert, swNarration, swPrintOutstanding, swPrintRPLQty, swARAdvanceAmt, swOrderNoUserwise, swIncRateinPrint, swExpToTally, swNarrationInPrint, swChangeVoucherDate, swOrderDeliveryDate, swnegStockTransfer, swAddDiscInReceipt, swOrderDetailsOnly, swtaxSummary, swMOrdertoSale, swDialogEntry, swRoundoff,  swEstHideKeyWord, swFastPOS, swSkipQty, swSkipRate, swShorPrOutstanding, swLocalLangInPrint, swCashCreditSaleInPrint, swSalesManNameinPrint, swAmountWordsinPrint, swAgainstBillinReceiptPrint, swlimitPrintOut, swSwitchPrint, swEstBillDate, swEstBillNo, swMultMainLoc, swUAEBTPrintFormat, swCancelTransaction, swCurrentSalesReference, swCrDrReferenceInReceipt, swCreditnoteReference, swLogoInInvoice, swFreeItemScheme, swSyncControl, swItemStockWithValue, swBillBlocking, swBarCodeSettings, swOverDueInfo, swXField, swMulitpleBarcode, swLPONO, swDisplayGSTNTRN, swPOSCollection, swOrderApproval, swSealeInShare, swUPIQRInPrint, swSOSPartialConversion, swSODVNPartialConversion, swXFSingleView, swMRPInPrint, swLPODetailsInPrint, swnegOrder, swHideGSTPerc, swEListIncRate, swXFMUALUDialogEntry, swXFieldInPrint, swCategoryAsGroupWise, swCategoryFilter, swMultipleCategoryFilter, swEstPrintFromReport, swEstPrintCustDetails, swSyncMenu, swTimeStamp, swSalesPeriodControl, swAUTTransfer, swIncRateAndInAMT, swPrintGodownAddress, swCostCenterInReceipt, swPrintDateInBTPrinter, swOrderForGodown;
    private CheckBox CbOverDueCreditLimit, CbOverDueDays, CbOverDueBillNos, CbAllowCashSale, cbApplicableinSale, cbApplicableinOrder, cbRTQty, cbRPQty, cbDQty, cbBarCodeQtyLength, cbBarCodeUPLength, cbItemMRP,cbItemAlias,cbItemCode, cbSalesTimestamp, cbSOTimestamp, cbSRTimestamp;
    private EditText etOverDueBillNos,etOrderSyncConfig, etItembarCodeStart, etItembarCodeEnd, etBarCodeQtyStart, etBarCodeQtyEnd, etBarCodeUPStart, etBarCodeUPEnd, etBarcodeTotalLength, etBarcodeStartNo, etOverDueDays, etOverDueInfo, etXFieldUnit, etPrinterFormat, etEstKeyWord, etEstLabelName, etXField1Label, etXField2Label, etSyncControlTime, etLimitCount;
    private Spinner spRoundoffMargin, spinnerPeriodFilter,spinnerSyncPeriodFilter;
    private RadioButton rbClosingRate,rbSalesRate;
    /**
     * Server id of the regular print format. onCreate sets it to 1, setSettingsView loads it from
     * A4Format, and the format picker result replaces it. It is saved back to A4Format.
     */
    private int SelectedRegulatFormat;
    /**
     * Set after the first successful load in onStart, so that returning from the format picker or
     * from another app does not reload the row over unsaved edits.
     */
    private boolean settingsLoaded = false;
    /**
     * Feature flags read once in onCreate. The integer fields are compared against 1 or 0 to hide
     * controls, and to force settings the company is not entitled to off or to "No".
     */
    private ApplicationPermissions permissions;
    /**
     * The launcher is registered as a field initializer, which runs while the activity is
     * constructed. That is before it starts, as registerForActivityResult requires. It receives
     * the SelectFieldsActivity reply started from onClick.
     */
    ActivityResultLauncher<Intent> responsePrintFormat = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                // The picker is expected to send back the FILTER it was given. Only a
                // REGULARFORMAT reply changes the format id (default 1 when ID is missing) and the
                // shown name. A cancelled result leaves both unchanged.
                if (data.getStringExtra("FILTER").equals("REGULARFORMAT")) {
                    SelectedRegulatFormat = data.getIntExtra("ID", 1);
                    etPrinterFormat.setText(data.getStringExtra("NAME"));
                }

            }
        }
    });

    /**
     * Validates first, then writes. The order is: barcode layout, then the X-field print labels,
     * then the order sync value. A failed check shows a toast or a field error and returns before
     * any database write or finish(), so the user stays on the screen with their edits intact.
     */
    private void saveTempSettings() {
        // The item and quantity positions start at 0 because they are written to the row whether
        // or not barcode settings are on. The unit price, length and start values get 0 in the
        // else branch instead, which satisfies Java's definite assignment.
        Integer ItemBarStart = 0, ItemBarEnd = 0, BarQtyStart = 0, BarQtyEnd = 0, UPriceStart, UPriceEnd, BarcodeLength, BarStart;
        if (swBarCodeSettings.isChecked()) {
            // Each barcode field is parsed the same way: trimmed text that is empty or just "."
            // becomes 0, and anything else goes through Integer.parseInt. For example "12" gives
            // 12 and "" gives 0. The later positive checks therefore also catch blank fields.
            ItemBarStart = !etItembarCodeStart.getText().toString().trim().equals("") && !etItembarCodeStart.getText().toString().trim().equals(".") && etItembarCodeStart.getText().toString().trim().length() > 0 ? Integer.parseInt(etItembarCodeStart.getText().toString().trim()) : 0;
            ItemBarEnd = !etItembarCodeEnd.getText().toString().trim().equals("") && !etItembarCodeEnd.getText().toString().trim().equals(".") && etItembarCodeEnd.getText().toString().trim().length() > 0 ? Integer.parseInt(etItembarCodeEnd.getText().toString().trim()) : 0;
            BarQtyStart = !etBarCodeQtyStart.getText().toString().trim().equals("") && !etBarCodeQtyStart.getText().toString().trim().equals(".") && etBarCodeQtyStart.getText().toString().trim().length() > 0 ? Integer.parseInt(etBarCodeQtyStart.getText().toString().trim()) : 0;
            BarQtyEnd = !etBarCodeQtyEnd.getText().toString().trim().equals("") && !etBarCodeQtyEnd.getText().toString().trim().equals(".") && etBarCodeQtyEnd.getText().toString().trim().length() > 0 ? Integer.parseInt(etBarCodeQtyEnd.getText().toString().trim()) : 0;
            UPriceStart = !etBarCodeUPStart.getText().toString().trim().equals("") && !etBarCodeUPStart.getText().toString().trim().equals(".") && etBarCodeUPStart.getText().toString().trim().length() > 0 ? Integer.parseInt(etBarCodeUPStart.getText().toString().trim()) : 0;
            UPriceEnd = !etBarCodeUPEnd.getText().toString().trim().equals("") && !etBarCodeUPEnd.getText().toString().trim().equals(".") && etBarCodeUPEnd.getText().toString().trim().length() > 0 ? Integer.parseInt(etBarCodeUPEnd.getText().toString().trim()) : 0;
            BarcodeLength = !etBarcodeTotalLength.getText().toString().trim().equals("") && !etBarcodeTotalLength.getText().toString().trim().equals(".") && etBarcodeTotalLength.getText().toString().trim().length() > 0 ? Integer.parseInt(etBarcodeTotalLength.getText().toString().trim()) : 0;
            BarStart = !etBarcodeStartNo.getText().toString().trim().equals("") && !etBarcodeStartNo.getText().toString().trim().equals(".") && etBarcodeStartNo.getText().toString().trim().length() > 0 ? Integer.parseInt(etBarcodeStartNo.getText().toString().trim()) : 0;
            // Total length, start number and the item start and end must all be positive. The
            // quantity pair is checked only when its checkbox is ticked, and likewise the
            // unit-price pair. For example, length 13, start 2 and item 1 to 6 pass as long as the
            // quantity box is clear. Tick the quantity box and leave its start blank, and the
            // start parses to 0, so the toast appears and nothing is saved.
            if (BarcodeLength <= 0 || BarStart <= 0 || ItemBarStart <= 0 || ItemBarEnd <= 0 || (cbBarCodeQtyLength.isChecked() && (BarQtyStart <= 0 || BarQtyEnd <= 0)) || (cbBarCodeUPLength.isChecked() && (UPriceStart <= 0 || UPriceEnd <= 0))) {
                Utils.showToast("Please complete barcode settings", 1);
                return;
            }
        } else {
            UPriceStart = 0;
            UPriceEnd = 0;
            BarcodeLength = 0;
            BarStart = 0;
        }
        // Both print labels for the extra field are required only when its in-print switch is on.
        // Field 1 is checked first, so only one message is shown at a time.
        if (swXFieldInPrint.isChecked()) {
            String XUnit1;
            String XUnit2;
            // The condition reduces to "the trimmed text, or an empty string", so an entry of only
            // spaces counts as missing.
            XUnit1 = !etXField1Label.getText().toString().trim().equals("") && etXField1Label.getText().toString().trim().length() > 0 ? etXField1Label.getText().toString().trim() : "";
            XUnit2 = !etXField2Label.getText().toString().trim().equals("") && etXField2Label.getText().toString().trim().length() > 0 ? etXField2Label.getText().toString().trim() : "";
            if (XUnit1.length() <= 0) {
                Utils.showToast("Please enter Field 1 Label", 1);
                return;
            } else if (XUnit2.length() <= 0) {
                Utils.showToast("Please enter Field 2 Label", 1);
                return;
            }
        }
        // Without the O2S permission the sync value is never checked, and it is saved blank
        // further down. With it, any mode other than ALL needs a non-blank value. The error is
        // shown on the field itself rather than as a toast.
        if (permissions.O2S == 1) {
            if (!SelectedSyncperiodFilter.equals("ALL") ) {
                if(etOrderSyncConfig.getText().toString().trim().isEmpty()){
                    etOrderSyncConfig.setError("Please Enter Sync Config");
                    return;
                }
            }

        }
        // Column names here must match the ones setSettingsView reads. Switch states are stored as
        // the strings "Yes" and "No" because the loader tests them with equals("Yes").
        ContentValues updateValues = new ContentValues();
        updateValues.put("OrderVchType", swOrderB2BB2C.isChecked() ? "Yes" : "No");
        updateValues.put("AdditionalDisc", swAddDisc.isChecked() ? "Yes" : "No");
        updateValues.put("AddDiscItemWise", swAddDiscItemWise.isChecked() ? "Yes" : "No");
        updateValues.put("PartyItemLastDis", swIWLastDisc.isChecked() ? "Yes" : "No");
        updateValues.put("NegativeStock", swnegStock.isChecked() ? "Yes" : "No");
        updateValues.put("SRQtySettings", swSRQtyField.isChecked() ? "Yes" : "No");
        updateValues.put("RTQty", cbRTQty.isChecked() ? "Yes" : "No");
        updateValues.put("RPQty", cbRPQty.isChecked() ? "Yes" : "No");
        updateValues.put("DQty", cbDQty.isChecked() ? "Yes" : "No");
        updateValues.put("SyncAlert", swSyncAlert.isChecked() ? "Yes" : "No");
        updateValues.put("Narration", swNarration.isChecked() ? "Yes" : "No");
        updateValues.put("OutstandingInPrint", swPrintOutstanding.isChecked() ? "Yes" : "No");
        updateValues.put("RPLInPrint", swPrintRPLQty.isChecked() ? "Yes" : "No");
        updateValues.put("ARAdvanceAmt", swARAdvanceAmt.isChecked() ? "Yes" : "No");
        updateValues.put("NarrationInPrint", swNarrationInPrint.isChecked() ? "Yes" : "No");
        updateValues.put("SOVchNoUserwise", swOrderNoUserwise.isChecked() ? "Yes" : "No");
        updateValues.put("IncRateInPrint", swIncRateinPrint.isChecked() ? "Yes" : "No");
        updateValues.put("ExpenseToTally", swExpToTally.isChecked() ? "Yes" : "No");
        updateValues.put("OrderDeliveryDate", swOrderDeliveryDate.isChecked() ? "Yes" : "No");
        updateValues.put("ChangeVchDate", swChangeVoucherDate.isChecked() ? "Yes" : "No");
        updateValues.put("OrderNegSTK", swnegOrder.isChecked() ? "Yes" : "No");
        updateValues.put("TransferNegSTK", swnegStockTransfer.isChecked() ? "Yes" : "No");
        // The print format is stored as the integer id, not the display text. setSettingsView
        // rebuilds the text through a join.
        updateValues.put("A4Format", SelectedRegulatFormat);
        updateValues.put("AddDiscInReceipt", swAddDiscInReceipt.isChecked() ? "Yes" : "No");
        updateValues.put("CostCenterInReceipt", swCostCenterInReceipt.isChecked() ? "Yes" : "No");
        updateValues.put("PrintODetailsOnly", swOrderDetailsOnly.isChecked() ? "Yes" : "No");
        updateValues.put("TaxSummaryInPrint", swtaxSummary.isChecked() ? "Yes" : "No");

        // MobileOrderToSale can only be "Yes" when the company has the O2S permission. Otherwise
        // "No" is written whatever the hidden switch shows.
        if (permissions.O2S == 1) {
            if (swMOrdertoSale.isChecked()) {
                updateValues.put("MobileOrderToSale", "Yes");
            } else {
                updateValues.put("MobileOrderToSale", "No");
            }
        } else {
            updateValues.put("MobileOrderToSale", "No");
        }
        updateValues.put("DialogItemEntry", swDialogEntry.isChecked() ? "Yes" : "No");
        updateValues.put("RoundOff", swRoundoff.isChecked() ? "Yes" : "No");
        // Stored even when round-off is off. In that case it holds "1.00", because turning the
        // switch off resets the value.
        updateValues.put("RoundOffValue", SelectedRoundoffValue);
        updateValues.put("EstHideKeyWord", swEstHideKeyWord.isChecked() ? "Yes" : "No");
        // The keyword is saved as typed. When the estimate feature is off, or its hide switch is
        // off, the loader and the handler have emptied the field, so an empty string is stored.
        updateValues.put("EstKeyWord", etEstKeyWord.getText().toString().trim());
        updateValues.put("FastPOS", swFastPOS.isChecked() ? "Yes" : "No");
        updateValues.put("SkipQtyEntry", swSkipQty.isChecked() ? "Yes" : "No");
        updateValues.put("SkipRateEntry", swSkipRate.isChecked() ? "Yes" : "No");
        updateValues.put("A4ShorPrOutstanding", swShorPrOutstanding.isChecked() ? "Yes" : "No");
        updateValues.put("LocNameInBTPrint", swLocalLangInPrint.isChecked() ? "Yes" : "No");
        updateValues.put("SalesLblPrint", swCashCreditSaleInPrint.isChecked() ? "Yes" : "No");
        updateValues.put("SalesmanNamePrint", swSalesManNameinPrint.isChecked() ? "Yes" : "No");
        updateValues.put("AMTInWordsPrint", swAmountWordsinPrint.isChecked() ? "Yes" : "No");
        updateValues.put("RefInRecPrint", swAgainstBillinReceiptPrint.isChecked() ? "Yes" : "No");
        updateValues.put("LimitPrintCount", swlimitPrintOut.isChecked() ? "Yes" : "No");
        // A blank count is stored as "0". Otherwise the trimmed text is stored, and
        // setSettingsView reads it back with getInt and shows only positive counts.
        updateValues.put("PrintCount", (etLimitCount.getText().toString().trim().length() <= 0 ? "0" : etLimitCount.getText().toString().trim()));
        updateValues.put("SwitchPrinter", swSwitchPrint.isChecked() ? "Yes" : "No");
        updateValues.put("EstBillDate", swEstBillDate.isChecked() ? "Yes" : "No");
        updateValues.put("EstBillNo", swEstBillNo.isChecked() ? "Yes" : "No");
        updateValues.put("MultMainLoc", swMultMainLoc.isChecked() ? "Yes" : "No");
        updateValues.put("UAEBTPrintFormat", swUAEBTPrintFormat.isChecked() ? "Yes" : "No");
        updateValues.put("CancelVoucher", swCancelTransaction.isChecked() ? "Yes" : "No");
        updateValues.put("NewSaleInReference", swCurrentSalesReference.isChecked() ? "Yes" : "No");
        updateValues.put("LogoInPrint", swLogoInInvoice.isChecked() ? "Yes" : "No");
        updateValues.put("CrDrRefInReceipt", swCrDrReferenceInReceipt.isChecked() ? "Yes" : "No");
        updateValues.put("ReferenceInCNote", swCreditnoteReference.isChecked() ? "Yes" : "No");
        updateValues.put("FreeItemScheme", swFreeItemScheme.isChecked() ? "Yes" : "No");
        updateValues.put("ItemStockWithValue", swItemStockWithValue.isChecked() ? "Yes" : "No");
        //syncControl Starts here
        updateValues.put("SyncTimeControl", swSyncControl.isChecked() ? "Yes" : "No");
        // The sync time is stored as the HH:mm text in the field. When sync control is off, that
        // field holds the current time put there by the loader or by the switch handler, so that
        // time is what gets written.
        updateValues.put("SyncTime", etSyncControlTime.getText().toString().trim());
        //syncControl Ends here
        //start of billBlocking
        updateValues.put("BillBlocking", swBillBlocking.isChecked() ? "Yes" : "No");
        updateValues.put("CreditLimitBlocking", CbOverDueCreditLimit.isChecked() ? "Yes" : "No");
        updateValues.put("OverDueDaysBlocking", CbOverDueDays.isChecked() ? "Yes" : "No");


        // The overdue day limit counts only when its checkbox is ticked. For example, a text of
        // "30" with the box cleared saves 0. Blank or "." text also saves 0.
        updateValues.put("OverDueDays", (CbOverDueDays.isChecked() && !etOverDueDays.getText().toString().trim().equals("") && !etOverDueDays.getText().toString().trim().equals(".") && etOverDueDays.getText().toString().trim().length() > 0 ? Integer.parseInt(etOverDueDays.getText().toString().trim()) : 0));
        updateValues.put("OverDueNoOfBillsBlocking", CbOverDueBillNos.isChecked() ? "Yes" : "No");
        // Same rule for the count of overdue bills. Note that onCreate makes this text field
        // invisible, but its content is still read here.
        updateValues.put("OverDueNoOfBills", (CbOverDueBillNos.isChecked() && !etOverDueBillNos.getText().toString().trim().equals("") && !etOverDueBillNos.getText().toString().trim().equals(".") && etOverDueBillNos.getText().toString().trim().length() > 0 ? Integer.parseInt(etOverDueBillNos.getText().toString().trim()) : 0));
        updateValues.put("AllowCashSales", CbAllowCashSale.isChecked() ? "Yes" : "No");
        updateValues.put("BillBlockInSales", cbApplicableinSale.isChecked() ? "Yes" : "No");
        updateValues.put("BillBlockInOrder", cbApplicableinOrder.isChecked() ? "Yes" : "No");
        //end of BillBlocking
        //start of barcodeSettings
        updateValues.put("BarcodeSettings", swBarCodeSettings.isChecked() ? "Yes" : "No");
        // These two length columns are written as 0 on every save. The barcode layout is carried
        // by the start and end pairs and the total length below.
        updateValues.put("ItemBarLength", 0);
        updateValues.put("BarStartNo",BarStart);
        updateValues.put("BarQtyLength", 0);
        updateValues.put("ItemBarStart", ItemBarStart);
        updateValues.put("ItemBarEnd", ItemBarEnd);
        updateValues.put("BarQtyStart", BarQtyStart);
        updateValues.put("BarQtyEnd", BarQtyEnd);
        updateValues.put("UPriceStart", UPriceStart);
        updateValues.put("UPriceEnd", UPriceEnd);
        // hasQty and hasUnitPrice record whether the barcode has quantity and unit-price segments.
        // setSettingsView uses them to decide whether to enable and fill the matching start and
        // end fields.
        updateValues.put("hasQty", cbBarCodeQtyLength.isChecked() ? "Yes" : "No");
        updateValues.put("hasUnitPrice", cbBarCodeUPLength.isChecked() ? "Yes" : "No");
        updateValues.put("BarcodeLength", BarcodeLength);
        //end of barcodeSettings
        // start of OverDueInfo
        updateValues.put("OverDueInfo", swOverDueInfo.isChecked() ? "Yes" : "No");
        // Parsed regardless of the OverDueInfo switch. Turning the switch off clears the field, so
        // the days are then saved as 0.
        updateValues.put("OverDueInfoDays", (!etOverDueInfo.getText().toString().trim().equals("") && !etOverDueInfo.getText().toString().trim().equals(".") && etOverDueInfo.getText().toString().trim().length() > 0 ? Integer.parseInt(etOverDueInfo.getText().toString().trim()) : 0));
        // end of OverDueInfo

        updateValues.put("ClosingRate", rbClosingRate.isChecked() ? "Yes" : "No");
        updateValues.put("SalesRate", rbSalesRate.isChecked() ? "Yes" : "No");
        updateValues.put("ItemMRP", cbItemMRP.isChecked() ? "Yes" : "No");
        updateValues.put("XQtyEntry", swXField.isChecked() ? "Yes" : "No");
        // XFieldUnit is written as an empty string on every save, matching the handlers that clear
        // etXFieldUnit.
        updateValues.put("XFieldUnit", "");
        updateValues.put("LPONO", swLPONO.isChecked() ? "Yes" : "No");
        updateValues.put("GSTDisplay", swDisplayGSTNTRN.isChecked() ? "Yes" : "No");
        updateValues.put("MultipleBarcode", swMulitpleBarcode.isChecked() ? "Yes" : "No");
        updateValues.put("POSCollection", swPOSCollection.isChecked()?"Yes":"No");
        updateValues.put("OrderApproval", swOrderApproval.isChecked()?"Yes":"No");
        updateValues.put("SealInPrint", swSealeInShare.isChecked()?"Yes":"No");
        updateValues.put("UPIQRInPrint", swUPIQRInPrint.isChecked()?"Yes":"No");
        updateValues.put("SOSPartialConversion", swSOSPartialConversion.isChecked()?"Yes":"No");
        updateValues.put("SODVPartialConversion", swSODVNPartialConversion.isChecked()?"Yes":"No");
        updateValues.put("MRPInPrint", swMRPInPrint.isChecked()?"Yes":"No");
        updateValues.put("LPODetailsInPrint",swLPODetailsInPrint.isChecked()?"Yes":"No" );
        updateValues.put("XFSingleEntryView", swXFSingleView.isChecked()?"Yes":"No");
        updateValues.put("HideTAXPerc", swHideGSTPerc.isChecked()?"Yes":"No");
        updateValues.put("EListWithIncRate", swEListIncRate.isChecked()?"Yes":"No");
        updateValues.put("XFieldMUALTUDialog", swXFMUALUDialogEntry.isChecked()?"Yes":"No");
        updateValues.put("XFieldInPrint", swXFieldInPrint.isChecked()?"Yes":"No");
        // The labels are saved even when the in-print switch is off. In that case the switch
        // handler has emptied both fields, so empty labels are stored.
        String XFieldUnit1;
        String XFieldUnit2;
        XFieldUnit1 = !etXField1Label.getText().toString().trim().equals("") && etXField1Label.getText().toString().trim().length() > 0 ? etXField1Label.getText().toString().trim() : "";
        XFieldUnit2 = !etXField2Label.getText().toString().trim().equals("") && etXField2Label.getText().toString().trim().length() > 0 ? etXField2Label.getText().toString().trim() : "";

        updateValues.put("XField1Label", XFieldUnit1);
        updateValues.put("XField2Label", XFieldUnit2);
        updateValues.put("CategoryFilter", swCategoryFilter.isChecked()?"Yes":"No");
        updateValues.put("MultipleCategoryFilter", swMultipleCategoryFilter.isChecked()?"Yes":"No");
        updateValues.put("CategoryAsGroup", swCategoryAsGroupWise.isChecked()?"Yes":"No");
        updateValues.put("EstPrintFromReport", swEstPrintFromReport.isChecked()?"Yes":"No");
        updateValues.put("EstPrintWithCustDetails", swEstPrintCustDetails.isChecked()?"Yes":"No");
        // An empty label falls back to "ESTIMATE". The loader applies the same fallback, so the
        // printed label is never blank.
        updateValues.put("EstPrintLabel", (etEstLabelName.getText().toString().trim().isEmpty() ? "ESTIMATE" : etEstLabelName.getText().toString().trim()));
        updateValues.put("ShowItemAlias", cbItemAlias.isChecked()?"Yes":"No");
        updateValues.put("ShowItemCode", cbItemCode.isChecked()?"Yes":"No");
        updateValues.put("SyncMenu", swSyncMenu.isChecked()?"Yes":"No");
        updateValues.put("TimeStamp", swTimeStamp.isChecked()?"Yes":"No");
        updateValues.put("SalesTimeStamp", cbSalesTimestamp.isChecked()?"Yes":"No");
        updateValues.put("SOTimeStamp", cbSOTimestamp.isChecked()?"Yes":"No");
        updateValues.put("SRTimeStamp", cbSRTimestamp.isChecked()?"Yes":"No");
        updateValues.put("ReportsPeriod", swSalesPeriodControl.isChecked()?"Yes":"No");
        updateValues.put("PeriodFilter", SelectedPeriodFilter);
        updateValues.put("AUTInTransfer", swAUTTransfer.isChecked()?"Yes":"No");
        updateValues.put("PrintBothRate",swIncRateAndInAMT.isChecked()?"Yes":"No");
        updateValues.put("PrintGodownAddress",swPrintGodownAddress.isChecked()?"Yes":"No");
        updateValues.put("PrintDateInBTPrinter",swPrintDateInBTPrinter.isChecked()?"Yes":"No");
        // "Yes" only when the company has O2S, mobile order-to-sale is off and the godown switch
        // is on. This mirrors the UI, which hides the godown switch while order-to-sale is on.
        updateValues.put("SOSForOnlyGodown",(permissions.O2S == 1) && !(swMOrdertoSale.isChecked()) && swOrderForGodown.isChecked() ? "Yes" : "No");
        // Without O2S the sync value is stored blank and the mode "ALL", so no old sync setting
        // survives once the permission is gone.
        updateValues.put("SOSSyncDaysValue", permissions.O2S == 1 ? etOrderSyncConfig.getText().toString().trim() : "");
        updateValues.put("SOSSyncDaysMode", permissions.O2S == 1 ? SelectedSyncperiodFilter : "ALL");

        // Updates the company's existing row through the shared BaseActivity database set in
        // onCreate. No row is inserted, so the save reaches the table only if setSettingsView
        // found that row. Closing the screen with finish() follows only after the update call.
        db.update("CommonSettingsTemp", updateValues, "CompanyId=?", new String[]{String.valueOf(SelectedCompanyId)});
        finish();
    }

    /**
     * Reads the company's row and sets every widget from it. Listeners were already attached in
     * onCreate, and setChecked calls those listeners whenever the state changes. That is why
     * several fields are read only after their parent switch has been set: the parent's handler
     * may reset or clear the child first.
     */
    private void setSettingsView() {

        // cm.* puts every CommonSettingsTemp column first. The LEFT JOIN adds FormatStr, built as
        // "FormatName (PaperType)" for the format whose ServerId equals the stored A4Format.
        cur = db.rawQuery("SELECT cm.*,FormatName||' ('||PaperType||')' as FormatStr FROM CommonSettingsTemp cm LEFt JOIN RegularPrintFormatMaster rpf on cm.A4Format=rpf.ServerId WHERE CompanyID=?", new String[]{String.valueOf(SelectedCompanyId)});
        if (cur != null) {
            // With no row for the company, the settings panel and the Save button are hidden, so
            // saveTempSettings cannot be reached.
            if (cur.getCount() > 0) {
                ViewSettings.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                // Only the first row is used. The positional reads that follow (columns 6 to 20,
                // skipping 15) depend on the physical column order of CommonSettingsTemp, because
                // cm.* comes first in the select list.
                cur.moveToPosition(0);
                swOrderB2BB2C.setChecked(cur.getString(6).equals("Yes"));
                // AdditionalDisc is set before the item-wise switch. Turning it on fires the
                // cbadddisc handler, which unchecks item-wise, so the stored item-wise value has
                // to be applied after it.
                swAddDisc.setChecked(cur.getString(7).equals("Yes"));
                swAddDiscItemWise.setChecked(cur.getString(8).equals("Yes"));
                swIWLastDisc.setChecked(cur.getString(9).equals("Yes"));
                swnegStock.setChecked(cur.getString(10).equals("Yes"));
                swnegOrder.setChecked(cur.getString(cur.getColumnIndexOrThrow("OrderNegSTK")).trim().equals("Yes"));
                // Turning the sales-return quantity switch off makes its handler tick RTQty and
                // clear RPQty and DQty. The three checkboxes are therefore loaded after the switch
                // so their stored values win.
                swSRQtyField.setChecked(cur.getString(11).equals("Yes"));
                cbRTQty.setChecked(cur.getString(12).equals("Yes"));
                cbRPQty.setChecked(cur.getString(13).equals("Yes"));
                cbDQty.setChecked(cur.getString(14).equals("Yes"));
                swSyncAlert.setChecked(cur.getString(16).equals("Yes"));
                swNarration.setChecked(cur.getString(17).equals("Yes"));
                swPrintOutstanding.setChecked(cur.getString(18).equals("Yes"));
                // Loaded after cbRPQty because clearing RPQty fires a handler that unchecks and
                // hides this switch.
                swPrintRPLQty.setChecked(cur.getString(19).equals("Yes"));
                swARAdvanceAmt.setChecked(cur.getString(20).equals("Yes"));
                swNarrationInPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("NarrationInPrint")).equals("Yes"));
                swOrderNoUserwise.setChecked(cur.getString(cur.getColumnIndexOrThrow("SOVchNoUserwise")).equals("Yes"));
                swIncRateinPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("IncRateInPrint")).equals("Yes"));
                swExpToTally.setChecked(cur.getString(cur.getColumnIndexOrThrow("ExpenseToTally")).equals("Yes"));
                swIncRateAndInAMT.setChecked(cur.getString(cur.getColumnIndexOrThrow("PrintBothRate")).equals("Yes"));
                // The hide-tax group starts hidden and its include-rate option off. The stored
                // include-rate value is applied only when hide-tax is on, so it cannot stay on
                // under a disabled parent.
                vwHideGSTField.setVisibility(View.GONE);
                swEListIncRate.setChecked(false);
                swHideGSTPerc.setChecked(cur.getString(cur.getColumnIndexOrThrow("HideTAXPerc")).equals("Yes"));
                if(swHideGSTPerc.isChecked()){
                    swEListIncRate.setChecked(cur.getString(cur.getColumnIndexOrThrow("EListWithIncRate")).equals("Yes"));
                    vwHideGSTField.setVisibility(View.VISIBLE);
                }
                // The AUT transfer option is shown as on only if it was saved on and the company
                // still has AUT permission.
                swAUTTransfer.setChecked(cur.getString(cur.getColumnIndexOrThrow("AUTInTransfer")).equals("Yes") && permissions.AUT==1);

                swOrderDeliveryDate.setChecked(cur.getString(cur.getColumnIndexOrThrow("OrderDeliveryDate")).equals("Yes"));
                swChangeVoucherDate.setChecked(cur.getString(cur.getColumnIndexOrThrow("ChangeVchDate")).equals("Yes"));
                swnegStockTransfer.setChecked(cur.getString(cur.getColumnIndexOrThrow("TransferNegSTK")).equals("Yes"));
                swAddDiscInReceipt.setChecked(cur.getString(cur.getColumnIndexOrThrow("AddDiscInReceipt")).equals("Yes"));
                swCostCenterInReceipt.setChecked(cur.getString(cur.getColumnIndexOrThrow("CostCenterInReceipt")).equals("Yes"));
                swOrderDetailsOnly.setChecked(cur.getString(cur.getColumnIndexOrThrow("PrintODetailsOnly")).equals("Yes"));
                swtaxSummary.setChecked(cur.getString(cur.getColumnIndexOrThrow("TaxSummaryInPrint")).equals("Yes"));
                // Order-to-sale controls exist only with O2S permission. The godown switch is
                // hidden while order-to-sale is on, matching the rule saveTempSettings applies to
                // SOSForOnlyGodown.
                if (permissions.O2S == 1) {
                    swMOrdertoSale.setVisibility(View.VISIBLE);
                    vwOrdertoSaleDate.setVisibility(View.VISIBLE);
                    swMOrdertoSale.setChecked(cur.getString(cur.getColumnIndexOrThrow("MobileOrderToSale")).equals("Yes"));
                    if(cur.getString(cur.getColumnIndexOrThrow("MobileOrderToSale")).equals("Yes")){
                        swOrderForGodown.setVisibility(View.GONE);
                    }else{
                        swOrderForGodown.setVisibility(View.VISIBLE);
                    }
                    swOrderForGodown.setChecked(cur.getString(cur.getColumnIndexOrThrow("SOSForOnlyGodown")).equals("Yes"));
                    SelectedSyncperiodFilter = "ALL";
                    SelectedSyncperiodFilter = cur.getString(cur.getColumnIndexOrThrow("SOSSyncDaysMode")).trim();
                    // Positions the sync-mode spinner by the stored text. onItemSelected then sets
                    // up etOrderSyncConfig for that mode when the spinner reports the selection.
                    spinnerSyncPeriodFilter.setSelection(Utils.getPositionOfArrayString(SyncperiodFilter, SelectedSyncperiodFilter));
                    etOrderSyncConfig.setText(cur.getString(cur.getColumnIndexOrThrow("SOSSyncDaysValue")).trim());
                } else {
                    swMOrdertoSale.setVisibility(View.GONE);
                    swOrderForGodown.setVisibility(View.GONE);
                    vwOrdertoSaleDate.setVisibility(View.GONE);
                }

                swDialogEntry.setChecked(cur.getString(cur.getColumnIndexOrThrow("DialogItemEntry")).equals("Yes"));
                swRoundoff.setChecked(cur.getString(cur.getColumnIndexOrThrow("RoundOff")).equals("Yes"));
                swShorPrOutstanding.setChecked(cur.getString(cur.getColumnIndexOrThrow("A4ShorPrOutstanding")).equals("Yes"));
                swLocalLangInPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("LocNameInBTPrint")).equals("Yes"));
                swCashCreditSaleInPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("SalesLblPrint")).equals("Yes"));
                swSalesManNameinPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("SalesmanNamePrint")).equals("Yes"));
                swAmountWordsinPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("AMTInWordsPrint")).equals("Yes"));
                swAgainstBillinReceiptPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("RefInRecPrint")).equals("Yes"));
                swlimitPrintOut.setChecked(cur.getString(cur.getColumnIndexOrThrow("LimitPrintCount")).equals("Yes"));
                swSwitchPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("SwitchPrinter")).trim().equals("Yes"));
                // The print count is shown only when the limit switch is on, and a stored 0
                // appears as an empty field instead of "0".
                if (swlimitPrintOut.isChecked()) {
                    int CptCount = cur.getInt(cur.getColumnIndexOrThrow("PrintCount"));
                    etLimitCount.setText((CptCount > 0 ? String.valueOf(CptCount) : ""));
                }
                swUAEBTPrintFormat.setChecked(cur.getString(cur.getColumnIndexOrThrow("UAEBTPrintFormat")).trim().equals("Yes"));
                swMultMainLoc.setChecked(cur.getString(cur.getColumnIndexOrThrow("MultMainLoc")).trim().equals("Yes"));
                swFastPOS.setChecked(cur.getString(cur.getColumnIndexOrThrow("FastPOS")).equals("Yes"));
                // The skip-quantity and skip-rate options only apply under fast POS. When fast POS
                // is off they are forced off, so saving writes "No" for both.
                if (swFastPOS.isChecked()) {
                    vwFastPOS.setVisibility(View.VISIBLE);
                    swSkipQty.setChecked(cur.getString(cur.getColumnIndexOrThrow("SkipQtyEntry")).equals("Yes"));
                    swSkipRate.setChecked(cur.getString(cur.getColumnIndexOrThrow("SkipRateEntry")).equals("Yes"));
                } else {
                    vwFastPOS.setVisibility(View.GONE);
                    swSkipQty.setChecked(false);
                    swSkipRate.setChecked(false);
                }

                // All barcode fields are emptied and the quantity and unit-price pairs disabled
                // before loading. With barcode settings off, the screen then shows a blank, locked
                // layout.
                etBarcodeTotalLength.setText("");
                etItembarCodeStart.setText("");
                etItembarCodeEnd.setText("");
                etBarcodeStartNo.setText("");
                etBarCodeQtyStart.setText("");
                etBarCodeQtyEnd.setText("");
                etBarCodeQtyStart.setEnabled(false);
                etBarCodeQtyEnd.setEnabled(false);
                etBarCodeUPStart.setText("");
                etBarCodeUPEnd.setText("");
                etBarCodeUPStart.setEnabled(false);
                etBarCodeUPEnd.setEnabled(false);
                // The barcode-settings group is visible unless multiple barcode is on, in which
                // case the two options exclude each other.
                vwMulitpleBarcodeControl.setVisibility(View.VISIBLE);
                swMulitpleBarcode.setChecked(cur.getString(cur.getColumnIndexOrThrow("MultipleBarcode")).trim().equals("Yes"));
                if(swMulitpleBarcode.isChecked()) vwMulitpleBarcodeControl.setVisibility(View.GONE);

                swBarCodeSettings.setChecked(cur.getString(cur.getColumnIndexOrThrow("BarcodeSettings")).trim().equals("Yes"));
                cbBarCodeQtyLength.setChecked(cur.getString(cur.getColumnIndexOrThrow("hasQty")).trim().equals("Yes"));
                cbBarCodeUPLength.setChecked(cur.getString(cur.getColumnIndexOrThrow("hasUnitPrice")).trim().equals("Yes"));
                // Stored numbers of 0 or less are shown as empty fields. For example, an
                // ItemBarStart of "0" shows blank and a "3" shows "3". The qty and unit-price
                // pairs are enabled and filled only when their flags are "Yes".
                if (swBarCodeSettings.isChecked()) {
                    vwBarCodeSettings.setVisibility(View.VISIBLE);
                    String ItemBarStart = cur.getString(cur.getColumnIndexOrThrow("ItemBarStart")).trim(), ItemBarEnd = cur.getString(cur.getColumnIndexOrThrow("ItemBarEnd")).trim();
                    etItembarCodeStart.setText((Integer.parseInt(ItemBarStart) <= 0 ? "" : ItemBarStart));
                    etItembarCodeEnd.setText((Integer.parseInt(ItemBarEnd) <= 0 ? "" : ItemBarEnd));

                    ItemBarStart = cur.getString(cur.getColumnIndexOrThrow("BarStartNo")).trim();
                    etBarcodeStartNo.setText((Integer.parseInt(ItemBarStart) <= 0 ? "" : ItemBarStart));
                    ItemBarStart = cur.getString(cur.getColumnIndexOrThrow("BarcodeLength")).trim();
                    etBarcodeTotalLength.setText((Integer.parseInt(ItemBarStart) <= 0 ? "" : ItemBarStart));
                    if (cbBarCodeQtyLength.isChecked()) {
                        etBarCodeQtyStart.setEnabled(true);
                        etBarCodeQtyEnd.setEnabled(true);
                        String BarQtyStart = cur.getString(cur.getColumnIndexOrThrow("BarQtyStart")).trim(), BarQtyEnd = cur.getString(cur.getColumnIndexOrThrow("BarQtyEnd")).trim();
                        etBarCodeQtyStart.setText((Integer.parseInt(BarQtyStart) <= 0 ? "" : BarQtyStart));
                        etBarCodeQtyEnd.setText((Integer.parseInt(BarQtyEnd) <= 0 ? "" : BarQtyEnd));
                    }
                    if (cbBarCodeUPLength.isChecked()) {
                        etBarCodeUPStart.setEnabled(true);
                        etBarCodeUPEnd.setEnabled(true);
                        String UPriceStart = cur.getString(cur.getColumnIndexOrThrow("UPriceStart")).trim(), UPriceEnd = cur.getString(cur.getColumnIndexOrThrow("UPriceEnd")).trim();
                        etBarCodeUPStart.setText((Integer.parseInt(UPriceStart) <= 0 ? "" : UPriceStart));
                        etBarCodeUPEnd.setText((Integer.parseInt(UPriceEnd) <= 0 ? "" : UPriceEnd));
                    }

                }
                swPOSCollection.setChecked(cur.getString(cur.getColumnIndexOrThrow("POSCollection")).trim().equals("Yes"));
                // The field is first given the current time, then replaced with the stored time
                // only when sync control is on. The time picker later splits this text on ":", so
                // it always starts in HH:mm form.
                etSyncControlTime.setText(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
                swSyncControl.setChecked(cur.getString(cur.getColumnIndexOrThrow("SyncTimeControl")).trim().equals("Yes"));
                if (swSyncControl.isChecked()) {
                    vwSyncControl.setVisibility(View.VISIBLE);
                    String Time = cur.getString(cur.getColumnIndexOrThrow("SyncTime")).trim();
                    etSyncControlTime.setText(Time);
                }

                swItemStockWithValue.setChecked(cur.getString(cur.getColumnIndexOrThrow("ItemStockWithValue")).trim().equals("Yes"));
                vwItemStockSummary.setVisibility(View.GONE);
                // Stock-with-value details default to closing rate with MRP off. The stored
                // choices replace these only when the feature is on.
                rbClosingRate.setChecked(true);
                cbItemMRP.setChecked(false);
                if (swItemStockWithValue.isChecked()) {
                    vwItemStockSummary.setVisibility(View.VISIBLE);
                    rbClosingRate.setChecked(cur.getString(cur.getColumnIndexOrThrow("ClosingRate")).trim().equals("Yes"));
                    rbSalesRate.setChecked(cur.getString(cur.getColumnIndexOrThrow("SalesRate")).trim().equals("Yes"));
                    cbItemMRP.setChecked(cur.getString(cur.getColumnIndexOrThrow("ItemMRP")).trim().equals("Yes"));

                }

                // Without sales or sales-order permission, the matching bill-blocking checkboxes
                // are hidden. The load below also keeps them unchecked through the permission
                // test.
                if (permissions.sales==0) {
                    CbAllowCashSale.setVisibility(View.GONE);
                    cbApplicableinSale.setVisibility(View.GONE);
                }
                if (permissions.salesOrder==0) {
                    cbApplicableinOrder.setVisibility(View.GONE);

                }
                // Bill-blocking controls are cleared first so that a row with blocking off shows
                // nothing ticked. The stored days and bill counts are shown only when positive.
                CbOverDueCreditLimit.setChecked(false);
                CbOverDueDays.setChecked(false);
                etOverDueDays.setText("");
                CbOverDueBillNos.setChecked(false);
                etOverDueBillNos.setText("");
                CbAllowCashSale.setChecked(false);
                cbApplicableinSale.setChecked(false);
                cbApplicableinOrder.setChecked(false);

                swBillBlocking.setChecked(cur.getString(cur.getColumnIndexOrThrow("BillBlocking")).trim().equals("Yes"));
                if (swBillBlocking.isChecked()) {
                    vwBillBlocking.setVisibility(View.VISIBLE);
                    CbOverDueCreditLimit.setChecked(cur.getString(cur.getColumnIndexOrThrow("CreditLimitBlocking")).trim().equals("Yes"));
                    CbOverDueDays.setChecked(cur.getString(cur.getColumnIndexOrThrow("OverDueDaysBlocking")).trim().equals("Yes"));
                    int OverDueDays = cur.getInt(cur.getColumnIndexOrThrow("OverDueDays"));
                    etOverDueDays.setText((OverDueDays > 0 ? String.valueOf(OverDueDays) : ""));
                    CbOverDueBillNos.setChecked(cur.getString(cur.getColumnIndexOrThrow("OverDueNoOfBillsBlocking")).trim().equals("Yes"));
                    int OverDueNoOfBills = cur.getInt(cur.getColumnIndexOrThrow("OverDueNoOfBills"));
                    etOverDueBillNos.setText((OverDueNoOfBills > 0 ? String.valueOf(OverDueNoOfBills) : ""));
                    // Cash-sale and applicability options are checked only if stored "Yes" and the
                    // relevant permission is 1. A saved "Yes" without the permission loads as off.
                    CbAllowCashSale.setChecked(permissions.sales==1 && cur.getString(cur.getColumnIndexOrThrow("AllowCashSales")).trim().equals("Yes"));
                    cbApplicableinSale.setChecked(permissions.sales==1 && cur.getString(cur.getColumnIndexOrThrow("BillBlockInSales")).trim().equals("Yes"));
                    cbApplicableinOrder.setChecked(permissions.salesOrder==1 && cur.getString(cur.getColumnIndexOrThrow("BillBlockInOrder")).trim().equals("Yes"));

                }

                // The overdue-info days are cleared before load, and a stored value appears only
                // when the switch is on and the days are above 0.
                etOverDueInfo.setText("");
                swOverDueInfo.setChecked(cur.getString(cur.getColumnIndexOrThrow("OverDueInfo")).trim().equals("Yes"));
                if (swOverDueInfo.isChecked()) {
                    vwOverDueInfo.setVisibility(View.VISIBLE);
                    int OverDueInfoDays = cur.getInt(cur.getColumnIndexOrThrow("OverDueInfoDays"));
                    etOverDueInfo.setText((OverDueInfoDays > 0 ? String.valueOf(OverDueInfoDays) : ""));

                }
                etEstKeyWord.setText("");
                // With estimate permission, the estimate panels are shown and filled. Turning the
                // hide-keyword switch on fires its handler, which empties the keyword field, so
                // the stored keyword is set after the switch.
                if (permissions.EST==1) {
                    vwPrintEstimate.setVisibility(View.VISIBLE);
                    vwEstimate.setVisibility(View.VISIBLE);
                    swEstHideKeyWord.setChecked(cur.getString(cur.getColumnIndexOrThrow("EstHideKeyWord")).equals("Yes"));
                    if (swEstHideKeyWord.isChecked()) {
                        vwEstKeyWord.setVisibility(View.VISIBLE);
                        etEstKeyWord.setText(cur.getString(cur.getColumnIndexOrThrow("EstKeyWord")).trim());
                    } else {
                        vwEstKeyWord.setVisibility(View.GONE);
                        etEstKeyWord.setText("");
                    }

                    swEstBillDate.setChecked(cur.getString(cur.getColumnIndexOrThrow("EstBillDate")).trim().equals("Yes"));
                    swEstBillNo.setChecked(cur.getString(cur.getColumnIndexOrThrow("EstBillNo")).trim().equals("Yes"));
                    swEstPrintFromReport.setChecked(cur.getString(cur.getColumnIndexOrThrow("EstPrintFromReport")).trim().equals("Yes"));
                    // An empty stored label is shown as "ESTIMATE", the same fallback used on
                    // save.
                    etEstLabelName.setText((!(cur.getString(cur.getColumnIndexOrThrow("EstPrintLabel")).trim().isEmpty()) ? cur.getString(cur.getColumnIndexOrThrow("EstPrintLabel")).trim() : "ESTIMATE"));
                    swEstPrintCustDetails.setChecked(cur.getString(cur.getColumnIndexOrThrow("EstPrintWithCustDetails")).trim().equals("Yes"));

                } else {
                    vwPrintEstimate.setVisibility(View.GONE);
                    vwEstimate.setVisibility(View.GONE);
                    swEstHideKeyWord.setChecked(false);
                    vwEstKeyWord.setVisibility(View.GONE);
                    etEstKeyWord.setText("");
                    swEstPrintFromReport .setChecked(false);
                    etEstLabelName.setText("ESTIMATE");
                    swEstPrintCustDetails.setChecked(false);
                    swEstBillDate.setChecked(false);
                    swEstBillNo.setChecked(false);
                }
                // Extra-field controls are reset before load. Its sub-options and print labels are
                // applied only when the extra field is on, and the labels only when printing them
                // is also on.
                etXFieldUnit.setText("");

                vwXFieldInPrint.setVisibility(View.GONE);
                etXField1Label.setText("");
                etXField2Label.setText("");
                swXField.setChecked(cur.getString(cur.getColumnIndexOrThrow("XQtyEntry")).trim().equals("Yes"));
                if (swXField.isChecked()) {
                    vwXField.setVisibility(View.VISIBLE);
                    swXFMUALUDialogEntry.setChecked(cur.getString(cur.getColumnIndexOrThrow("XFieldMUALTUDialog")).trim().equals("Yes"));
                    swXFSingleView.setChecked(cur.getString(cur.getColumnIndexOrThrow("XFSingleEntryView")).trim().equals("Yes"));
                    etXFieldUnit.setText("");
                    swXFieldInPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("XFieldInPrint")).trim().equals("Yes"));
                    if (swXFieldInPrint.isChecked()) {
                        vwXFieldInPrint.setVisibility(View.VISIBLE);
                        String XField1Label = cur.getString(cur.getColumnIndexOrThrow("XField1Label")).trim(), XField2Label = cur.getString(cur.getColumnIndexOrThrow("XField2Label")).trim();

                        etXField1Label.setText(XField1Label);
                        etXField2Label.setText(XField2Label);

                    }
                }
                // The category filter and category-as-group options exclude each other. With the
                // filter on, its multiple-filter option is loaded and group-wise stays hidden and
                // off. With it off, group-wise is shown and loaded only with the groupwise
                // permission.
                vwItemCategoryAsGroupWiseFields.setVisibility(View.GONE);
                vwItemCategoryFilterFields.setVisibility(View.GONE);
                swCategoryAsGroupWise.setChecked(false);
                swMultipleCategoryFilter.setChecked(false);
                swCategoryFilter.setChecked(cur.getString(cur.getColumnIndexOrThrow("CategoryFilter")).trim().equals("Yes"));
                if(swCategoryFilter.isChecked()){
                    vwItemCategoryFilterFields.setVisibility(View.VISIBLE);
                    swMultipleCategoryFilter.setChecked(cur.getString(cur.getColumnIndexOrThrow("MultipleCategoryFilter")).trim().equals("Yes"));
                }else {
                    if (permissions.groupwise==1) {
                        vwItemCategoryAsGroupWiseFields.setVisibility(View.VISIBLE);
                        swCategoryAsGroupWise.setChecked(cur.getString(cur.getColumnIndexOrThrow("CategoryAsGroup")).trim().equals("Yes"));
                    }
                }

                cbItemAlias.setChecked(cur.getString(cur.getColumnIndexOrThrow("ShowItemAlias")).trim().equals("Yes"));
                cbItemCode.setChecked(cur.getString(cur.getColumnIndexOrThrow("ShowItemCode")).trim().equals("Yes"));
                swSyncMenu.setChecked(cur.getString(cur.getColumnIndexOrThrow("SyncMenu")).trim().equals("Yes"));
                swTimeStamp.setChecked(cur.getString(cur.getColumnIndexOrThrow("TimeStamp")).trim().equals("Yes"));
                // Per-voucher timestamp options are loaded only when timestamps are on. Otherwise
                // they are cleared so they save as "No".
                if (swTimeStamp.isChecked()) {
                    vwTimeStampDetails.setVisibility(View.VISIBLE);
                    cbSalesTimestamp.setChecked(cur.getString(cur.getColumnIndexOrThrow("SalesTimeStamp")).trim().equals("Yes"));
                    cbSOTimestamp.setChecked(cur.getString(cur.getColumnIndexOrThrow("SOTimeStamp")).trim().equals("Yes"));
                    cbSRTimestamp.setChecked(cur.getString(cur.getColumnIndexOrThrow("SRTimeStamp")).trim().equals("Yes"));
                } else {
                    vwTimeStampDetails.setVisibility(View.GONE);
                    cbSalesTimestamp.setChecked(false);
                    cbSOTimestamp.setChecked(false);
                    cbSRTimestamp.setChecked(false);

                }

                swSalesPeriodControl.setChecked(cur.getString(cur.getColumnIndexOrThrow("ReportsPeriod")).trim().equals("Yes"));
                // The stored period is kept in SelectedPeriodFilter even when period control is
                // off, but the spinner is moved to it only when the control is on.
                SelectedPeriodFilter = cur.getString(cur.getColumnIndexOrThrow("PeriodFilter")).trim();
                if (swSalesPeriodControl.isChecked()) {
                    vwPeriodControl.setVisibility(View.VISIBLE);
                    spinnerPeriodFilter.setSelection(Utils.getPositionOfArrayString(periodFilter, SelectedPeriodFilter));
                }
                swDisplayGSTNTRN.setChecked(cur.getString(cur.getColumnIndexOrThrow("GSTDisplay")).trim().equals("Yes"));


                // Order voucher type is forced off and hidden when the company lacks either the
                // VchType or the salesOrder permission.
                if(permissions.VchType ==0){
                    swOrderB2BB2C.setChecked(false);
                    swOrderB2BB2C.setVisibility(View.GONE);
                }
                if(permissions.salesOrder ==0){
                    swOrderB2BB2C.setChecked(false);
                    swOrderB2BB2C.setVisibility(View.GONE);
                }
                if (permissions.salesReturn ==0){
                    swSRQtyField.setChecked(false);
                    swSRQtyField.setVisibility(View.GONE);
                }
                if (permissions.AR ==0) {
                    swARAdvanceAmt.setChecked(false);
                    swARAdvanceAmt.setVisibility(View.GONE);
                } else {
                    swARAdvanceAmt.setVisibility(View.VISIBLE);
                }



                // Column 7 is the AdditionalDisc value. When it is "No", the item-wise discount
                // switch is hidden.
                if(cur.getString(7).equals("No")){
                    swAddDiscItemWise.setVisibility(View.GONE);
                }
                // The format id and its joined display name come from the same row, so the field
                // shows the name of the format that will be saved.
                SelectedRegulatFormat = cur.getInt(cur.getColumnIndexOrThrow("A4Format"));
                etPrinterFormat.setText(cur.getString(cur.getColumnIndexOrThrow("FormatStr")).trim());
                // Round-off was set earlier, and turning it on fired the handler that resets the
                // margin to "1.00". So the stored margin is read here, after that reset, and only
                // when round-off is on.
                if (swRoundoff.isChecked()) {
                    vwRoundOff.setVisibility(View.VISIBLE);
                    SelectedRoundoffValue = cur.getString(cur.getColumnIndexOrThrow("RoundOffValue"));
                } else {
                    vwRoundOff.setVisibility(View.GONE);
                    SelectedRoundoffValue = "1.00";

                }

                // The margin list follows the currency decimals: 2 gives the list 1.00, 0.50,
                // 0.25, and 3 gives the five three-decimal margins. The spinner is then positioned
                // on the stored margin. With 1 or fewer decimals the round-off switch is disabled
                // and no adapter is set.
                if (currencyNOD > 1) {
                    // Declare an ArrayAdapter for amount of decimals in settings.
                    switch (currencyNOD) {
                        case 2:
                            roundoffdecimalArray = roundoff2decimal;
                            break;
                        case 3:
                            roundoffdecimalArray = roundoff3decimal;
                            break;
                    }
                    ad = new ArrayAdapter<String>(this, R.layout.spinner, roundoffdecimalArray);
                    spRoundoffMargin.setAdapter(ad);
                    spRoundoffMargin.setSelection(Utils.getPositionOfArrayString(roundoffdecimalArray, SelectedRoundoffValue));
                } else {
                    swRoundoff.setEnabled(false);
                }

                swSOSPartialConversion.setChecked(cur.getString(cur.getColumnIndexOrThrow("SOSPartialConversion")).equals("Yes"));
                swSODVNPartialConversion.setChecked(cur.getString(cur.getColumnIndexOrThrow("SODVPartialConversion")).equals("Yes"));
                swSealeInShare.setChecked(cur.getString(cur.getColumnIndexOrThrow("SealInPrint")).equals("Yes"));
                swUPIQRInPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("UPIQRInPrint")).equals("Yes"));
                swMRPInPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("MRPInPrint")).equals("Yes"));

                swPrintGodownAddress.setChecked(cur.getString(cur.getColumnIndexOrThrow("PrintGodownAddress")).equals("Yes"));
                swPrintDateInBTPrinter.setChecked(cur.getString(cur.getColumnIndexOrThrow("PrintDateInBTPrinter")).equals("Yes"));
                swCancelTransaction .setChecked(cur.getString(cur.getColumnIndexOrThrow("CancelVoucher")).equals("Yes"));
                swCurrentSalesReference.setChecked(cur.getString(cur.getColumnIndexOrThrow("NewSaleInReference")).equals("Yes"));
                swOrderApproval.setChecked(cur.getString(cur.getColumnIndexOrThrow("OrderApproval")).equals("Yes"));
                swLogoInInvoice.setChecked(cur.getString(cur.getColumnIndexOrThrow("LogoInPrint")).equals("Yes"));
                swFreeItemScheme.setChecked(cur.getString(cur.getColumnIndexOrThrow("FreeItemScheme")).equals("Yes"));
                // The Cr/Dr reference option is loaded only with BWR permission, and the
                // credit-note reference only with sales-return permission. Otherwise each is
                // forced off.
                if (permissions.BWR==1){
                    swCrDrReferenceInReceipt.setChecked(cur.getString(cur.getColumnIndexOrThrow("CrDrRefInReceipt")).equals("Yes"));
                }else {
                    swCrDrReferenceInReceipt.setChecked(false);
                }
                if (permissions.salesReturn==1){
                    swCreditnoteReference.setChecked(cur.getString(cur.getColumnIndexOrThrow("ReferenceInCNote")).equals("Yes"));
                }else {
                    swCreditnoteReference.setChecked(false);
                }

                swLPONO.setChecked(cur.getString(cur.getColumnIndexOrThrow("LPONO")).equals("Yes"));
                // The LPO details-in-print option is shown and loaded only when LPO number is on.
                // With LPO off, this load leaves it at its existing state.
                if(swLPONO.isChecked()){
                    swLPODetailsInPrint.setVisibility(View.VISIBLE);
                    swLPODetailsInPrint.setChecked(cur.getString(cur.getColumnIndexOrThrow("LPODetailsInPrint")).equals("Yes"));
                }

            } else {
                ViewSettings.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
            }
            // The cursor is closed on the row path and on the empty path alike. A null cursor
            // takes the else branch and hides the panel and Save.
            cur.close();
        } else {
            ViewSettings.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }

    }

    /**
     * Opens a date picker on today's date and writes the chosen day into the order sync field as
     * year-MM-dd. DatePickerDialog reports months from 0, so 1 is added: month index 0 becomes
     * "01" and index 11 becomes "12". Days are padded the same way.
     */
    private void showDatePickerDialog() {
        // Get the current date
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year1, monthOfYear, dayOfMonth) -> {
            // Display the selected date in the field
            String selectedDate = year1 + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
            etOrderSyncConfig.setText(selectedDate);
        }, year, month, day);
        // Show the dialog
        datePickerDialog.show();
    }
    /**
     * Starts the 24-hour picker at the time already in the field, parsed from its HH:mm text. For
     * example "09:05" splits into "09" and "05", giving hour 9 and minute 5. The chosen time is
     * written back zero-padded, so hour 7 and minute 3 becomes "07:03" and stays parseable for the
     * next open.
     */
    private void showTimePickerDialog() {
        String time = etSyncControlTime.getText().toString();
        String[] parts = time.split(":");
        // Create a TimePickerDialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Handle the time selected by the user
                String selectedTime = String.format("%02d:%02d", hourOfDay, minute);
                etSyncControlTime.setText(selectedTime);
            }
        },
                Integer.parseInt(parts[0]), // Initial hour
                Integer.parseInt(parts[1]), // Initial minute
                true // Use 24-hour format
        );

        // Show the TimePickerDialog
        timePickerDialog.show();
    }


    /**
     * Dispatches on the id of the toggled control. The pattern is the same throughout: turning an
     * option on reveals its sub-panel, and turning it off hides the panel and resets its children.
     * saveTempSettings then stores defaults for options under a disabled parent. Because
     * setChecked calls this listener too, resets here can cascade into other cases.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbXField:
                if (isChecked) {
                    vwXField.setVisibility(View.VISIBLE);
                } else {
                    vwXField.setVisibility(View.GONE);
                    swXFSingleView.setChecked(false);
                    swXFMUALUDialogEntry.setChecked(false);
                    etXFieldUnit.setText("");
                    swXFieldInPrint.setChecked(false);
                    vwXFieldInPrint.setVisibility(View.GONE);
                    etXField1Label.setText("");
                    etXField2Label.setText("");
                }
                break;
            // Turning the sales-return quantity option off restores RTQty as the only ticked
            // quantity. It also clears and hides the RPL print option that depends on RPQty.
            case R.id.cbsrqty:
                if (isChecked) {
                    SRQtyFields.setVisibility(View.VISIBLE);
                } else {
                    SRQtyFields.setVisibility(View.GONE);
                    cbRTQty.setChecked(true);
                    cbRPQty.setChecked(false);
                    cbDQty.setChecked(false);
                    swPrintRPLQty.setChecked(false);
                    swPrintRPLQty.setVisibility(View.GONE);
                }

                break;
            case R.id.cbrpqty:
                if (isChecked) {
                    swPrintRPLQty.setVisibility(View.VISIBLE);
                } else {
                    swPrintRPLQty.setChecked(false);
                    swPrintRPLQty.setVisibility(View.GONE);
                }
                break;
            // Turning additional discount on resets item-wise discount and shows it only when the
            // company lacks estimate permission. Turning it off hides and clears it.
            case R.id.cbadddisc: {
                if (isChecked) {
                    if (permissions.EST==0) {
                        swAddDiscItemWise.setChecked(false);
                        swAddDiscItemWise.setVisibility(View.VISIBLE);
                    } else {
                        swAddDiscItemWise.setChecked(false);
                        swAddDiscItemWise.setVisibility(View.GONE);
                    }
                } else {
                    swAddDiscItemWise.setChecked(false);
                    swAddDiscItemWise.setVisibility(View.GONE);
                }
                break;
            }
            // Both branches empty the keyword. setSettingsView sets the stored keyword only after
            // checking this switch, so this handler does not wipe it during load.
            case R.id.cbESTDisplay: {
                if (isChecked) {
                    vwEstKeyWord.setVisibility(View.VISIBLE);
                    etEstKeyWord.setText("");
                } else {
                    vwEstKeyWord.setVisibility(View.GONE);
                    etEstKeyWord.setText("");
                }
                break;
            }
            case R.id.swFastPOS: {
                if (isChecked) {
                    vwFastPOS.setVisibility(View.VISIBLE);
                } else {
                    vwFastPOS.setVisibility(View.GONE);
                    swSkipQty.setChecked(false);
                    swSkipRate.setChecked(false);
                }
                break;
            }

            // Either direction resets the margin to "1.00" and moves the spinner to it. Since
            // roundoffdecimalArray is assigned in onCreate, the lookup has a list to search even
            // before setSettingsView rebuilds it.
            case R.id.swRoundOffList:
                if (isChecked) {
                    vwRoundOff.setVisibility(View.VISIBLE);
                    SelectedRoundoffValue = "1.00";
                    spRoundoffMargin.setSelection(Utils.getPositionOfArrayString(roundoffdecimalArray, SelectedRoundoffValue));
                } else {
                    vwRoundOff.setVisibility(View.GONE);
                    SelectedRoundoffValue = "1.00";
                    spRoundoffMargin.setSelection(Utils.getPositionOfArrayString(roundoffdecimalArray, SelectedRoundoffValue));
                }
                break;
            case R.id.swlimitPrintOut:
                if (isChecked) {
                    vwLimitPrintout.setVisibility(View.VISIBLE);
                } else {
                    vwLimitPrintout.setVisibility(View.GONE);
                    etLimitCount.setText("");
                }
                break;
            // Turning sync control off puts the current time back into the field. That keeps valid
            // HH:mm text for the time picker and for the saved SyncTime.
            case R.id.swSyncControl:
                if (isChecked) {
                    vwSyncControl.setVisibility(View.VISIBLE);
                } else {
                    vwSyncControl.setVisibility(View.GONE);
                    etSyncControlTime.setText(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
                }
                break;
            // Turning bill blocking off clears every blocking option and count. onClick relies on
            // this, because it sets this switch from the three checkboxes just before saving.
            case R.id.swBillBlocking:
                if (isChecked) {
                    vwBillBlocking.setVisibility(View.VISIBLE);
                } else {
                    vwBillBlocking.setVisibility(View.GONE);
                    CbOverDueCreditLimit.setChecked(false);
                    CbOverDueDays.setChecked(false);
                    etOverDueDays.setText("");
                    CbOverDueBillNos.setChecked(false);
                    etOverDueBillNos.setText("");
                    CbAllowCashSale.setChecked(false);
                    cbApplicableinSale.setChecked(false);
                    cbApplicableinOrder.setChecked(false);
                }
                break;

            // Turning barcode settings off blanks and locks all barcode fields and unticks the
            // quantity and unit-price boxes. Unticking those boxes fires their own cases below as
            // well.
            case R.id.swBarCodeSettings:
                if (isChecked) {
                    vwBarCodeSettings.setVisibility(View.VISIBLE);
                } else {
                    vwBarCodeSettings.setVisibility(View.GONE);
                    etBarcodeTotalLength.setText("");
                    etItembarCodeStart.setText("");
                    etItembarCodeEnd.setText("");
                    etBarcodeStartNo.setText("");
                    etBarCodeQtyStart.setText("");
                    etBarCodeQtyEnd.setText("");
                    etBarCodeQtyStart.setEnabled(false);
                    etBarCodeQtyEnd.setEnabled(false);
                    etBarCodeUPStart.setText("");
                    etBarCodeUPEnd.setText("");
                    etBarCodeUPStart.setEnabled(false);
                    etBarCodeUPEnd.setEnabled(false);
                    cbBarCodeQtyLength.setChecked(false);
                    cbBarCodeUPLength.setChecked(false);
                }
                break;
            case R.id.cbBarCodeQtyLength:
                if (isChecked) {
                    etBarCodeQtyStart.setEnabled(true);
                    etBarCodeQtyEnd.setEnabled(true);
                } else {
                    etBarCodeQtyStart.setText("");
                    etBarCodeQtyEnd.setText("");
                    etBarCodeQtyStart.setEnabled(false);
                    etBarCodeQtyEnd.setEnabled(false);
                }
                break;
            case R.id.cbBarCodeUPLength:
                if (isChecked) {
                    etBarCodeUPStart.setEnabled(true);
                    etBarCodeUPEnd.setEnabled(true);
                } else {
                    etBarCodeUPStart.setText("");
                    etBarCodeUPEnd.setText("");
                    etBarCodeUPStart.setEnabled(false);
                    etBarCodeUPEnd.setEnabled(false);
                }
                break;
            case R.id.swOverDueInfo:
                if (isChecked) {
                    vwOverDueInfo.setVisibility(View.VISIBLE);
                } else {
                    vwOverDueInfo.setVisibility(View.GONE);
                    etOverDueInfo.setText("");
                }
                break;
            case R.id.swItemStockWithValue:
                if (isChecked) {
                    vwItemStockSummary.setVisibility(View.VISIBLE);
                } else {
                    vwItemStockSummary.setVisibility(View.GONE);
                    rbClosingRate.setChecked(true);
                    cbItemMRP.setChecked(false);

                }
                break;
            case R.id.swLPONO:{
                if(isChecked){
                    swLPODetailsInPrint.setVisibility(View.VISIBLE);
                }else{
                    swLPODetailsInPrint.setVisibility(View.GONE);
                    swLPODetailsInPrint.setChecked(false);
                }
                break;
            }
            // Multiple barcode and barcode settings exclude each other. Turning multiple barcode
            // on hides the barcode group and switches barcode settings off, which cascades into
            // clearing its fields. Turning it off shows the group again.
            case R.id.swMultipleBarcode:{
                if (isChecked) {
                    vwMulitpleBarcodeControl.setVisibility(View.GONE);
                    swBarCodeSettings.setChecked(false);
                } else {
                    vwMulitpleBarcodeControl.setVisibility(View.VISIBLE);
                    etXFieldUnit.setText("");
                }
                break;
            }
            case R.id.swTimeStamp:{
                if (isChecked) {
                    vwTimeStampDetails.setVisibility(View.VISIBLE);
                } else {
                    vwTimeStampDetails.setVisibility(View.GONE);
                    cbSalesTimestamp.setChecked(false);
                    cbSOTimestamp.setChecked(false);
                    cbSRTimestamp.setChecked(false);
                }
                break;
            }
            // The include-rate option is only meaningful with tax percentage hidden, so it is
            // cleared when hide-tax is turned off.
            case R.id.swHideTAXPerc:{
                if (isChecked) {
                    vwHideGSTField.setVisibility(View.VISIBLE);
                }else{
                    vwHideGSTField.setVisibility(View.GONE);
                    swEListIncRate.setChecked(false);
                }
                break;
            }
            // Turning period control off resets the saved period to "ALL" and moves the spinner to
            // match.
            case R.id.swPeriod:{
                if (isChecked) {
                    vwPeriodControl.setVisibility(View.VISIBLE);
                }else{
                    vwPeriodControl.setVisibility(View.GONE);
                    SelectedPeriodFilter = "ALL";
                    spinnerPeriodFilter.setSelection(Utils.getPositionOfArrayString(periodFilter, SelectedPeriodFilter));
                }
                break;
            }
            case R.id.swXFieldInPrint:{
                if (isChecked) {
                    vwXFieldInPrint.setVisibility(View.VISIBLE);
                }else{
                    vwXFieldInPrint.setVisibility(View.GONE);
                    etXField1Label.setText("");
                    etXField2Label.setText("");
                }
                break;
            }
            // Turning the category filter on hides and clears category-as-group. Turning it off
            // clears multiple-filter and shows category-as-group again only with the groupwise
            // permission.
            case R.id.swCategoryFilter:{
                if(isChecked){
                    vwItemCategoryAsGroupWiseFields.setVisibility(View.GONE);
                    swCategoryAsGroupWise.setChecked(false);
                    vwItemCategoryFilterFields.setVisibility(View.VISIBLE);
                }else {
                    vwItemCategoryFilterFields.setVisibility(View.GONE);
                    swMultipleCategoryFilter.setChecked(false );
                    if (permissions.groupwise==1) {
                        vwItemCategoryAsGroupWiseFields.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }

            // Both branches untick the godown-only option, so it never carries over across an
            // order-to-sale change. It is visible only while order-to-sale is off.
            case R.id.swMObileToSale:{
                if (isChecked) {
                    swOrderForGodown.setVisibility(View.GONE);
                    swOrderForGodown.setChecked(false);
                }else{
                    swOrderForGodown.setVisibility(View.VISIBLE);
                    swOrderForGodown.setChecked(false);
                }
                break;
            }

        }
    }

    /**
     * Handles Save, Cancel, and taps on the print-format, sync-time and sync-date fields. Those
     * fields open a picker rather than accept typing.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            if ( SelectedCompanyId == 0) {
                Utils.showToast("Please Select Company", 1);
            } else {
                // Bill blocking is derived rather than taken from its switch: it is on if any of
                // credit limit, overdue days or overdue bill count is ticked. For example, with
                // only credit limit ticked it turns on. With none ticked it turns off, and its
                // handler clears all blocking options before the save.
                swBillBlocking.setChecked(CbOverDueCreditLimit.isChecked() || CbOverDueDays.isChecked() || CbOverDueBillNos.isChecked());
                CbAllowCashSale.setChecked(!swBillBlocking.isChecked() ? false : CbAllowCashSale.isChecked());
                saveTempSettings();

            }
        } else if (v == btnCancel) {
            finish();
        } else if (v == etPrinterFormat) {
            Intent intent = new Intent(this, SelectFieldsActivity.class);
            intent.putExtra("FILTER", "REGULARFORMAT");
            responsePrintFormat.launch(intent);
        }  else if (v == etSyncControlTime) {
            showTimePickerDialog();
        }
        else if (v == etOrderSyncConfig) {
            showDatePickerDialog();
        }
    }

    /**
     * Binds widgets, loads permissions and company data, and attaches listeners. The settings row
     * itself is loaded later in onStart, after these listeners exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_settings);
        // The shared database handles on BaseActivity are set from the application before any
        // query or update in this screen uses them.
        BaseActivity.db = MRApplication.db;
        BaseActivity.dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        // Gives the round-off handler and onNothingSelected a list to search before
        // setSettingsView picks the one for the currency.
        roundoffdecimalArray = roundoff2decimal;
        ViewSettings = findViewById(R.id.ll_ViewSettings);
        btnSave = findViewById(R.id.btnsave);
        swnegStock = (Switch) findViewById(R.id.swnegstk);
        swIWLastDisc = (Switch) findViewById(R.id.swiwlastdisc);
        swAddDisc = (Switch) findViewById(R.id.cbadddisc);
        swAddDiscItemWise = (Switch) findViewById(R.id.cbadddiscItemWise);
        swOrderB2BB2C = (Switch) findViewById(R.id.cbV2Order);
        swSRQtyField = (Switch) findViewById(R.id.cbsrqty);
        SRQtyFields = findViewById(R.id.srqtyfields);
        cbRTQty = (CheckBox) findViewById(R.id.cbrtqty);
        cbRPQty = (CheckBox) findViewById(R.id.cbrpqty);
        cbDQty = (CheckBox) findViewById(R.id.cbdqty);
        swSyncAlert = (Switch) findViewById(R.id.swSyncAlert);
        swNarration = (Switch) findViewById(R.id.swNarration);
        swPrintOutstanding = (Switch) findViewById(R.id.swPrintOutstanding);
        swPrintRPLQty = (Switch) findViewById(R.id.swPrintRPLQty);
        swARAdvanceAmt = (Switch) findViewById(R.id.cbARAdvanceAmt);
        btnCancel = findViewById(R.id.btncancel);
        swOrderNoUserwise = (Switch) findViewById(R.id.cbSOVchNoUserwise);
        swExpToTally = (Switch) findViewById(R.id.swExpToTally);
        swIncRateinPrint = (Switch) findViewById(R.id.swIncRateinPrint);
        swNarrationInPrint = (Switch) findViewById(R.id.swNarrinPrint);
        swChangeVoucherDate = (Switch) findViewById(R.id.swChangeVoucherDate);
        swOrderDeliveryDate = (Switch) findViewById(R.id.cbOVDeliveryDate);
        swnegStockTransfer = (Switch) findViewById(R.id.cbnegstktransfer);
        etPrinterFormat = (EditText) findViewById(R.id.etPrinterFormat);
        // Default format id, used until the row or the format picker supplies another.
        SelectedRegulatFormat = 1;
        swAddDiscInReceipt = (Switch) findViewById(R.id.swAddDiscReceipt);
        swOrderDetailsOnly = (Switch) findViewById(R.id.swOrderDetailsOnly);
        swtaxSummary = findViewById(R.id.swTAXSumInPrint);
        swMOrdertoSale = (Switch) findViewById(R.id.swMObileToSale);
        swDialogEntry = (Switch) findViewById(R.id.swDialogEntry);
        swRoundoff = (Switch) findViewById(R.id.swRoundOffList);
        vwRoundOff = findViewById(R.id.vwRoundOff);
        spRoundoffMargin = (Spinner) findViewById(R.id.spRoundoff);
        swEstHideKeyWord = (Switch) findViewById(R.id.cbESTDisplay);
        vwEstKeyWord = findViewById(R.id.vwEstKeyword);
        etEstKeyWord = (EditText) findViewById(R.id.etESTKeyword);
        swFastPOS = (Switch) findViewById(R.id.swFastPOS);
        swSkipQty = (Switch) findViewById(R.id.swSkipQty);
        vwFastPOS = findViewById(R.id.vwFastPOS);
        swSkipRate = (Switch) findViewById(R.id.swSkipRate);
        swShorPrOutstanding = (Switch) findViewById(R.id.swShorPrOutstanding);
        swLocalLangInPrint = (Switch) findViewById(R.id.swLocLangInPrint);

        vw_PrinterSettings = findViewById(R.id.vw_PrinterSettings);
        vw_OtherSettings = findViewById(R.id.vw_OtherSettings);
        vw_TransactionSettings = findViewById(R.id.vw_TransactionSettings);
        btnTransSettings = findViewById(R.id.btnTransSettings);
        btnOtherSettings = findViewById(R.id.btnOtherSettings);
        btnPrinterSettings = findViewById(R.id.btnPrinterSettings);
        btnUaeSettings = findViewById(R.id.btnUaeSettings);
        vw_UaeSettings = findViewById(R.id.vw_UAESettings);
        swCashCreditSaleInPrint = (Switch) findViewById(R.id.swCashCreditSaleInPrint);
        swSalesManNameinPrint = (Switch) findViewById(R.id.swSalesManName);
        swAmountWordsinPrint = (Switch) findViewById(R.id.swAmtInWords);
        swAgainstBillinReceiptPrint = (Switch) findViewById(R.id.swRefInRecPrint);
        swlimitPrintOut = (Switch) findViewById(R.id.swlimitPrintOut);
        vwLimitPrintout = findViewById(R.id.vwLimitPrintout);
        etLimitCount = (EditText) findViewById(R.id.etLimitCount);
        vw_UAEFeatures = findViewById(R.id.vw_UAEFeatures);
        swSwitchPrint = (Switch) findViewById(R.id.swSwitchPrint);
        swEstBillDate = (Switch) findViewById(R.id.swEstBillDate);
        swEstBillNo = (Switch) findViewById(R.id.swEstBillNo);
        swMultMainLoc = (Switch) findViewById(R.id.swMultMainLoc);
        swUAEBTPrintFormat = (Switch) findViewById(R.id.swUAEBTPrintFormat);
        swCancelTransaction =  (Switch) findViewById(R.id.swCancelTransaction);
        swCrDrReferenceInReceipt =  (Switch) findViewById(R.id.swCrDrReferenceInReceipt);
        swCreditnoteReference =  (Switch) findViewById(R.id.swCreditnoteReference);
        swCurrentSalesReference =  (Switch) findViewById(R.id.swCurrentSalesReference);
        swLogoInInvoice =  (Switch) findViewById(R.id.swLogoInInvoice);
        swFreeItemScheme =  (Switch) findViewById(R.id.swFreeItemScheme);
        swSyncControl = (Switch) findViewById(R.id.swSyncControl);
        vwSyncControl = findViewById(R.id.vwSyncControl);
        etSyncControlTime = (EditText) findViewById(R.id.etSyncControlTime);
        swItemStockWithValue = (Switch) findViewById(R.id.swItemStockWithValue);
        swBillBlocking = (Switch) findViewById(R.id.swBillBlocking);
        vwBillBlocking = findViewById(R.id.vwBillBlocking);
        etOverDueDays = (EditText) findViewById(R.id.etOverDueDays);
        swBarCodeSettings = (Switch) findViewById(R.id.swBarCodeSettings);
        vwBarCodeSettings = findViewById(R.id.vwBarCodeSettings);
        etBarcodeStartNo= (EditText) findViewById(R.id.etBarcodeStartNo);
        etItembarCodeStart = (EditText) findViewById(R.id.etItembarCodeStart);
        etItembarCodeEnd = (EditText) findViewById(R.id.etItemBarCodeEnd);
        etBarCodeQtyStart = (EditText) findViewById(R.id.etBarQtyStart);
        etBarCodeQtyEnd = (EditText) findViewById(R.id.etBarQtyEnd);
        cbBarCodeQtyLength = (CheckBox) findViewById(R.id.cbBarCodeQtyLength);
        cbBarCodeUPLength = (CheckBox) findViewById(R.id.cbBarCodeUPLength);
        etBarCodeUPStart = (EditText) findViewById(R.id.etBarUPStart);
        etBarCodeUPEnd = (EditText) findViewById(R.id.etBarUPEnd);
        etBarcodeTotalLength = (EditText) findViewById(R.id.etBarLength);
        swOverDueInfo = (Switch) findViewById(R.id.swOverDueInfo);
        vwOverDueInfo = findViewById(R.id.vwOverDueInfo);
        etOverDueInfo = (EditText) findViewById(R.id.etOverDueInfoDays);
        cbItemMRP = (CheckBox) findViewById(R.id.cbItemMRP);
        rbSalesRate = (RadioButton) findViewById(R.id.rbSalesRate);
        rbClosingRate = (RadioButton) findViewById(R.id.rbClosingRate);
        vwItemStockSummary = findViewById(R.id.vwItemStockSummary);
        swXField = (Switch) findViewById(R.id.cbXField);
        etXFieldUnit = (EditText) findViewById(R.id.etXFieldUnit);
        vwXField = findViewById(R.id.vwXField);
        swLPONO=(Switch) findViewById(R.id.swLPONO);
        swDisplayGSTNTRN = (Switch) findViewById(R.id.swGSTNDisplay);
        swMulitpleBarcode=(Switch) findViewById(R.id.swMultipleBarcode);
        vwMulitpleBarcodeControl=findViewById(R.id.vwMultipleBarcodeControl);
        swPOSCollection=findViewById(R.id.swPOSCollection);
        swOrderApproval=findViewById(R.id.swOrderApproval);
        swSealeInShare=findViewById(R.id.swSealeInShare);
        swUPIQRInPrint=findViewById(R.id.swUPIQRInPrint);
        swSOSPartialConversion=findViewById(R.id.swSOSPartialConversion);
        swSODVNPartialConversion=findViewById(R.id.swSODVNPartialConversion);
        swMRPInPrint=findViewById(R.id.swMRPInPrint);
        swLPODetailsInPrint = findViewById(R.id.swLPODetailsInPrint);
        swXFSingleView=findViewById(R.id.swXFSingleView);
        swnegOrder=findViewById(R.id.swNegOrder);

        CbOverDueCreditLimit = (CheckBox) findViewById(R.id.cbOverDueCreditLimit);
        CbOverDueDays = (CheckBox) findViewById(R.id.cbOverDueDays);
        CbOverDueBillNos = (CheckBox) findViewById(R.id.cbOverDueBillNos);
        etOverDueBillNos = (EditText) findViewById(R.id.etOverDueBillNos);
        CbAllowCashSale = (CheckBox) findViewById(R.id.cbAllowCashSale);
        cbApplicableinSale = (CheckBox) findViewById(R.id.cbApplicableinSale);
        cbApplicableinOrder = (CheckBox) findViewById(R.id.cbApplicableinOrder);
        swHideGSTPerc=(Switch) findViewById(R.id.swHideTAXPerc);
        vwHideGSTField=findViewById(R.id.vwHideTAXfield);
        swEListIncRate=findViewById(R.id.swEListIncRate);
        swXFMUALUDialogEntry=findViewById(R.id.swQtyEntryinMUALTUDialog);
        swXFieldInPrint=findViewById(R.id.swXFieldInPrint);
        vwXFieldInPrint=findViewById(R.id.vwXFieldInPrint);
        etXField1Label=findViewById(R.id.etXField1Label);
        etXField2Label=findViewById(R.id.etXField2Label);
        vwItemCategoryAsGroupWiseFields = findViewById(R.id.vwItemCategoryGroupWiseFilter);
        swCategoryAsGroupWise = (Switch) findViewById(R.id.swCategoryAsGroupWise);
        vwItemCategoryFilterFields = findViewById(R.id.vwItemCategoryFilter);
        swCategoryFilter = findViewById(R.id.swCategoryFilter);
        swMultipleCategoryFilter = findViewById(R.id.swMultipleCategoryFilter);
        vwPrintEstimate = findViewById(R.id.vwPrintEstimate);
        vwEstimate= findViewById(R.id.vwEstimate);
        etEstLabelName= findViewById(R.id.etESTLabel);
        swEstPrintFromReport = findViewById(R.id.swEstPrintFromReport);
        swEstPrintCustDetails= findViewById(R.id.swEstPrintCustDetails);
        cbItemAlias=findViewById(R.id.cbItemAlias);
        cbItemCode=findViewById(R.id.cbItemCode);
        swSyncMenu = (Switch) findViewById(R.id.swSyncMenu);
        swTimeStamp = (Switch) findViewById(R.id.swTimeStamp);
        vwTimeStampDetails =findViewById(R.id.vwTimeStampDetails);
        cbSalesTimestamp = (CheckBox) findViewById(R.id.cbSalesTimestamp);
        cbSOTimestamp  = (CheckBox) findViewById(R.id.cbSOTimestamp);
        cbSRTimestamp = (CheckBox) findViewById(R.id.cbSRTimestamp);
        swSalesPeriodControl= findViewById(R.id.swPeriod);
        vwPeriodControl = findViewById(R.id.vwPeriod);
        spinnerPeriodFilter = (Spinner) findViewById(R.id.spinnerPeriodFilter);
        swAUTTransfer= findViewById(R.id.swAUTSTransfer);
        swIncRateAndInAMT = findViewById(R.id.swPrintBothRate);
        swPrintGodownAddress = findViewById(R.id.swPrintGodownAddress);
        swCostCenterInReceipt = findViewById(R.id.swCostCenterInReceipt);
        swPrintDateInBTPrinter= findViewById(R.id.swPrintDateInBTPrinter);
        spinnerSyncPeriodFilter = (Spinner) findViewById(R.id.spinnerSyncPeriodFilter);
        swOrderForGodown=findViewById(R.id.swOrderGodownWise);
        etOrderSyncConfig = (EditText) findViewById(R.id.etSyncConfig);
        vwOrdertoSaleDate=findViewById(R.id.vwOrdertoSaleDate);
        // Both period spinners get their fixed lists and start on the current Selected* values,
        // which are "ALL" at this point.
        adPeriodFilter = new ArrayAdapter<String>(this, R.layout.spinner, periodFilter);
        spinnerPeriodFilter.setAdapter(adPeriodFilter);
        spinnerPeriodFilter.setSelection(Utils.getPositionOfArrayString(periodFilter, SelectedPeriodFilter));
        
        adSyncPeriodFilter = new ArrayAdapter<String>(this, R.layout.spinner, SyncperiodFilter);
        spinnerSyncPeriodFilter.setAdapter(adSyncPeriodFilter);
        spinnerSyncPeriodFilter.setSelection(Utils.getPositionOfArrayString(SyncperiodFilter, SelectedSyncperiodFilter));
        // The overdue bill count field is made invisible but still keeps its space.
        // saveTempSettings reads its text regardless.
        etOverDueBillNos.setVisibility(View.INVISIBLE);

        // The UAE feature group is shown only with UAE permission. Group-wise category and AUT
        // transfer are shown according to their own flags, and setSettingsView adjusts them again
        // once the row is loaded.
        if(permissions.UAE==1){
            vw_UAEFeatures.setVisibility(View.VISIBLE);
        }else{
            vw_UAEFeatures.setVisibility(View.GONE);
        }
        if(permissions.groupwise==1){
            vwItemCategoryAsGroupWiseFields.setVisibility(View.VISIBLE);
            swCategoryAsGroupWise.setChecked(false);
        }
        if(permissions.AUT==1){
            swAUTTransfer.setVisibility(View.VISIBLE);
        }else {
            swAUTTransfer.setVisibility(View.GONE);
        }




        // Reads the company id and name from the launching intent. The currency decimals are
        // fetched for that id here so setSettingsView can choose the round-off list.
        if (getIntent() != null) {
            SelectedCompanyId = getIntent().getIntExtra("SELECTEDCOMPANYID", 0);
            SelectedCompany = getIntent().getStringExtra("SELECTEDCOMPANY");
            currencyNOD = BaseActivity.dbUtils.getCurrencyDecimalsFor(SelectedCompanyId);
        }

        // Each control whose id has a case in onCheckedChanged is routed there, along with the
        // three spinners. They are attached before onStart loads the row, so loading triggers the
        // same resets as user taps.
        swAddDisc.setOnCheckedChangeListener(this);
        swSRQtyField.setOnCheckedChangeListener(this);
        cbRPQty.setOnCheckedChangeListener(this);
        swRoundoff.setOnCheckedChangeListener(this);
        spRoundoffMargin.setOnItemSelectedListener(this);
        spinnerPeriodFilter.setOnItemSelectedListener(this);
        spinnerSyncPeriodFilter.setOnItemSelectedListener(this);


        swEstHideKeyWord.setOnCheckedChangeListener(this);
        swFastPOS.setOnCheckedChangeListener(this);

        swlimitPrintOut.setOnCheckedChangeListener(this);
        swSyncControl.setOnCheckedChangeListener(this);
        swBillBlocking.setOnCheckedChangeListener(this);
        swBarCodeSettings.setOnCheckedChangeListener(this);
        cbBarCodeQtyLength.setOnCheckedChangeListener(this);
        cbBarCodeUPLength.setOnCheckedChangeListener(this);
        swOverDueInfo.setOnCheckedChangeListener(this);
        cbItemMRP.setOnCheckedChangeListener(this);
        rbSalesRate.setOnCheckedChangeListener(this);
        rbClosingRate.setOnCheckedChangeListener(this);
        swItemStockWithValue.setOnCheckedChangeListener(this);
        swXField.setOnCheckedChangeListener(this);
        swMulitpleBarcode.setOnCheckedChangeListener(this);
        swLPONO.setOnCheckedChangeListener(this);
        swHideGSTPerc.setOnCheckedChangeListener(this);
        swXFieldInPrint.setOnCheckedChangeListener(this);
        swCategoryFilter.setOnCheckedChangeListener(this);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etPrinterFormat.setOnClickListener(this);
        etSyncControlTime.setOnClickListener(this);
        swTimeStamp.setOnCheckedChangeListener(this);
        swSalesPeriodControl.setOnCheckedChangeListener(this);
        swMOrdertoSale.setOnCheckedChangeListener(this);


        ////////////////////////////////On Touch Right Drawable Listeners

        btnTransSettings.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(btnTransSettings) {
            @Override
            public boolean onDrawableClick() {
                if (vw_TransactionSettings.getVisibility() == View.VISIBLE) {
                    vw_TransactionSettings.setVisibility(View.GONE);
                    btnTransSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.btndown, 0);
                } else {
                    vw_TransactionSettings.setVisibility(View.VISIBLE);
                    btnTransSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.btnup, 0);
                }
                return true;
            }
        });
        btnOtherSettings.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(btnOtherSettings) {
            @Override
            public boolean onDrawableClick() {
                if (vw_OtherSettings.getVisibility() == View.VISIBLE) {
                    vw_OtherSettings.setVisibility(View.GONE);
                    btnOtherSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.btndown, 0);
                } else {
                    vw_OtherSettings.setVisibility(View.VISIBLE);
                    btnOtherSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.btnup, 0);
                }
                return true;
            }
        });
        btnPrinterSettings.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(btnPrinterSettings) {
            @Override
            public boolean onDrawableClick() {
                if (vw_PrinterSettings.getVisibility() == View.VISIBLE) {
                    vw_PrinterSettings.setVisibility(View.GONE);
                    btnPrinterSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.btndown, 0);
                } else {
                    vw_PrinterSettings.setVisibility(View.VISIBLE);
                    btnPrinterSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.btnup, 0);
                }
                return true;
            }
        });
        btnUaeSettings.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(btnUaeSettings) {
            @Override
            public boolean onDrawableClick() {
                if (vw_UaeSettings.getVisibility() == View.VISIBLE) {
                    vw_UaeSettings.setVisibility(View.GONE);
                    btnUaeSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.btndown, 0);
                } else {
                    vw_UaeSettings.setVisibility(View.VISIBLE);
                    btnUaeSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.btnup, 0);
                }
                return true;
            }
        });
    }

    /**
     * Takes the selected value from the text of the chosen row view, so the spinner item layout
     * must be a TextView whose text equals the array entry.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spRoundoff:
                SelectedRoundoffValue = ((TextView) view).getText().toString();
                break;
            case R.id.spinnerPeriodFilter:
                SelectedPeriodFilter =  ((TextView) view).getText().toString();
                break;
            // Configures the sync field for the chosen mode. ALL empties and disables it and
            // removes the tap listener. CUSTOM makes it non-focusable so taps open the date
            // picker, passes its text through Utils.getValidDate and hides the keyboard. Other
            // modes make it typeable again, and a valid date left over from CUSTOM is cleared.
            case R.id.spinnerSyncPeriodFilter:
                SelectedSyncperiodFilter=((TextView) view).getText().toString();
                if(SelectedSyncperiodFilter.equals("ALL")){
                    etOrderSyncConfig.setText("");
                    etOrderSyncConfig.setEnabled(false);
                    etOrderSyncConfig.setOnClickListener(null);

                }else if(SelectedSyncperiodFilter.equals("CUSTOM")){
                    etOrderSyncConfig.setEnabled(true);
                    etOrderSyncConfig.setFocusable(false);
                    etOrderSyncConfig.setText(Utils.getValidDate(etOrderSyncConfig.getText().toString().trim()));
                    Utils.hideKeyBoard(etOrderSyncConfig.getWindowToken());
                    etOrderSyncConfig.setOnClickListener(this);

                }else{
                    etOrderSyncConfig.setEnabled(true);
                    if (Utils.isValidDate(etOrderSyncConfig.getText().toString().trim())) {
                        etOrderSyncConfig.setText("");
                    }
                    etOrderSyncConfig.setFocusableInTouchMode(true);
                    etOrderSyncConfig.setFocusable(true);
                    etOrderSyncConfig.setOnClickListener(null);
                }

                break;



        }
    }
    /**
     * When the spinner reports no selection, it is moved back to the position of the value already
     * held, so the stored Selected* value stays the shown one.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spRoundoff:
                spRoundoffMargin.setSelection(Utils.getPositionOfArrayString(roundoffdecimalArray, SelectedRoundoffValue));
                break;
            case R.id.spinnerPeriodFilter:
                spinnerPeriodFilter.setSelection(Utils.getPositionOfArrayString(periodFilter, SelectedPeriodFilter));
                break;
            case R.id.spinnerSyncPeriodFilter:
                spinnerSyncPeriodFilter.setSelection(Utils.getPositionOfArrayString(SyncperiodFilter, SelectedSyncperiodFilter));
                break;


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The settings load from the table on the first start only. Widget values that were not
        // saved are kept when the screen comes back into view.
        if (!settingsLoaded) {
            // Runs after onCreate has attached every listener, so loading the row fires the same
            // show, hide and reset handlers as user changes.
            setSettingsView();
            settingsLoaded = true;
        }
    }


}

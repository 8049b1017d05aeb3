package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velletec.pos.sale.adapters.newmpos.SalesReturnItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class SalesReturnActivity extends BaseActivity implements View.OnClickListener,
        SalesReturnItemListRecycleAdapter.OnItemDetailsListner, CompoundButton.OnCheckedChangeListener,
        View.OnLongClickListener, AdapterView.OnItemSelectedListener {

    private String taxType;
    private int LID;
    private ApplicationPermissions permissions;

    private RecyclerView lvItems;

    private Cursor cr, c;
    private SalesReturnItemListRecycleAdapter adapter;

    private Switch swSalesReference;
    private View btnViewBills;
    private Cursor crBillList;
    private boolean ledgerIntraSate;

    /**
     * This is the number of decimal places passed to every SQL round() built here.
     */
    private static int currencyNOD = 2;

    private TextView tvItemCount;

    /**
     * Update mode applies only when UPDATESTATUS is 1 and UPID is above zero.
     */
    private int UPID = 0;
    private int UPDATESTATUS = 0;


    private boolean hasItemsRTInCart(int partyID, double myFont) {

        boolean hasData = false;

        String curVatCalQry = "0";
        String curExciseQry = "0";
        String curRTExciseQry = "0",curRTVatCalQry="0",curDTExciseQry = "0",curDTVatCalQry="0",curCsTaxCalQry="0";

        String curRTDExciseQry = "0";

        // 0: VAT based tax, 1: IGST / CGST+SGST; any other value leaves every tax column at 0
        switch (permissions.gstTax) {

            case 0:

                if (permissions.EXCS == 1) {

                    curExciseQry = "round((((ifnull(ic.TotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    curRTExciseQry = "round((((ifnull(ic.RTTotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    curDTExciseQry = "round((((ifnull(ic.DTotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }

                // VAT is charged on the amount plus excise. With EXCS off, the excise string stays
                // "0", so tax falls on TotalAMT alone. For example, 100 at Excise 10 and VAT 5
                // gives 10.00 excise and 5.50 VAT.
                curVatCalQry = "round(((((ifnull(ic.TotalAMT,0)+"+curExciseQry+")*VAT/100)))+0.00000000000009,"+currencyNOD+")";
                curRTVatCalQry = "round(((((ifnull(ic.RTTotalAMT,0)+"+curRTExciseQry+")*VAT/100)))+0.00000000000009,"+currencyNOD+")";
                curDTVatCalQry = "round(((((ifnull(ic.DTotalAMT,0)+"+curDTExciseQry+")*VAT/100)))+0.00000000000009,"+currencyNOD+")";

                // CESS is always based on TotalAMT plus excise, never on the RT or DT amounts, and
                // it is not split for intra-state.
                curCsTaxCalQry = "round(((((ifnull(ic.TotalAMT,0)+"+curExciseQry+")*CESS/100)))+0.00000000000009,"+currencyNOD+")";

                // RTDexciseAmt reuses the excise on TotalAMT, not RTTotalAMT.
                curRTDExciseQry = curExciseQry;

                break;

            case 1:

                if (permissions.EXCS == 1) {
                    curExciseQry = "round((((ifnull(ic.TotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    curRTExciseQry = "round((((ifnull(ic.RTTotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    curDTExciseQry = "round((((ifnull(ic.DTotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";


                }

                curVatCalQry = "round(((((ifnull(ic.TotalAMT,0)+" + curExciseQry + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                curRTVatCalQry = "round(((((ifnull(ic.RTTotalAMT,0)+" + curRTExciseQry + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                curDTVatCalQry = "round(((((ifnull(ic.DTotalAMT,0)+" + curDTExciseQry + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";


                if (taxType.equals("GST") && ledgerIntraSate) {

                    // Intra-state GST rounds CGST and SGST separately and then adds them, so the
                    // sum can differ from one IGST rounding. For example, 10.18 at 2.5% + 2.5%
                    // gives 0.25 + 0.25 = 0.50, while 5% IGST gives 0.51.
                    curVatCalQry = "round(((round(((ifnull(ic.TotalAMT,0)+" + curExciseQry + ")*CGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+"
                            + "round(((round(((ifnull(ic.TotalAMT,0)+" + curExciseQry + ")*SGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";

                    curRTVatCalQry = "round(((round(((ifnull(ic.RTTotalAMT,0)+" + curRTExciseQry + ")*CGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+"
                            + "round(((round(((ifnull(ic.RTTotalAMT,0)+" + curRTExciseQry + ")*SGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";

                    curDTVatCalQry = "round(((round(((ifnull(ic.DTotalAMT,0)+" + curDTExciseQry + ")*CGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+"
                            + "round(((round(((ifnull(ic.DTotalAMT,0)+" + curDTExciseQry + ")*SGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";


                }

                curCsTaxCalQry = "round(((((ifnull(ic.TotalAMT,0)+" + curExciseQry + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";

                // As in the VAT branch, RTDexciseAmt takes the TotalAMT excise expression.
                curRTDExciseQry = curExciseQry;

                break;
        }

        cr = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,"
                + "SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,ifnull(ic.Unit,'') "
                + "Unit,ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) "
                + "CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.F0() + "') DiscType,ifnull(Disc,0) "
                + "Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) "
                + "FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount,im.SalesLedger,"
                + "" + curVatCalQry + " taxAmt,ifnull(ERPQty,0) ERPQty,"
                + "ifnull(RPQty,0) RPQty,ifnull(EDQty,0) EDQty,ifnull(ic.DQty,0)"
                + " DQty,ifnull(ic.PriceList,'') PriceList,ifnull(ic.RTDisc,0) "
                + "RTDisc,ifnull(ic.RTDiscval,0)  RTDiscval,ifnull(ic.RTTotalAMT,0) "
                + "RTTotalAMT,ifnull(ic.DDisc,0) DDisc,ifnull(ic.DDiscval,0) "
                + "DDiscval,ifnull(ic.DTotalAMT,0) DTotalAMT,"+curRTVatCalQry+" RTtaxAmt,"+curDTVatCalQry+" DTaxAmt,"+curCsTaxCalQry+" cessAmt,ifnull(ic.IPLRate,0) IPLRate,ifnull(ic.IPLUnit,im.Unit)"
                + " IPLUnit,ifnull(ic.ConvQty,0) ConvQty,ifnull(ic.DConvQty,0) DConvQty,"
                + "ifnull(ic.RPConvQty,0) RPConvQty,ifnull(ic.RDConvQty,0) RDConvQty,ifnull(ic.QtyString,'') QtyString,ifnull(ic.DQtyString,'') DQtyString,"
                + "ifnull(ic.RPQtyString,'') RPQtyString,ifnull(ic.RDQtyString,'') RDQtyString,"
                + "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.RPUnit,im.Unit) RPUnit,"
                + "ifnull(ic.RDUnit,im.Unit) RDUnit,ifnull(ic.AConvQty,0) AConvQty,ifnull(ic.ADConvQty,0) ADConvQty,"
                + "ifnull(ic.ARPConvQty,0) ARPConvQty,ifnull(ic.ARDConvQty,0) ARDConvQty,ifnull(ic.RateUnit,im.Unit) RateUnit,"
                + "ifnull(im.LocalName,'') as LocalName,"
                + "ifnull(ic.SRTUnit,im.Unit) SRTUnit,ifnull(ic.SDUnit,im.Unit) SDUnit,"
                + "ifnull(ic.SRPUnit,im.Unit) SRPUnit,ifnull(ic.SRDUnit,im.Unit) SRDUnit,"
                + "ifnull(Excise,0) as Excise,"+curRTExciseQry+" as RTexciseAmt,"+curDTExciseQry+" as DexciseAmt,"+curRTDExciseQry+" as RTDexciseAmt,"
                + "ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,ifnull(im.ItemCode,'') as ItemCode FROM SRItemDetailsCart "
                + "ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on "
                + "iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.PartyID=? AND "
                + "ic.CompanyID=? AND (ifnull(ic.ConvQty,0)>0 OR ifnull(ic.DConvQty,0) OR "
                + "ifnull(ic.AConvQty,0)>0 OR ifnull(ic.ADConvQty,0))"
                + " Order by im.ItemName", new String[]{
                dbUtils.C0(), String.valueOf(partyID), dbUtils.T()});

        // This is true only when the query returns at least one row. A null cursor gives false.
        // The cursor stays in cr.
        if (cr != null && cr.getCount() > 0) {

            hasData = true;

        }

        return hasData;

    }


    private void invoiceItemList() {

        String vlrt = "ifnull(ic.Rate,0)";
        String vltAmt = "ifnull(ic.TotalAMT,0)";

        // When both conditions hold, the listed amount includes IGST, CESS and KFC, and the rate
        // comes from ERate. For example, 200 at IGST 12, CESS 1 and KFC 0 shows as 226.00.
        if (dbUtils.p0() && (dbUtils.H0().equals("Yes"))) {

            vltAmt = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009,"+currencyNOD+")";

            vlrt = "ifnull(ic.ERate,0)";

        }

        // Unlike the cart check, this lists every cart row for LID whatever its quantities. MUNOD
        // and ALTUNOD default to 3 here rather than 0.
        c = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,"
                + "SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,ifnull(ic.Unit,'') "
                + "Unit," + vlrt + " Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) "
                + "CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.F0() + "') DiscType,ifnull(Disc,0) "
                + "Disc," + vltAmt + " TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) "
                + "FQty,ifnull(DiscAmt,0) DiscAmt,ifnull(ERPQty,0) ERPQty,"
                + "ifnull(RPQty,0) RPQty,ifnull(EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,"
                + "ifnull(ic.PriceList,'') PriceList,ifnull(ic.RTDisc,0) RTDisc,ifnull(ic.RTDiscval,0)  RTDiscval,"
                + "ifnull(ic.RTTotalAMT,0) RTTotalAMT,ifnull(ic.DDisc,0) DDisc,ifnull(ic.DDiscval,0) DDiscval,"
                + "ifnull(ic.DTotalAMT,0) DTotalAMT,"
                + "im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,"
                + "im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.IPLRate,0) IPLRate,ifnull(ic.IPLUnit,im.Unit) IPLUnit,"
                + "ifnull(ic.ConvQty,0) ConvQty,ifnull(ic.DConvQty,0) DConvQty,"
                + "ifnull(ic.RPConvQty,0) RPConvQty,ifnull(ic.RDConvQty,0) RDConvQty,ifnull(ic.QtyString,'') QtyString,ifnull(ic.DQtyString,'') DQtyString,"
                + "ifnull(ic.RPQtyString,'') RPQtyString,ifnull(ic.RDQtyString,'') RDQtyString,"
                + "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.RPUnit,im.Unit) RPUnit,"
                + "ifnull(ic.RDUnit,im.Unit) RDUnit,ifnull(ic.AConvQty,0) AConvQty,ifnull(ic.ADConvQty,0) ADConvQty,"
                + "ifnull(ic.ARPConvQty,0) ARPConvQty,ifnull(ic.ARDConvQty,0) ARDConvQty,ifnull(ic.RateUnit,im.Unit) RateUnit,ifnull(ism.ACLQty,0) ACLQty,"
                + "ifnull(ic.SRTUnit,im.Unit) SRTUnit,ifnull(ic.SDUnit,im.Unit) SDUnit,ifnull(ic.SRPUnit,im.Unit) SRPUnit,ifnull(ic.SRDUnit,im.Unit) SRDUnit,"
                + "ifnull(Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,"
                + "'') as LocalName FROM SRItemDetailsCart ic "
                + "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on "
                + "iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.PartyID=? AND "
                + "ic.CompanyID=? Order by im.ItemName",
                new String[]{dbUtils.C0(), String.valueOf(LID), dbUtils.T()});

        // The first call creates and attaches the adapter. Later calls swap the cursor inside a
        // post, so the swap runs on the list's UI thread.
        if (adapter == null) {

            adapter = new SalesReturnItemListRecycleAdapter(SalesReturnActivity.this, c);
            adapter.setOnItemDetailsListner(SalesReturnActivity.this);
            lvItems.setAdapter(adapter);

        } else {

            lvItems.post(new Runnable() {
                @Override
                public void run() {

                    adapter.changeCursor(c);
                    lvItems.invalidate();


                }

            });

        }

        // A null or empty cursor shows a count of 0.
        if (c != null && c.getCount() > 0)
            tvItemCount.setText("Item Count : " + c.getCount());
        else
            tvItemCount.setText("Item Count : 0");

        // Totals are recomputed only after the list cursor is replaced.
        updateTotal();

    }

    // Sends the sales return and posts the result back through the main handler.
    private void sendSalesReturnxTask(final int lid) {
        // The result is handed to the main handler, so resetScreen and the dialog dismissal run on
        // the main thread.
        boolean success = doSendSalesx(lid);
        mainHandler.post(() -> onSendSalesxPostExecute(success, lid));
    }

    private void onSendSalesxPostExecute(boolean success, int lid) {
        // resetScreen finishes the activity before the dialog is hidden.
        resetScreen(lid);
        hideProgressDialog();
    }


    private void refreshBillWiseCollectionList() {

        dbUtils.Y2(LID);

        String payTypeQry = "";
        String invoiceFilterQry = "";


        // Only bills with a negative balance are considered.
        payTypeQry = payTypeQry + " and " + "BillBalance" + "<0.0";

        // When editing, the voucher being edited (MID = UPID) is left out of its own reference
        // list.
        if (UPDATESTATUS == 1 && UPID > 0) {
            invoiceFilterQry = " and MID!=" + UPID + " ";

        } else {
            invoiceFilterQry = " ";
        }

        // Balances are summed per company and bill name. The test on rbc.selectStatus drops bills
        // with no ReceiptBillCart row, because a missing row gives NULL and fails the test.
        crBillList = db.rawQuery("SELECT _id,CASE WHEN bwd.RefInVoucher='TALLY' THEN bwd.ServerODID ELSE" +
                " 0 END ID,bwd.BName,bwd.BDate,bwd.BillAmt,SUM(BillBalance) BillBalance,bwd.companyId,ifnull(rbc.CollectionAmt,0.0)" +
                " CollectionAmt,ifnull(rbc.selectStatus,0.0) as selectStatus From BillWiseDetails bwd LEFT JOIN ReceiptBillCart" +
                " rbc on bwd.BName=rbc.BName and bwd.CompanyId=rbc.CompanyId Where bwd.companyId=? and bwd.PartyId=? " + invoiceFilterQry + payTypeQry + " and rbc.selectStatus!=0 GROUP BY bwd.companyId,bwd.BName", new String[]{
                dbUtils.T(), String.valueOf(LID)});


        // A null cursor leaves the switch and the button as they were.
        if (crBillList != null) {

            if (crBillList.getCount() > 0) {

                swSalesReference.setChecked(true);
                btnViewBills.setVisibility(View.VISIBLE);

            } else {

                swSalesReference.setChecked(false);
                btnViewBills.setVisibility(View.GONE);

            }

        }


    }

    private void resetScreen(int lid) {

        // The cart is cleared for the current party LID, not for the lid argument.
        db.delete("SRItemDetailsCart", "PartyID=? And CompanyId=?", new String[]{String.valueOf(LID), dbUtils.T()});

        // Only a new entry opens the report for the saved id. In update mode the screen just
        // closes.
        if (UPDATESTATUS == 0) {

            Intent intent = new Intent(SalesReturnActivity.this, TransactionsReportDetailsActivity.class);
            intent.putExtra("REQUEST", "SALESRETURN");
            intent.putExtra("ID", lid);
            startActivity(intent);

        }

        finish();

    }


}

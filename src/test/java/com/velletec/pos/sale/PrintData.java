package com.velletec.pos.sale;

import android.content.ContentValues;
import android.database.Cursor;


/**
 * Vouchers the printer screens print, on top of a registered, logged-in device:
 * a GST company in Kerala, its common settings with amount-in-words on, a credit sale of two
 * items with CGST/SGST ledgers, a cash receipt, a sales order, a sales return, a stock transfer and
 * a petty expense. Rows are written through MRApplication.db; columns the screens read but a test
 * does not care about get '' or 0, as the upload code stores them.
 */
final class PrintData {
    public static final int SALE = 1, RECEIPT = 1, ORDER = 1, RETURN = 1, TRANSFER = 1, EXPENSE = 1;

    private PrintData() {
    }

    /** A registered, logged-in device + company + settings; the printer chosen by DeviceServerId (Settings stores it so). */
    public static void device(String deviceServerId, String printerAddress) {
        DeviceState.loggedIn("http://127.0.0.1:9", 30, "0");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"SRR\":0}");

        row("CompanyMaster", "ID", 1, "companyId", 1, "CompanyName", "Test Traders", "DisplayName", "Test Traders",
                "Address1", "MG Road", "Address2", "Kochi", "PinCode", "682001", "Phone", "0484 200100",
                "mobile", "9800012345", "GSTIN", "32AAACT1234A1Z5", "CompanyType", "Regular",
                "CountryId", 1, "Country", "India", "StateId", MRApplication.dbUtils.getStateId("Kerala", 1), "State", "Kerala");
        row("CommonSettings", "CompanyId", 1, "AMTInWordsPrint", "Yes", "TaxSummaryInPrint", "No",
                "LimitPrintCount", "No", "PrintGodownAddress", "No", "LogoInPrint", "No", "UAEBTPrintFormat", "No",
                "PrintODetailsOnly", "No", "RoundOff", "Yes", "EstBillNo", "Yes", "EstBillDate", "Yes", "EstPrintWithCustDetails", "Yes");
        if (!MRApplication.dbUtils.loadSettings()) throw new AssertionError("no CommonSettings for company " + MRApplication.dbUtils.getCompanyId());

        MRApplication.dbUtils.saveAppSetting("IsPrinter", "Yes");
        MRApplication.dbUtils.saveAppSetting("DeviceServerId", deviceServerId);
        MRApplication.dbUtils.saveAppSetting("Printer", "Receipt printer");
        MRApplication.dbUtils.saveAppSetting("PrinterAddress", printerAddress);
    }

    /** Credit sale S/0027 to Anand Stores: 2 x Bath Soap @ 50 (18%), 3 x Rice @ 61.50 (5%). */
    public static void sale() {
        row("SalesMaster", "_id", SALE, "VoucherNo", "S/0027", "VoucherDate", "2026-12-17 10:30:00",
                "VoucherAmount", 311.0, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "Address", "Market Road", "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "SalesMode", "Credit",
                "EnteredName", "", "VchType", "SALES", "CompanyId", 1, "Status", 1, "UserId", 7);
        line("SalesDetails", SALE, 101, "Bath Soap", "3401", 2, 50, 18, 100);
        line("SalesDetails", SALE, 102, "Rice 1kg", "1006", 3, 61.5, 5, 184.5);
        row("SalesLedgerDetails", "MID", SALE, "Ledger", "CGST", "Rate", 0, "Amount", 13.61);
        row("SalesLedgerDetails", "MID", SALE, "Ledger", "SGST", "Rate", 0, "Amount", 13.61);
        row("SalesLedgerDetails", "MID", SALE, "Ledger", "Round Off", "Rate", 0, "Amount", -0.72);
    }

    /** Sales order SO/0009 for Anand Stores: 4 x Coconut Oil @ 145.25 (12%). */
    static void order() {
        row("SalesOrderMaster", "_id", ORDER, "VoucherNo", "SO/0009", "VoucherDate", "2026-12-17 09:15:00",
                "VoucherAmount", 651.0, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "VchType", "ORDER", "DeliveryDate", "2026-12-20", "CompanyId", 1, "UserId", 7);
        line("SalesOrderDetails", ORDER, 103, "Coconut Oil", "1513", 4, 145.25, 12, 581.0);
        row("SalesOrderLedgerDetails", "MID", ORDER, "Ledger", "CGST", "Rate", 0, "Amount", 34.86);
        row("SalesOrderLedgerDetails", "MID", ORDER, "Ledger", "SGST", "Rate", 0, "Amount", 34.86);
        row("SalesOrderLedgerDetails", "MID", ORDER, "Ledger", "Round Off", "Rate", 0, "Amount", 0.28);
    }

    /** Sales return SR/0004 from Anand Stores: 1 x Bath Soap @ 50 (18%). */
    static void salesReturn() {
        row("SalesReturnMaster", "_id", RETURN, "VoucherNo", "SR/0004", "VoucherDate", "2026-12-17 11:00:00",
                "VoucherAmount", 59.0, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "ReturnMode", "Credit", "CompanyId", 1);
        line("SalesReturnDetails", RETURN, 101, "Bath Soap", "3401", 1, 50, 18, 50);
        row("SalesReturnLedgerDetails", "MID", RETURN, "Ledger", "CGST", "Rate", 0, "Amount", 4.5);
        row("SalesReturnLedgerDetails", "MID", RETURN, "Ledger", "SGST", "Rate", 0, "Amount", 4.5);
    }

    /** Cash receipt R/0003 from Anand Stores: 311 against S/0027. */
    static void receipt() {
        row("ReceiptMaster", "_id", RECEIPT, "VoucherNo", "R/0003", "VoucherDate", "2026-12-17 12:00:00",
                "VoucherAmount", 311.0, "ReceivedAmt", 311.0, "Discount", 0, "PartyID", 11, "Party", "Anand Stores",
                "MailingName", "Anand Stores", "RMode", "Cash", "Account", "Cash", "CompanyId", 1);
        row("ReceiptDetails", "MID", RECEIPT, "BillName", "S/0027", "BillAmount", 311.0, "BalanceAmt", 0, "Amount", 311.0, "CompanyId", 1);
    }

    /** Stock transfer ST/0002 from Main Location to Van 1: 10 Bath Soap, 5 Rice. */
    static void stockTransfer() {
        row("StockTransferMaster", "_id", TRANSFER, "VoucherNo", "ST/0002", "VoucherDate", "2026-12-17 08:00:00",
                "fromGodown", "Main Location", "Godown", "Van 1", "TransferType", "Transfer", "CompanyId", 1);
        row("StockTransferDetails", "MID", TRANSFER, "ItemID", 101, "ItemName", "Bath Soap", "Qty", 10, "EQty", 10, "Unit", "Nos");
        row("StockTransferDetails", "MID", TRANSFER, "ItemID", 102, "ItemName", "Rice 1kg", "Qty", 5, "EQty", 5, "Unit", "Nos");
    }

    /** Stock request SQ/0005 to Main Location: 24 Coconut Oil. */
    static void stockRequest() {
        row("StockRequestMaster", "_id", TRANSFER, "VoucherNo", "SQ/0005", "VoucherDate", "2026-12-17 07:30:00",
                "fromGodown", "Main Location", "Narration", "", "CompanyId", 1);
        row("StockRequestDetails", "MID", TRANSFER, "ItemID", 103, "ItemName", "Coconut Oil", "Qty", 24, "EQty", 24, "Unit", "Nos");
    }

    /** Goods receipt GRN/0003 from Bharat Agencies: 50 Rice. */
    static void goodsReceipt() {
        row("GoodsReceiveNoteMaster", "_id", TRANSFER, "VoucherNo", "GRN/0003", "VoucherDate", "2026-12-17 07:00:00",
                "Party", "Bharat Agencies", "MailingName", "Bharat Agencies", "Narration", "", "CompanyId", 1);
        row("GoodsReceiveNoteDetails", "MID", TRANSFER, "ItemID", 102, "ItemName", "Rice 1kg", "Qty", 50, "eneteredQty", 50, "Unit", "Nos");
    }

    /** Petty expense PE/0001: fuel 850 and tea 120. */
    static void pettyExpense() {
        row("PettyExpenseMaster", "_id", EXPENSE, "VoucherNo", "PE/0001", "VoucherDate", "2026-12-17 18:00:00",
                "ExpenseAmount", 970.0, "Status", 0, "CompanyID", 1, "UserId", 7);
        row("PettyExpenseDetails", "VchID", EXPENSE, "Particulars", "Fuel", "Amount", 850.0, "MeterReading", 12500, "FuelQty", 8.5, "Remarks", "");
        row("PettyExpenseDetails", "VchID", EXPENSE, "Particulars", "Tea", "Amount", 120.0, "MeterReading", 0, "FuelQty", 0, "Remarks", "");
    }

    /** Petty expense PE/0002 of 40 with no detail lines, beside PE/0001. */
    static void expenseWithoutLines() {
        row("PettyExpenseMaster", "_id", 2, "VoucherNo", "PE/0002", "VoucherDate", "2026-12-17 19:00:00",
                "ExpenseAmount", 40.0, "Status", 0, "CompanyID", 1, "UserId", 7);
    }

    /** With SRR on, combined entry 5 of sale S/0027 and, when withReturn, of sales return SR/0004. */
    static void combinedEntry(boolean withReturn) {
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"SRR\":1}");
        sale();
        if (withReturn) salesReturn();
        row("CombinedEntryMaster", "_id", 5, "CompanyId", 1, "UserId", 7, "SMID", SALE, "SVoucherNo", "S/0027",
                "RTMID", withReturn ? RETURN : 0);
    }

    /** Bath Soap's stock at Main Location: opening 50, stock in 10, stock out 4, sales 20, sales return 1, closing 37. */
    static void godownStock() {
        row("ItemMaster", "ID", 101, "ItemName", "Bath Soap", "Unit", "Nos", "CompanyId", 1, "MUNOD", 0);
        row("ItemMasterStock", "ItemID", 101, "ItemName", "Bath Soap", "CompanyId", 1, "Godown", "Main Location", "Unit", "Nos",
                "OpeningQty", 50.0, "STINQty", 10.0, "STOUT", 4.0, "SQty", 20.0, "SRQty", 1.0, "DQty", 0.0, "CLQty", 37.0);
    }

    static void line(String table, int mid, int itemId, String name, String hsn, double qty, double rate, double gst, double total) {
        double tax = Math.round(total * gst) / 100.0;
        row(table, "MID", mid, "ItemID", itemId, "ItemName", name, "HSN", hsn, "Qty", qty, "Unit", "Nos",
                "Rate", rate, "IGST", gst, "CGST", gst / 2, "SGST", gst / 2, "VatAmt", tax, "enteredRate", rate,
                "eneteredQty", qty, "total", total, "CompanyId", 1, "RateUnit", "Nos");
    }

    /** Inserts a row, first giving every column of the table '' (text) or 0 (others). */
    public static long row(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        try (Cursor c = MRApplication.db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                String type = c.getString(2).toUpperCase();
                if (c.getInt(5) > 0) continue;
                if (type.contains("CHAR") || type.contains("TEXT") || type.isEmpty()) v.put(c.getString(1), "");
                else v.put(c.getString(1), 0);
            }
        }
        for (int i = 0; i < pairs.length; i += 2) {
            Object o = pairs[i + 1];
            String k = (String) pairs[i];
            for (String d : new java.util.ArrayList<>(v.keySet())) if (d.equalsIgnoreCase(k)) v.remove(d);
            if (o instanceof Integer) v.put(k, (Integer) o);
            else if (o instanceof Double) v.put(k, (Double) o);
            else v.put(k, String.valueOf(o));
        }
        long id = MRApplication.db.insert(table, null, v);
        if (id < 0) throw new AssertionError("insert into " + table + " failed");
        return id;
    }
}

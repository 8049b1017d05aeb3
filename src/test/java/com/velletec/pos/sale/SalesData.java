/*
 * Seeds the database behind MRApplication.db with one company (CompanyId 1, in Kerala), its
 * CommonSettings row, a voucher series per sales voucher type, two parties and three items, so
 * each sales test starts from the same masters. device() is the entry point and has to run first:
 * it calls series, party, group and item in turn, and every later setting() call updates the
 * CommonSettings row it inserts. The query helpers one, num and count read results back after a
 * screen has saved. Each closes its cursor and returns a fallback when the query yields no row.
 */
package com.velletec.pos.sale;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Masters a registered, logged-in device holds for the sales jobs,
 * written through MRApplication.db: a GST company in Kerala with its common settings, voucher
 * series for every sales voucher, two parties (one in the same state, one in another) and three
 * taxed items with prices and stock in the user's godown.
 */
final class SalesData {
    /**
     * Kerala party, in the same state as the company, so the tests expect its vouchers to split
     * GST into CGST and SGST halves. PARTY_OTHER is in Tamil Nadu, and the order test expects a
     * single IGST ledger for it.
     */
    static final int PARTY_LOCAL = 11;
    static final String PARTY_LOCAL_NAME = "Anand Stores";
    static final int PARTY_OTHER = 12;
    static final String PARTY_OTHER_NAME = "Bharat Agencies";
    static final int SOAP = 101;     // 18% GST, rate 50
    static final int RICE = 102;     // 5% GST, rate 61.5
    static final int OIL = 103;      // 12% GST, rate 145.25
    /**
     * Godown written into every voucher series and stock row. The delivery-note test expects an
     * upload to carry this name even after the app's Godown setting has changed.
     */
    static final String GODOWN = "Main Location";

    private SalesData() {
    }

    /** A registered, logged-in device with gstTax 1 and the given user menu rights (JSON of UserMenuSettings). */
    static void device(String customerUrl, String userPermission) {
        DeviceState.realSpinners();
        DeviceState.loggedIn(customerUrl, 30, "0");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1}");
        DeviceState.rights(userPermission);

        ContentValues c = new ContentValues();
        c.put("ID", 1);
        c.put("companyId", 1);
        c.put("CompanyName", "Test Traders");
        c.put("DisplayName", "Test Traders");
        c.put("Address1", "MG Road");
        c.put("CompanyType", "Regular");
        c.put("GSTIN", "32AAACT1234A1Z5");
        c.put("CountryId", 1);
        c.put("Country", "India");
        c.put("StateId", MRApplication.dbUtils.getStateId("Kerala", 1));
        c.put("State", "Kerala");
        c.put("isUPID", 1);
        c.put("pa", "testtraders@upi");
        c.put("pn", "Test Traders");
        c.put("cu", "inr");
        c.put("FinId", 1);
        c.put("FinancialDate", "2026-04-01");
        MRApplication.db.insert("CompanyMaster", null, c);

        ContentValues s = new ContentValues();
        s.put("CompanyId", 1);
        s.put("RoundOff", "Yes");
        s.put("RoundOffValue", "1.00");
        s.put("NegativeStock", "No");
        s.put("CashSale", "Yes");
        s.put("SyncAlert", "Yes");
        s.put("NewSaleInReference", "Yes");
        s.put("ReferenceInCNote", "Yes");
        // loadSettings follows the insert so the settings dbUtils loads come from this row;
        // setting() repeats the same pair after each change.
        MRApplication.db.insert("CommonSettings", null, s);
        MRApplication.dbUtils.loadSettings();

        // CNo is the number the next voucher of that type takes, padded to Width 4 after the
        // prefix. The tests expect the first sale to be S/0027, the first order SO/0009 and the
        // first delivery note DN/0002, with CNo one higher afterwards.
        series("SALES", "S/", 27);
        series("SALESB2C", "SC/", 5);
        series("RECEIPT", "R/", 3);
        series("ORDER", "SO/", 9);
        series("SALESRETURN", "SR/", 4);
        series("DELIVERYNOTE", "DN/", 2);
        series("REPLACE", "RP/", 1);

        // The local party gets a credit limit of 5000 and the other none; both use the Retail
        // price list that item() prices.
        party(PARTY_LOCAL, PARTY_LOCAL_NAME, "Kerala", "32ABCDE1234F1Z5", 5000);
        party(PARTY_OTHER, PARTY_OTHER_NAME, "Tamil Nadu", "33ABCDE9876G1Z2", 0);

        group(1, "Grocery");
        item(SOAP, "Bath Soap", "SP01", 18, 50, 100);
        item(RICE, "Rice 1kg", "RC01", 5, 61.5, 200);
        item(OIL, "Coconut Oil", "OL01", 12, 145.25, 40);
    }

    /**
     * Adds one VoucherTypeMaster row per call for company 1, GODOWN and FinId 1. Sufix is empty,
     * so a voucher number is only the prefix plus the padded counter.
     */
    static void series(String type, String prefix, int cno) {
        ContentValues v = new ContentValues();
        v.put("CompanyID", 1);
        v.put("Godown", GODOWN);
        v.put("VoucherType", type);
        v.put("SNo", 1);
        v.put("CNo", cno);
        v.put("Prefix", prefix);
        v.put("Sufix", "");
        v.put("Width", 4);
        v.put("FinId", 1);
        v.put("Declaration", "");
        MRApplication.db.insert("VoucherTypeMaster", null, v);
    }

    static void party(int id, String name, String state, String gstin, double crLimit) {
        ContentValues p = new ContentValues();
        p.put("ID", id);
        p.put("Party", name);
        p.put("Address", "Market Road");
        p.put("Address2", "");
        p.put("Address3", "");
        // The mobile number is built from the id, e.g. id 11 gives 980000011.
        p.put("Mob", "9800000" + id);
        p.put("Phone", "");
        p.put("Email", "");
        p.put("OutStand", 0);
        p.put("CrLimit", crLimit);
        p.put("PriceList", "Retail");
        p.put("TaxType", "");
        p.put("CompanyId", 1);
        p.put("GSTIN", gstin);
        p.put("State", state);
        // StateCode is the first two characters of the GSTIN, e.g. "32" for the local party and
        // "33" for the other. A GSTIN shorter than two characters would throw here.
        p.put("StateCode", gstin.substring(0, 2));
        p.put("parent", "Sundry Debtors");
        p.put("IsExpense", "No");
        p.put("IsTCSApplicable", "No");
        p.put("PANNumber", "");
        p.put("Country", "India");
        p.put("MailingName", name);
        p.put("CST", "");
        p.put("TIN", "");
        p.put("PINCode", "682001");
        p.put("Alias", "");
        p.put("CrPeriod", "");
        p.put("CrNoOfBills", 0);
        p.put("OrderNo", 0);
        p.put("hasDiscSlab", "No");
        p.put("Active", 0);
        p.put("UpdateStatus", 0);
        MRApplication.db.insert("PartyMaster", null, p);
    }

    static void group(int id, String name) {
        ContentValues g = new ContentValues();
        g.put("ID", id);
        g.put("GroupName", name);
        g.put("Parent", "Primary");
        g.put("CompanyId", 1);
        MRApplication.db.insert("StockGroupMaster", null, g);
    }

    /**
     * Writes three rows keyed by the same id: an ItemMaster row, a Retail ItemPrice row and an
     * ItemMasterStock row in GODOWN, so each item is priced and stocked from the start.
     */
    static void item(int id, String name, String code, double gst, double rate, double stock) {
        ContentValues i = new ContentValues();
        i.put("ID", id);
        i.put("ItemName", name);
        i.put("ItemCode", code);
        i.put("Unit", "Nos");
        i.put("Parent", "Grocery");
        i.put("Category", "");
        i.put("CompanyId", 1);
        // The (int) cast drops any fraction, so 18.0 gives "Sales GST 18%", while a rate of 2.5
        // would give "Sales GST 2%".
        i.put("SalesLedger", "Sales GST " + (int) gst + "%");
        i.put("HSN", "3401");
        i.put("IGST", gst);
        // CGST and SGST each take half the rate, e.g. 5 gives 2.5 and 2.5; IGST keeps the full
        // rate.
        i.put("CGST", gst / 2);
        i.put("SGST", gst / 2);
        i.put("CESS", 0);
        i.put("KFC", 0);
        i.put("Vat", 0);
        i.put("MRP", rate);
        i.put("SalesRate", rate);
        i.put("UnitType", "Simple");
        i.put("FirstUnit", "Nos");
        i.put("SecondUnit", "");
        i.put("Conversion", 1);
        i.put("Denom", 1);
        i.put("MUNOD", 0);
        i.put("ALTUNOD", 0);
        i.put("UpdateStatus", 0);
        MRApplication.db.insert("ItemMaster", null, i);

        ContentValues p = new ContentValues();
        // The price row reuses the item id as its own ID, giving one Retail price row per item.
        p.put("ID", id);
        p.put("ItemID", id);
        p.put("PriceList", "Retail");
        p.put("Rate", rate);
        p.put("FromQty", 0);
        p.put("ToQty", 0);
        p.put("Discount", 0);
        p.put("CompanyId", 1);
        p.put("Unit", "Nos");
        MRApplication.db.insert("ItemPrice", null, p);

        ContentValues k = new ContentValues();
        k.put("CompanyId", 1);
        k.put("ItemID", id);
        k.put("ItemName", name);
        // Opening, CLQty and MLSTKQty all start at the same figure, e.g. 100 for soap, which the
        // order test exceeds with a quantity of 150.
        k.put("OpeningQty", stock);
        k.put("CLQty", stock);
        k.put("ACLQty", 0);
        k.put("MLSTKQty", stock);
        k.put("Unit", "Nos");
        k.put("Godown", GODOWN);
        MRApplication.db.insert("ItemMasterStock", null, k);
    }

    /** Changes one common setting (CommonSettings column) and reloads the settings, as a settings download does. */
    static void setting(String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        // Only the row with CompanyId 1 is updated, so device() must have inserted it first;
        // without that row the update changes nothing. column is used as a ContentValues key, so
        // it must name a CommonSettings column.
        MRApplication.db.update("CommonSettings", v, "CompanyId=1", null);
        MRApplication.dbUtils.loadSettings();
    }

    /** One value of the first row of a query, as text (null when there is no row). */
    static String one(String sql, String... args) {
        // The cursor is closed before returning. getString returns the first column as text, which
        // is why callers compare numeric columns such as Status with "1".
        try (Cursor c = MRApplication.db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static double num(String sql, String... args) {
        try (Cursor c = MRApplication.db.rawQuery(sql, args)) {
            // With no row this returns NaN rather than 0, so a numeric assertion against a missing
            // row fails instead of matching an expected 0.
            return c.moveToFirst() ? c.getDouble(0) : Double.NaN;
        }
    }

    static int count(String sql, String... args) {
        try (Cursor c = MRApplication.db.rawQuery(sql, args)) {
            // A plain COUNT(*) query returns exactly one row, so the 0 fallback applies only to
            // queries that yield none.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}

/*
 * Seeds the local database for report tests with plain ContentValues inserts. device() logs the
 * device in, sets the feature flags and writes the company, godown, common settings, two parties
 * and two items. sale() writes one SalesMaster row and then a SalesDetails row per line, each
 * linked back through MID. Most of these inserts go through full(), which gives every unlisted
 * column '' or 0 so that rows match what the app itself saves.
 */
package com.velletec.pos.sale;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A registered, logged-in device plus what the report jobs read, written through MRApplication.db: a GST
 * company in Kerala with its common settings and godown, two parties, two taxed items, and saved
 * vouchers (two sales bills of two lines each, a receipt) as the entry screens leave them.
 */
final class ReportData {
    /**
     * Used for both the GodownMaster row and each bill's Godown column, so the two always name the
     * same location.
     */
    static final String GODOWN = "Main Location";

    private ReportData() {
    }

    static void device(String customerUrl) {
        DeviceState.loggedIn(customerUrl, 30, "0");
        // The whole JSON is replaced when a test changes a flag; ReportRulesTest writes a shorter
        // one to turn IEI off.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"LS\":1,\"IEI\":1}");

        ContentValues c = new ContentValues();
        c.put("ID", 1);
        c.put("companyId", 1);
        c.put("CompanyName", "Test Traders");
        c.put("DisplayName", "Test Traders");
        c.put("Address1", "MG Road");
        c.put("Address2", "Kochi");
        c.put("Phone", "0484 200100");
        c.put("CompanyType", "Regular");
        c.put("GSTIN", "32AAACT1234A1Z5");
        c.put("CountryId", 1);
        c.put("Country", "India");
        // The state id is read from rows already in the database by name and country 1, so those
        // rows must exist before this runs.
        c.put("StateId", MRApplication.dbUtils.getStateId("Kerala", 1));
        c.put("State", "Kerala");
        c.put("isUPID", 0);
        c.put("FinId", 1);
        c.put("FinancialDate", "2026-04-01");
        full("CompanyMaster", c);

        ContentValues g = new ContentValues();
        g.put("CompanyId", 1);
        g.put("GodownName", GODOWN);
        // A plain insert, unlike full(), so any column not given takes the table's default, which
        // may be NULL.
        MRApplication.db.insert("GodownMaster", null, g);

        ContentValues s = new ContentValues();
        s.put("CompanyId", 1);
        s.put("RoundOff", "Yes");
        s.put("RoundOffValue", "1.00");
        MRApplication.db.insert("CommonSettings", null, s);
        // Reloads the cached settings so the round-off values just inserted are the ones the app
        // reads.
        MRApplication.dbUtils.loadSettings();

        party(11, "Anand Stores", "32ABCDE1234F1Z5");
        party(12, "Bharat Agencies", "32BCDEF2345G1Z6");
        item(101, "Bath Soap", "SP01", "3401", 18, 50);
        item(102, "Rice 1kg", "RC01", "1006", 5, 61.5);
    }

    static void party(int id, String name, String gstin) {
        ContentValues p = new ContentValues();
        p.put("ID", id);
        p.put("Party", name);
        p.put("MailingName", name);
        p.put("Address", "Market Road");
        // Mobile numbers are built from the id, so party 11 gets 9800000011.
        p.put("Mob", "98000000" + id);
        p.put("CompanyId", 1);
        p.put("GSTIN", gstin);
        p.put("State", "Kerala");
        p.put("parent", "Sundry Debtors");
        p.put("IsExpense", "No");
        full("PartyMaster", p);
    }

    static void item(int id, String name, String code, String hsn, double gst, double rate) {
        ContentValues i = new ContentValues();
        i.put("ID", id);
        i.put("ItemName", name);
        i.put("ItemCode", code);
        i.put("HSN", hsn);
        i.put("Unit", "Nos");
        i.put("FirstUnit", "Nos");
        i.put("SecondUnit", "Not Applicable");
        i.put("MUNOD", 0);
        i.put("ALTUNOD", 0);
        i.put("IGST", gst);
        i.put("SalesRate", rate);
        i.put("MRP", rate);
        i.put("Parent", "Grocery");
        i.put("CompanyId", 1);
        full("ItemMaster", i);
    }

    /** A saved sales bill; each line is {itemId, name, hsn, qty, rate, gst%}; returns its _id. */
    static long sale(String no, String date, int partyId, String party, int status, Object[]... lines) {
        // Each line's tax is rounded to paise before it is summed. For the usual bill, 1 x 50 at
        // 18% gives 900 / 100 = 9.00, and 1 x 61.5 at 5% gives round(307.5) = 308, so 3.08. The
        // total is then 111.5 and the tax 12.08.
        double total = 0, tax = 0;
        for (Object[] l : lines) {
            double amt = ((Number) l[3]).doubleValue() * ((Number) l[4]).doubleValue();
            total += amt;
            tax += Math.round(amt * ((Number) l[5]).doubleValue()) / 100.0;
        }
        ContentValues m = new ContentValues();
        m.put("VoucherNo", no);
        m.put("VoucherNumber", no);
        m.put("PartyID", partyId);
        m.put("Party", party);
        m.put("MailingName", party);
        m.put("Address", "Market Road");
        m.put("Address2", "");
        m.put("Address3", "");
        m.put("Email", "");
        // Mob and GSTIN are the same on every bill, whatever partyId is passed.
        m.put("Mob", "9800000011");
        m.put("GSTIN", "32ABCDE1234F1Z5");
        m.put("State", "Kerala");
        // Callers pass only the date, and a fixed 10:30:00 is appended to it.
        m.put("VoucherDate", date + " 10:30:00");
        // Amount including tax, which is 123.58 for the worked bill above.
        m.put("VoucherAmount", total + tax);
        m.put("Status", status);
        m.put("SalesMode", "Credit");
        m.put("EnteredName", "Test User");
        m.put("VchType", "Sales");
        m.put("Narration", "");
        m.put("UserID", 7);
        m.put("CompanyId", 1);
        m.put("ItemCount", lines.length);
        m.put("Godown", GODOWN);
        m.put("FinId", 1);
        m.put("PriceList", "Retail");
        m.put("partyParent", "Sundry Debtors");
        m.put("RMode", "");
        m.put("INDEIDetails", "Yes");
        // The row id returned here is both the method's result and the MID that ties each detail
        // line to this master row.
        long id = full("SalesMaster", m);
        for (Object[] l : lines) {
            double qty = ((Number) l[3]).doubleValue(), rate = ((Number) l[4]).doubleValue(), gst = ((Number) l[5]).doubleValue();
            double amt = qty * rate;
            ContentValues d = new ContentValues();
            d.put("MID", id);
            // Element 0 must be an Integer and elements 1 and 2 must be Strings, or the cast
            // throws; the numeric fields may be any Number.
            d.put("ItemID", (Integer) l[0]);
            d.put("ItemName", (String) l[1]);
            d.put("HSN", (String) l[2]);
            d.put("Qty", qty);
            d.put("fQty", 0);
            d.put("ConvQty", qty);
            d.put("AConvQty", qty);
            d.put("eneteredQty", String.valueOf(qty));
            d.put("enteredFQty", "0");
            d.put("Unit", "Nos");
            d.put("RateUnit", "Nos");
            d.put("Rate", rate);
            d.put("enteredRate", rate);
            d.put("Vat", gst);
            d.put("IGST", gst);
            // GST is split evenly between the two halves, so 18 becomes 9 and 9.
            d.put("CGST", gst / 2);
            d.put("SGST", gst / 2);
            d.put("CESS", 0);
            d.put("CESSAmt", 0);
            d.put("ExciseAmt", 0);
            // Same paise rounding as the header loop, so the line taxes add up to the tax in
            // VoucherAmount.
            d.put("VatAmt", Math.round(amt * gst) / 100.0);
            d.put("total", amt);
            d.put("disc", 0);
            d.put("discval", 0);
            d.put("EnteredDisc", 0);
            d.put("adddiscVal", 0);
            d.put("CompanyId", 1);
            full("SalesDetails", d);
        }
        return id;
    }

    /** Inserts a row as the server or an entry screen leaves it: every column not given is '' or 0, none NULL. */
    static long full(String table, ContentValues v) {
        try (Cursor c = MRApplication.db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                String col = c.getString(1), type = c.getString(2).toUpperCase();
                if (!v.containsKey(col) && !col.equals("_id")) {
                    if (type.contains("CHAR") || type.contains("TEXT")) {
                        v.put(col, "");
                    } else {
                        v.put(col, 0);
                    }
                }
            }
        }
        // insertOrThrow raises SQLException on a constraint failure instead of returning -1, so a
        // bad seed row fails the test at once.
        long id = MRApplication.db.insertOrThrow(table, null, v);
        return id;
    }
}

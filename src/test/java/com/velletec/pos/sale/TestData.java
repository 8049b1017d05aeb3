/*
 * Builds the back-office fixture and seeds the device database for a logged-in session.
 * withSecondCompanyAndPrinter reads the JSON bundled beside BackOfficeServer, appends rows for
 * company 2 and two printers, and writes the result to a temp file whose path goes to
 * BackOfficeServer.start. session then copies company 1's rows from that running server into the
 * local database. row, array and insert are small helpers used to build and store rows.
 */
package com.velletec.pos.sale;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;


import backoffice.BackOfficeServer;

/**
 * The back-office data these tests serve: the stand-in's data file plus a second company
 * ("Second Traders", id 2) mapped to user 2 with its own voucher numbering, settings and godown,
 * and two receipt printers.
 */
final class TestData {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private TestData() {
    }

    static Path withSecondCompanyAndPrinter() throws Exception {
        JsonObject data;
        try (Reader in = new InputStreamReader(BackOfficeServer.class.getResourceAsStream("backoffice-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject t = data.getAsJsonObject("tables");
        // deepCopy keeps the edits off the original first row. The copy keeps every other field of
        // company 1 and changes only its ids and names.
        JsonObject company = t.getAsJsonArray("CompanyMaster").get(0).getAsJsonObject().deepCopy();
        company.addProperty("ID", 2);
        company.addProperty("companyId", 2);
        company.addProperty("CompanyName", "Second Traders");
        company.addProperty("DisplayName", "Second Traders");
        t.getAsJsonArray("CompanyMaster").add(company);
        t.getAsJsonArray("UserCompanyMapping").add(row("ServerId", 3, "UserId", 2, "CompanyId", 2));
        t.getAsJsonArray("UserGodownMapping").add(row("ServerId", 5, "UserId", 2, "CompanyId", 2, "GodownName", "Main Location"));
        JsonObject godown = t.getAsJsonArray("GodownMaster").get(0).getAsJsonObject().deepCopy();
        godown.addProperty("ID", 3);
        godown.addProperty("CompanyId", 2);
        godown.addProperty("GodownName", "Second Store");
        t.getAsJsonArray("GodownMaster").add(godown);
        // One numbering row per type for company 2 at Main Location, all with prefix "S2-" and
        // width 4. CNo is 10 * (i + 1), so SALES gets 10, ORDER 20, RECEIPT 30, SALESRETURN 40 and
        // PAYMENT 50.
        String[] types = {"SALES", "ORDER", "RECEIPT", "SALESRETURN", "PAYMENT"};
        for (int i = 0; i < types.length; i++) {
            t.getAsJsonArray("VoucherTypeMaster").add(row("CompanyID", 2, "Godown", "Main Location", "VoucherType", types[i],
                    "SNo", 1, "CNo", 10 * (i + 1), "Prefix", "S2-", "Sufix", "", "Width", 4, "FinId", 1, "Declaration", ""));
        }
        // Company 2's settings are company 1's with only CompanyID changed.
        JsonObject settings = t.getAsJsonArray("CommonSettings").get(0).getAsJsonObject().deepCopy();
        settings.addProperty("CompanyID", 2);
        t.getAsJsonArray("CommonSettings").add(settings);
        t.getAsJsonArray("PrinterMasterDetails").add(row("ServerId", 3, "PrinterManufacture", "Generic", "PrinterModel", "BT 58",
                "ConnectionType", "BT", "PrinterSize", "2", "CharCount", 32, "FontSizeAdjust", "", "Drawer", "No", "SecondScreen", "No", "Active", "Yes"));
        t.getAsJsonArray("PrinterMasterDetails").add(row("ServerId", 8, "PrinterManufacture", "Sunmi", "PrinterModel", "V2",
                "ConnectionType", "Inbuilt", "PrinterSize", "2", "CharCount", 32, "FontSizeAdjust", "", "Drawer", "No", "SecondScreen", "No", "Active", "Yes"));
        // The file is removed when the JVM exits.
        Path file = Files.createTempFile("backoffice-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        return file;
    }

    /**
     * Takes alternating keys and values. Numbers stay numeric and anything else goes through
     * String.valueOf, so a null becomes the text "null". For example, row("UserId", 2, "Godown",
     * "Main Location") gives {"UserId":2,"Godown":"Main Location"}. An odd argument count throws
     * on the missing value.
     */
    static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    /**
     * Adds the rows to a new array in the order given.
     */
    static JsonArray array(JsonElement... rows) {
        JsonArray a = new JsonArray();
        for (JsonElement r : rows) a.add(r);
        return a;
    }

    /**
     * The base state for user 2 ("sales") of company 1, godown "Main Location": registered, logged in, the
     * company, its settings, voucher numbering, godowns and the user's mappings as login and
     * company choice leave them (rows taken from the stand-in's data), the two start-up notices seen.
     */
    static void session(BackOfficeServer server) {
        DeviceState.loggedIn(server.url(), 30, "0");
        // Turns the logged-in row into user 2 ("sales"), whose company and godown mappings are
        // copied below.
        MRApplication.db.execSQL("UPDATE LoginDetails SET ID=2, username='sales', fullname='Sales User'");
        MRApplication.dbUtils.saveAppSetting("AppUser", "2");
        MRApplication.dbUtils.saveAppSetting("CompanyName", "Demo Traders");
        DeviceState.copy(server, "CompanyMaster");
        DeviceState.copy(server, "CommonSettings", "CompanyID", "1");
        DeviceState.copy(server, "GodownMaster");
        DeviceState.copy(server, "UserCompanyMapping", "UserId", "2");
        DeviceState.copy(server, "UserGodownMapping", "UserId", "2");
        // Only company 1's Main Location numbering is stored locally. Company 2's rows stay on the
        // server, so a switch to company 2 must fetch them.
        for (Map<String, String> v : server.table("VoucherTypeMaster")) {
            if ("1".equals(v.get("CompanyID")) && "Main Location".equals(v.get("Godown"))) insert("VoucherTypeMaster", v);
        }
        // Reloads cached settings after the copied rows are in place, so the app sees them.
        MRApplication.dbUtils.loadSettings();
        DeviceState.noticesSeen();
    }

    /**
     * Each map key must match a column of the table. Every value is stored as text.
     */
    static void insert(String table, Map<String, String> row) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> e : row.entrySet()) values.put(e.getKey(), e.getValue());
        MRApplication.db.insert(table, null, values);
    }
}

package com.velletec.pos.sale;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import backoffice.BackOfficeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The base state for the voucher jobs: a registered, logged-in device (DeviceState) whose feature and menu
 * flags allow the stock, GRN and production entries, holding the company, settings, voucher
 * numbers and masters a login and master download bring from the back office (copied from the
 * stand-in's own tables), and the opening stock of the user's godown.
 */
final class VoucherDevice {
    private VoucherDevice() {
    }

    static final String[] MASTERS = {"CompanyMaster", "CommonSettings", "VoucherTypeMaster", "GodownMaster", "ItemMaster",
            "ItemPrice", "PriceList", "PartyMaster", "BankLedger", "CostCenterMaster", "CurrencyDenominationMaster",
            "ExpenseCategoryMaster", "UserCompanyMapping", "UserGodownMapping", "StockGroupMaster"};

    static void loggedIn(BackOfficeServer server) {
        DeviceState.loggedIn(server.url(), 60, "0");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"stockTransfer\":1,\"STR\":1,\"PHS\":1,\"GRN\":1,\"PRD\":1}");
        DeviceState.rights("{\"R\":1,\"P\":1,\"ST\":1,\"UST\":1,\"DST\":1,\"STR\":1,\"PS\":1,\"GRV\":1,\"PRD\":1,\"OTHM\":1}");
        for (String t : MASTERS) DeviceState.copy(server, t);
        for (Map<String, String> item : server.table("ItemMaster")) {
            ContentValues v = new ContentValues();
            v.put("CompanyId", item.get("CompanyId"));
            v.put("ItemID", item.get("ID"));
            v.put("ItemName", item.get("ItemName"));
            v.put("Unit", item.get("Unit"));
            v.put("Godown", "Main Location");
            v.put("OpeningQty", item.get("ClosingStock"));
            v.put("CLQty", item.get("ClosingStock"));
            for (String c : new String[]{"SQty", "SRQty", "PQty", "PRQty", "STINQty", "STOUT", "MLSTKQty", "DQty", "ACLQty", "ASTOUT", "ASTINQty", "GRVQty", "AGRVQty"})
                v.put(c, 0);
            MRApplication.db.insert("ItemMasterStock", null, v);
        }
        MRApplication.dbUtils.loadSettings();
    }

    static int count(String sql, String... args) {
        try (Cursor c = MRApplication.db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The row of a list whose text contains the given words. */
    static View row(RecyclerView list, String text) {
        Screens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** A selection screen the caller launched for a result: picks the row with the text and hands the result back. */
    static void pick(android.app.Activity caller, String text) {
        shadowOf(caller).getNextStartedActivityForResult();
        Screens.pick(caller, text);
        DeviceState.idle();
    }

    /** Types a quantity into a list row's entry field, as a user with the field focused does. */
    static void type(View row, int fieldId, String text) {
        android.widget.EditText e = row.findViewById(fieldId);
        e.setFocusableInTouchMode(true);
        e.requestFocus();
        Screens.reach(e).setText(text);
        DeviceState.idle();
    }

    /** Everything the screen shows, its lists laid out; the window then lays the screen out again at its own size. */
    static String screen(android.app.Activity a) {
        View d = a.getWindow().getDecorView();
        Screens.layout(d);
        DeviceState.idle();
        Screens.layout(d);
        String shown = texts(d);
        d.requestLayout();
        DeviceState.idle();
        return shown;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}

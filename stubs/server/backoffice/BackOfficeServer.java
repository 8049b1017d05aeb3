/*
 * Stand-in for the back-office server, for tests and runs. It is not the product's server: it was
 * written from what the app's Retrofit client (com.velletec.pos.sale.networknew.ApiService) sends
 * and how the callers read the answers. It listens on 127.0.0.1 only, serves the users, companies,
 * godowns, parties, items, prices and other masters of backoffice-data.json (rows keyed by the app
 * tables' column names), keeps what the app uploads or creates and serves that back. The licence
 * side (Mpos_registration.aspx and Android_MPOS_ActivationNew) always refuses.
 */
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each request is handled under the server's lock: handle routes by path suffix, turns the body's
 * key/value pairs (or the query or form fields) into an ordered map, records it by type for
 * received(), and request or multipart dispatches on type to handlers that read and change the
 * live tables. Replies are the {"d":…} envelope with DATA padded to six lists; unknown paths get
 * 404, runtime errors 500. One counter from 1001 numbers uploads and created rows, so later ones
 * get higher ids. Uploads feed later answers: sales move stock, outstanding and statements; orders
 * become approval and pending-conversion rows.
 */
public final class BackOfficeServer {

    /** The path prefix of the customer URL; the app appends /Android/..., /android/..., /EInvoice/... */
    private static final String APP = "/app";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** The master download types BaseActivity sends, each with the tables of its DATA lists, in order. */
    static final Map<String, String[]> MASTER_TYPES = new LinkedHashMap<>();

    static {
        MASTER_TYPES.put("Android_MPOS_GetOtherMastersForLedger", new String[]{"PartyMaster", "LedgerGroup", "BankLedger",
                "CostCenterMaster", "LedgerConsigneeAddress", "PartyDiscountSlabDetails", "NewPartyMaster", "TCSMaster",
                "OutstandingMaster", "OutstandingDetails"});
        MASTER_TYPES.put("Android_MPOS_GetOtherMastersForItem", new String[]{"ItemMaster", "StockGroupMaster",
                "StockCategoryMaster", "ItemBOMDetails", "ItemBarcodeDetails", "PriceLevelLinkGroup", "ItemMasterStock"});
        MASTER_TYPES.put("Android_MPOS_GetItemPriceMasterNew", new String[]{"ItemPrice", "PriceList"});
        MASTER_TYPES.put("Android_MPOS_GetOtherMasters", new String[]{"CurrencyDenominationMaster", "ExpenseCategoryMaster",
                "StockTransferReceiveMaster", "StockTransferReceiveDetails"});
    }

    /** Voucher upload types and the app table whose row each one carries. */
    static final Map<String, String> UPLOAD_TYPES = new LinkedHashMap<>();

    static {
        UPLOAD_TYPES.put("Android_MPOS_SalesMasterNew18", "SalesMaster");
        UPLOAD_TYPES.put("Android_MPOS_SalesReturnMasterNew7", "SalesReturnMaster");
        UPLOAD_TYPES.put("Android_MPOS_OrderMaster15", "SalesOrderMaster");
        UPLOAD_TYPES.put("Android_MPOS_OrderMasterLive15", "SalesOrderMaster");
        UPLOAD_TYPES.put("Android_MPOS_DeliveryNoteMaster2", "DeliveryNoteMaster");
        UPLOAD_TYPES.put("Android_MPOS_ReceiptMaster", "ReceiptMaster");
        UPLOAD_TYPES.put("Android_MPOS_PaymentMaster", "PaymentMaster");
        UPLOAD_TYPES.put("Android_MPOS_GRNGRVMaster", "GoodsReceiveNoteMaster");
        UPLOAD_TYPES.put("Android_MPOS_StockTransferMasterNew", "StockTransferMaster");
        UPLOAD_TYPES.put("Android_MPOS_StockRequestMasterNew", "StockRequestMaster");
        UPLOAD_TYPES.put("Android_MPOS_PhysicalStockMasterNew", "PhysicalStockMaster");
        UPLOAD_TYPES.put("Android_MPOS_ProductionMaster1", "ProductionMaster");
        UPLOAD_TYPES.put("Android_CreatePettyExpenseNew", "PettyExpenseMaster");
        UPLOAD_TYPES.put("Android_CreateCashCollection", "CashCollectionMaster");
    }

    /** The VoucherTypeMaster type whose number an uploaded voucher of each table uses. */
    static final Map<String, String> VOUCHER_TYPES = Map.ofEntries(Map.entry("SalesMaster", "SALES"),
            Map.entry("SalesReturnMaster", "SALESRETURN"), Map.entry("SalesOrderMaster", "ORDER"), Map.entry("DeliveryNoteMaster", "DELIVERYNOTE"),
            Map.entry("ReceiptMaster", "RECEIPT"), Map.entry("PaymentMaster", "PAYMENT"), Map.entry("GoodsReceiveNoteMaster", "GRN/GRV"),
            Map.entry("StockTransferMaster", "STOCKTRANSFER"), Map.entry("StockRequestMaster", "STOCKREQUEST"),
            Map.entry("PhysicalStockMaster", "PHYSICALSTOCK"), Map.entry("ProductionMaster", "PRODUCTION"),
            Map.entry("PettyExpenseMaster", "Petty Expense"));

    private final HttpServer http;
    private final JsonObject data;
    /** The server's own tables: masters from the data file plus everything created or uploaded. */
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> uploads = new LinkedHashMap<>();
    private final Map<String, List<byte[]>> files = new LinkedHashMap<>();
    private int nextServerId = 1001;

    private BackOfficeServer(int port, JsonObject data) throws IOException {
        this.data = data;
        JsonObject t = data.getAsJsonObject("tables");
        for (Map.Entry<String, JsonElement> e : t.entrySet()) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(flat(r.getAsJsonObject()));
            tables.put(e.getKey(), rows);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 with the data file from the class path; port 0 picks a free port. */
    public static BackOfficeServer start(int port) {
        try (InputStream in = BackOfficeServer.class.getResourceAsStream("backoffice-data.json")) {
            if (in == null) return start(port, Paths.get("stubs/server/backoffice/backoffice-data.json"));
            return new BackOfficeServer(port, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BackOfficeServer start(int port, Path dataFile) {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new BackOfficeServer(port, JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value the app keeps as AppSettings.CustomerUrl and Registration.AppUrl. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + APP;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests (key to value) the app sent with this type, oldest first. */
    public synchronized List<Map<String, String>> received(String type) {
        return new ArrayList<>(received.getOrDefault(type, new ArrayList<>()));
    }

    /** What the app uploaded into this table (e.g. SalesMaster, PartyMaster, SMSRegisterMaster), as sent plus ServerID. */
    public synchronized List<Map<String, String>> uploads(String table) {
        return new ArrayList<>(uploads.getOrDefault(table, new ArrayList<>()));
    }

    /** The attachments (file bytes) sent with a multipart request of this type. */
    public synchronized List<byte[]> files(String type) {
        return new ArrayList<>(files.getOrDefault(type, new ArrayList<>()));
    }

    /** The server's live rows of a table; a test may change them (e.g. approve a request) between calls. */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static void main(String[] a) throws InterruptedException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
        BackOfficeServer s = a.length > 1 ? start(port, Paths.get(a[1])) : start(port);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Object reply;
            String json;
            synchronized (this) {
                if (path.endsWith("/Mpos_registration.aspx")) {
                    Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
                    record("Mpos_registration", f);
                    reply = List.of("Error: activation refused, no licence for this device");
                } else if (path.endsWith("/getmasterdatas.aspx")) {
                    record("getcountrystate", query);
                    reply = countryState();
                } else if (path.endsWith("/EInvoice/ReceiveEinvoiceReq.aspx")) {
                    record("EInvoice", query);
                    reply = eInvoice(query);
                } else if (path.toLowerCase().contains("/android/create") && ct.startsWith("multipart/")) {
                    reply = multipart(query, ct, body);
                } else if (path.endsWith("/CommanAjaxRequest4SMS.aspx/ReceiveRequest")) {
                    Map<String, String> r = pairs(body);
                    record("SMS", r);
                    store("SMSRegisterMaster", r);
                    reply = envelope(1, "", id(r.get("AndroidId")), 0, List.of());
                } else if (path.endsWith("/CommanAjaxRequest.aspx/ReceiveRequest") || path.endsWith("/CommanAjaxRequest.aspx/ReceiveRequestNew")) {
                    Map<String, String> r = pairs(body);
                    String type = v(r, "type");
                    record(type, r);
                    reply = request(type, r);
                } else {
                    send(ex, 404, "{\"Message\":\"Unknown path " + path + "\"}");
                    return;
                }
                json = GSON.toJson(reply);
            }
            send(ex, 200, json);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(Map.of("Message", String.valueOf(e))));
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /**
     * The APIRequest body {"Cs":..,"request":[pair,…]} as an ordered map. A pair is {"key":..,"value":..}
     * or any object whose first two fields are the key and the value; a repeated key keeps the last value.
     */
    private static Map<String, String> pairs(byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (o.has("Cs") && !o.get("Cs").isJsonNull()) m.put("Cs", o.get("Cs").getAsString());
        for (JsonElement e : o.getAsJsonArray("request")) {
            JsonObject p = e.getAsJsonObject();
            String k;
            JsonElement v;
            if (p.has("key")) {
                k = p.get("key").getAsString();
                v = p.get("value");
            } else {
                List<String> names = new ArrayList<>(p.keySet());
                k = p.get(names.get(0)).getAsString();
                v = names.size() > 1 ? p.get(names.get(1)) : null;
            }
            m.put(k, v == null || v.isJsonNull() ? "" : v.getAsString());
        }
        return m;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void record(String type, Map<String, String> r) {
        received.computeIfAbsent(type, k -> new ArrayList<>()).add(r);
    }

    /** The APIResponse envelope: {"d":{ID, Message, ServerID, Status, __type, DATA}}; DATA padded to 6 lists. */
    private static Map<String, Object> envelope(int status, String message, int id, int serverId, List<List<Map<String, String>>> lists) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ID", id);
        d.put("Message", message);
        d.put("ServerID", serverId);
        d.put("Status", status);
        d.put("__type", "MPOS.Response");
        d.put("DATA", pad(lists));
        return Map.of("d", d);
    }

    private static List<List<Map<String, String>>> pad(List<List<Map<String, String>>> lists) {
        List<List<Map<String, String>>> data = new ArrayList<>(lists);
        while (data.size() < 6) data.add(new ArrayList<>());
        return data;
    }

    private static Map<String, Object> ok(int id, List<List<Map<String, String>>> lists) {
        return envelope(1, "Success", id, 0, lists);
    }

    private static Map<String, Object> refuse(String message) {
        return envelope(0, message, 0, 0, List.of());
    }

    // ------------------------------------------------------------------ the `type`s

    private Object request(String type, Map<String, String> r) {
        String company = r.getOrDefault("companyId", v(r, "CompanyId"));
        if (MASTER_TYPES.containsKey(type)) {
            List<List<Map<String, String>>> lists = new ArrayList<>();
            String godown = r.getOrDefault("userGodown", v(r, "godown"));
            for (String t : MASTER_TYPES.get(type)) {
                List<Map<String, String>> l = forCompany(t, company);
                if (t.equals("StockTransferReceiveMaster"))
                    l.removeIf(m -> "1".equals(m.get("Status")) || !godown.isEmpty() && !godown.equalsIgnoreCase(m.get("DGodown")));
                if (t.equals("StockTransferReceiveDetails")) {
                    List<Map<String, String>> masters = lists.get(lists.size() - 1);
                    l.removeIf(d -> masters.stream().noneMatch(m -> same(m.get("ServerID"), d.get("ServerMID"))));
                }
                if (t.equals("OutstandingDetails")) outstanding(company, lists.get(lists.size() - 1), l);
                lists.add(l);
            }
            return ok(0, lists);
        }
        if (UPLOAD_TYPES.containsKey(type)) return upload(type, r);
        switch (type) {
            case "Android_MPOS_ActivationNew":
                return refuse("Activation refused: this device has no licence. Contact support team.");
            case "Android_MPOS_UserLoginNew4":
                return login(r);
            case "Android_MPOS_LoggedVoucherDetails50":
                return ok(0, List.of(voucherTypes(company, v(r, "godown")), forCompany("CommonSettings", company),
                        rows("RegularPrintFormatDetails"), rows("PrinterMasterDetails")));
            case "Android_CreateLogoutUser":
                return ok(0, List.of());
            case "Android_MPOS_GetCompanyDetails6":
                return ok(0, List.of(rows("CompanyMaster")));
            case "Android_MPOS_GetGodownMaster1":
                return ok(0, List.of(forCompany("GodownMaster", company)));
            case "Android_MPOS_GetItemMaster12a":
                return itemDelta(company, v(r, "lastSyncTime"));
            case "Android_MPOS_CreateNewParty3":
                return party(r);
            case "Android_MPOS_CreateLedgerUnblockingRequest":
                return unblocking(r, company);
            case "Android_MPOSLedgerVistRegister3":
                return visit(r);
            case "Android_MPOS_GetAdditionalVisitCategoryNew":
                return ok(0, sql("AdditionalVisitCategoryMaster", forCompany("AdditionalVisitCategoryMaster", company)));
            case "Android_MPOSTripManagement4":
                return trip(r);
            case "Android_MPOS_LocationTrackNew":
                return locations(r);
            case "Android_MPOS_GetOrderVoucher3":
                return pendingOrders(r, company);
            case "Android_MPOS_GetLedgerStatementMasterNew1":
                return ledgerStatement(r, company);
            case "Android_MPOS_GetLedgerStatementDetailsWithServerId1":
                return statementDetails(r.get("ServerMasterId"));
            case "Android_MPOS_GetSalesOrderApprovalList":
            {
                List<Map<String, String>> l = forCompany("OrderApprovalMaster", company);
                l.removeIf(o -> v(o, "VchDate").compareTo(v(r, "FromDate")) < 0
                        || !v(r, "ToDate").isEmpty() && v(o, "VchDate").compareTo(r.get("ToDate") + "~") > 0);
                return ok(0, sql("OrderApprovalMaster", l));
            }
            case "Android_MPOS_GetSalesOrderApprovalDetails": {
                List<List<Map<String, String>>> l = new ArrayList<>();
                l.addAll(sql("OrderApprovalMaster", where("OrderApprovalMaster", "ServerId", r.get("ServerId"))));
                l.addAll(sql("OrderApprovalDetails", where("OrderApprovalDetails", "MasterId", r.get("ServerId"))));
                l.addAll(sql("OrderApprovalLedgerDetails", where("OrderApprovalLedgerDetails", "MasterId", r.get("ServerId"))));
                return ok(0, l);
            }
            case "Android_MPOS_CreateOrderApproval": {
                for (Map<String, String> o : where("OrderApprovalMaster", "ServerId", r.get("ServerId")))
                {
                    o.put("TImportStatus", v(r, "ApproveMsg"));
                    o.put("ApprovedBy", v(r, "UserId"));
                    o.put("ApprovedOn", now());
                }
                for (Map<String, String> o : where("OrderToSalesPendingMaster", "ServerID", r.get("ServerId"))) {
                    o.put("SOtoSApproval", "Yes");
                    o.put("UpdatedTime", now());
                }
                return ok(id(r.get("ServerId")), List.of());
            }
            case "Android_MPOS_GetVisitReport":
                return visitReports(r);
            case "Android_MPOS_GetUserDetails2":
                return ok(0, List.of(userDetails(), rows("UserCompanyMapping"), rows("UserGodownMapping")));
            case "Android_Create_MPOS_UserMaster2":
                return createUser(r);
            case "Android_Delete_MPOS_UserMaster": {
                for (Map<String, String> u : where("Users", "ID", r.get("UPID"))) u.put("Status", "0");
                return ok(id(r.get("UPID")), List.of());
            }
            case "Android_Create_MPOS_CompanyMaster3":
                return createCompany(r);
            case "Android_Delete_MPOS_CompanyMaster": {
                table("CompanyMaster").removeIf(c -> same(c.get("ID"), r.get("UID")));
                return ok(id(r.get("UID")), List.of());
            }
            case "Android_MPOS_GetCompanyCommonSettings44":
                return ok(0, List.of(forCompany("CommonSettings", company), forCompany("RegularPrintFormatMaster", company)));
            case "Android_MPOS_Create_CompanyCommonSettingsNew4":
                return commonSettings(r, company);
            case "Android_MPOS_GeExpenseCategory":
                return ok(0, List.of(rows("ExpenseCategoryMaster")));
            case "Android_MPOS_CreateExpenseCategory":
                return expenseCategory(r);
            case "Android_Activation_ImportDBRequest":
                return importRequest(r);
            case "Android_Activation_ImportDBRequestVerification": {
                List<Map<String, String>> q = where("ImportDBRequest", "RequestId", r.get("RequestId"));
                if (q.isEmpty() || !same(q.get(0).get("VerificationCode"), r.get("VerificationCode")))
                    return refuse("Invalid verification code");
                return ok(id(r.get("RequestId")), List.of());
            }
            case "Android_MPOS_StockInRequest": {
                store("StockTransferReceiveMaster", r);
                for (Map<String, String> m : where("StockTransferReceiveMaster", "ServerID", r.get("ServerId"))) m.put("Status", "1");
                return envelope(1, "Success", id(r.get("AndroidId")), id(r.get("ServerId")), List.of());
            }
            default:
                return refuse("Unknown request type " + type);
        }
    }

    private Object login(Map<String, String> r) {
        for (Map<String, String> u : table("Users")) {
            if (!v(u, "username").equalsIgnoreCase(v(r, "username"))) continue;
            if (!Objects.equals(u.get("password"), r.get("password")) || "0".equals(u.get("Status")))
                break;
            String uid = u.get("ID");
            Map<String, String> login = new LinkedHashMap<>();
            for (String c : new String[]{"ID", "CustID", "fullname", "username", "DeviceID", "IsAdmin", "Godown", "UserPermission", "CompanyCount", "GodownCount"})
                login.put(c, u.get(c));
            login.put("DeviceID", r.getOrDefault("AndroidID", u.get("DeviceID")));
            List<Map<String, String>> trips = active(where("TripManagement", "userId", uid));
            List<Map<String, String>> visits = active(where("VisitManagement", "userId", uid));
            int visitId = visits.isEmpty() ? 0 : id(visits.get(0).get("VisitId"));
            return ok(visitId, List.of(List.of(login), trips, new ArrayList<>(), strip(visits, "userId"),
                    where("UserCompanyMapping", "UserId", uid), where("UserGodownMapping", "UserId", uid)));
        }
        return refuse("Invalid Username or Password");
    }

    private List<Map<String, String>> voucherTypes(String company, String godown) {
        List<Map<String, String>> all = forCompany("VoucherTypeMaster", company), out = new ArrayList<>();
        for (Map<String, String> v : all) if (v(v, "Godown").equalsIgnoreCase(godown)) out.add(v);
        if (!out.isEmpty() || godown.isEmpty()) return out;
        // A godown the data file has no numbering for starts from the company's first godown's formats, at 0.
        String first = all.isEmpty() ? null : all.get(0).get("Godown");
        for (Map<String, String> v : all) {
            if (!Objects.equals(first, v.get("Godown"))) continue;
            Map<String, String> c = new LinkedHashMap<>(v);
            c.put("Godown", godown);
            c.put("CNo", "0");
            table("VoucherTypeMaster").add(c);
            out.add(c);
        }
        return out;
    }

    private Object itemDelta(String company, String since) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> i : forCompany("ItemMaster", company))
            if (since.isEmpty() || v(i, "UpdatedTime").compareTo(since) > 0) out.add(i);
        return ok(0, List.of(out));
    }

    private Object party(Map<String, String> r) {
        String company = v(r, "companyId");
        Map<String, String> p = null;
        if (id(r.get("UPID")) > 0)
            for (Map<String, String> x : where("PartyMaster", "ID", r.get("UPID"))) if (same(x.get("CompanyId"), company)) p = x;
        if (p == null) {
            p = new LinkedHashMap<>();
            p.put("ID", String.valueOf(nextServerId++));
            p.put("CompanyId", company);
            p.put("OrderNo", String.valueOf(forCompany("PartyMaster", company).size() + 1));
            p.put("IsExpense", "No");
            table("PartyMaster").add(p);
        }
        p.put("Party", r.get("LedgerName"));
        p.put("MailingName", r.get("LedgerName"));
        for (String k : new String[]{"Address", "Address2", "Address3", "Phone", "Email", "GSTIN", "State", "StateCode", "PriceList",
                "TaxType", "hasLocation", "latitude", "longitude", "accuracy", "Country", "PINCode", "hasImage"})
            if (r.containsKey(k)) p.put(k, r.get(k));
        p.put("Mob", r.get("Mobile"));
        p.put("OutStand", r.getOrDefault("Outstand", "0"));
        p.put("parent", r.get("Parent"));
        p.put("hasUpdation", r.getOrDefault("hasUpdation", "No"));
        p.put("Active", "1");
        p.put("updatedOn", now());
        Map<String, String> up = new LinkedHashMap<>(r);
        up.put("ServerID", p.get("ID"));
        uploads.computeIfAbsent("PartyMaster", k -> new ArrayList<>()).add(up);
        // OrderNo n > 0 (LedgerOrderNoActivity) puts the party at place n of the list and moves the parties from n on down one;
        // every party whose place changed goes back in DATA[1].
        List<Map<String, String>> moved = new ArrayList<>();
        int place = id(r.get("OrderNo"));
        if (place > 0) {
            for (Map<String, String> x : table("PartyMaster"))
                if (x != p && same(x.get("CompanyId"), company) && id(x.get("OrderNo")) >= place) {
                    x.put("OrderNo", String.valueOf(id(x.get("OrderNo")) + 1));
                    moved.add(x);
                }
            p.put("OrderNo", String.valueOf(place));
        }
        moved.add(0, p);
        List<Map<String, String>> orders = new ArrayList<>();
        for (Map<String, String> x : moved) {
            Map<String, String> order = new LinkedHashMap<>();
            order.put("ID", x.get("ID"));
            order.put("OrderNo", x.get("OrderNo"));
            orders.add(order);
        }
        return envelope(1, "Success", id(p.get("ID")), id(p.get("ID")), List.of(List.of(new LinkedHashMap<>(p)), orders));
    }

    private Object unblocking(Map<String, String> r, String company) {
        List<Map<String, String>> old = where("LedgerUnblockingRequest", "ServerId", r.get("RequestId"));
        Map<String, String> q;
        if (id(r.get("RequestId")) > 0 && !old.isEmpty()) {
            q = old.get(0);
        } else {
            q = new LinkedHashMap<>();
            q.put("ServerId", String.valueOf(nextServerId++));
            q.put("CustomerId", r.get("customerId"));
            q.put("CompanyId", company);
            q.put("UserId", r.get("userId"));
            q.put("LID", r.get("LID"));
            q.put("RequestStatus", r.getOrDefault("RequestStatus", "0"));
            q.put("RequestDate", now());
            table("LedgerUnblockingRequest").add(q);
        }
        return ok(id(q.get("ServerId")), List.of(List.of(new LinkedHashMap<>(q))));
    }

    private Object visit(Map<String, String> r) {
        Map<String, String> v = null;
        if (id(r.get("UID")) > 0)
            for (Map<String, String> x : table("VisitManagement")) if (same(x.get("VisitId"), r.get("UID"))) v = x;
        boolean checkIn = v == null;
        if (checkIn) {
            v = new LinkedHashMap<>();
            v.put("VisitId", String.valueOf(nextServerId++));
            v.put("TripId", r.get("TripId"));
            v.put("customerId", r.get("customerId"));
            v.put("userId", r.get("userId"));
            v.put("LID", r.get("LID"));
            v.put("LedgerName", r.get("LedgerName"));
            v.put("CheckInTime", now());
            v.put("CheckOutTime", "");
            v.put("PurposeOfVisit", r.getOrDefault("PurposeOfVisit", "REGULAR"));
            table("VisitManagement").add(v);
        } else if ("0".equals(r.get("Active"))) {
            v.put("CheckOutTime", now());
        }
        v.put("CheckStatus", r.getOrDefault("CheckStatus", "1"));
        v.put("Remarks", v(r, "Remarks"));
        v.put("Active", r.getOrDefault("Active", "1"));
        store("VisitManagement", r);
        return ok(id(v.get("VisitId")), List.of(strip(List.of(v), "userId")));
    }

    private Object trip(Map<String, String> r) {
        Map<String, String> t = null;
        if (id(r.get("UID")) > 0)
            for (Map<String, String> x : table("TripManagement")) if (same(x.get("TripId"), r.get("UID"))) t = x;
        if (t == null) {
            t = new LinkedHashMap<>();
            t.put("TripId", String.valueOf(nextServerId++));
            t.put("customerId", r.get("customerId"));
            t.put("userId", r.get("userId"));
            t.put("godown", r.get("godown"));
            t.put("startKm", r.get("startKm"));
            t.put("endKm", "0");
            t.put("startTime", now());
            t.put("endTime", "");
            t.put("Active", "1");
            table("TripManagement").add(t);
        } else {
            t.put("endKm", r.get("endKm"));
            t.put("endTime", now());
            t.put("Active", "0");
        }
        store("TripManagement", r);
        return ok(id(t.get("TripId")), List.of(List.of(new LinkedHashMap<>(t)),
                voucherTypes(v(r, "CompanyId"), v(r, "godown"))));
    }

    private Object locations(Map<String, String> r) {
        List<Map<String, String>> done = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(r.getOrDefault("details", "[]")).getAsJsonArray()) {
            Map<String, String> row = flat(e.getAsJsonObject());
            row.put("userId", r.get("userId"));
            uploads.computeIfAbsent("LocationTrackingMaster", k -> new ArrayList<>()).add(row);
            done.add(Map.of("AndroidID", row.getOrDefault("AndroidID", "0")));
        }
        return ok(0, List.of(done));
    }

    private Object pendingOrders(Map<String, String> r, String company) {
        int last = id(r.get("lastMId"));
        String since = v(r, "lastSyncTime");
        List<Map<String, String>> m = new ArrayList<>(), d = new ArrayList<>();
        for (Map<String, String> x : forCompany("OrderToSalesPendingMaster", company))
            if (id(x.get("ServerID")) > last && (!since.matches("\\d{4}-\\d\\d-\\d\\d.*") || v(x, "UpdatedTime").compareTo(since) > 0)) m.add(x);
        for (Map<String, String> x : forCompany("OrderToSalesPendingDetails", company))
            for (Map<String, String> y : m) if (same(x.get("ServerMID"), y.get("ServerID"))) d.add(x);
        return ok(0, List.of(m, d));
    }

    private Object ledgerStatement(Map<String, String> r, String company) {
        String from = v(r, "FromDate"), to = v(r, "ToDate");
        double opening = 0, dr = 0, cr = 0;
        for (Map<String, String> p : forCompany("PartyMaster", company))
            if (same(p.get("ID"), r.get("LedgerId"))) opening = -num(p.get("OutStand")); // the app keeps a debit balance negative
        List<Map<String, String>> rows = new ArrayList<>();
        List<Map<String, String>> entries = new ArrayList<>(forCompany("LedgerStatementMaster", company));
        // vouchers the app uploaded for the party (all send PartyID, VoucherNo, VoucherDate, VoucherAmount, companyId):
        // sales and payments are debits in its statement, receipts and sales returns credits
        String[][] uploaded = {{"SalesMaster", "Sales", "DrAmount"}, {"PaymentMaster", "Payment", "DrAmount"},
                {"ReceiptMaster", "Receipt", "CrAmount"}, {"SalesReturnMaster", "Sales Return", "CrAmount"}};
        int data = entries.size();
        for (String[] t : uploaded) for (Map<String, String> u : uploads.getOrDefault(t[0], new ArrayList<>())) {
            if (!same(u.get("PartyID"), r.get("LedgerId")) || company != null && !company.isEmpty() && !same(v(u, "companyId"), company)) continue;
            Map<String, String> x = new LinkedHashMap<>();
            x.put("CompanyId", v(u, "companyId"));
            x.put("ServerID", u.get("ServerID"));
            x.put("MasterID", u.get("ServerID"));
            x.put("PartyID", u.get("PartyID"));
            x.put("VchDate", day(u));
            x.put("VchType", t[1]);
            x.put("VchTypeMain", t[1]);
            x.put("VchNo", v(u, "VoucherNo"));
            x.put("DrAmount", "0");
            x.put("CrAmount", "0");
            x.put(t[2], v(u, "VoucherAmount"));
            x.put("PostStatus", "0");
            x.put("Narration", v(u, "Narration"));
            x.put("VchNote", "");
            x.put("LedgerMasterId", u.get("PartyID"));
            entries.add(x);
        }
        // date order, stable: uploads in the order they came (one ServerID counter for all tables), on one day after data rows
        entries.subList(data, entries.size()).sort((a, b) -> Integer.compare(id(a.get("ServerID")), id(b.get("ServerID"))));
        entries.sort((a, b) -> v(a, "VchDate").compareTo(v(b, "VchDate")));
        for (Map<String, String> x : entries) {
            if (!same(x.get("PartyID"), r.get("LedgerId"))) continue;
            String date = v(x, "VchDate");
            if (!from.isEmpty() && date.compareTo(from) < 0) {
                opening += num(x.get("DrAmount")) - num(x.get("CrAmount"));
                continue;
            }
            if (!to.isEmpty() && date.compareTo(to) > 0) continue;
            dr += num(x.get("DrAmount"));
            cr += num(x.get("CrAmount"));
            rows.add(x);
        }
        // each row's balance after it, debit positive as in the data file (rows are copies: forCompany copies the table)
        double balance = opening;
        for (Map<String, String> x : rows) {
            balance += num(x.get("DrAmount")) - num(x.get("CrAmount"));
            x.put("RunningBalance", amount(balance));
        }
        // balances as the screen reads them: a debit balance is negative (shown under Dr), a credit one positive
        Map<String, String> sum = new LinkedHashMap<>();
        sum.put("OpeningBalance", String.valueOf(-opening));
        sum.put("CurrentTotal", String.valueOf(cr - dr));
        sum.put("ClosingBalance", String.valueOf(cr - dr - opening));
        sum.put("CrTotal", String.valueOf(cr));
        sum.put("DrTotal", String.valueOf(dr));
        return ok(0, List.of(rows, List.of(sum)));
    }

    /** A statement row's lines: the data file's, or those of the uploaded voucher whose ServerID it is. */
    private Object statementDetails(String serverId) {
        List<Map<String, String>> items = copy(where("LedgerStatementItemDetails", "ServerMID", serverId));
        List<Map<String, String>> ledgers = copy(where("LedgerStatementLedgerDetails", "ServerMID", serverId));
        for (String table : new String[]{"SalesMaster", "SalesReturnMaster", "ReceiptMaster", "PaymentMaster"})
            for (Map<String, String> u : uploads.getOrDefault(table, new ArrayList<>()))
                if (same(u.get("ServerID"), serverId)) {
                    if (table.startsWith("Sales")) voucherLines(u, "SalesMaster".equals(table), items, ledgers);
                    else moneyLines(u, "ReceiptMaster".equals(table), ledgers);
                }
        return ok(0, List.of(items, ledgers));
    }

    /** An uploaded sale's or sales return's item rows (its details) and ledger rows (its ledgers). */
    private void voucherLines(Map<String, String> u, boolean sale, List<Map<String, String>> items, List<Map<String, String>> ledgers) {
        int n = 0;
        for (JsonElement e : JsonParser.parseString(u.getOrDefault("details", "[]")).getAsJsonArray()) {
            Map<String, String> l = flat(e.getAsJsonObject()), m = new LinkedHashMap<>();
            m.put("ServerID", String.valueOf(++n));
            m.put("ServerMID", u.get("ServerID"));
            m.put("ItemName", v(l, "ItemName"));
            m.put("Qty", amount(num(l.get("Qty"))));
            m.put("Unit", v(l, "Unit"));
            m.put("Rate", amount(num(l.get("Rate"))));
            m.put("RateUnit", v(l, "RateUnit"));
            m.put("DiscPer", amount(num(l.get("disc"))));
            // total: the line before tax, less its discount; the lines sum to the voucher's subtotal
            m.put("Amount", amount(num(l.get("total"))));
            m.put("XQty", amount(num(l.get("XQty"))));
            m.put("XCount", amount(num(l.get("XCount"))));
            items.add(m);
        }
        for (JsonElement e : JsonParser.parseString(u.getOrDefault("ledgers", "[]")).getAsJsonArray()) {
            Map<String, String> l = flat(e.getAsJsonObject());
            // skipped: the blank line sent when there are none, and the zero lines of ledgers not used
            if (v(l, "Ledger").isEmpty() || num(l.get("Amount")) == 0) continue;
            ledgerLine(u, ledgers, l.get("Ledger"), sale, amount(num(l.get("Amount"))));
        }
    }

    /** An uploaded receipt's or payment's two ledger rows: the party and its Account. */
    private void moneyLines(Map<String, String> u, boolean receipt, List<Map<String, String>> ledgers) {
        String a = amount(num(u.get("VoucherAmount")));
        ledgerLine(u, ledgers, v(u, "Party"), receipt, a);
        ledgerLine(u, ledgers, v(u, "Account"), !receipt, a);
    }

    /** One ledger row of an uploaded voucher's details, its amount on the credit or the debit side. */
    private static void ledgerLine(Map<String, String> u, List<Map<String, String>> ledgers, String name, boolean credit, String amount) {
        Map<String, String> x = new LinkedHashMap<>();
        x.put("ServerID", String.valueOf(ledgers.size() + 1));
        x.put("ServerMID", u.get("ServerID"));
        x.put("LedgerName", name);
        x.put("CrAmount", credit ? amount : "0");
        x.put("DrAmount", credit ? "0" : amount);
        ledgers.add(x);
    }

    /**
     * The ledger download's outstanding (copies): the data file's bills plus, per party, one bill per uploaded credit
     * sale (ID = the sale's ServerID; a party without a master gets one with the ID of its first such sale), each
     * bill's Pen/FINBAL less what uploaded receipts (details) and sales returns (billdetails) allocated to its name.
     * Amounts in the app's sign (debit negative); the master's OP sums the new bills, CL/OUT/FIN their pending.
     */
    private void outstanding(String company, List<Map<String, String>> masters, List<Map<String, String>> details) {
        Map<String, Map<String, String>> added = new LinkedHashMap<>();
        for (Map<String, String> u : uploads.getOrDefault("SalesMaster", new ArrayList<>())) {
            if (!"Credit".equalsIgnoreCase(v(u, "SalesMode")) || num(u.get("VoucherAmount")) <= 0 || id(u.get("PartyID")) == 0
                    || company != null && !company.isEmpty() && !same(v(u, "companyId"), company)) continue;
            String date = day(u);
            Map<String, String> om = master(masters, "PartyID", u.get("PartyID"), v(u, "companyId"));
            if (om == null) {
                om = new LinkedHashMap<>();
                om.put("ID", u.get("ServerID"));
                om.put("MasterID", u.get("ServerID"));
                om.put("PartyID", u.get("PartyID"));
                om.put("Party", v(u, "Party"));
                for (String k : new String[]{"OP", "CL", "OD", "OUT", "FIN"}) om.put(k, "0");
                om.put("DTE", date);
                om.put("AccAmt", "0");
                om.put("CompanyId", v(u, "companyId"));
                masters.add(om);
            }
            if (date.compareTo(v(om, "DTE")) > 0) om.put("DTE", date);
            // an edited sale uploaded again keeps its bill (and ID), with the new amount and date
            Map<String, String> od = added.computeIfAbsent(v(u, "companyId") + "|" + om.get("ID") + "|" + v(u, "VoucherNo"), k -> new LinkedHashMap<>());
            od.putIfAbsent("ID", u.get("ServerID"));
            od.put("LID", om.get("ID"));
            od.put("BDate", date);
            od.put("BName", v(u, "VoucherNo"));
            for (String k : new String[]{"OP", "Pen"}) od.put(k, amount(-num(u.get("VoucherAmount"))));
            od.put("DueON", "");
            od.put("ODDays", "0");
            od.put("FINBAL", od.get("Pen"));
            od.put("CompanyId", v(u, "companyId"));
        }
        for (Map<String, String> od : added.values()) {
            Map<String, String> om = master(masters, "ID", od.get("LID"), od.get("CompanyId"));
            for (String k : new String[]{"OP", "CL", "OUT", "FIN"}) om.put(k, amount(num(om.get(k)) + num(od.get("OP"))));
            details.add(od);
        }
        for (Map<String, String> od : details) {
            Map<String, String> om = master(masters, "ID", od.get("LID"), od.get("CompanyId"));
            if (om == null) continue;
            double paid = 0;
            for (String[] t : new String[][]{{"ReceiptMaster", "details"}, {"SalesReturnMaster", "billdetails"}})
                for (Map<String, String> u : uploads.getOrDefault(t[0], new ArrayList<>())) {
                    if (!same(u.get("PartyID"), om.get("PartyID")) || !same(v(u, "companyId"), od.get("CompanyId"))) continue;
                    JsonElement bills = JsonParser.parseString(u.getOrDefault(t[1], "[]"));
                    if (bills.isJsonArray()) for (JsonElement e : bills.getAsJsonArray()) {
                        Map<String, String> b = flat(e.getAsJsonObject());
                        if (!v(b, "BillName").isEmpty() && v(b, "BillName").equals(od.get("BName"))) paid += num(b.get("Amount"));
                    }
                }
            if (paid == 0) continue;
            for (String k : new String[]{"Pen", "FINBAL"}) od.put(k, amount(num(od.get(k)) + paid));
            for (String k : new String[]{"CL", "OUT", "FIN"}) om.put(k, amount(num(om.get(k)) + paid));
        }
    }

    /** The outstanding master whose column (PartyID or ID) equals value in this company; null when there is none. */
    private static Map<String, String> master(List<Map<String, String>> masters, String column, String value, String company) {
        for (Map<String, String> m : masters) if (same(m.get(column), value) && same(m.get("CompanyId"), company)) return m;
        return null;
    }

    /** VisitReports rows built from the visits the server holds (check-in and check-out requests) plus the data file's. */
    private Object visitReports(Map<String, String> r) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> v : where("VisitManagement", "userId", r.get("userId"))) {
            Map<String, String> in = null, out = null;
            for (Map<String, String> q : received.getOrDefault("Android_MPOSLedgerVistRegister3", new ArrayList<>())) {
                if (same(q.get("UID"), v.get("VisitId"))) out = q;
                else if (in == null && same(q.get("LID"), v.get("LID")) && same(q.get("userId"), v.get("userId"))) in = q;
            }
            Map<String, String> x = new LinkedHashMap<>();
            x.put("ServerId", v.get("VisitId"));
            x.put("userId", v.get("userId"));
            x.put("TripId", v.get("TripId"));
            x.put("LedgerName", v.get("LedgerName"));
            x.put("CheckInTime", v.get("CheckInTime"));
            x.put("CheckOutTime", v.get("CheckOutTime"));
            x.put("InLatitude", in == null ? "0" : in.getOrDefault("Latitude", "0"));
            x.put("InLongitude", in == null ? "0" : in.getOrDefault("Longitude", "0"));
            x.put("OutLatitude", out == null ? "0" : out.getOrDefault("Latitude", "0"));
            x.put("OutLongitude", out == null ? "0" : out.getOrDefault("Longitude", "0"));
            x.put("Remarks", v.get("Remarks"));
            for (String k : new String[]{"OrderCount", "OrderValue", "ReceiptCount", "ReceiptValue"})
                x.put(k, out == null ? "0" : out.getOrDefault(k, "0"));
            x.put("PurposeOfVisit", v.get("PurposeOfVisit"));
            for (String k : new String[]{"ContactNo", "ContactPerson", "Designation"})
                x.put(k, in == null ? "" : in.getOrDefault(k, ""));
            rows.add(x);
        }
        rows.addAll(where("VisitReports", "userId", r.get("userId")));
        rows.removeIf(x -> {
            String d = v(x, "CheckInTime");
            return d.compareTo(v(r, "fromDate")) < 0 || !v(r, "toDate").isEmpty() && d.compareTo(r.get("toDate") + "~") > 0;
        });
        List<List<Map<String, String>>> l = sql("VisitReports", rows);
        for (int i = 0; i < rows.size(); i++) l.get(1).get(i).put("ID", rows.get(i).getOrDefault("ServerId", "0"));
        return ok(0, l);
    }

    private List<Map<String, String>> userDetails() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> u : table("Users")) {
            Map<String, String> d = new LinkedHashMap<>();
            for (String c : new String[]{"ID", "CustID", "fullname", "username", "mobile", "Email", "DeviceID", "IsAdmin", "Godown",
                    "UserPermission", "Status", "CompanyCount", "GodownCount"})
                d.put(c, u.get(c));
            d.put("pass", u.get("password"));
            out.add(d);
        }
        return out;
    }

    private Object createUser(Map<String, String> r) {
        Map<String, String> u = null;
        for (Map<String, String> x : table("Users")) {
            if (id(r.get("UPID")) > 0 ? same(x.get("ID"), r.get("UPID")) : v(x, "username").equalsIgnoreCase(v(r, "username")))
                u = x;
        }
        if (u != null && id(r.get("UPID")) == 0) return refuse("Username already exists");
        if (u == null) {
            u = new LinkedHashMap<>();
            u.put("ID", String.valueOf(nextServerId++));
            u.put("CustID", r.get("CustomerId"));
            table("Users").add(u);
        }
        String uid = u.get("ID");
        u.put("fullname", r.get("fullname"));
        u.put("username", r.get("username"));
        if (!v(r, "password").isEmpty()) u.put("password", r.get("password"));
        u.put("mobile", r.get("Mobile"));
        u.put("Email", r.get("Email"));
        u.put("DeviceID", v(r, "DeviceID"));
        u.put("IsAdmin", r.getOrDefault("UisAdmin", "0"));
        u.put("Godown", r.get("Godown"));
        u.put("UserPermission", r.get("UserPermission"));
        u.put("Status", r.getOrDefault("UStatus", "1"));
        u.put("CompanyCount", r.get("CompanyCount"));
        u.put("GodownCount", r.get("GodownCount"));
        table("UserCompanyMapping").removeIf(m -> same(m.get("UserId"), uid));
        for (JsonElement e : JsonParser.parseString(r.getOrDefault("details", "[]")).getAsJsonArray()) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("ServerId", String.valueOf(nextServerId++));
            m.put("UserId", uid);
            m.put("CompanyId", flat(e.getAsJsonObject()).getOrDefault("CompanyId", "0"));
            table("UserCompanyMapping").add(m);
        }
        table("UserGodownMapping").removeIf(m -> same(m.get("UserId"), uid));
        for (JsonElement e : JsonParser.parseString(r.getOrDefault("godowndetails", "[]")).getAsJsonArray()) {
            Map<String, String> g = flat(e.getAsJsonObject()), m = new LinkedHashMap<>();
            m.put("ServerId", String.valueOf(nextServerId++));
            m.put("UserId", uid);
            m.put("CompanyId", g.getOrDefault("CompanyId", "0"));
            m.put("GodownName", v(g, "GodownName"));
            table("UserGodownMapping").add(m);
        }
        store("UserDetails", r);
        return ok(id(uid), List.of());
    }

    private Object createCompany(Map<String, String> r) {
        Map<String, String> c = null;
        for (Map<String, String> x : table("CompanyMaster")) if (id(r.get("UID")) > 0 && same(x.get("ID"), r.get("UID"))) c = x;
        if (c == null) {
            c = new LinkedHashMap<>();
            int n = nextServerId++;
            c.put("ID", String.valueOf(n));
            c.put("companyId", String.valueOf(n));
            c.put("FinId", "1");
            table("CompanyMaster").add(c);
        }
        for (String k : new String[]{"CompanyName", "DisplayName", "Address1", "Address2", "Address3", "PinCode", "Phone", "mobile", "Email",
                "CompanyType", "GSTIN", "Declaration", "CustomerId", "CountryId", "Country", "StateId", "State", "isUPID", "pa", "pn", "cu",
                "isBankDetails", "BankName", "BranchName", "AccountNo", "IFSCCode", "CompanyName2", "FinancialDate", "RepeatEveryYear",
                "IsAdminSMS", "AdminMobileNo", "FSSAINo", "GPAYNo", "ExciseNo"})
            if (r.containsKey(k)) c.put(k, r.get(k));
        c.put("Status", r.getOrDefault("CStatus", "1"));
        store("CompanyMaster", r);
        return ok(id(c.get("ID")), List.of());
    }

    private Object commonSettings(Map<String, String> r, String company) {
        table("CommonSettings").removeIf(s -> same(s.get("CompanyID"), company));
        Map<String, String> s = new LinkedHashMap<>();
        s.put("CompanyID", company);
        for (Map.Entry<String, String> e : r.entrySet())
            if (!Arrays.asList("Cs", "type", "customerId", "companyId").contains(e.getKey())) s.put(e.getKey(), e.getValue());
        table("CommonSettings").add(s);
        store("CommonSettings", r);
        return ok(0, List.of());
    }

    private Object expenseCategory(Map<String, String> r) {
        Map<String, String> c = null;
        for (Map<String, String> x : table("ExpenseCategoryMaster")) if (id(r.get("UPID")) > 0 && same(x.get("EID"), r.get("UPID"))) c = x;
        if (c == null) {
            c = new LinkedHashMap<>();
            c.put("EID", String.valueOf(nextServerId++));
            table("ExpenseCategoryMaster").add(c);
        }
        c.put("ExpenseCategory", r.get("ExpenseCategory"));
        c.put("Active", r.getOrDefault("Active", "Yes"));
        store("ExpenseCategoryMaster", r);
        return ok(id(c.get("EID")), List.of(List.of(new LinkedHashMap<>(c))));
    }

    private Object importRequest(Map<String, String> r) {
        Map<String, String> q = new LinkedHashMap<>(r);
        int n = nextServerId++;
        q.put("RequestId", String.valueOf(n));
        q.put("VerificationCode", String.valueOf(100000 + (n * 7919) % 900000));
        table("ImportDBRequest").add(q);
        return ok(n, List.of());
    }

    /** A voucher upload: kept under its table with a new ServerID; d.ID echoes the local _id (AndroidId). */
    private Object upload(String type, Map<String, String> r) {
        String table = UPLOAD_TYPES.get(type);
        String androidId = r.getOrDefault("AndroidId", r.get("AndroidID"));
        for (String child : new String[]{"expenseDetails", "denomDetails"}) {
            if (androidId != null || !r.containsKey(child)) continue;
            JsonElement e = JsonParser.parseString(r.get(child));
            JsonObject o = e.isJsonArray() ? e.getAsJsonArray().get(0).getAsJsonObject() : e.getAsJsonObject();
            androidId = findAndroidId(o);
        }
        if ("Android_MPOS_OrderMasterLive15".equals(type)) {
            List<Map<String, String>> shortItems = shortOfStock(r);
            if (!shortItems.isEmpty())
                return envelope(3, "Stock not available for some items", id(androidId), 0, List.of(shortItems));
        }
        int serverId = nextServerId++;
        Map<String, String> row = new LinkedHashMap<>(r);
        row.put("ServerID", String.valueOf(serverId));
        uploads.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
        table(table).add(row);
        if ("StockTransferMaster".equals(table) && !v(r, "ToGodown").isEmpty()) receivable(r, serverId);
        if ("SalesOrderMaster".equals(table)) orderFollowUps(r, serverId);
        if ("SalesMaster".equals(table)) moveStock(r, -1);
        if ("SalesReturnMaster".equals(table)) moveStock(r, 1);
        if ("SalesMaster".equals(table) || "DeliveryNoteMaster".equals(table)) ordersConverted(r);
        // The voucher number the app used becomes the godown's current number (CNo) for that voucher type.
        for (Map<String, String> v : voucherTypes(v(r, "companyId"), v(r, "Godown")))
            if (v.get("VoucherType").equals(VOUCHER_TYPES.get(table)) && id(r.get("VoucherNumber")) > id(v.get("CNo")))
                for (Map<String, String> live : table("VoucherTypeMaster"))
                    if (live.equals(v)) live.put("CNo", String.valueOf(id(r.get("VoucherNumber"))));
        return envelope(1, "Success", id(androidId), serverId, List.of());
    }

    /** Orders a sale or delivery note was made from (its sorderdetails) are no longer pending conversion. */
    private void ordersConverted(Map<String, String> r) {
        JsonElement orders = JsonParser.parseString(r.getOrDefault("sorderdetails", "[]"));
        if (!orders.isJsonArray()) return;
        for (JsonElement e : orders.getAsJsonArray())
            for (Map<String, String> m : where("OrderToSalesPendingMaster", "ServerID", flat(e.getAsJsonObject()).get("ServerID"))) {
                m.put("SOtoSStatus", "Yes");
                m.put("UpdatedTime", now());
            }
    }

    /** Sold (-1) or returned (+1) quantities, billed plus free, change the item's ClosingStock; the item then counts as updated. */
    private void moveStock(Map<String, String> r, int sign) {
        JsonElement details = JsonParser.parseString(r.getOrDefault("details", "[]"));
        if (!details.isJsonArray()) return;
        for (JsonElement e : details.getAsJsonArray()) {
            Map<String, String> line = flat(e.getAsJsonObject());
            for (Map<String, String> i : table("ItemMaster")) {
                if (!same(i.get("ID"), line.get("ItemID")) || !same(i.get("CompanyId"), r.get("companyId"))) continue;
                double stock = num(i.get("ClosingStock")) + sign * (num(line.get("Qty")) + num(line.get("fQty")));
                i.put("ClosingStock", new BigDecimal(String.valueOf(stock)).stripTrailingZeros().toPlainString());
                i.put("ItemClosingStock", i.get("ClosingStock"));
                i.put("UpdatedTime", now());
            }
        }
    }

    /** An uploaded order waits for approval (OrderApproval*) and for conversion to a sale (OrderToSalesPending*). */
    private void orderFollowUps(Map<String, String> r, int serverId) {
        String company = v(r, "companyId");
        boolean needsApproval = false;
        for (Map<String, String> c : forCompany("CommonSettings", company)) needsApproval |= "Yes".equals(c.get("OrderApproval"));
        Map<String, String> a = new LinkedHashMap<>();
        a.put("ServerId", String.valueOf(serverId));
        a.put("CompanyId", company);
        a.put("OrderNo", r.get("VoucherNo"));
        a.put("VchDate", r.get("VoucherDate"));
        for (String k : new String[]{"Party", "Address", "Address2", "Address3"}) a.put(k, r.getOrDefault(k, ""));
        a.put("Amount", r.getOrDefault("VoucherAmount", "0"));
        a.put("TImportStatus", "");
        a.put("ApprovedBy", "");
        a.put("ApprovedOn", "");
        a.put("Godown", v(r, "Godown"));
        table("OrderApprovalMaster").add(a);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("ServerID", String.valueOf(serverId));
        m.put("CompanyId", company);
        m.put("UserID", r.get("userId"));
        m.put("UserName", "");
        for (Map<String, String> u : where("Users", "ID", r.get("userId"))) m.put("UserName", u.get("fullname"));
        m.put("Godown", v(r, "Godown"));
        m.put("AndroidId", r.get("AndroidId"));
        m.put("VchNo", r.get("VoucherNo"));
        m.put("VchDate", r.get("VoucherDate"));
        m.put("VchType", v(r, "VchType"));
        m.put("VchAmount", r.getOrDefault("VoucherAmount", "0"));
        m.put("PartyID", r.get("PartyID"));
        m.put("Party", r.get("Party"));
        m.put("PriceList", v(r, "PriceList"));
        m.put("SOtoSApproval", needsApproval ? "No" : "Yes");
        m.put("SOtoSStatus", "No");
        m.put("TallyMasterID", "0");
        m.put("TallyDeleteStatus", "No");
        m.put("UpdatedTime", now());
        table("OrderToSalesPendingMaster").add(m);
        JsonElement details = JsonParser.parseString(r.getOrDefault("details", "[]"));
        int n = 0;
        if (details.isJsonArray()) for (JsonElement e : details.getAsJsonArray()) {
            Map<String, String> l = flat(e.getAsJsonObject()), d = new LinkedHashMap<>(), p = new LinkedHashMap<>();
            d.put("ServerId", String.valueOf(serverId * 1000 + ++n));
            d.put("MasterId", String.valueOf(serverId));
            d.put("ItemId", l.get("ItemID"));
            d.put("ItemName", l.get("ItemName"));
            d.put("Qty", l.getOrDefault("Qty", "0"));
            d.put("Unit", l.get("Unit"));
            d.put("Rate", l.getOrDefault("Rate", "0"));
            d.put("Total", l.getOrDefault("total", "0"));
            d.put("cnt", String.valueOf(n));
            d.put("FQty", l.getOrDefault("fQty", "0"));
            d.put("TAX", l.getOrDefault("Vat", "0"));
            d.put("discPer", l.getOrDefault("disc", "0"));
            for (String k : new String[]{"ConvQty", "FConvQty", "AConvQty", "AFConvQty"}) d.put(k, l.getOrDefault(k, "0"));
            d.put("RateUnit", l.get("RateUnit"));
            table("OrderApprovalDetails").add(d);
            p.put("ServerID", String.valueOf(serverId * 1000 + n));
            p.put("CompanyId", company);
            p.put("ServerMID", String.valueOf(serverId));
            p.put("AndroidMID", r.get("AndroidId"));
            p.put("ItemID", l.get("ItemID"));
            p.put("ItemName", l.get("ItemName"));
            p.put("EQty", l.getOrDefault("Qty", "0"));
            p.put("Unit", l.get("Unit"));
            p.put("ERate", l.getOrDefault("enteredRate", l.getOrDefault("Rate", "0")));
            p.put("Rate", l.getOrDefault("Rate", "0"));
            p.put("Qty", l.getOrDefault("Qty", "0"));
            p.put("DiscType", v(l, "DiscType"));
            p.put("EDisc", l.getOrDefault("EnteredDisc", "0"));
            p.put("Disc", l.getOrDefault("disc", "0"));
            p.put("DiscAmt", l.getOrDefault("discval", "0"));
            p.put("TotalAmt", l.getOrDefault("total", "0"));
            p.put("EFQty", l.getOrDefault("fQty", "0"));
            p.put("FQty", l.getOrDefault("fQty", "0"));
            for (String k : new String[]{"PriceList", "STKNegPermission", "IPLRate", "IPLUnit", "ConvQty", "FConvQty", "QtyString", "FQtyString",
                    "FUnit", "AConvQty", "AFConvQty", "RateUnit"})
                p.put(k, l.getOrDefault(k, ""));
            table("OrderToSalesPendingDetails").add(p);
        }
        JsonElement ledgers = JsonParser.parseString(r.getOrDefault("ledgers", "[]"));
        n = 0;
        if (ledgers.isJsonArray()) for (JsonElement e : ledgers.getAsJsonArray()) {
            Map<String, String> l = flat(e.getAsJsonObject()), d = new LinkedHashMap<>();
            d.put("ServerId", String.valueOf(serverId * 1000 + ++n));
            d.put("MasterId", String.valueOf(serverId));
            d.put("Ledger", l.get("Ledger"));
            d.put("Amount", l.getOrDefault("Amount", "0"));
            table("OrderApprovalLedgerDetails").add(d);
        }
    }

    /** An uploaded transfer becomes a pending receipt (StockTransferReceiveMaster/Details) for its destination godown. */
    private void receivable(Map<String, String> r, int serverId) {
        Map<String, String> m = new LinkedHashMap<>();
        // _id: the device keeps the row under the server's id, the MID its details point at.
        m.put("_id", String.valueOf(serverId));
        m.put("ServerID", String.valueOf(serverId));
        m.put("VchID", r.get("VchId"));
        m.put("VchNo", r.get("VoucherNo"));
        m.put("Date", r.get("VoucherDate"));
        m.put("Narration", v(r, "Narration"));
        m.put("Status", "0");
        m.put("CompanyId", r.get("companyId"));
        m.put("SGodown", v(r, "fromGodown"));
        m.put("ItemCount", r.getOrDefault("ItemCount", "0"));
        m.put("DGodown", r.get("ToGodown"));
        table("StockTransferReceiveMaster").add(m);
        JsonElement details = JsonParser.parseString(r.getOrDefault("details", "[]"));
        if (!details.isJsonArray()) return;
        for (JsonElement e : details.getAsJsonArray()) {
            Map<String, String> line = flat(e.getAsJsonObject()), d = new LinkedHashMap<>();
            d.put("MID", String.valueOf(serverId));
            d.put("ServerMID", String.valueOf(serverId));
            d.put("VchId", r.get("VchId"));
            d.put("ItemID", line.getOrDefault("ItemID", line.get("ItemId")));
            d.put("ItemName", line.get("ItemName"));
            d.put("Qty", line.getOrDefault("Qty", "0"));
            d.put("CompanyId", r.get("companyId"));
            d.put("Unit", line.get("Unit"));
            table("StockTransferReceiveDetails").add(d);
        }
    }

    private static String findAndroidId(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase("AndroidId") && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
            if (e.getValue().isJsonObject()) {
                String s = findAndroidId(e.getValue().getAsJsonObject());
                if (s != null) return s;
            }
        }
        return null;
    }

    /** For a live order: the lines whose quantity exceeds the item's ClosingStock, as LiveItemStockMasterResponse rows. */
    private List<Map<String, String>> shortOfStock(Map<String, String> r) {
        List<Map<String, String>> out = new ArrayList<>();
        JsonElement details = JsonParser.parseString(r.getOrDefault("details", "[]"));
        if (!details.isJsonArray()) return out;
        for (JsonElement e : details.getAsJsonArray()) {
            Map<String, String> line = flat(e.getAsJsonObject());
            String item = line.getOrDefault("ItemID", line.get("ItemId"));
            for (Map<String, String> i : forCompany("ItemMaster", v(r, "companyId"))) {
                if (!same(i.get("ID"), item)) continue;
                double stock = num(i.get("ClosingStock"));
                if (num(line.getOrDefault("Qty", line.get("ConvertQty"))) > stock) {
                    Map<String, String> s = new LinkedHashMap<>();
                    s.put("CompanyId", r.get("companyId"));
                    s.put("MID", r.getOrDefault("AndroidId", "0"));
                    s.put("ItemID", item);
                    s.put("MLCSTK", String.valueOf(stock));
                    out.add(s);
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ other endpoints

    private Object countryState() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 200);
        m.put("Status", 1);
        m.put("Message", "Success");
        m.put("data", data.get("countries"));
        m.put("data2", data.get("states"));
        return m;
    }

    private Object eInvoice(Map<String, String> q) {
        String table = "SalesReturn".equalsIgnoreCase(q.get("VCHTYPE")) ? "SalesReturnMaster" : "SalesMaster";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 200);
        m.put("ServerID", id(q.get("SERVERID")));
        m.put("ID", 0);
        for (Map<String, String> v : table(table)) {
            if (!same(v.get("ServerID"), q.get("SERVERID"))) continue;
            String irn = sha256(q.get("CMPID") + "/" + table + "/" + v.get("ServerID") + "/" + v.get("VoucherNo"));
            Map<String, String> e = new LinkedHashMap<>();
            e.put("INDEIDetails", "Yes");
            e.put("INDEIIRNNumber", irn);
            e.put("INDEIACKNumber", String.valueOf(112000000000000L + id(v.get("ServerID"))));
            e.put("INDEIACKDate", now());
            e.put("INDEIQREncryptedData", "IRN:" + irn + ";VCH:" + v.get("VoucherNo") + ";AMT:" + v.get("VoucherAmount"));
            v.putAll(e);
            m.put("Status", 1);
            m.put("Message", "Success");
            m.put("DATA", List.of(List.of(e)));
            return m;
        }
        m.put("Status", 0);
        m.put("Message", "Voucher " + q.get("SERVERID") + " not found");
        m.put("DATA", List.of(List.of()));
        return m;
    }

    /** The three multipart endpoints: fields come as query parameters, the photo as part `attachment`. */
    private Object multipart(Map<String, String> q, String contentType, byte[] body) {
        String type = v(q, "type");
        record(type, q);
        byte[] file = attachment(contentType, body);
        if (file != null) files.computeIfAbsent(type, k -> new ArrayList<>()).add(file);
        Map<String, Object> env;
        switch (type) {
            case "Android_MPOS_CreateNewParty3":
                env = unwrap(party(q));
                break;
            case "Android_MPOSLedgerVistRegister3":
                env = unwrap(visit(q));
                break;
            case "Android_MPOSTripManagement4":
                env = unwrap(trip(q));
                break;
            default:
                env = unwrap(refuse("Unknown request type " + type));
        }
        env.remove("__type");
        return env;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> unwrap(Object envelope) {
        return new LinkedHashMap<>((Map<String, Object>) ((Map<String, Object>) envelope).get("d"));
    }

    private static byte[] attachment(String contentType, byte[] body) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        byte[] sep = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, sep, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) return null;
            int next = indexOf(body, sep, headEnd);
            if (next < 0) return null;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            if (head.contains("filename=") || head.contains("name=\"attachment\""))
                return Arrays.copyOfRange(body, headEnd + 4, next - 2);
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ rows

    private void store(String table, Map<String, String> r) {
        uploads.computeIfAbsent(table, k -> new ArrayList<>()).add(new LinkedHashMap<>(r));
    }

    private List<Map<String, String>> rows(String table) {
        return copy(table(table));
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) out.add(new LinkedHashMap<>(r));
        return out;
    }

    /** Rows whose CompanyId (any case) equals company; all rows when the table has no such column or no company was sent. */
    private List<Map<String, String>> forCompany(String table, String company) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows(table)) {
            String c = null;
            for (Map.Entry<String, String> e : r.entrySet()) if (e.getKey().equalsIgnoreCase("CompanyId")) c = e.getValue();
            if (c == null || company == null || company.isEmpty() || same(c, company)) out.add(r);
        }
        return out;
    }

    /** The live rows whose column equals value (numbers compare by value). */
    private List<Map<String, String>> where(String table, String column, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) if (same(r.get(column), value)) out.add(r);
        return out;
    }

    private static List<Map<String, String>> active(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (id(r.get("Active")) == 1) out.add(new LinkedHashMap<>(r));
        return out;
    }

    /** Copies without a server-side column the app table does not have. */
    private static List<Map<String, String>> strip(List<Map<String, String>> rows, String column) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            Map<String, String> c = new LinkedHashMap<>(r);
            c.remove(column);
            out.add(c);
        }
        return out;
    }

    /** Server-sent SQL: DATA[k][0].insertString = "INSERT INTO t(cols) VALUES ", DATA[k+1][i].insertValues = "(v,…)". */
    private static List<List<Map<String, String>>> sql(String table, List<Map<String, String>> rows) {
        List<Map<String, String>> head = new ArrayList<>(), values = new ArrayList<>();
        if (!rows.isEmpty()) {
            List<String> cols = new ArrayList<>(rows.get(0).keySet());
            head.add(new LinkedHashMap<>(Map.of("insertString", "INSERT INTO " + table + "(" + String.join(",", cols) + ") VALUES ")));
            for (Map<String, String> r : rows) {
                List<String> v = new ArrayList<>();
                for (String c : cols) v.add(r.get(c) == null ? "NULL" : "'" + r.get(c).replace("'", "''") + "'");
                Map<String, String> m = new LinkedHashMap<>();
                m.put("insertValues", "(" + String.join(",", v) + ")");
                values.add(m);
            }
        }
        List<List<Map<String, String>>> l = new ArrayList<>();
        l.add(head);
        l.add(values);
        return l;
    }

    /** A data-file row as column to string: integral numbers without ".0", objects and arrays as JSON text. */
    private static Map<String, String> flat(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            String s;
            if (v.isJsonNull()) s = null;
            else if (v.isJsonPrimitive() && ((JsonPrimitive) v).isNumber()) s = new BigDecimal(v.getAsString()).stripTrailingZeros().toPlainString();
            else if (v.isJsonPrimitive()) s = v.getAsString();
            else s = GSON.toJson(v);
            m.put(e.getKey(), s);
        }
        return m;
    }

    /** The row's value, "" when absent or null. */
    private static String v(Map<String, String> row, String column) {
        String s = row.get(column);
        return s == null ? "" : s;
    }

    private static boolean same(String a, String b) {
        if (a == null || b == null) return false;
        if (a.trim().equalsIgnoreCase(b.trim())) return true;
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int id(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : new BigDecimal(s.trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double num(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An uploaded voucher's VoucherDate as yyyy-MM-dd. */
    private static String day(Map<String, String> u) {
        return v(u, "VoucherDate").length() > 10 ? v(u, "VoucherDate").substring(0, 10) : v(u, "VoucherDate");
    }

    /** An amount as the data file writes it: at most 3 decimals, no trailing zeros. */
    private static String amount(double x) {
        return BigDecimal.valueOf(x).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String sha256(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

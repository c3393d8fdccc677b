// Stand-in for the restaurant's cloud backend (UrlUtil.ROOT, TAKEAWAYROOT, LOGROOT, RECORDROOT): HTTP on 127.0.0.1, answers from demo-restaurant.json and from what was uploaded.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * All state lives in this object's memory: uploads and members added by create_member.php are lost
 * when the process stops, and the data file is read once at start and never written back.
 */
public class BackendServer implements HttpHandler {
    private final JsonObject data;
    private final JsonObject replies;
    private final JsonArray members;
    /** Everything posted, by endpoint file name; records of a `data` array are kept one by one. */
    final Map<String, List<JsonObject>> uploads = new HashMap<>();

    BackendServer(JsonObject data) {
        this.data = data;
        replies = data.getAsJsonObject("replies");
        members = data.getAsJsonArray("crm");
    }

    /** Serves on 127.0.0.1:port (0 = any free port); the port is getAddress().getPort(). */
    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new BackendServer(JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0]), args[1]).getAddress().getPort();
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/ (takeaway/, log/, api/)");
    }

    @Override
    public synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = x.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<>();
        form(x.getRequestURI().getRawQuery(), p);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("urlencoded"))
            form(new String(body, StandardCharsets.UTF_8), p);
        else if (body.length > 0)
            p.put("body_bytes", "" + body.length);
        byte[] out = answer(name, p).toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Every request, whatever its method, path or outcome, gets status 200 and a JSON body, so
        // a caller sees failure only in body fields such as code, success or message.
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private JsonElement answer(String name, Map<String, String> p) {
        JsonObject r = new JsonObject();
        // Every endpoint reads the accounts object first, so the data file must contain one. The
        // account is found by the decrypted user parameter, and a token that fails to decrypt
        // finds no account rather than raising an error.
        JsonObject acct = data.getAsJsonObject("accounts").getAsJsonObject(decrypt(p.getOrDefault("user", "")));
        switch (name) {
            case "get_hash_ver_1.php":
                r.addProperty("code", acct == null ? 1 : 0);
                r.addProperty("msg", acct == null ? "" : acct.get("hash").getAsString());
                return r;
            case "get_auth_post_ver_3.php":
                boolean ok = acct != null && md5(acct.get("password").getAsString() + acct.get("hash").getAsString())
                        .equalsIgnoreCase(p.getOrDefault("pwd", ""));
                r.addProperty("Status", "0000");
                r.addProperty("Dev", ok ? acct.get("dev").getAsInt() : 0);
                r.addProperty("Ord", ok ? acct.get("ord").getAsInt() : 0);
                r.addProperty("User_id", ok ? acct.get("user_id").getAsInt() : 0);
                return r;
            case "get_time.php":
                r.addProperty("nowHour", new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()));
                return r;
            case "get_crm.php":
                r.add("crm", find("membership_id", p.get("memberid"), "phone_number", p.get("phone")));
                return r;
            case "check_member.php":
                JsonArray found = find("membership_id", p.get("membership_id"), "email", p.get("email"));
                r.addProperty("message", found.size() == 0 ? "empty" : "success");
                if (found.size() > 0) {
                    JsonObject m = found.get(0).getAsJsonObject(), d = new JsonObject();
                    d.add("crm_id", m.get("id"));
                    for (String k : new String[]{"user_id", "membership_id", "phone_number", "email", "name", "title", "point"})
                        d.add(k, m.get(k));
                    d.add("address", m.get("address_name"));
                    r.add("data", d);
                }
                return r;
            case "create_member.php":
                if (find("membership_id", p.get("membership_id"), "", null).size() > 0) {
                    r.addProperty("message", "exists");
                } else if (find("email", p.get("email"), "", null).size() > 0) {
                    r.addProperty("message", "exists_email");
                } else {
                    JsonObject m = new JsonObject();
                    m.addProperty("id", members.size() + 1);
                    m.addProperty("user_id", 1);
                    m.addProperty("phone_number", p.getOrDefault("phone", ""));
                    for (String k : new String[]{"email", "title", "name", "membership_id"})
                        m.addProperty(k, p.getOrDefault(k, ""));
                    m.addProperty("address_area", "");
                    m.addProperty("address_street", "");
                    m.addProperty("address_name", p.getOrDefault("address", ""));
                    m.addProperty("point", 0);
                    members.add(m);
                    r.addProperty("message", "success");
                }
                return r;
            case "get_point.php":
                JsonArray mp = find("membership_id", p.get("membership_id"), "", null);
                r.addProperty("point", mp.size() == 0 ? 0 : mp.get(0).getAsJsonObject().get("point").getAsInt());
                r.addProperty("point_to_cash", data.get("point_to_cash").getAsInt());
                return r;
            case "use_point.php":
                for (JsonElement m : find("membership_id", p.get("membership_id"), "", null))
                    m.getAsJsonObject().addProperty("point", m.getAsJsonObject().get("point").getAsInt() - num(p.get("point")).intValue());
                break;
            case "search_barcode.php":
            case "use_coupon.php":
                JsonArray codes = new JsonArray();
                for (JsonElement b : data.getAsJsonArray("barcodes"))
                    if (b.getAsJsonObject().get("barcode").getAsString().equals(p.get("barcode"))) {
                        if (name.startsWith("use"))
                            b.getAsJsonObject().addProperty("status", 0);
                        codes.add(b);
                    }
                r.addProperty("success", codes.size() > 0 ? 1 : 0);
                r.add("barcode", codes);
                if (name.startsWith("search"))
                    return r;
                break;
            case "get_order.php":
                JsonArray web = new JsonArray();
                for (JsonElement o : data.getAsJsonArray("web_orders"))
                    if (!handled(o.getAsJsonObject().get("order_id").getAsString()))
                        web.add(o);
                r.addProperty("error_code", 0);
                r.add("data", web);
                return r;
            case "get_sales_data_ver_4.php":
                r.addProperty("code", 1);
                r.add("result", sales(p));
                return r;
            case "get_category_print_data_ver_1.php":
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JsonObject d : records("insert_detail_ver_10.php"))
                    if (num(s(d, "status")).intValue() < 255 && inRange(s(d, "date_time", "order_datetime", "start_time"), p))
                        counts.merge(category(num(s(d, "dish_id")).intValue()), num(s(d, "number")).intValue(), Integer::sum);
                JsonArray cats = new JsonArray();
                counts.forEach((k, v) -> cats.add(row("category_name", k, "dish_num", "" + v)));
                r.add("data", cats);
                return r;
            case "get_income_data_ver_1.php":
                JsonArray income = new JsonArray();
                for (JsonObject d : records("insert_drawer_record_ver_3.php"))
                    if (inRange(s(d, "pdate"), p))
                        income.add(row("date_time", s(d, "pdate"), "type", s(d, "type"), "amount", s(d, "cash"), "reason", s(d, "reason")));
                r.addProperty("success", 1);
                r.add("setting", income);
                return r;
            case "get_invoice_ver4.php":
            case "get_invoice_ver2.php":
                JsonArray inv = new JsonArray();
                for (JsonObject o : orders())
                    if (p.containsKey("order_id") ? s(o, "order_id").contains(p.get("order_id"))
                            : time(s(o, "order_datetime")) / 1000000 >= time(p.get("date")) / 1000000)
                        inv.add(invoice(o));
                if (name.contains("ver2"))
                    return inv;
                r.addProperty("success", 1);
                r.add("data", inv);
                return r;
            case "get_invoice_detail_ver2.php":
                JsonArray rows = new JsonArray();
                for (JsonObject d : records("insert_detail_ver_10.php"))
                    if (s(d, "order_id").equals(p.get("order_id")))
                        rows.add(detail(d));
                return rows;
            case "get_daily_drawer.php":
                JsonArray drawer = new JsonArray();
                for (JsonObject d : records("insert_daily_drawer.php"))
                    if (time(s(d, "date_time")) / 1000000 == time(p.get("date_time")) / 1000000)
                        drawer.add(row("date_time", s(d, "date_time"), "user", s(d, "staff"), "amount", s(d, "amount")));
                r.addProperty("error_msg", "Successes.");
                r.addProperty("size", drawer.size());
                r.addProperty("data", drawer.toString());
                return r;
            case "insert_daily_drawer.php":
                p.put("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                break;
            case "uploads.php": // what was uploaded to an endpoint, for a look from this machine
                JsonArray kept = new JsonArray();
                uploads.getOrDefault(p.get("name"), new ArrayList<>()).forEach(kept::add);
                return kept;
            default:
                if (replies.has(name))
                    return rows(replies.get(name).getAsJsonObject(), num(p.getOrDefault("id", "0")).intValue());
        }
        // Names with no fixed reply, and the cases that break out of the switch, reach store, so
        // an unknown endpoint is recorded and acknowledged with success 1 rather than rejected.
        return store(name, p);
    }

    /** Keeps an upload and acknowledges it with the ids, order ids and md5 signs it carried. */
    private JsonObject store(String name, Map<String, String> p) {
        List<JsonObject> list = uploads.computeIfAbsent(name, k -> new ArrayList<>());
        JsonObject r = new JsonObject(), form = new JsonObject();
        JsonArray ids = new JsonArray(), orderIds = new JsonArray(), signs = new JsonArray();
        p.forEach(form::addProperty);
        JsonElement d = null;
        try {
            d = JsonParser.parseString(p.getOrDefault("data", ""));
        } catch (RuntimeException e) {
            // not a JSON data field: the form itself is the record
        }
        if (d != null && d.isJsonArray()) {
            for (JsonElement e : d.getAsJsonArray()) {
                if (!e.isJsonObject())
                    continue;
                JsonObject o = e.getAsJsonObject();
                list.add(o);
                if (o.has("order_id")) orderIds.add(o.get("order_id"));
                if (o.has("md5_sign")) signs.add(o.get("md5_sign"));
                if (o.has("id") || o.has("contactId")) ids.add(num(s(o, "id", "contactId")).intValue());
            }
        } else {
            list.add(form);
        }
        r.addProperty("error_msg", name.equals("email_invoice.php") ? "send email successful." : "Successes.");
        r.addProperty("message", name.startsWith("insert_takeaway") ? "sucess" : "success");
        r.addProperty("success", 1);
        r.add("order_ids", orderIds);
        r.add("md5_sign", signs);
        r.add("ids", ids);
        return r;
    }

    /** The fixed reply with only the rows whose id is above minId, as the incremental sync expects. */
    private static JsonObject rows(JsonObject reply, int minId) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : reply.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                r.add(e.getKey(), e.getValue());
                continue;
            }
            JsonArray kept = new JsonArray();
            for (JsonElement row : e.getValue().getAsJsonArray())
                if (!row.getAsJsonObject().has("id") || row.getAsJsonObject().get("id").getAsInt() > minId)
                    kept.add(row);
            r.add(e.getKey(), kept);
        }
        return r;
    }

    /**
     * Totals come only from orders and drawer records uploaded while this process runs, filtered
     * by start_date and date_time. A voided order (status 255) adds only to the void count and
     * void total.
     */
    private JsonObject sales(Map<String, String> p) {
        BigDecimal[] v = new BigDecimal[14];
        Arrays.fill(v, BigDecimal.ZERO);
        Map<String, BigDecimal> pay = new LinkedHashMap<>();
        for (JsonObject o : orders()) {
            if (!inRange(s(o, "order_datetime"), p))
                continue;
            BigDecimal due = num(s(o, "total_due")).subtract(num(s(o, "change"))), tips = num(s(o, "tips"));
            if (num(s(o, "status")).intValue() == 255) {
                v[0] = v[0].add(BigDecimal.ONE);
                v[1] = v[1].add(value(o));
                continue;
            }
            boolean cash = s(o, "payway").equalsIgnoreCase("cash");
            v[2] = v[2].add(num(s(o, "people_num")));
            v[3] = v[3].add(value(o));
            v[4] = v[4].add(discount(o));
            v[5] = v[5].add(num(s(o, "tax")));
            v[6] = v[6].add(num(s(o, "service_charge")));
            v[7] = v[7].add(due);
            v[cash ? 8 : 9] = v[cash ? 8 : 9].add(due);
            v[cash ? 10 : 11] = v[cash ? 10 : 11].add(tips);
            pay.merge(s(o, "payway"), due, BigDecimal::add);
        }
        for (JsonObject d : records("insert_drawer_record_ver_3.php"))
            if (inRange(s(d, "pdate"), p))
                v[s(d, "type").equals("out") ? 12 : 13] = v[s(d, "type").equals("out") ? 12 : 13].add(num(s(d, "cash")));
        JsonObject r = row("guest_count", v[2].toPlainString(),
                "per_person_avg", money(v[2].signum() == 0 ? BigDecimal.ZERO : v[7].divide(v[2], 2, RoundingMode.HALF_UP)),
                "void_count", v[0].toPlainString(), "void_total", money(v[1]), "total_sales", money(v[3]),
                "total_discount", money(v[4]), "sales_tax", money(v[5]), "service_charges", money(v[6]),
                "totaltaxandservicecharges", money(v[5].add(v[6])), "net_account", money(v[7]),
                "cash_sales", money(v[8]), "card_sales", money(v[9]), "tips_total", money(v[10].add(v[11])),
                "tips_cash", money(v[10]), "tips_card", money(v[11]), "total_expenses", money(v[12]),
                "total_revenue", money(v[7].add(v[13]).subtract(v[12])));
        JsonArray list = new JsonArray();
        pay.forEach((k, b) -> list.add(row("payment_name", k, "value", money(b))));
        r.addProperty("has_department", 0);
        r.add("department", new JsonArray());
        r.addProperty("has_payment", list.size() > 0 ? 1 : 0);
        r.add("payment_list", list);
        return r;
    }

    private JsonObject invoice(JsonObject o) {
        int table = num(s(o, "table_id")).intValue();
        String tableName = "";
        for (JsonElement t : replies.getAsJsonObject("get_table_update.php").getAsJsonArray("table"))
            if (t.getAsJsonObject().get("id").getAsInt() == table)
                tableName = t.getAsJsonObject().get("table_name").getAsString();
        String remark = s(o, "remark_disount");
        JsonObject r = row("order_id", s(o, "order_id"), "table_name", tableName, "start_time", s(o, "start_time"),
                "date_time", s(o, "order_datetime"), "payway", s(o, "payway"), "user", s(o, "user"),
                "remark_disount", remark.matches("\\d+%.*") ? remark : "");
        r.addProperty("table_id", table);
        r.addProperty("normal_value", value(o));
        r.addProperty("discount_value", num(s(o, "discount_value")).signum() != 0 ? num(s(o, "discount_value")) : lines(o));
        r.addProperty("discount", discount(o));
        r.addProperty("people_num", num(s(o, "people_num")).intValue());
        r.addProperty("point", num(s(o, "point")).intValue());
        r.addProperty("service_rate", num(s(o, "service_rate", "servicediscount")).intValue());
        r.addProperty("status", num(s(o, "status")).intValue());
        for (String k : new String[]{"coupon", "tips", "tax", "service_charge", "total_due", "change"})
            r.addProperty(k, num(s(o, k)));
        return r;
    }

    private static JsonObject detail(JsonObject d) {
        String[] add = {s(d, "dish_additons"), s(d, "dish_addtionids"), s(d, "dish_addition_price"), s(d, "extra_price")};
        String[] given = s(d, "dish_additions").split(";");
        for (int i = 0; i < 4 && d.has("dish_additions") && i < given.length; i++)
            add[i] = given[i].substring(given[i].indexOf('=') + 1);
        JsonObject r = row("dish_name", s(d, "dish_name"), "dish_memo", s(d, "dish_memo"),
                "dish_additions", "additions=" + add[0] + ";ids=" + add[1] + ";price=" + num(add[2]) + ";extra=" + num(add[3]),
                "start_time", s(d, "start_time"), "md5_sign", s(d, "md5_sign"), "date_time", s(d, "date_time", "order_datetime"),
                "retreat_reason", s(d, "retreat_reason", "reason"), "user", s(d, "user", "staffid"),
                "discount_item", s(d, "discount_item", "discountItem"), "parent_md5", s(d, "parent_md5"));
        for (String k : new String[]{"dish_id", "number", "dish_discount", "status", "is_combo"})
            r.addProperty(k, num(s(d, k)).intValue());
        for (String k : new String[]{"dish_price", "price", "discount_value"})
            r.addProperty(k, num(s(d, k)));
        r.addProperty("dish_discount_real", num(s(d, "dish_discount_real")));
        return r;
    }

    private String category(int dishId) {
        int cat = 0;
        for (JsonElement e : replies.getAsJsonObject("get_dishes_update_ver6.php").getAsJsonArray("dish"))
            if (e.getAsJsonObject().get("id").getAsInt() == dishId)
                cat = e.getAsJsonObject().get("linked_category").getAsInt();
        for (JsonElement e : replies.getAsJsonObject("get_category_update_ver_2.php").getAsJsonArray("category"))
            if (e.getAsJsonObject().get("id").getAsInt() == cat)
                return e.getAsJsonObject().get("category_name").getAsString();
        return "Other";
    }

    /** An order's value, its billed total: last_value where the upload gives it, else total_price, else its lines. */
    private BigDecimal value(JsonObject o) {
        for (String k : new String[]{"last_value", "total_price"})
            if (num(s(o, k)).signum() != 0)
                return num(s(o, k));
        return lines(o);
    }

    /** The sum of an order's uploaded lines' prices, the last upload of a line winning; a cancelled line counts only in a voided order. */
    private BigDecimal lines(JsonObject o) {
        BigDecimal total = BigDecimal.ZERO;
        Map<String, JsonObject> lines = new LinkedHashMap<>();
        for (JsonObject d : records("insert_detail_ver_10.php"))
            if (s(d, "order_id").equals(s(o, "order_id")))
                lines.put(s(d, "dish_id") + "/" + s(d, "seq"), d);
        boolean voided = num(s(o, "status")).intValue() == 255;
        for (JsonObject d : lines.values())
            if (voided || num(s(d, "status")).intValue() < 255)
                total = total.add(num(s(d, "price")));
        return total;
    }

    /** Uploaded orders, the last upload of each order id winning. */
    private Iterable<JsonObject> orders() {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonObject o : records("insert_order_ver_8.php"))
            m.put(s(o, "order_id"), o);
        return m.values();
    }

    private List<JsonObject> records(String name) {
        return uploads.getOrDefault(name, new ArrayList<>());
    }

    /** A web order is no longer pending once an update_status call named its (encrypted) id. */
    private boolean handled(String orderId) {
        for (String name : new String[]{"update_status_read.php", "update_status_complete.php", "update_status_cancel.php"})
            for (JsonObject o : records(name)) {
                Matcher m = Pattern.compile("[0-9a-fA-F]{32,}").matcher(s(o, "order_id"));
                while (m.find())
                    if (decrypt(m.group()).equals(orderId))
                        return true;
            }
        return false;
    }

    private JsonArray find(String k1, String v1, String k2, String v2) {
        JsonArray r = new JsonArray();
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            if (v1 != null && !v1.isEmpty() && v1.equals(s(m, k1)) || v2 != null && !v2.isEmpty() && v2.equals(s(m, k2)))
                r.add(m);
        }
        return r;
    }

    /** Discount money: discountReal where the upload gives it, else the handwritten upload's discount, else Gson's totaldiscountmoney. */
    private static BigDecimal discount(JsonObject o) {
        return num(s(o, "discountReal", o.has("remark_disount") ? "discount" : "totaldiscountmoney"));
    }

    private static boolean inRange(String t, Map<String, String> p) {
        long v = time(t);
        return (p.get("start_date") == null || v >= time(p.get("start_date")))
                && (p.get("date_time") == null || v <= time(p.get("date_time")));
    }

    /** "2024-3-5 9:7:00" -> 20240305090700 (missing parts 0). */
    private static long time(String t) {
        long v = 0;
        int n = 0;
        Matcher m = Pattern.compile("\\d+").matcher(t == null ? "" : t);
        while (n < 6 && m.find()) {
            v = v * (n == 0 ? 1 : 100) + Long.parseLong(m.group());
            n++;
        }
        for (; n < 6; n++)
            v *= 100;
        return v;
    }

    private static JsonObject row(String... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            r.addProperty(kv[i], kv[i + 1]);
        return r;
    }

    /** The first of the keys present and not null, as text; "" when none. */
    private static String s(JsonObject o, String... keys) {
        for (String k : keys)
            if (o.has(k) && !o.get(k).isJsonNull())
                return o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString();
        return "";
    }

    /**
     * Empty or unparseable text counts as zero, so a missing field adds nothing to a sum instead
     * of failing the request.
     */
    private static BigDecimal num(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty())
            return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(urlDecode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : urlDecode(kv.substring(i + 1)));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The app's MCrypt token: AES/CBC/NoPadding, zero-padded UTF-8, hex. */
    static String decrypt(String hex) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("zenneriaPosKey16".getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec("zenneriaPosIv016".getBytes(StandardCharsets.US_ASCII)));
            byte[] b = c.doFinal(HexFormat.of().parseHex(hex));
            int n = b.length;
            while (n > 0 && b[n - 1] == 0)
                n--;
            return new String(b, 0, n, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

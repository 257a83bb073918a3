// Stands in for the real backend (cgi/svr/* and the photos on api.server.example:80, plus the apis.juhe.cn
// weather call of TestManagerProxy) and for the MQTT broker (tcp://mqtt.example:11883) the app talks to:
// a JDK HttpServer on 127.0.0.1:80, the moquette broker on 127.0.0.1:11883 and a Paho client that publishes
// the notices. State lives in memory, seeded from stubs/server/seed.json (see /work/shared/server-api.md).
// Tests run in Robolectric's sandbox while this package is loaded outside it: public methods use java.* types only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final String PHOTO_BASE = "http://api.server.example/photos/";
    private static final String PUBLISHER = "stubserver";
    private static final String PUBLISHER_SECRET = UUID.randomUUID().toString();

    // what each entity of the app reads (OrderInfo, UndecidedOrderInfo, DayRecords, DayStateOrderInfo)
    private static final String[] ORDER_INFO = {"begin_time", "confirm_dig_time", "confirm_time", "cur_step",
            "dig_done_time", "digger", "digger_driver", "dumping_time", "overseer", "truck", "truck_driver",
            "photo_time", "photo_url", "photo_s_url", "distance"};
    private static final String[] UNDECIDED = {"begin_time", "truck_driver", "cur_step", "order_id", "truck",
            "digger", "digger_driver", "photo_s_url"};
    private static final String[] DAY_RECORD = {"begin_time", "confirm_time", "cur_step", "dig_cubic",
            "dig_done_time", "digger", "digger_confirm_time", "digger_driver", "distance", "ds_latitude",
            "ds_longitude", "ds_name", "dumping_time", "order_id", "overseer", "photo_time", "truck",
            "truck_confirm_time", "truck_driver", "truck_driver_id", "truck_no", "photo_url", "photo_s_url"};

    private static HttpServer sHttp;
    private static Server sBroker;
    private static MqttClient sPublisher;

    // state, guarded by BackendServer.class (sPasswords is also read by the broker's threads)
    private static JsonObject sSeed;
    private static final Map<String, JsonObject> sOrders = new LinkedHashMap<>();
    private static final Map<String, String> sTickets = new HashMap<>();        // ticket -> user_id
    private static final Map<String, byte[]> sPhotos = new HashMap<>();
    private static final Map<String, String> sPasswords = new ConcurrentHashMap<>(); // user_id -> password
    private static int sPhotoCount;
    private static int sLastOrderId; // ids only grow: a deleted order's id is not handed out again

    private BackendServer() {
    }

    /** Starts the HTTP server and the broker once per JVM, with the seed loaded. */
    public static synchronized void start() {
        if (sHttp != null) {
            return;
        }
        try {
            reset();
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", "11883");
            p.setProperty("allow_anonymous", "false");
            p.setProperty("persistence_enabled", "false");
            p.setProperty("telemetry_enabled", "false");
            sBroker = new Server();
            sBroker.startServer(new MemoryConfig(p), Collections.emptyList(), null,
                    (clientId, user, pwd) -> user != null && pwd != null
                            && new String(pwd, StandardCharsets.UTF_8).equals(
                                    PUBLISHER.equals(user) ? PUBLISHER_SECRET : sPasswords.get(user)), null);
            sPublisher = new MqttClient("tcp://127.0.0.1:11883", PUBLISHER, new MemoryPersistence());
            sPublisher.setTimeToWait(5000);
            MqttConnectOptions o = new MqttConnectOptions();
            o.setUserName(PUBLISHER);
            o.setPassword(PUBLISHER_SECRET.toCharArray());
            o.setAutomaticReconnect(true);
            sPublisher.connect(o);
            sHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            sHttp.createContext("/", BackendServer::handle);
            sHttp.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver-http");
                t.setDaemon(true);
                return t;
            }));
            sHttp.start();
        } catch (IOException | MqttException e) {
            stop();
            throw new IllegalStateException("stand-in backend did not start", e);
        }
    }

    public static synchronized void stop() {
        if (sHttp != null) {
            sHttp.stop(0);
            sHttp = null;
        }
        if (sPublisher != null) {
            try {
                sPublisher.disconnectForcibly(1000);
                sPublisher.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            sPublisher = null;
        }
        if (sBroker != null) {
            sBroker.stopServer();
            sBroker = null;
        }
    }

    /** State back to the seed file (system property stub.seed, default stubs/server/seed.json); tickets dropped. */
    public static synchronized void reset() {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")),
                StandardCharsets.UTF_8)) {
            sSeed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sOrders.clear();
        sLastOrderId = 0;
        for (JsonElement e : sSeed.getAsJsonArray("orders")) {
            sOrders.put(str(e.getAsJsonObject(), "order_id"), e.getAsJsonObject());
            sLastOrderId = Math.max(sLastOrderId, Integer.parseInt(str(e.getAsJsonObject(), "order_id")));
        }
        sTickets.clear();
        sPhotos.clear();
        sPasswords.clear();
        for (JsonElement e : sSeed.getAsJsonArray("users")) {
            sPasswords.put(str(e.getAsJsonObject(), "user_id"), str(e.getAsJsonObject(), "password"));
        }
    }

    /** The order as the server keeps it (JSON text), or null. */
    public static synchronized String order(String orderId) {
        JsonObject o = sOrders.get(orderId);
        return o == null ? null : o.toString();
    }

    public static synchronized List<String> orderIds() {
        return new ArrayList<>(sOrders.keySet());
    }

    /** The current password of an account, or null. */
    public static synchronized String password(String account) {
        JsonObject u = find("users", "account", account);
        return u == null ? null : str(u, "password");
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/photos/")) {
                byte[] photo = photo(path.substring(8).replace(".jpg", "").replaceAll("_s$", ""));
                send(ex, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
            } else if (path.equals("/simpleWeather/query")) {
                send(ex, 200, "application/json; charset=utf-8", weather(q).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/cgi/svr/")) {
                JsonObject answer = call(path.substring(9), q, body);
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static synchronized byte[] photo(String name) {
        return sPhotos.get(name);
    }

    // TestManagerProxy only logs the answer
    private static JsonObject weather(Map<String, String> q) {
        boolean keyOk = q.get("key") != null && !q.get("key").isEmpty();
        JsonObject a = new JsonObject();
        a.addProperty("err_code", keyOk ? 0 : 10001);
        a.addProperty("error_code", keyOk ? 0 : 10001);
        a.addProperty("reason", keyOk ? "查询成功!" : "错误的请求KEY");
        if (keyOk) {
            JsonObject result = new JsonObject();
            put(result, "city", q.get("city"));
            a.add("result", result);
        }
        return a;
    }

    private static synchronized JsonObject call(String name, Map<String, String> q, byte[] body) {
        if (name.equals("login")) {
            return login(q.get("user"), q.get("passwd"));
        }
        if (name.equals("diggercount")) {
            return diggerCount(q.get("digger_id"), body);
        }
        String ticket = q.get("ticket");
        JsonObject me = ticket == null ? null : find("users", "user_id", sTickets.get(ticket));
        if (me == null) {
            return err(1002);
        }
        JsonObject in = body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        String uid = str(me, "user_id");
        JsonObject o = sOrders.get(q.containsKey("order_id") ? q.get("order_id") : str(in, "order_id"));
        JsonObject a = ok();
        switch (name) {
            case "getuserinfo": {
                JsonObject site = find("sites", "site_id", str(me, "site_id"));
                JsonObject s = new JsonObject();
                put(s, "site_id", str(site, "site_id"));
                put(s, "site_name", str(site, "site_name"));
                JsonArray equips = new JsonArray();
                for (JsonObject e : all("equips", "driver_id", uid)) {
                    equips.add(equip(e));
                }
                s.add("equips", equips);
                JsonArray roles = new JsonArray();
                roles.add(role(me));
                s.add("roles", roles);
                JsonArray sites = new JsonArray();
                sites.add(s);
                put(a, "user_id", uid);
                put(a, "mqtt_topic", str(me, "mqtt_topic"));
                a.add("sites", sites);
                return a;
            }
            case "logout":
                sTickets.remove(ticket);
                return a;
            case "setpasswd":
                if (!str(me, "password").equals(str(in, "passwd_old")) || str(in, "passwd_new") == null) {
                    return err(1001);
                }
                me.addProperty("password", str(in, "passwd_new"));
                sPasswords.put(uid, str(in, "passwd_new"));
                return a;
            case "getagents": {
                JsonArray agents = new JsonArray();
                for (JsonElement e : sSeed.getAsJsonArray("agents")) {
                    JsonObject ag = new JsonObject();
                    put(ag, "agent_tel", str(e.getAsJsonObject(), "agent_tel"));
                    agents.add(ag);
                }
                a.add("agents", agents);
                return a;
            }
            case "getequips": {
                JsonArray equips = new JsonArray();
                for (JsonObject e : all("equips", "site_id", q.get("site_id"))) {
                    if (str(e, "equip_type").equals(q.get("equip_type"))) {
                        equips.add(equip(e));
                    }
                }
                a.add("equips", equips);
                return a;
            }
            case "getdiggerpos": {
                JsonObject e = find("equips", "equip_id", q.get("equip_id"));
                if (e == null) {
                    return err(1009);
                }
                put(a, "equip_id", str(e, "equip_id"));
                put(a, "longitude", str(e, "longitude"));
                put(a, "latitude", str(e, "latitude"));
                return a;
            }
            case "setdiggerpos": {
                JsonObject e = find("equips", "equip_id", str(in, "equip_id"));
                if (e == null) {
                    return err(1009);
                }
                put(e, "longitude", str(in, "longitude"));
                put(e, "latitude", str(in, "latitude"));
                return a;
            }
            case "getdumpingsites": {
                JsonArray sites = new JsonArray();
                for (JsonObject ds : all("dumping_sites", "site_id", q.get("site_id"))) {
                    sites.add(view(ds, "ds_id", "ds_name", "ds_addr", "ds_longitude", "ds_latitude"));
                }
                a.add("dumping_sites", sites);
                return a;
            }
            case "setdspos": {
                JsonObject ds = find("dumping_sites", "ds_id", str(in, "ds_id"));
                if (ds == null) {
                    return err(1009);
                }
                put(ds, "ds_longitude", str(in, "ds_longitude"));
                put(ds, "ds_latitude", str(in, "ds_latitude"));
                return a;
            }
            case "startwork":
                return newOrder(myEquip(uid, "1"), find("equips", "equip_id", q.get("digger_id")));
            case "autostart":
                return newOrder(find("equips", "rf_id", q.get("rf_id")), myEquip(uid, "2"));
            case "digdone":
                if (o == null || o.has("dumping_time")) {
                    return err(1009);
                }
                setOnce(o, "dig_done_time");
                return a;
            case "dumping": {
                JsonObject ds = find("dumping_sites", "ds_id", str(in, "ds_id"));
                if (o == null || o.has("dumping_time") || ds == null) {
                    return err(1009);
                }
                put(o, "dumping_time", now());
                put(o, "ds_id", str(ds, "ds_id"));
                put(o, "ds_name", str(ds, "ds_name"));
                put(o, "ds_longitude", str(in, "ds_longitude") != null ? str(in, "ds_longitude") : str(ds, "ds_longitude"));
                put(o, "ds_latitude", str(in, "ds_latitude") != null ? str(in, "ds_latitude") : str(ds, "ds_latitude"));
                put(o, "overseer_id", str(ds, "overseer_id"));
                put(o, "overseer", str(find("users", "user_id", str(ds, "overseer_id")), "name"));
                publish(str(o, "truck_driver_id"), orderNotice(o, "2"));
                return a;
            }
            case "truckconfirm":
            case "confirmorder":
                if (o == null || !o.has("dumping_time")) {
                    return err(1009);
                }
                setOnce(o, name.equals("truckconfirm") ? "truck_confirm_time" : "confirm_time");
                return a;
            case "multiconfirm": {
                List<JsonObject> os = new ArrayList<>();
                for (JsonElement e : in.has("orders") ? in.getAsJsonArray("orders") : new JsonArray()) {
                    JsonObject x = sOrders.get(str(e.getAsJsonObject(), "order_id"));
                    if (x == null || !x.has("dumping_time")) {
                        return err(1009);
                    }
                    os.add(x);
                }
                for (JsonObject x : os) {
                    setOnce(x, "confirm_time");
                }
                return a;
            }
            case "setdistance":
                if (o == null) {
                    return err(1009);
                }
                put(o, "distance", q.get("distance"));
                return a;
            case "getorderinfo":
                if (o == null) {
                    return err(1009);
                }
                a = view(o, ORDER_INFO);
                a.addProperty("err_code", 0);
                return a;
            case "getcurorders": {
                JsonArray orders = new JsonArray();
                for (JsonObject x : sOrders.values()) {
                    if (str(x, "site_id").equals(q.get("site_id")) && !x.has("dumping_time")) {
                        orders.add(view(x, UNDECIDED));
                    }
                }
                a.add("orders", orders);
                return a;
            }
            case "delorder":
                if (o == null) {
                    return err(1009);
                }
                sOrders.remove(str(o, "order_id"));
                return a;
            case "getrfinfo": {
                JsonObject t = find("equips", "rf_id", q.get("rf_id"));
                if (t == null) {
                    return err(1009);
                }
                a = view(t, "equip_id", "equip_name", "rf_id", "plate", "cubic");
                a.addProperty("err_code", 0);
                return a;
            }
            case "getmystat": {
                List<JsonObject> mine = seen(me, q.get("site_id"));
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                put(a, "role_id", str(me, "role_id"));
                put(a, "role_name", str(role(me), "role_name"));
                put(a, "count_tody", fmt(on(mine, today).size()));
                put(a, "count_total", fmt(mine.size()));
                put(a, "day_time", today);
                return a;
            }
            case "daystat":
                return monthStat(me, seen(me, q.get("site_id")), q.get("stat_month"));
            case "diggerdaystat":
                return monthStat(me, involving(uid, null), q.get("stat_month"));
            case "userdaystat": {
                String role = q.get("role_id");
                List<JsonObject> day = on(seen(me, q.get("site_id")), date(q.get("stat_day")));
                dayTotals(a, day, role);
                JsonArray stat = new JsonArray();
                for (JsonObject u : all("users", "site_id", q.get("site_id"))) {
                    if (str(u, "role_id").equals(role)) {
                        stat.add(userStat(u, involving(str(u, "user_id"), day), role));
                    }
                }
                a.add("user_stat", stat);
                return a;
            }
            case "diggeruserdaystat": {
                List<JsonObject> mine = involving(uid, null);
                dayTotals(a, on(mine, date(q.get("stat_day"))), str(me, "role_id"));
                JsonArray stat = new JsonArray();
                stat.add(userStat(me, mine, str(me, "role_id")));
                a.add("user_stat", stat);
                return a;
            }
            case "dayorders": {
                String user = q.get("user_id");
                List<JsonObject> os = user == null || user.isEmpty() ? seen(me, q.get("site_id"))
                        : involving(user, seen(me, q.get("site_id")));
                put(a, "role_id", str(me, "role_id"));
                put(a, "role_name", str(role(me), "role_name"));
                a.add("orders", page(on(os, date(q.get("order_date"))), q, true));
                return a;
            }
            case "diggerdayrecords": {
                String user = q.get("user_id") == null || q.get("user_id").isEmpty() ? uid : q.get("user_id");
                List<JsonObject> os = new ArrayList<>();
                for (JsonObject x : on(new ArrayList<>(sOrders.values()), date(q.get("stat_day")))) {
                    if (user.equals(str(x, "digger_driver_id"))) {
                        os.add(x);
                    }
                }
                a.add("orders", page(os, q, false));
                return a;
            }
            default:
                return err(404);
        }
    }

    private static JsonObject login(String account, String passwd) {
        JsonObject u = find("users", "account", account);
        if (u == null || !str(u, "password").equals(passwd)) {
            return err(1001);
        }
        String uid = str(u, "user_id");
        sTickets.values().removeIf(uid::equals); // a new login replaces the old ticket
        String ticket = UUID.randomUUID().toString().replace("-", "");
        sTickets.put(ticket, uid);
        JsonObject a = ok();
        a.addProperty("ticket", ticket);
        return a;
    }

    private static JsonObject newOrder(JsonObject truck, JsonObject digger) {
        if (truck == null || digger == null || !"1".equals(str(truck, "equip_type")) || !"2".equals(str(digger, "equip_type"))) {
            return err(1009);
        }
        JsonObject o = new JsonObject();
        String id = String.valueOf(++sLastOrderId);
        put(o, "order_id", id);
        put(o, "site_id", str(truck, "site_id"));
        put(o, "truck_id", str(truck, "equip_id"));
        put(o, "truck", str(truck, "equip_name"));
        put(o, "truck_no", str(truck, "plate"));
        put(o, "truck_driver_id", str(truck, "driver_id"));
        put(o, "truck_driver", str(find("users", "user_id", str(truck, "driver_id")), "name"));
        put(o, "digger_id", str(digger, "equip_id"));
        put(o, "digger", str(digger, "equip_name"));
        put(o, "digger_driver_id", str(digger, "driver_id"));
        put(o, "digger_driver", str(find("users", "user_id", str(digger, "driver_id")), "name"));
        put(o, "dig_cubic", str(truck, "cubic"));
        put(o, "begin_time", now());
        sOrders.put(id, o);
        publish(str(o, "truck_driver_id"), orderNotice(o, "1"));
        publish(str(o, "digger_driver_id"), orderNotice(o, "1"));
        JsonObject a = ok();
        a.addProperty("order_id", id);
        return a;
    }

    // no ticket: the digger's camera posts the photo with the digger's equip id
    private static synchronized JsonObject diggerCount(String diggerId, byte[] jpeg) {
        JsonObject o = null;
        for (JsonObject x : sOrders.values()) {
            if (str(x, "digger_id").equals(diggerId) && !x.has("dumping_time")) {
                o = x; // the latest open order of that digger
            }
        }
        if (o == null) {
            return err(1009);
        }
        String name = "o" + str(o, "order_id") + "_" + (++sPhotoCount);
        sPhotos.put(name, jpeg);
        put(o, "photo_time", now());
        put(o, "photo_url", PHOTO_BASE + name + ".jpg");
        put(o, "photo_s_url", PHOTO_BASE + name + "_s.jpg");
        JsonObject n = new JsonObject();
        n.addProperty("msg_type", "2");
        n.addProperty("order_id", str(o, "order_id"));
        n.addProperty("photo_url", str(o, "photo_url"));
        n.addProperty("photo_s_url", str(o, "photo_s_url"));
        publish(str(o, "truck_driver_id"), n);
        JsonObject a = ok();
        a.addProperty("photo_url", str(o, "photo_url"));
        return a;
    }

    // ---------------------------------------------------------------- statistics

    // a truck or digger driver sees the orders he is part of, overseer and administrator the site's
    private static List<JsonObject> seen(JsonObject me, String siteId) {
        List<JsonObject> os = new ArrayList<>();
        for (JsonObject o : sOrders.values()) {
            if (str(o, "site_id").equals(siteId)) {
                os.add(o);
            }
        }
        String role = str(me, "role_id");
        return role.equals("100001") || role.equals("100002") ? involving(str(me, "user_id"), os) : os;
    }

    private static List<JsonObject> involving(String userId, List<JsonObject> from) {
        List<JsonObject> os = new ArrayList<>();
        for (JsonObject o : from != null ? from : sOrders.values()) {
            if (userId.equals(str(o, "truck_driver_id")) || userId.equals(str(o, "digger_driver_id"))
                    || userId.equals(str(o, "overseer_id"))) {
                os.add(o);
            }
        }
        return os;
    }

    // orders begun on a day ("yyyy-MM-dd") or in a month ("yyyy-MM"), by begin time
    private static List<JsonObject> on(List<JsonObject> from, String prefix) {
        List<JsonObject> os = new ArrayList<>();
        for (JsonObject o : from) {
            if (str(o, "begin_time").startsWith(prefix)) {
                os.add(o);
            }
        }
        os.sort(Comparator.comparing(o -> str(o, "begin_time")));
        return os;
    }

    private static String date(String yyyyMMdd) {
        return yyyyMMdd == null || yyyyMMdd.length() != 8 ? "?"
                : yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6);
    }

    // count, overseer confirms, truck confirms, digger confirms, truck seconds, digger seconds, metres, cubic
    private static double[] sum(List<JsonObject> os) {
        double[] s = new double[8];
        for (JsonObject o : os) {
            s[0]++;
            s[1] += o.has("confirm_time") ? 1 : 0;
            s[2] += o.has("truck_confirm_time") ? 1 : 0;
            s[3] += o.has("dig_done_time") ? 1 : 0;
            s[4] += seconds(str(o, "begin_time"), str(o, "dumping_time"));
            s[5] += seconds(str(o, "begin_time"), str(o, "dig_done_time"));
            s[6] += number(str(o, "distance"));
            s[7] += number(str(o, "dig_cubic"));
        }
        return s;
    }

    private static JsonObject monthStat(JsonObject me, List<JsonObject> from, String statMonth) {
        String month = statMonth == null || statMonth.length() != 6 ? "?"
                : statMonth.substring(0, 4) + "-" + statMonth.substring(4);
        Map<String, List<JsonObject>> days = new TreeMap<>();
        for (JsonObject o : on(from, month + "-")) {
            days.computeIfAbsent(str(o, "begin_time").substring(8, 10), k -> new ArrayList<>()).add(o);
        }
        JsonObject a = ok();
        put(a, "role_id", str(me, "role_id"));
        put(a, "role_name", str(role(me), "role_name"));
        put(a, "stat_month", statMonth);
        double[] m = sum(on(from, month + "-"));
        String[] keys = {"count", "overseer_confirm", "truck_confirm", "digger_confirm", "truck_time", "digger_time",
                "distance", "dig_cubic"};
        for (int i = 0; i < keys.length; i++) {
            put(a, "mon_" + keys[i], fmt(m[i]));
        }
        JsonArray dayStat = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : days.entrySet()) {
            double[] s = sum(e.getValue());
            JsonObject d = new JsonObject();
            put(d, "day", e.getKey());
            for (int i = 0; i < keys.length; i++) {
                put(d, i == 0 ? "day_count" : keys[i], fmt(s[i]));
            }
            dayStat.add(d);
        }
        a.add("day_stat", dayStat);
        return a;
    }

    // OverseerDayStateInfo totals; "user" confirm and time are the truck's for truck drivers, the digger's else
    private static void dayTotals(JsonObject a, List<JsonObject> day, String role) {
        double[] s = sum(day);
        boolean truck = "100001".equals(role);
        put(a, "day_count", fmt(s[0]));
        put(a, "day_overseer_confirm", fmt(s[1]));
        put(a, "day_user_confirm", fmt(s[truck ? 2 : 3]));
        put(a, "day_user_time", fmt(s[truck ? 4 : 5]));
        put(a, "day_distance", fmt(s[6]));
        put(a, "day_dig_cubic", fmt(s[7]));
    }

    private static JsonObject userStat(JsonObject user, List<JsonObject> os, String role) {
        double[] s = sum(os);
        boolean truck = "100001".equals(role);
        JsonObject equip = myEquip(str(user, "user_id"), truck ? "1" : "2");
        JsonObject b = new JsonObject();
        put(b, "user_id", str(user, "user_id"));
        put(b, "user_name", str(user, "name"));
        put(b, "equip_name", str(equip, "equip_name"));
        put(b, "equip_note", str(equip, "plate"));
        put(b, "digger_name", truck ? null : str(equip, "equip_name"));
        put(b, "user_count", fmt(s[0]));
        put(b, "overseer_confirm", fmt(s[1]));
        put(b, "user_confirm", fmt(s[truck ? 2 : 3]));
        put(b, "user_time", fmt(s[truck ? 4 : 5]));
        put(b, "distance", fmt(s[6]));
        put(b, "dig_cubic", fmt(s[7]));
        return b;
    }

    private static JsonArray page(List<JsonObject> os, Map<String, String> q, boolean dayOrders) {
        int offset = Math.max(0, integer(q.get("offset")));
        int limit = integer(q.get("limit"));
        JsonArray a = new JsonArray();
        for (int i = offset; i < os.size() && (limit <= 0 || i < offset + limit); i++) {
            JsonObject v = view(os.get(i), DAY_RECORD);
            if (dayOrders) {
                put(v, "ds_lantitude", str(os.get(i), "ds_latitude")); // DayStateOrderInfo reads this spelling
            }
            a.add(v);
        }
        return a;
    }

    // ---------------------------------------------------------------- helpers

    private static void publish(String userId, JsonObject msg) {
        JsonObject u = find("users", "user_id", userId);
        if (u == null || sPublisher == null) {
            return;
        }
        try {
            MqttMessage m = new MqttMessage(msg.toString().getBytes(StandardCharsets.UTF_8));
            m.setQos(1);
            sPublisher.publish(str(u, "mqtt_topic"), m);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private static JsonObject orderNotice(JsonObject o, String step) {
        JsonObject n = new JsonObject();
        n.addProperty("msg_type", "1");
        n.addProperty("order_id", str(o, "order_id"));
        n.addProperty("cur_step", step);
        return n;
    }

    private static JsonObject equip(JsonObject e) {
        return view(e, "equip_id", "equip_name", "equip_type", "latitude", "longitude");
    }

    private static JsonObject role(JsonObject user) {
        return view(find("roles", "role_id", str(user, "role_id")), "role_id", "role_name");
    }

    private static JsonObject myEquip(String userId, String type) {
        for (JsonObject e : all("equips", "driver_id", userId)) {
            if (type.equals(str(e, "equip_type"))) {
                return e;
            }
        }
        return null;
    }

    private static JsonObject view(JsonObject src, String... keys) {
        JsonObject v = new JsonObject();
        for (String k : keys) {
            String value;
            switch (k) {
                case "cur_step":
                    value = src.has("confirm_time") ? "confirm_time" : src.has("dumping_time") ? "dumping_time"
                            : src.has("dig_done_time") ? "dig_done" : "begin_time";
                    break;
                case "confirm_dig_time":
                case "digger_confirm_time": // the digger driver confirms by digdone
                    value = str(src, "dig_done_time");
                    break;
                default:
                    value = str(src, k);
            }
            put(v, k, value);
        }
        return v;
    }

    private static JsonObject find(String table, String key, String value) {
        List<JsonObject> l = all(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<JsonObject> all(String table, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : sSeed.getAsJsonArray(table)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static void put(JsonObject o, String key, String value) {
        if (value != null) {
            o.addProperty(key, value);
        }
    }

    private static void setOnce(JsonObject o, String key) {
        if (!o.has(key)) {
            put(o, key, now());
        }
    }

    private static JsonObject ok() {
        return err(0);
    }

    private static JsonObject err(int code) {
        JsonObject a = new JsonObject();
        a.addProperty("err_code", code);
        return a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static long seconds(String from, String to) {
        if (from == null || to == null) {
            return 0;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return Math.max(0, (f.parse(to).getTime() - f.parse(from).getTime()) / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int integer(String s) {
        return (int) number(s);
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }
}

// Stand-in for the app's backend server (not part of this repo): the in-memory data it holds, loaded from seed.txt.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every table is a list of rows; a row maps column name to its text value. The columns the client's
 * local SQLite tables have are listed in COLS: only those go out in responses. Rows may carry
 * server-only fields as well (users.password, users.api_token of other users, ...), which never leave.
 * Not thread-safe by itself: the server synchronizes on the Store.
 */
final class Store {
    static final Map<String, String[]> COLS = new HashMap<>();
    private static final String STD = ",active,deleted,created_at,updated_at,deleted_at";

    static {
        cols("vehiclebrands", "id,name" + STD);
        cols("vehiclemodels", "id,name,vehiclebrand_id" + STD);
        cols("districts", "id,name" + STD);
        cols("areas", "id,name,active,region_id,latitude,longitude,deleted,created_at,updated_at,deleted_at");
        cols("regions", "id,name,district_id,active,latitude,longitude,deleted,created_at,updated_at,deleted_at");
        cols("discountoffers", "id" + STD);
        cols("spotfares", "id" + STD);
        cols("vehicletypes", "id,type,desc" + STD);
        cols("usertypes", "id,type" + STD);
        cols("spotrates", "id,rate" + STD);
        cols("booking_status", "id,name,default_selected_in_app" + STD);
        cols("slots", "id,name" + STD);
        cols("users", "id,name,email,phone,fbid,nid,parent,photo,notification_id,drivinglicence,referredby_id,"
                + "booking_for_referrer,current_due,available_point,referral_code" + STD + ",api_token");
        cols("vehicles", "id,user_id,vehiclebrand_id,vehiclemodel_id,vehicletype_id,reg_no,photo,vehiclemodel_string,color,"
                + "active,deleted,status,created_at,updated_at,deleted_at");
        cols("parkingspots", "id,name,user_id,district_id,area_id,phone,post_code,address,latitude,longitude,spotrate_id,"
                + "open_at,close_at,restrictions,facilities,active,status,reward_point_added,avg_rating,deleted,created_at,"
                + "updated_at,deleted_at,schedules");
        cols("cousers", "id,user_id,couser_id,usertype_id" + STD);
        cols("user_vehicle", "id,user_id,vehicle_id,usertype_id" + STD);
        cols("booking", "id,parking_date,start_at,end_at,amount,parkingspot_id,vehicle_id,driver_id,user_id,paid,"
                + "booking_status_id" + STD + ",total_slot,reward_point,reward_amount,payable_amount,commision_rate,"
                + "commision_amount,cancel_fee,spot_rating");
        cols("bookingslots", "id,booking_id,booking_at,slot_id,parkingspot_id" + STD);
        cols("complains", "id,title,details,photo,parent,sourcetype,user_id,admin_id,parkingspot_id,vehicle_id,driver_id,"
                + "booking_id" + STD);
        // Not a local table: the rows of parkingspots.schedules and of parkingspot/spotschedules.
        cols("spotschedules", "id,parkingspot_id,day,open_at,close_at");
    }

    private static void cols(String table, String list) {
        COLS.put(table, list.split(","));
    }

    /** Columns sent as JSON numbers (when the value is numeric); all others go out as strings. */
    static boolean numeric(String col) {
        return col.equals("id") || col.endsWith("_id") || col.matches("active|deleted|status|notification_id|"
                + "booking_for_referrer|current_due|available_point|latitude|longitude|reward_point_added|avg_rating|"
                + "paid|total_slot|reward_point|reward_amount|payable_amount|commision_rate|commision_amount|cancel_fee|"
                + "spot_rating|parent|sourcetype|default_selected_in_app|amount");
    }

    final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    final Map<String, String> settings = new HashMap<>();
    /** Uploaded photos by generated file name. */
    final Map<String, byte[]> files = new HashMap<>();
    /** SMS outbox: {phone, text}. */
    final List<String[]> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private String seedTime = "2024-01-01 00:00:00";

    List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<>());
        return t;
    }

    // ---------------------------------------------------------------- seed

    /**
     * Seed format: "# comment" lines, blank lines, "@table col1|col2|..." section headers, then rows of
     * pipe-separated values in that column order. Rows get active=1, deleted=0, created_at/updated_at =
     * settings seed_time and deleted_at="" unless given. "@settings key|value" rows set settings.
     */
    void load(Path file) throws IOException {
        String table = null;
        String[] cols = new String[0];
        List<Map<String, String>> pending = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith("@")) {
                String[] h = t.substring(1).trim().split("\\s+", 2);
                table = h[0];
                cols = h.length > 1 ? h[1].split("\\|") : new String[0];
                table(table);
                continue;
            }
            if (table == null) throw new IOException("seed: row before any @table header: " + line);
            String[] v = t.split("\\|", -1);
            if (table.equals("settings")) {
                settings.put(v[0].trim(), v.length > 1 ? v[1].trim() : "");
                continue;
            }
            Map<String, String> r = new HashMap<>();
            for (int i = 0; i < cols.length; i++) r.put(cols[i].trim(), i < v.length ? v[i].trim() : "");
            table(table).add(r);
            pending.add(r);
        }
        if (settings.containsKey("seed_time")) seedTime = settings.get("seed_time");
        for (Map<String, String> r : pending) defaults(r, seedTime);
        for (Map<String, String> u : table("users")) u.put("password", hash(u.getOrDefault("password", "")));
        if (table("slots").isEmpty()) {
            for (int i = 0; i < 48; i++) {
                Map<String, String> r = new HashMap<>();
                r.put("id", String.valueOf(i + 1));
                r.put("name", String.format("%02d:%02d:00", i / 2, (i % 2) * 30));
                table("slots").add(defaults(r, seedTime));
            }
        }
    }

    private static Map<String, String> defaults(Map<String, String> r, String time) {
        r.putIfAbsent("active", "1");
        r.putIfAbsent("deleted", "0");
        r.putIfAbsent("created_at", time);
        r.putIfAbsent("updated_at", r.get("created_at"));
        r.putIfAbsent("deleted_at", "");
        return r;
    }

    // ---------------------------------------------------------------- rows

    Map<String, String> find(String table, int id) {
        for (Map<String, String> r : table(table)) if (num(r, "id") == id) return r;
        return null;
    }

    /** Adds the row with the next free id and the standard columns. */
    Map<String, String> insert(String table, Map<String, String> r) {
        int max = 0;
        for (Map<String, String> x : table(table)) max = Math.max(max, num(x, "id"));
        r.put("id", String.valueOf(max + 1));
        table(table).add(defaults(r, now()));
        return r;
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> r = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    static void touch(Map<String, String> r) {
        r.put("updated_at", now());
    }

    static void softDelete(Map<String, String> r) {
        r.put("deleted", "1");
        r.put("active", "0");
        r.put("deleted_at", now());
        touch(r);
    }

    static boolean live(Map<String, String> r) {
        return r != null && "1".equals(r.get("active")) && "0".equals(r.get("deleted"));
    }

    static int num(Map<String, String> r, String k) {
        return (int) dbl(r, k);
    }

    static double dbl(Map<String, String> r, String k) {
        try {
            return Double.parseDouble(r.get(k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static void add(Map<String, String> r, String k, int delta) {
        r.put(k, String.valueOf(num(r, k) + delta));
        touch(r);
    }

    /** The row as the client's table has it: only its columns, numbers as numbers, never null. */
    static Map<String, Object> out(String table, Map<String, String> r) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String c : COLS.get(table)) {
            if (c.equals("api_token") || c.equals("schedules")) continue;
            String v = r.get(c);
            if (numeric(c)) o.put(c, new Json.Raw(v != null && v.matches("-?\\d+(\\.\\d+)?") ? v : "0"));
            else o.put(c, v == null ? "" : v);
        }
        return o;
    }

    static List<Object> outAll(String table, Iterable<Map<String, String>> rows) {
        List<Object> l = new ArrayList<>();
        for (Map<String, String> r : rows) l.add(out(table, r));
        return l;
    }

    // ---------------------------------------------------------------- misc

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < n) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String referralCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 6) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("stub:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the app's server, which can't be had here: the *.php endpoints under
 * IConfiguration.ip and the site root that MainActivity.IsReachable pings. It is not the real
 * server; it keeps its state in memory, reads its users from stubs/users.json, computes every
 * reply from the request and that state, and "mails" one-time codes by printing them on its
 * console. Every request is a POST whose body is name=<url-encoded JSON object>; every reply is
 * one line of JSON. The plan check answers unpaid ("inactivate"): nothing here can buy a plan.
 *
 * Run alone on 127.0.0.1:8080 (arguments: port, users file):
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.fentetor.stubs.ServerStandIn
 */
package com.fentetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A request is answered by handle, which decodes the JSON after the first '=' of the body and
 * passes the last path segment to answer; answer runs while holding the object's lock, so
 * concurrent requests take turns over the shared maps and lists. An unknown endpoint gets a 404
 * reply, and any exception becomes a 400 reply carrying the exception text. Some calls depend on
 * order: reset_password.php succeeds only once check_otp.php has accepted that user's code, and
 * that acceptance is used up by the reset. The first device id that logs in is bound to the user,
 * and a later login from another id gets "missmatch". Proportions and reports draw their ids from
 * the same counter, nextId.
 */
public class ServerStandIn {
    /** Users by userid, as read from the users file, with their remaining plan days. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** One-time codes by userid, as last "mailed". */
    public final Map<String, String> otps = new HashMap<>();
    /** Proportions and reports, each row carrying its owner's "userid". */
    public final List<JSONObject> proportions = new ArrayList<>();
    public final List<JSONObject> reports = new ArrayList<>();
    final Map<String, String> devices = new HashMap<>();
    final Map<String, Integer> wrongOtps = new HashMap<>();
    final Map<String, Long> blockedUntil = new HashMap<>();
    final Set<String> otpChecked = new HashSet<>();
    final Map<String, JSONObject> settings = new HashMap<>();
    final Map<String, JSONArray> reportRows = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextId = 1;
    HttpServer server;

    /** Request keys of a stone row and the keys that report_edit.php / report_edit2.php give them. */
    static final String[][] STONE_KEYS = {{"dm_min", "nm_DMMin"}, {"dm_max", "nm_DMMax"}, {"tab", "nm_Table"},
            {"cr", "nm_Crown"}, {"pav", "nm_Pavillion"}, {"gir", "nm_Girdle"}, {"star_text", "nm_Star"},
            {"lh_text", "nm_LowerHalf"}, {"roundness", "nm_RoundnessPer"}, {"heightper", "nm_HeightPer"},
            {"heightmm", "nm_HeightMM"}, {"weight", "nm_WeightCT"}, {"sefty", "nm_Sefty"}};
    static final String[][] ROW_RESULT_KEYS = {{"cut", "sz_Cut"}, {"lab", "sz_Lab"}, {"variation", "sz_Variation"},
            {"tabletdgood", "sz_TableTDGood"}, {"proportion", "sz_Proportion"}};
    static final String[][] SETTING_KEYS = {{"sefty", "nm_Sefty"}, {"star_text", "nm_Star"}, {"lh_text", "nm_LH"},
            {"sp_lab", "sz_Lab"}, {"chk_ttd", "sz_TTD"}, {"chk_veri", "sz_Veriation"}};
    static final String[][] MANUAL_SETTING_KEYS = {{"manual_tab", "nm_ManualTable"}, {"manual_cr", "nm_ManualCrown"},
            {"manual_pav", "nm_ManualPavillion"}, {"manual_gir", "nm_ManualGridle"},
            {"manual_tab_vari", "nm_ManualTableVariation"}, {"manual_cr_vari", "nm_ManualCrownVariation"},
            {"manual_pav_vari", "nm_ManualPavillionVariation"}, {"manual_gir_vari", "nm_ManualGridleVariation"},
            {"manual_star_text", "nm_ManualStar"}, {"manual_lh_text", "nm_ManualLH"},
            {"manual_roundness", "nm_ManualRoundness"}, {"manual_sefty", "nm_ManualSefty"}};
    /** Proportion request parts and the row key parts (nm_<Part>StartRange, ...EndRange, ...Variation). */
    static final String[][] PROPORTION_PARTS = {{"table", "Table"}, {"crown", "Crown"}, {"pav", "Pavillion"},
            {"gridle", "Girdle"}, {"star", "Star"}, {"lh", "LowerHalf"}};
    /** The stone request keys that calculate.php and manual_cal.php check, with the proportion row key parts for calculate.php. */
    static final String[][] FIT_PARTS = {{"tab", "Table"}, {"cr", "Crown"}, {"pav", "Pavillion"}, {"gir", "Girdle"}};

    public ServerStandIn(String usersFile) throws IOException, JSONException {
        JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get(usersFile)), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            // Nothing here can buy a plan: every user starts with no remaining days.
            JSONObject user = list.getJSONObject(i).put("remaining_days", 0);
            users.put(user.getString("userid"), user);
        }
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one) and returns the address that IConfiguration.ip takes. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ServerStandIn stand_in = new ServerStandIn(args.length > 1 ? args[1] : "stubs/users.json");
        System.out.println("Server stand-in at " + stand_in.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        int code = 200;
        try {
            if (path.equals("/")) {
                reply = "{\"status\":\"ok\"}";
            } else {
                int eq = body.indexOf('=');
                JSONObject request = new JSONObject(URLDecoder.decode(body.substring(eq + 1), "UTF-8"));
                synchronized (this) {
                    reply = answer(path.substring(path.lastIndexOf('/') + 1), request);
                }
                if (reply == null) {
                    code = 404;
                    reply = "{\"status\":\"not found\"}";
                }
            }
        } catch (Exception e) {
            code = 400;
            reply = JSONObject.quote(e.toString());
        }
        byte[] bytes = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String endpoint, JSONObject req) throws JSONException {
        switch (endpoint) {
            case "login.php": return login(req).toString();
            case "check_service.php": {
                JSONObject user = users.get(req.optString("userid"));
                return status(user != null && user.optInt("remaining_days") > 0 ? "active" : "inactivate");
            }
            case "profile_view.php": {
                JSONObject user = users.get(req.optString("userid"));
                if (user == null) return status("fail");
                return new JSONObject().put("name", user.getString("name")).put("mobile_no", user.getString("mobile_no"))
                        .put("email_id", user.getString("email_id"))
                        .put("remaining_days", String.valueOf(user.optInt("remaining_days"))).toString();
            }
            case "forget_password.php":
            case "resend_otp.php": return status(mailOtp(findUser(req.optString("username"))) ? "success" : "fail");
            case "check_otp.php": return status(checkOtp(findUser(req.optString("str_username")), req.optString("str_otp")));
            case "reset_password.php": {
                JSONObject user = findUser(req.optString("str_username"));
                if (user == null || !otpChecked.remove(user.getString("userid"))) return status("fail");
                user.put("password", req.getString("str_ed_password"));
                return status("success");
            }
            case "change_password.php": {
                JSONObject user = users.get(req.optString("str_userid"));
                if (user == null || !user.getString("password").equals(req.optString("str_ed_oldpassword"))) return status("wrong");
                user.put("password", req.getString("str_ed_password"));
                return status("success");
            }
            case "proportion_view.php": return owned(proportions, req.optString("userid")).toString();
            case "proportion.php": {
                String userid = req.optString("userid");
                if (byName(proportions, userid, req.optString("str_pro_name")) != null) return status("duplicate");
                JSONObject row = proportionRow(new JSONObject(), req).put("userid", userid).put("nm_ProportionID", String.valueOf(nextId++));
                proportions.add(row);
                return status("success");
            }
            case "proportion_edit.php": {
                JSONObject row = byId(proportions, "nm_ProportionID", req.optString("pid"), null);
                return (row == null ? new JSONArray() : new JSONArray().put(row)).toString();
            }
            case "proportion_update.php": {
                JSONObject row = byId(proportions, "nm_ProportionID", req.optString("pid"), req.optString("userid"));
                if (row == null) return status("fail");
                proportionRow(row, req);
                return status("success");
            }
            case "proportion_delete.php":
                return status(proportions.remove(byId(proportions, "nm_ProportionID", req.optString("pid"), req.optString("userid"))) ? "success" : "fail");
            case "defaultsettings_view.php": {
                JSONObject row = settings.get(req.optString("userid"));
                return (row == null ? new JSONArray() : new JSONArray().put(row)).toString();
            }
            case "mainpagedefaultsetting.php": return saveSettings(req, SETTING_KEYS);
            case "manualpagedefaultsetting.php": return saveSettings(req, MANUAL_SETTING_KEYS);
            case "calculate.php": return calculate(req).toString();
            case "manual_cal.php": return manualCalculate(req).toString();
            case "report.php": return saveReport(req).toString();
            case "report_view.php": {
                List<JSONObject> mine = new ArrayList<>();
                JSONArray all = owned(reports, req.optString("userid"));
                for (int i = 0; i < all.length(); i++) mine.add(all.getJSONObject(i));
                mine.sort((a, b) -> b.optString("sz_Date").compareTo(a.optString("sz_Date")));
                JSONArray list = new JSONArray();
                for (JSONObject r : mine) {
                    list.put(new JSONObject().put("sz_Name", r.getString("sz_Name")).put("sz_Date", r.getString("sz_Date"))
                            .put("nm_SaveDataID", r.getString("nm_SaveDataID")));
                }
                return list.toString();
            }
            case "report_edit.php": {
                JSONObject report = byId(reports, "nm_SaveDataID", req.optString("rid"), req.optString("userid"));
                return (report == null ? new JSONArray() : new JSONArray().put(report)).toString();
            }
            case "report_edit2.php": {
                JSONObject report = byId(reports, "nm_SaveDataID", req.optString("rid"), req.optString("userid"));
                return (report == null ? new JSONArray() : reportRows.get(report.getString("nm_SaveDataID"))).toString();
            }
            case "report_delete.php": {
                JSONObject report = byId(reports, "nm_SaveDataID", req.optString("rid"), req.optString("userid"));
                return status(reports.remove(report) && reportRows.remove(req.optString("rid")) != null ? "success" : "fail");
            }
            default: return null;
        }
    }

    static String status(String status) throws JSONException {
        return new JSONObject().put("status", status).toString();
    }

    JSONObject login(JSONObject req) throws JSONException {
        JSONObject user = findUser(req.optString("email"));
        String status = "fail";
        if (user != null && user.getString("password").equals(req.optString("pass"))) {
            String device = req.optString("id");
            String known = devices.putIfAbsent(user.getString("userid"), device);
            status = known == null || known.equals(device) ? "success" : "missmatch";
        }
        return new JSONObject().put("status", status).put("userid", status.equals("success") ? user.getString("userid") : "");
    }

    /** A user by user name or e-mail. */
    JSONObject findUser(String name) {
        for (JSONObject user : users.values()) {
            if (user.optString("username").equalsIgnoreCase(name) || user.optString("email_id").equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    boolean mailOtp(JSONObject user) throws JSONException {
        if (user == null) return false;
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(user.getString("userid"), code);
        System.out.println("[stand-in mail] to " + user.getString("email_id") + ": your OTP is " + code);
        return true;
    }

    /** Three wrong codes in a row block the user for an hour. */
    String checkOtp(JSONObject user, String code) throws JSONException {
        if (user == null) return "fail";
        String userid = user.getString("userid");
        if (blockedUntil.getOrDefault(userid, 0L) > System.currentTimeMillis()) return "blocked";
        if (code.equals(otps.get(userid))) {
            otps.remove(userid);
            wrongOtps.remove(userid);
            otpChecked.add(userid);
            return "success";
        }
        int wrong = wrongOtps.merge(userid, 1, Integer::sum);
        if (wrong < 3) return "fail";
        wrongOtps.remove(userid);
        blockedUntil.put(userid, System.currentTimeMillis() + 3600_000L);
        return "blocked";
    }

    static JSONArray owned(List<JSONObject> rows, String userid) {
        JSONArray mine = new JSONArray();
        for (JSONObject row : rows) {
            if (row.optString("userid").equals(userid)) mine.put(row);
        }
        return mine;
    }

    static JSONObject byName(List<JSONObject> rows, String userid, String name) {
        for (JSONObject row : rows) {
            if (row.optString("userid").equals(userid) && row.optString("sz_Name").equalsIgnoreCase(name)) return row;
        }
        return null;
    }

    /** A row by its id; with a userid, only that user's. */
    static JSONObject byId(List<JSONObject> rows, String key, String id, String userid) {
        for (JSONObject row : rows) {
            if (row.optString(key).equals(id) && (userid == null || row.optString("userid").equals(userid))) return row;
        }
        return null;
    }

    static JSONObject proportionRow(JSONObject row, JSONObject req) throws JSONException {
        row.put("sz_Name", req.optString("str_pro_name")).put("sz_Cut", req.optString("str_pro_cut"))
                .put("sz_CrtificateType", req.optString("str_pro_lab")).put("nm_Roundness", req.optString("str_pro_roundness"));
        for (String[] part : PROPORTION_PARTS) {
            row.put("nm_" + part[1] + "StartRange", req.optString("str_pro_" + part[0] + "_start_range"));
            row.put("nm_" + part[1] + "EndRange", req.optString("str_pro_" + part[0] + "_end_range"));
            if (req.has("str_pro_" + part[0] + "_variation")) {
                row.put("nm_" + part[1] + "Variation", req.optString("str_pro_" + part[0] + "_variation"));
            }
        }
        return row;
    }

    /** Saves the given keys of a user's settings; the callers add ".0" back when they match spinner entries. */
    String saveSettings(JSONObject req, String[][] keys) throws JSONException {
        JSONObject row = settings.get(req.optString("userid"));
        if (row == null) {
            row = new JSONObject();
            for (String[] k : SETTING_KEYS) row.put(k[1], "");
            for (String[] k : MANUAL_SETTING_KEYS) row.put(k[1], "");
            settings.put(req.optString("userid"), row);
        }
        for (String[] k : keys) {
            String value = req.optString(k[0]);
            row.put(k[1], value.endsWith(".0") ? value.substring(0, value.length() - 2) : value);
        }
        return status("success");
    }

    /** The stone's values echoed, with its height in mm. */
    static JSONObject stoneRow(JSONObject req) throws JSONException {
        JSONObject row = new JSONObject();
        for (String[] k : STONE_KEYS) {
            if (!k[0].equals("heightmm")) row.put(k[0], req.opt(k[0]));
        }
        row.put("c_no", req.opt("c_no"));
        double heightmm = req.optDouble("heightper", 0) * req.optDouble("dm_min", 0) / 100;
        return row.put("heightmm", String.format("%.2f", heightmm));
    }

    static boolean within(double value, JSONObject proportion, String part, double widen) {
        return value >= proportion.optDouble("nm_" + part + "StartRange") - widen
                && value <= proportion.optDouble("nm_" + part + "EndRange") + widen;
    }

    JSONObject calculate(JSONObject req) throws JSONException {
        JSONObject row = stoneRow(req);
        boolean variation = req.optString("chk_veri").equals("true");
        row.put("tabletdgood", req.optString("chk_ttd").equals("true") ? "1" : "0").put("variation", variation ? "1" : "0");
        String lab = req.optString("sp_lab");
        JSONObject fit = null;
        JSONArray mine = owned(proportions, req.optString("userid"));
        for (int i = 0; i < mine.length() && fit == null; i++) {
            JSONObject p = mine.getJSONObject(i);
            if (!lab.equals("ALL") && !lab.equals(p.getString("sz_Name"))) continue;
            boolean fits = req.optDouble("roundness") <= p.optDouble("nm_Roundness")
                    && within(req.optDouble("star_text"), p, "Star", 0) && within(req.optDouble("lh_text"), p, "LowerHalf", 0);
            for (String[] part : FIT_PARTS) {
                double widen = variation ? p.optDouble("nm_" + part[1] + "Variation", 0) : 0;
                fits = fits && within(req.optDouble(part[0]), p, part[1], widen);
            }
            if (fits) fit = p;
        }
        return row.put("proportion", fit == null ? "-" : fit.getString("sz_Name")).put("cut", fit == null ? "-" : fit.getString("sz_Cut"))
                .put("lab", fit == null ? "-" : fit.getString("sz_CrtificateType"));
    }

    /** Checks the stone against the one-off proportion in the request: each *_m value plus or minus its *_m_var. */
    static JSONObject manualCalculate(JSONObject req) throws JSONException {
        JSONObject row = stoneRow(req).put("sefty", req.opt("sefty_m")).put("tabletdgood", "0").put("variation", "0");
        boolean fits = req.optDouble("roundness") <= req.optDouble("roundness_m");
        for (String[] part : FIT_PARTS) {
            String key = part[0];
            fits = fits && Math.abs(req.optDouble(key) - req.optDouble(key + "_m")) <= req.optDouble(key + "_m_var") + 1e-9;
        }
        return row.put("proportion", fits ? "MANUAL" : "-").put("cut", "-").put("lab", "-");
    }

    JSONObject saveReport(JSONObject req) throws JSONException {
        String userid = req.optString("userid");
        JSONObject reply = new JSONObject().put("share_status", req.opt("share_status"));
        JSONObject report;
        if (req.optString("str_save_as_tokken").equals("1")) {
            String name = req.optString("str_save_name");
            reply.put("report_name", name);
            if (byName(reports, userid, name) != null) return reply.put("msg_status", "duplicate").put("report_id", "");
            report = new JSONObject().put("nm_SaveDataID", String.valueOf(nextId++)).put("userid", userid).put("sz_Name", name)
                    .put("sz_Remark", req.optString("remark")).put("sz_Date", LocalDate.now().toString());
            reports.add(report);
        } else {
            report = byId(reports, "nm_SaveDataID", req.optString("rid"), userid);
            if (report == null) return reply.put("msg_status", "fail").put("report_name", "").put("report_id", "");
        }
        for (String[] k : STONE_KEYS) report.put(k[1], req.optString(k[0]));
        report.put("sz_Lab", req.optString("str_sp_lab")).put("sz_Variation", req.optString("variation"))
                .put("sz_TableTDGood", req.optString("tabletdgood"));
        JSONArray given = req.optJSONArray("arr");
        JSONArray rows = new JSONArray();
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject in = given.getJSONObject(i), out = new JSONObject();
            for (String[] k : STONE_KEYS) out.put(k[1], in.optString(k[0]));
            for (String[] k : ROW_RESULT_KEYS) out.put(k[1], in.optString(k[0]));
            rows.put(out);
        }
        reportRows.put(report.getString("nm_SaveDataID"), rows);
        return reply.put("msg_status", "success").put("report_name", report.getString("sz_Name"))
                .put("report_id", report.getString("nm_SaveDataID"));
    }
}

/*
 * Stand-in for the app's cloud server (host side, beside the app; not compiled into it). A plain HTTP server
 * (com.sun.net.httpserver) on 127.0.0.1 at a free port that answers the calls of the app's cloud code with the fields
 * that code reads, each as {"statusCode": 0 or a failure code, "resultInfo": the result or a message}.
 * It keeps, in memory: factories and users (accounts made by register, users a factory adds) with their passwords as
 * the app sends them (hashed), login sessions, the verification codes it sent (sentCodes, the outbox a driver reads),
 * the templates uploaded for users, confirmed scan logins, the printers it knows, label and ribbon serial numbers,
 * and the release the update check finds. Fonts, logos and the update package come from CloudFiles.
 * Start: new CloudServer(), then point the app's cloud_url (LoginManager.sCloudURL) at url and its update URL
 * (DzCheckUpdate.URL_HEAD) at url + "/app/".
 */
package standin.cloud;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudServer implements AutoCloseable {
    /** The failure codes the app reads. */
    public static final int WRONG_OLD_PASSWORD = 10, RELOGIN = 19, INVALID = 20, WRONG_CODE = 30, WRONG_PASSWORD = 31;
    private static final String[] FACTORY_FIELDS = {"factoryID", "factoryName", "factoryPhone", "factoryFlag", "defaultUser"};
    private static final String[] USER_FIELDS = {"userID", "username", "userPhone", "userEmail", "userFlag", "groupName"};
    private static final int PUBLIC_FACTORY = 1, NO_PUBLIC_USER = 1, SELF_REGISTERED = 64;

    /** http://127.0.0.1:port */
    public final String url;
    /** The outbox: the last verification code sent to each phone or email. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The scan logins confirmed: slID to the loginID that confirmed it. */
    public final Map<String, String> scanLogins = new ConcurrentHashMap<>();
    /** The release the update check offers (newer than the manifest's version 1): version code, name and text, and its package. */
    public volatile int versionCode = 2;
    public volatile String versionName = "1.0.1", description = "Release notes of the stand-in's release.";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> factories = new LinkedHashMap<>(), users = new LinkedHashMap<>(),
            sessions = new HashMap<>(), templates = new LinkedHashMap<>(), printers = new HashMap<>(), serialNos = new HashMap<>();
    /** phone or email: {code, verify type} */
    private final Map<String, String[]> codes = new HashMap<>();

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** A factory account as the vendor sets it up (no call of the app makes one); password as typed. Returns its ID. */
    public synchronized String addFactory(String name, String password) {
        JSONObject f = record(factories, "factoryID", "F");
        f.put("factoryName", name);
        f.put("factoryFlag", 0);
        f.put("password", md5(password));
        return f.getString("factoryID");
    }

    /** A user the factory added earlier (as on another phone; no call of this app's session made it); password as typed. Returns its ID. */
    public synchronized String addUser(String factoryID, String name, String password) {
        JSONObject u = record(users, "userID", "U");
        u.put("factoryID", factoryID);
        u.put("username", name);
        u.put("userFlag", 0);
        u.put("password", md5(password));
        return u.getString("userID");
    }

    /** A printer the vendor made, by its serial "model-serial"; /api/pinfo answers it with its info. */
    public synchronized void addPrinter(String sno) {
        JSONObject p = new JSONObject();
        p.put("sno", sno);
        p.put("model", sno.substring(0, Math.max(0, sno.lastIndexOf('-'))));
        p.put("serialNo", sno.substring(sno.lastIndexOf('-') + 1));
        printers.put(sno, p);
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject in = params(exchange);
            byte[] reply;
            if (path.startsWith("/api/")) {
                JSONObject out = new JSONObject();
                synchronized (this) {
                    try {
                        out.put("resultInfo", api(exchange.getRequestMethod() + " " + path, in));
                        out.put("statusCode", 0);
                    } catch (Failure f) {
                        out.put("statusCode", f.code);
                        out.put("resultInfo", f.getMessage());
                    }
                    reply = out.toJSONString().getBytes(UTF_8);
                }
            } else {
                reply = file(path);
            }
            exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
            if (reply != null) exchange.getResponseBody().write(reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The query parameters and the JSON body's fields. */
    private static JSONObject params(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8).trim();
        JSONObject in = body.startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) in.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return in;
    }

    /** The update check (version info, then the package), the fonts and their previews, the logo pictures. */
    private byte[] file(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/app/") && name.endsWith("_V.html")) {
            JSONObject version = new JSONObject();
            version.put("versionCode", versionCode);
            version.put("versionName", versionName);
            version.put("description", description);
            return version.toJSONString().getBytes(UTF_8);
        }
        if (path.startsWith("/app/") && name.endsWith(".apk")) return CloudFiles.releasePackage(versionName);
        if (path.startsWith("/font/")) return CloudFiles.font(name);
        if (path.startsWith("/logo/")) return CloudFiles.logo(name);
        return null;
    }

    private Object api(String call, JSONObject in) {
        switch (call) {
            case "POST /api/login": return login(in);
            case "POST /api/verify": return sendCode(in);
            case "POST /api/register": return register(in);
            case "PUT /api/password": return resetPassword(in);
            case "GET /api/user": return in.containsKey("loginID") ? userList(session(in)) : publicUsers();
            case "POST /api/user": return newUser(session(in), in);
            case "PUT /api/user": return reviseUser(session(in), in);
            case "DELETE /api/user": return deleteUser(session(in), in);
            case "GET /api/template": return getTemplates(in);
            case "POST /api/template": return upload(session(in), in);
            case "DELETE /api/template": return deleteTemplate(session(in), in);
            case "POST /api/sl/": return scanLogin(session(in), in);
            case "GET /api/font": return items(CloudFiles.fonts(url), in);
            case "GET /api/logo": return items(CloudFiles.logos(), in);
            case "GET /api/pinfo": return found(printers.get(in.getString("sno")), "unknown printer");
            case "POST /api/labelSerialNo":
            case "POST /api/ribbonSerialNo": return serialNo(call.contains("ribbon"), in);
            default: throw new Failure(INVALID, "unknown call " + call);
        }
    }

    /**
     * loginType 1 the factory's name and password; 3 a user's manage password (a registered account's password is
     * one); 4 a user's password; with no password, when the factory allows public access: 5 its name, 6 a public
     * user; 91 the name and password fit users of several factories (the factory name is then needed).
     */
    private JSONObject login(JSONObject in) {
        String name = in.getString("username"), password = nz(in.getString("password")), factory = in.getString("factory");
        List<String[]> found = new ArrayList<>(); // {loginType, factoryID, userID}
        for (JSONObject f : factories.values()) {
            String factoryID = f.getString("factoryID");
            if (!nz(factory).isEmpty() && !factory.equals(f.getString("factoryName"))) continue;
            boolean open = password.isEmpty() && (f.getIntValue("factoryFlag") & PUBLIC_FACTORY) != 0;
            if (name.equals(f.getString("factoryName")) && (open || password.equals(f.getString("password")))) {
                found.add(new String[]{open ? "5" : "1", factoryID, open ? f.getString("defaultUser") : null});
            }
            for (JSONObject u : usersOf(factoryID)) {
                if (!name.equals(u.getString("username")) && !name.equals(u.getString("userPhone")) && !name.equals(u.getString("userEmail"))) continue;
                if (open && isPublic(u)) found.add(new String[]{"6", factoryID, u.getString("userID")});
                else if (!password.isEmpty() && password.equals(u.getString("managePassword"))) found.add(new String[]{"3", factoryID, u.getString("userID")});
                else if (!password.isEmpty() && password.equals(u.getString("password"))) found.add(new String[]{"4", factoryID, u.getString("userID")});
            }
        }
        if (found.isEmpty()) throw new Failure(WRONG_PASSWORD, "wrong name or password");
        if (found.size() > 1) return JSON.parseObject("{\"loginType\":91}");
        JSONObject s = new JSONObject();
        s.put("loginID", UUID.randomUUID().toString());
        s.put("loginType", Integer.parseInt(found.get(0)[0]));
        s.put("factoryID", found.get(0)[1]);
        s.put("userID", found.get(0)[2]);
        sessions.put(s.getString("loginID"), s);
        JSONObject out = info(s.getString("factoryID"), s.getString("userID"));
        out.put("loginID", s.getString("loginID"));
        out.put("loginType", s.getIntValue("loginType"));
        return out;
    }

    /** A code to a phone or email: type "0" register (a new account), "1" reset password (a known one), "2" a new phone or email. */
    private JSONObject sendCode(JSONObject in) {
        String account = nz(in.containsKey("phone") ? in.getString("phone") : in.getString("email")), type = in.getString("type");
        if (account.isEmpty()) throw new Failure(INVALID, "no phone or email");
        boolean known = findAccount(account) != null;
        if ("0".equals(type) && known) throw new Failure(INVALID, account + " is registered already");
        if ("1".equals(type) && !known) throw new Failure(INVALID, account + " is not registered");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, new String[]{code, type});
        sentCodes.put(account, code);
        System.out.println("cloud stand-in: verification code " + code + " sent to " + account);
        JSONObject out = new JSONObject();
        out.put("mobile", account);
        out.put("serverTime", now(0));
        out.put("timeoutTime", now(10 * 60 * 1000));
        return out;
    }

    private void useCode(String account, String type, String code) {
        String[] sent = codes.get(account);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(type)) throw new Failure(WRONG_CODE, "wrong verification code");
        codes.remove(account);
    }

    /** A registered account: a user of its own, marked self-registered, whose password is its manage password. */
    private JSONObject register(JSONObject in) {
        String key = in.containsKey("phone") ? "phone" : "email", account = nz(in.getString(key));
        useCode(account, "0", in.getString("verifyCode"));
        if (findAccount(account) != null) throw new Failure(INVALID, account + " is registered already");
        JSONObject f = record(factories, "factoryID", "F"), u = record(users, "userID", "U");
        f.put("factoryName", account);
        f.put("factoryFlag", 0);
        if (key.equals("phone")) f.put("factoryPhone", account);
        u.put("factoryID", f.getString("factoryID"));
        u.put("username", account);
        u.put(key.equals("phone") ? "userPhone" : "userEmail", account);
        u.put("userFlag", SELF_REGISTERED);
        u.put("managePassword", in.getString("password"));
        return info(f.getString("factoryID"), u.getString("userID"));
    }

    /** A new password for the account the code was sent to; type "1" factory, "2" manage, "3" user password. */
    private JSONObject resetPassword(JSONObject in) {
        String account = nz(in.getString("account"));
        useCode(account, "1", in.getString("verifyCode"));
        JSONObject u = found(findAccount(account), account + " is not registered");
        String type = in.getString("type");
        JSONObject target = "1".equals(type) ? factories.get(u.getString("factoryID")) : u;
        target.put("2".equals(type) ? "managePassword" : "password", in.getString("password"));
        return info(u.getString("factoryID"), u.getString("userID"));
    }

    /** A factory login lists its users; public access its public users; a user itself. */
    private JSONObject userList(JSONObject s) {
        JSONArray items = new JSONArray();
        int type = s.getIntValue("loginType");
        for (JSONObject u : usersOf(s.getString("factoryID"))) {
            if (isAdmin(s) || (type >= 5 ? isPublic(u) : u.getString("userID").equals(s.getString("userID")))) {
                items.add(info(u.getString("factoryID"), u.getString("userID")));
            }
        }
        JSONObject out = new JSONObject();
        out.put("factoryID", s.getString("factoryID"));
        out.put("items", items);
        return out;
    }

    /** The users of all factories with public access, who allow it themselves (the online users). */
    private JSONObject publicUsers() {
        JSONArray items = new JSONArray();
        for (JSONObject u : users.values()) {
            if (isPublic(u)) items.add(info(u.getString("factoryID"), u.getString("userID")));
        }
        JSONObject out = new JSONObject();
        out.put("items", items);
        return out;
    }

    private JSONObject newUser(JSONObject s, JSONObject in) {
        String name = nz(in.getString("username"));
        if (!isAdmin(s) || name.isEmpty()) throw new Failure(INVALID, "no user name, or not a factory login");
        for (JSONObject u : usersOf(s.getString("factoryID"))) {
            if (name.equals(u.getString("username"))) throw new Failure(INVALID, name + " exists already");
        }
        JSONObject u = record(users, "userID", "U");
        u.put("factoryID", s.getString("factoryID"));
        for (String key : new String[]{"username", "userPhone", "userEmail", "groupName"}) u.put(key, in.getString(key));
        u.put("userFlag", in.getIntValue("userFlag"));
        u.put("password", in.getString("userPassword"));
        u.put("managePassword", in.getString("managePassword"));
        return info(s.getString("factoryID"), u.getString("userID"));
    }

    /**
     * Changes a user (the session's own, or any of its factory's for a factory login) and, for a factory login, the
     * factory: name, phone and email (a new phone or email with the code sent to it), flag bits set and cleared,
     * default user, a password (1 factory, 2 manage, 3 user; the old one must match, unless a factory login sets a
     * user's). Answers the user (or the factory) with the session's loginID.
     */
    private JSONObject reviseUser(JSONObject s, JSONObject in) {
        JSONObject f = factories.get(s.getString("factoryID")), u = user(s, in.getString("userID"), true);
        if (u != null && in.containsKey("verifyCode")) {
            String key = in.containsKey("userPhone") ? "userPhone" : "userEmail";
            useCode(in.getString(key), "2", in.getString("verifyCode"));
            u.put(key, in.getString(key));
        } else if (u != null) {
            for (String key : new String[]{"username", "userPhone", "userEmail"}) {
                if (in.getString(key) != null) u.put(key, in.getString(key));
            }
            u.put("userFlag", (u.getIntValue("userFlag") | in.getIntValue("addUserFlag")) & ~in.getIntValue("delUserFlag"));
        }
        if (isAdmin(s)) {
            f.put("factoryFlag", (f.getIntValue("factoryFlag") | in.getIntValue("addFactoryFlag")) & ~in.getIntValue("delFactoryFlag"));
            if (in.getString("defaultUser") != null) f.put("defaultUser", in.getString("defaultUser"));
        }
        int type = in.getIntValue("passwordType");
        if (type != 0) {
            JSONObject target = type == 1 ? f : u;
            if (target == null || type == 1 && !isAdmin(s)) throw new Failure(INVALID, "no such account");
            String key = type == 2 ? "managePassword" : "password";
            if (!nz(in.getString("oldPassword")).equals(nz(target.getString(key))) && !(isAdmin(s) && target == u)) {
                throw new Failure(WRONG_OLD_PASSWORD, "wrong old password");
            }
            target.put(key, in.getString("newPassword"));
        }
        JSONObject out = info(f.getString("factoryID"), u == null ? null : u.getString("userID"));
        out.put("loginID", s.getString("loginID"));
        return out;
    }

    /** Removes the user, its sessions and its share of the templates; a registered account takes its factory along. */
    private JSONObject deleteUser(JSONObject s, JSONObject in) {
        JSONObject u = user(s, in.getString("userID"), false);
        String userID = u.getString("userID"), factoryID = u.getString("factoryID");
        JSONObject out = info(factoryID, userID);
        users.remove(userID);
        sessions.values().removeIf(x -> userID.equals(x.getString("userID")));
        for (JSONObject t : templates.values()) t.getJSONArray("userIDs").remove(userID);
        templates.values().removeIf(t -> t.getJSONArray("userIDs").isEmpty());
        if ((u.getIntValue("userFlag") & SELF_REGISTERED) != 0 && usersOf(factoryID).isEmpty()) {
            factories.remove(factoryID);
            sessions.values().removeIf(x -> factoryID.equals(x.getString("factoryID")));
        }
        return out;
    }

    /**
     * Three forms: templateID, one template with its content; userID (a user's, or a factory's ID), the templates
     * uploaded for it; globalID (a template's or a user's ID, as a scanned code names it), their IDs as JSON text.
     */
    private JSONObject getTemplates(JSONObject in) {
        JSONObject out = new JSONObject();
        if (in.containsKey("templateID")) {
            JSONObject t = found(templates.get(in.getString("templateID")), "no such template");
            out.put("templateID", t.getString("templateID"));
            out.put("templateContent", t.getString("templateContent"));
            return out;
        }
        String id = nz(in.containsKey("globalID") ? in.getString("globalID") : in.getString("userID"));
        JSONArray items = new JSONArray(), infos = new JSONArray();
        for (JSONObject t : templates.values()) {
            if (id.equals(t.getString("templateID")) || id.equals(t.getString("factoryID")) || t.getJSONArray("userIDs").contains(id)) {
                items.add(t);
                infos.add(JSON.parseObject("{\"templateID\":" + JSON.toJSONString(t.getString("templateID")) + "}"));
            }
        }
        if (in.containsKey("globalID")) {
            if (infos.isEmpty()) throw new Failure(INVALID, "no such template");
            out.put("infos", infos.toJSONString());
        } else {
            if (!users.containsKey(id) && !factories.containsKey(id)) throw new Failure(INVALID, "no such user");
            out.put("items", items);
        }
        return out;
    }

    /**
     * A label for users of the session's factory (a user's own login: itself). It keeps the templateID it comes
     * with (the label's own) unless another factory has it; the factory's template of that ID is replaced.
     */
    private JSONObject upload(JSONObject s, JSONObject in) {
        JSONArray userIDs = in.getJSONArray("userIDs");
        if (userIDs == null || userIDs.isEmpty() || nz(in.getString("templateContent")).isEmpty()) throw new Failure(INVALID, "no users or no label");
        for (Object userID : userIDs) user(s, String.valueOf(userID), false);
        String templateID = nz(in.getString("templateID"));
        JSONObject t = templates.get(templateID);
        if (t == null || !t.getString("factoryID").equals(s.getString("factoryID"))) {
            t = new JSONObject();
            t.put("templateID", templateID.isEmpty() || templates.containsKey(templateID) ? "T" + newID() : templateID);
            t.put("factoryID", s.getString("factoryID"));
            t.put("userIDs", new JSONArray());
            templates.put(t.getString("templateID"), t);
        }
        t.put("templateName", in.getString("templateName"));
        t.put("templateContent", in.getString("templateContent"));
        for (Object userID : userIDs) {
            if (!t.getJSONArray("userIDs").contains(userID)) t.getJSONArray("userIDs").add(userID);
        }
        return t;
    }

    private JSONObject deleteTemplate(JSONObject s, JSONObject in) {
        JSONObject t = templates.get(in.getString("templateID"));
        if (t == null || !t.getString("factoryID").equals(s.getString("factoryID"))) throw new Failure(INVALID, "no such template");
        templates.remove(t.getString("templateID"));
        JSONObject out = new JSONObject();
        out.put("templateID", t.getString("templateID"));
        return out;
    }

    private JSONObject scanLogin(JSONObject s, JSONObject in) {
        if (nz(in.getString("slID")).isEmpty()) throw new Failure(INVALID, "no scan login ID");
        scanLogins.put(in.getString("slID"), s.getString("loginID"));
        JSONObject out = new JSONObject();
        out.put("app", in.getString("app"));
        out.put("slID", in.getString("slID"));
        out.put("loginID", s.getString("loginID"));
        return out;
    }

    /** A label (or ribbon) roll's serial number: its check value must fit; kept with its first and remaining length. */
    private JSONObject serialNo(boolean ribbon, JSONObject in) {
        String product = in.getString("product");
        int serial = in.getIntValue("serialNo"), left = in.getIntValue("leftLength"), pages = in.getIntValue("leftPages");
        String check = product + "," + serial + "," + left + (ribbon ? "," + pages : "") + "@";
        if (!md5(check).equalsIgnoreCase(nz(in.getString("infoCRC")))) throw new Failure(INVALID, "wrong check value");
        JSONObject r = serialNos.computeIfAbsent((ribbon ? "ribbon/" : "label/") + product + "/" + serial, key -> {
            JSONObject n = new JSONObject();
            n.put("product", product);
            n.put("serialNo", serial);
            n.put("totalLength", left);
            if (ribbon) n.put("totalPages", pages);
            n.put("createTime", now(0));
            n.put("firstTime", now(0));
            return n;
        });
        r.put("leftLength", left);
        if (ribbon) r.put("leftPages", pages);
        r.put("visitTime", now(0));
        if (left == 0 && !r.containsKey("usedupTime")) r.put("usedupTime", now(0));
        return r;
    }

    private static JSONObject items(List<JSONObject> items, JSONObject in) {
        JSONObject out = new JSONObject();
        out.put("items", items);
        out.put("language", in.getString("language"));
        return out;
    }

    /** The user of the ID, of the session's factory, that the session may change (a factory login: any; else itself). */
    private JSONObject user(JSONObject s, String userID, boolean factoryAllowed) {
        if (userID == null && factoryAllowed && isAdmin(s)) return null;
        JSONObject u = userID == null ? null : users.get(userID);
        if (u == null || !u.getString("factoryID").equals(s.getString("factoryID"))
                || !isAdmin(s) && (s.getIntValue("loginType") >= 5 || !userID.equals(s.getString("userID")))) {
            throw new Failure(INVALID, "no such user");
        }
        return u;
    }

    private JSONObject findAccount(String account) {
        for (JSONObject u : users.values()) {
            if (account.equals(u.getString("userPhone")) || account.equals(u.getString("userEmail"))) return u;
        }
        return null;
    }

    private List<JSONObject> usersOf(String factoryID) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (u.getString("factoryID").equals(factoryID)) list.add(u);
        }
        return list;
    }

    private boolean isPublic(JSONObject u) {
        JSONObject f = factories.get(u.getString("factoryID"));
        return (u.getIntValue("userFlag") & NO_PUBLIC_USER) == 0 && f != null && (f.getIntValue("factoryFlag") & PUBLIC_FACTORY) != 0;
    }

    private static boolean isAdmin(JSONObject s) {
        return s.getIntValue("loginType") == 1 || s.getIntValue("loginType") == 2;
    }

    private JSONObject session(JSONObject in) {
        return found(sessions.get(in.getString("loginID")), RELOGIN, "log in again");
    }

    /** The factory's fields, then the user's (without passwords). */
    private JSONObject info(String factoryID, String userID) {
        JSONObject out = new JSONObject(), f = factories.get(factoryID), u = userID == null ? null : users.get(userID);
        for (String key : FACTORY_FIELDS) out.put(key, f.get(key));
        for (String key : u == null ? new String[0] : USER_FIELDS) out.put(key, u.get(key));
        if (u != null) out.put("hasManagePassword", !nz(u.getString("managePassword")).isEmpty());
        return out;
    }

    private JSONObject record(Map<String, JSONObject> map, String idKey, String prefix) {
        JSONObject r = new JSONObject();
        r.put(idKey, prefix + newID());
        map.put(r.getString(idKey), r);
        return r;
    }

    private static String newID() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static JSONObject found(JSONObject value, String message) {
        return found(value, INVALID, message);
    }

    private static JSONObject found(JSONObject value, int code, String message) {
        if (value == null) throw new Failure(code, message);
        return value;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now(long later) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + later));
    }

    /** MD5 as upper-case hex, as the app hashes passwords and check values. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

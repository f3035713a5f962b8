// Stand-in for the app's backend server (http://203.0.113.10:8800/service1.svc/<Name>?...), used by the
// start command and the tests. It listens on 127.0.0.1, keeps users, meters, goods, carts, addresses,
// orders, wallets, records and messages in memory, starts from stubs/server/seed.json and computes every
// answer from what it was sent and what it holds. It also serves the images and the APK its answers name.
// It does not check the sign/mac parameters. start() sets the system property oblerix.server that
// util/HttpUtil reads; reset() goes back to the seed.
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    /** util/DesEncryptor's key: this side of the protocol decrypts what the app encrypts. */
    private static final String DES_KEY = "CHANGEME";
    /** The stand-in's own secret for the pay sessions it hands out. */
    private static final String PAY_SECRET = "STUB_PAY_SECRET";
    private static final SecureRandom RND = new SecureRandom();

    /** Answer keys the callers read; a missing one is sent as "". */
    private static final String DEV_S = "d_Num d_Code d_UUID d_Name d_PWD d_StateString d_Type d_Address d_Add d_CreationDate d_RegisterDate d_SynchDate d_Version d_Factory d_Model A_reserve";
    private static final String DEV_D = "d_TotalMeasur d_BalanceFee d_CurrPrice dp_lowLimit dp_overDraftLimit d_BatterV p_Price1 p_Price2 p_Price3 p_Price4 p_Ladder1 p_Ladder2 p_Ladder3";
    private static final String DEV_I = "d_UserID d_OPTID d_ErrCode dp_OverFLimit d_VLVState EnableOnlinePay";
    private static final String G = "g_addTime g_discribe g_discribeURL g_id g_imageURL1 g_imageURL2 g_imageURL3 g_imageURL4 g_imageURL5 g_Name g_reserve g_state g_storeID g_type g_param";
    private static final String GM = "gm_id gm_g_id gm_name gm_model gm_describe gm_price gm_fPrice gm_count gm_imageURL gm_imageURL1 gm_imageURL2 gm_imageURL3 gm_reserve gm_reserve1 gm_state gm_type";
    private static final String HG = "hg_id hg_gm_id hg_describe hg_imageURL hg_reserve hg_reserve1 hg_state hg_time hg_type hg_User_type";
    private static final String GI = "gi_id gi_g_id gi_imageURL gi_reserve gi_state gi_time gi_type";
    private static final String GD = "gd_id gd_g_id gd_discribe gd_ImageURL gd_reserve gd_state gd_time gd_type";
    private static final String GV = "gv_id gv_g_id gv_O_Num gv_userName gv_valuation gv_star gv_time gv_state gv_type gv_addValuation gv_addValuationTime gv_imageURL1 gv_imageURL2 gv_imageURL3 gv_imageURL4 gv_imageURL5 gv_reserve1 gv_reserve2";
    private static final String SC = "sc_id sc_userLoginName sc_gm_id sc_count sc_time sc_state sc_type sc_reserve sc_reserve1";
    private static final String UA = "ua_id ua_UserLoginName ua_Address ua_Name ua_PhoneNum ua_reserve1 ua_reserve2";
    private static final String O = "O_id O_Num O_BuyerID O_SellerID O_Fee O_GoodsM_ID O_GoodsCount O_Type O_State O_Time O_CZCode O_Reserved01 O_Reserved02 O_RespCode O_SettDate O_SystemSSN p_buyer_email p_buyer_id p_discount p_gmt_create p_gmt_payment p_gmt_refund p_is_total_fee_adjust p_notify_id p_notify_time p_notify_type P_notify_url P_partner p_payment_type p_refund_status p_seller_email p_seller_id P_serviceUrl p_trade_no p_trade_status p_use_coupon";
    private static final String PM = "pm_id pm_dNum pm_UserloginName pm_time pm_type pm_Content pm_url pm_doSomething pm_reserve pm_describe pm_head pm_sender pm_vTime";
    private static final String WR = "wr_balance wr_been wr_describe wr_Fee wr_reserve wr_reserve1 wr_state wr_SumBean wr_time wr_type wr_userNameID";
    private static final String S = "s_id s_name s_content s_describe s_reserve1 s_reserve2";
    private static final String E = "e_id e_name e_describe e_bean e_type e_url e_imageUrl e_reserve e_state e_vTime";
    /** Parameters the app URL-encodes (URLEncoder), where '+' stands for a space; elsewhere '+' is literal. */
    private static final Set<String> PLUS = new HashSet<>(Arrays.asList("setfeedbackinfo.userloginname",
            "setfeedbackinfo.contentstr", "devicecz.czcard", "devicecz.userloginname", "getsmssalt.phonenumstr",
            "creategoodsorder.goodsjsonarray"));

    private static ServerSocket socket;
    private static ExecutorService pool;
    private static String base;
    private static final Map<String, byte[]> pngs = new HashMap<>();

    // state, rebuilt from the seed by reset()
    private static JSONObject seed;
    private static List<JSONObject> users, params, bills, carts, addresses, orders, valuations, messages,
            walletRecs, devRecs, czRecs, exchanges, homes, logs;
    private static Map<String, JSONObject> devices, goods, models, cards, sessions;
    private static Set<String> binds;
    private static int nextId;

    private StubServer() {
    }

    /** Starts the server on a free port (once) and returns its base URL, e.g. "http://127.0.0.1:40123". */
    public static synchronized String start() {
        return start(0);
    }

    /** As start(), on the given port (0 picks one); when already running, the running server's base URL. */
    public static synchronized String start(int port) {
        if (socket == null) {
            try {
                socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            base = "http://127.0.0.1:" + socket.getLocalPort();
            reset();
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            pool.execute(StubServer::acceptLoop);
        }
        System.setProperty("oblerix.server", base);
        return base;
    }

    /** Clears every user, cart, order, record and message and reloads the seed. */
    public static synchronized void reset() {
        try {
            load(new JSONObject(new String(Files.readAllBytes(seedFile()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/seed.json: " + e, e);
        }
    }

    /** Sets the content of system parameter name (e.g. "AndroidVersion" to "1.1") until the next reset. */
    public static synchronized void setParam(String name, String content) {
        try {
            for (JSONObject s : params)
                if (s.getString("s_name").equals(name)) {
                    s.put("s_content", content);
                    return;
                }
            params.add(fill(new JSONObject().put("s_id", String.valueOf(++nextId)).put("s_name", name).put("s_content", content), S));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------ HTTP

    private static void acceptLoop() {
        while (true) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request per connection; the request line is kept as bytes, so raw UTF-8 and %XX both decode. */
    private static void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            for (String h = line; h != null && !h.isEmpty(); h = readLine(in)) {
            }
            if (line == null)
                return;
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            String target = a < 0 ? "/" : line.substring(a + 1, b > a ? b : line.length());
            if (target.startsWith("http"))
                target = target.substring(Math.max(0, target.indexOf('/', target.indexOf("//") + 2)));
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] body;
            int qi = target.indexOf('?');
            String path = qi < 0 ? target : target.substring(0, qi), query = qi < 0 ? "" : target.substring(qi + 1);
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(dec(path.substring(5, path.length() - 4), false));
            } else if (path.startsWith("/apk/")) {
                type = "application/vnd.android.package-archive";
                body = "Stand-in download of the app package, served by stubs/server/StubServer.\n".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/service1.svc/")) {
                String name = dec(path.substring(14), false);
                body = answer(name, parse(name, query));
                if (body != null && body.length == 0) {
                    status = 500;
                    type = "text/plain";
                }
            } else
                body = null;
            if (body == null) {
                status = 404;
                type = "text/plain";
                body = "Not Found".getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Error")
                    + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                sb.append((char) c);
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    /** Percent-decodes as UTF-8 bytes; chars of the request line are bytes (ISO-8859-1). */
    private static String dec(String raw, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length() && isHex(raw.charAt(i + 1)) && isHex(raw.charAt(i + 2))) {
                b.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plus)
                b.write(' ');
            else if (c < 256)
                b.write(c);
            else
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** Query parameters by lower-case name (WCF matched names case-insensitively); the first one wins. */
    private static Map<String, String> parse(String name, String query) {
        Map<String, String> q = new HashMap<>();
        for (String part : query.split("&")) {
            if (part.isEmpty())
                continue;
            int i = part.indexOf('=');
            String k = dec(i < 0 ? part : part.substring(0, i), false).toLowerCase(Locale.ROOT);
            q.putIfAbsent(k, dec(i < 0 ? "" : part.substring(i + 1), PLUS.contains(name.toLowerCase(Locale.ROOT) + "." + k)));
        }
        return q;
    }

    /** The JSON body {"<Name>Result": ...}; null for an unknown name, empty on a server fault. */
    private static byte[] answer(String name, Map<String, String> q) {
        try {
            Object r;
            synchronized (StubServer.class) {
                r = call(name, q);
            }
            if (r == null)
                return null;
            String key = name.equals("UpdatePushCommandByContent10") ? "UpdatePushCommand" : name;
            return new JSONObject().put(key + "Result", r).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    private static byte[] png(String name) {
        synchronized (pngs) {
            String colour = seed == null ? "" : seed.optJSONObject("images").optString(name, "");
            if (colour.isEmpty())
                return null;
            return pngs.computeIfAbsent(colour, k -> {
                BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
                int rgb = Integer.parseInt(k.substring(1), 16);
                for (int y = 0; y < 72; y++)
                    for (int x = 0; x < 96; x++)
                        img.setRGB(x, y, rgb);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try {
                    ImageIO.write(img, "png", b);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return b.toByteArray();
            });
        }
    }

    // ------------------------------------------------------------------------------------------ endpoints

    private static Object call(String name, Map<String, String> q) throws Exception {
        switch (name) {
        // accounts
        case "isPhoneNumUsed":
            return findUser("u_phone", p(q, "phoneNum")) != null ? "yes" : "no";
        case "isLoginNameUsed":
            return findUser("u_login", p(q, "loginName")) != null ? "yes" : "no";
        case "getSMSSalt": {
            String code = String.format(Locale.ROOT, "%06d", RND.nextInt(1000000));
            log("sms", "phone", p(q, "phoneNumStr"), "code", code);
            return "true:" + code;
        }
        case "UserRegist": {
            String login = p(q, "loginName"), phone = p(q, "phoneNum");
            if (login.isEmpty() || phone.isEmpty())
                return "-3|missing name or phone";
            if (findUser("u_login", login) != null || findUser("u_phone", phone) != null)
                return "-1|exists";
            String pwd = desDecrypt(p(q, "PassWord"));
            if (pwd == null)
                return "-2|bad password";
            JSONObject w = seed.optJSONObject("newUserWallet");
            users.add(new JSONObject().put("u_id", users.size() + 1).put("u_login", login).put("u_phone", phone)
                    .put("u_pwd", pwd).put("u_time", now()).put("u_salt", "")
                    .put("w_balance", w == null ? 0.0 : w.optDouble("w_balance", 0)).put("w_Bean", w == null ? 0 : w.optInt("w_Bean", 0)));
            return "ok";
        }
        case "getSalt": {
            // Every name gets a salt, so that UserLogin can tell an unknown user (-1) from a wrong password (-2).
            String salt = hex(4);
            JSONObject u = login(p(q, "loginNameORphoneNum"));
            if (u != null)
                u.put("u_salt", salt);
            return "00:" + salt;
        }
        case "UserLogin": {
            JSONObject u = login(p(q, "loginNameORphoneNum"));
            if (u == null)
                return new JSONObject().put("retV", -1);
            if (u.getString("u_salt").isEmpty())
                return new JSONObject().put("retV", -4);
            if (!pwdMatches(u, u.getString("u_salt"), p(q, "PassWordMD5")))
                return new JSONObject().put("retV", -2);
            return fill(new JSONObject().put("retV", 0).put("userLoginName", u.getString("u_login"))
                    .put("userPhoneNum", u.getString("u_phone")).put("userRegistTime", u.getString("u_time"))
                    .put("u_type", "1").put("u_state", "1"), "u_email u_name u_idCard u_keyCode u_sex u_address u_reserve");
        }
        case "ChangeUserPwd": {
            JSONObject u = findUser("u_phone", p(q, "u_phoneNum"));
            if (u == null)
                return "-1|no user";
            String pwd = desDecrypt(p(q, "new_Pwd"));
            if (pwd == null)
                return "-2|bad password";
            u.put("u_pwd", pwd);
            return "ok";
        }
        case "setFeedbackInfo":
            log("feedback", "user", p(q, "userLoginName"), "content", p(q, "contentStr"), "type", p(q, "type"));
            return "00";
        case "DeviceToken":
            log("token", "user", p(q, "UserName"), "token", p(q, "DeviceToken"), "type", p(q, "DeviceType"));
            return "00";

        // meters
        case "GetDeviceInfo": {
            JSONObject d = devices.get(num(q, "dNum"));
            return d == null ? new JSONObject().put("retV", -1) : copy(d).put("retV", 0);
        }
        case "GetDeviceListByAddress": {
            String a = p(q, "d_address").trim();
            JSONArray r = new JSONArray();
            for (JSONObject d : devices.values())
                if (!a.isEmpty() && (d.getString("d_Address").contains(a) || d.getString("d_Add").contains(a)))
                    r.put(pick(d, "d_Name d_Num d_Type d_Address d_Add"));
            return r;
        }
        case "DeviceAndUser": {
            JSONObject u = findUser("u_login", p(q, "userLoginName"));
            if (u == null)
                return "-1|no user";
            if (!devices.containsKey(num(q, "dNum")))
                return "-2|no device";
            binds.add(u.getString("u_login") + "\n" + num(q, "dNum"));
            return "ok";
        }
        case "ReleaseDeviceBound":
            return binds.remove(p(q, "userLoginName") + "\n" + num(q, "dNum")) ? "ok" : "-1|not bound";
        case "GetBoundDeviceList": {
            JSONObject u = findUser("u_login", p(q, "userLoginName"));
            JSONArray r = new JSONArray();
            for (JSONObject d : devices.values())
                if (u != null && binds.contains(u.getString("u_login") + "\n" + d.getString("d_Num")))
                    r.put(copy(d).put("d_UserID", u.getInt("u_id")));
            return r;
        }
        case "SynchDeviceInfo2": {
            JSONObject d = devices.get(num(q, "dNum"));
            if (d == null)
                return "-1|no device";
            for (String[] k : new String[][] { { "d_BalanceFee", "BalanceFee" }, { "d_BatterV", "BatterV" },
                    { "d_CurrPrice", "CurrPrice" }, { "d_TotalMeasur", "TotalMeasur" } })
                d.put(k[0], dbl(p(q, k[1]), d.getDouble(k[0])));
            d.put("d_ErrCode", (int) dbl(p(q, "ErrCode"), d.getInt("d_ErrCode")));
            d.put("d_VLVState", (int) dbl(p(q, "VLVState"), d.getInt("d_VLVState")));
            d.put("d_StateString", p(q, "StateString")).put("d_SynchDate", now());
            devRecs.add(new JSONObject().put("_dnum", d.getString("d_Num")).put("dr_Time", now())
                    .put("dr_TotalAmount", plain(d.getDouble("d_TotalMeasur"))).put("dr_stateString", p(q, "StateString"))
                    .put("dr_BalanceFee", plain(d.getDouble("d_BalanceFee"))).put("dr_TotalFee", p(q, "TotalFee"))
                    .put("dr_LadderMeasur", p(q, "LadderMeasur")).put("dr_user", p(q, "userLoginName")));
            return "00|" + now();
        }
        case "InsertDeviceGPS": {
            if (!devices.containsKey(num(q, "dNum")))
                return "-1|no device";
            JSONObject g = log("gps", "dNum", num(q, "dNum"), "LAT", p(q, "LAT"), "LONG", p(q, "LONG"), "NorS", p(q, "NorS"), "EorW", p(q, "EorW"));
            return "00|" + g.getString("id");
        }
        case "UpdatePushCommandByContent10": {
            String n = num(q, "d_Num");
            if (!devices.containsKey(n))
                return "-1|no device";
            Set<String> done = new HashSet<>();
            for (int i = 1; i <= 10; i++)
                done.add(p(q, "content" + i).trim());
            for (JSONObject m : messages)
                if (m.getString("pm_type").equals("3") && m.getString("pm_dNum").equals(n) && done.contains(m.getString("pm_Content")))
                    m.put("_done", true);
            return "00";
        }
        case "GetDeviceRecord":
            return range(devRecs, q, "dr_Time", "dr_Time dr_TotalAmount dr_stateString");
        case "GetCZRecord":
            return range(czRecs, q, "cz_Time", "cz_Time cz_Fee cz_State");
        case "DeviceCZ": {
            JSONObject d = devices.get(num(q, "dNum"));
            if (d == null)
                return "-6|no meter";
            JSONObject card = cards.get(p(q, "CZCard").trim());
            if (card == null)
                return "-1|no such card";
            if (card.optBoolean("used"))
                return "-5|card used";
            card.put("used", true);
            double v = card.getDouble("value");
            // "00|" + 16-digit serial + "|" puts the amount at index 20, where the app reads it
            return "00|" + credit(d, v, "充值卡", p(q, "userLoginName")) + "|" + money(v);
        }
        case "CreateYJFGoods": {
            JSONObject d = devices.get(num(q, "D_Num"));
            double v = round2(dbl(p(q, "G_Price"), 0));
            if (d == null || v <= 0)
                return new JSONObject().put("gm_id", d == null ? "-1" : "-2").put("gm_name", "");
            JSONObject m = model(new JSONObject().put("gm_id", String.valueOf(9000 + ++nextId)).put("gm_g_id", "0")
                    .put("gm_name", "预交费" + money(v) + "元").put("gm_model", "预交费").put("gm_price", money(v))
                    .put("gm_fPrice", money(v)).put("gm_count", "1").put("gm_type", "4")
                    .put("gm_describe", d.getString("d_Name") + "预交费").put("image", "prepay").put("_dnum", d.getString("d_Num")));
            return pick(m, "gm_id gm_name");
        }

        // messages and parameters
        case "GetPushMessage2": {
            String user = p(q, "UserLoginName"), vt = p(q, "vTime");
            JSONArray r = new JSONArray();
            for (JSONObject m : messages) {
                boolean mine = m.getString("pm_type").equals("3")
                        ? !m.optBoolean("_done") && binds.contains(user + "\n" + m.getString("pm_dNum"))
                        : m.getString("pm_UserloginName").equals(user);
                if (mine && !user.isEmpty() && m.getString("pm_vTime").compareTo(vt) > 0)
                    r.put(pick(m, PM).put("pm_UserloginName", user));
            }
            return r;
        }
        case "GetSysParam": {
            JSONArray r = new JSONArray();
            for (JSONObject s : params)
                if (s.getString("s_name").equalsIgnoreCase(p(q, "s_name")))
                    r.put(pick(s, S));
            return r;
        }

        // goods
        case "GetShopHomePageGoods": {
            JSONArray r = new JSONArray();
            for (JSONObject h : homes) {
                JSONObject m = models.get(h.getString("hg_gm_id"));
                if (m != null)
                    r.put(pick(h, HG).put("g_id", m.getString("gm_g_id")).put("gm_id", m.getString("gm_id"))
                            .put("gm_name", out(m, "gm_name")).put("gm_describe", out(m, "gm_describe"))
                            .put("gm_price", out(m, "gm_price")).put("gm_fPrice", out(m, "gm_fPrice"))
                            .put("gm_imageURL", out(m, "gm_imageURL")));
            }
            return r;
        }
        case "GetGoodsInfo": {
            JSONObject g = good(p(q, "g_id"));
            JSONArray r = new JSONArray();
            for (JSONObject m : models.values())
                if (g != null && m.getString("gm_g_id").equals(g.getString("g_id")))
                    r.put(merge(pick(g, G), pick(m, GM)));
            return r;
        }
        case "GetGoodsImages":
            return rowsOf(good(p(q, "g_id")), "_gi", GI);
        case "GetGoodsDiscribe":
            return rowsOf(good(p(q, "g_id")), "_gd", GD);
        case "GetGoodsValuation": {
            JSONObject g = good(p(q, "g_id"));
            JSONArray r = new JSONArray();
            for (JSONObject v : valuations)
                if (g != null && v.getString("gv_g_id").equals(g.getString("g_id")))
                    r.put(pick(v, GV));
            return r;
        }
        case "SearchGoodsInfo": {
            JSONArray r = new JSONArray();
            for (JSONObject b : bills)
                if (b.getString("d_Num").equals(num(q, "g_name")) && !b.optBoolean("paid")
                        && (p(q, "g_type").isEmpty() || p(q, "g_type").equals("2")))
                    r.put(merge(pick(models.get(b.getString("gm_id")), "gm_id gm_model gm_reserve gm_reserve1 gm_name gm_imageURL1 gm_fPrice"),
                            pick(b, "g_outTime")));
            return r;
        }

        // cart and addresses
        case "InsertShoppingCart": {
            JSONObject u = findUser("u_login", p(q, "userLoginName")), m = modelFor(p(q, "gm_id"));
            if (u == null || m == null)
                return u == null ? "-1|no user" : "-2|no goods";
            for (JSONObject c : carts)
                if (c.getString("sc_userLoginName").equals(u.getString("u_login")) && c.getString("sc_gm_id").equals(m.getString("gm_id"))) {
                    c.put("sc_count", String.valueOf(Integer.parseInt(c.getString("sc_count")) + 1));
                    return "00|" + c.getString("sc_id");
                }
            // cart ids lie far from goods ids, so a cart line can be deleted by either without doubt
            String id = String.valueOf(50000 + ++nextId);
            carts.add(fill(new JSONObject().put("sc_id", id).put("sc_userLoginName", u.getString("u_login"))
                    .put("sc_gm_id", m.getString("gm_id")).put("sc_count", "1").put("sc_time", now())
                    .put("sc_state", "1").put("sc_type", "1"), SC));
            return "00|" + id;
        }
        case "GetShoppingCart": {
            JSONArray r = new JSONArray();
            for (JSONObject c : carts)
                if (c.getString("sc_userLoginName").equals(p(q, "userLoginName")))
                    r.put(merge(pick(models.get(c.getString("sc_gm_id")), GM), pick(c, SC)));
            return r;
        }
        case "DeleteShoppingCart": {
            String id = p(q, "gm_id");
            boolean gone = carts.removeIf(c -> c.optString("sc_userLoginName").equals(p(q, "userLoginName"))
                    && (c.optString("sc_gm_id").equals(id) || c.optString("sc_id").equals(id)));
            return gone ? "00" : "-1|not in cart";
        }
        case "GetUserAddress": {
            JSONArray r = new JSONArray();
            for (JSONObject a : addresses)
                if (a.getString("ua_UserLoginName").equals(p(q, "userLoginName")))
                    r.put(pick(a, UA));
            return r;
        }
        case "InsertUserAddress": {
            JSONObject u = findUser("u_login", p(q, "UserLoginName"));
            if (u == null)
                return "-1|no user";
            String id = String.valueOf(++nextId);
            addresses.add(address(new JSONObject().put("ua_id", id).put("ua_UserLoginName", u.getString("u_login")), q));
            return "00|" + id;
        }
        case "UpdateUserAddress":
            for (JSONObject a : addresses)
                if (a.getString("ua_id").equals(p(q, "ua_id"))) {
                    address(a, q);
                    return "00";
                }
            return "-1|no address";
        case "DeleteUserAddress":
            return addresses.removeIf(a -> a.optString("ua_id").equals(p(q, "ua_id"))) ? "00" : "-1|no address";

        // orders, wallet and pay
        case "CreateGoodsOrder":
            return createOrder(q);
        case "GetOrderRecode": {
            String prefix = window(p(q, "timeType"));
            JSONArray r = new JSONArray();
            for (int i = orders.size() - 1; i >= 0; i--) {
                JSONObject o = orders.get(i);
                if (o.getString("O_BuyerID").equals(p(q, "userLoginName")) && !o.getString("O_State").equals("-9")
                        && o.getString("O_Time").startsWith(prefix))
                    r.put(orderRow(o, o.getJSONArray("_lines").getJSONObject(0), false));
            }
            return r;
        }
        case "GetOrderDetail": {
            JSONObject o = order(p(q, "o_Num"));
            JSONArray r = new JSONArray();
            for (int i = 0; o != null && i < o.getJSONArray("_lines").length(); i++)
                r.put(orderRow(o, o.getJSONArray("_lines").getJSONObject(i), true));
            return r;
        }
        case "UpdateOrderState": {
            JSONObject o = order(p(q, "o_Num"));
            if (o == null)
                return "-1|no order";
            o.put("O_State", p(q, "o_state"));
            return "00";
        }
        case "InsertOrderValuation": {
            JSONObject o = order(p(q, "o_Num"));
            if (o == null)
                return "-1|no order";
            JSONObject m = modelFor(p(q, "g_id"));
            int star = Math.max(0, Math.min(5, (int) dbl(p(q, "gv_star"), 5)));
            JSONObject v = new JSONObject().put("gv_id", String.valueOf(++nextId))
                    .put("gv_g_id", m == null ? p(q, "g_id") : m.getString("gm_g_id")).put("gv_O_Num", o.getString("O_Num"))
                    .put("gv_userName", p(q, "userLoginName")).put("gv_valuation", p(q, "gv_valuation"))
                    .put("gv_star", String.valueOf(star)).put("gv_time", now()).put("gv_state", "1").put("gv_type", "1");
            for (int i = 1; i <= 5; i++)
                v.put("gv_imageURL" + i, p(q, "gv_imageURL" + i));
            valuations.add(fill(v, GV));
            o.put("O_State", "6");
            return "00";
        }
        case "GetUserWallet": {
            JSONObject u = findUser("u_login", p(q, "userLoginName"));
            JSONObject w = new JSONObject().put("w_userLoginName", u == null ? "" : u.getString("u_login"))
                    .put("w_balance", u == null ? 0.0 : u.getDouble("w_balance")).put("w_Bean", u == null ? 0 : u.getInt("w_Bean"))
                    .put("w_ID", u == null ? 0 : u.getInt("u_id")).put("w_interest", 0.0).put("w_mac", "").put("w_reserve", "")
                    .put("w_state", 1).put("w_time", u == null ? "" : u.getString("u_time")).put("w_type", 1);
            return w;
        }
        case "GetWalletRecode": {
            String prefix = window(p(q, "timeType"));
            JSONArray r = new JSONArray();
            for (int i = walletRecs.size() - 1; i >= 0; i--) {
                JSONObject w = walletRecs.get(i);
                if (w.getString("wr_userNameID").equals(p(q, "userLoginName")) && w.getString("wr_time").startsWith(prefix))
                    r.put(pick(w, WR));
            }
            return r;
        }
        case "GetBeanExchange": {
            JSONArray r = new JSONArray();
            for (JSONObject e : exchanges)
                r.put(pick(e, E));
            return r;
        }
        case "CreatePaySign":
            return paySign(order(p(q, "O_Num")), p(q, "Pay_Type"));
        case "CoinPay":
        case "CoinCZ": {
            JSONObject o = order(p(q, "O_Num"));
            if (o == null)
                return "-6|no order";
            if (!unpaid(o))
                return "-4|already paid";
            JSONObject s = sessions.get(o.getString("O_Num"));
            if (s == null || !s.getString("nonce").equals(p(q, "nonceStr")))
                return "-5|no pay session";
            JSONObject u = findUser("u_login", o.getString("O_BuyerID"));
            // no pay-password call exists in the app, so the login password pays
            if (name.equals("CoinPay") && (u == null || !pwdMatches(u, p(q, "nonceStr"), p(q, "payPWD"))))
                return "-1|wrong password";
            String r = pay(o, "3");
            if (r.startsWith("00"))
                sessions.remove(o.getString("O_Num"));
            return r;
        }
        case "PayNotify": {
            // server-only: what a payment provider would report; no app code calls it
            JSONObject o = order(p(q, "O_Num"));
            return o == null ? "-1|no order" : pay(o, p(q, "Pay_Type"));
        }
        default:
            for (JSONObject e : exchanges)
                if (e.getString("e_url").equals(name))
                    return exchange(e, q);
            return null;
        }
    }

    private static String createOrder(Map<String, String> q) throws Exception {
        JSONObject u = findUser("u_login", p(q, "O_BuyerID"));
        if (u == null)
            return "-1|no user";
        JSONArray lines = new JSONArray();
        int total = 0;
        try {
            JSONArray in = new JSONArray(p(q, "goodsJsonArray"));
            for (int i = 0; i < in.length(); i++) {
                JSONObject m = modelFor(in.getJSONObject(i).optString("gm_id"));
                int c = (int) dbl(in.getJSONObject(i).optString("count"), 1);
                if (m != null && c > 0) {
                    lines.put(new JSONObject().put("gm_id", m.getString("gm_id")).put("count", c));
                    total += c;
                }
            }
        } catch (Exception e) {
            // no usable goods list: the single goods id below stands for it
        }
        JSONObject first = modelFor(p(q, "O_GoodsM_ID"));
        if (lines.length() == 0 && first != null) {
            total = Math.max(1, (int) dbl(p(q, "O_GoodsCount"), 1));
            lines.put(new JSONObject().put("gm_id", first.getString("gm_id")).put("count", total));
        }
        if (lines.length() == 0)
            return "-2|no goods";
        double fee = Math.max(0, round2(dbl(p(q, "O_Fee"), 0)));
        String num = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format(Locale.ROOT, "%04d", ++nextId % 10000);
        JSONObject o = new JSONObject().put("O_id", String.valueOf(orders.size() + 1)).put("O_Num", num)
                .put("O_BuyerID", u.getString("u_login")).put("O_SellerID", p(q, "O_SellerID")).put("O_Fee", money(fee))
                .put("O_GoodsM_ID", lines.getJSONObject(0).getString("gm_id"))
                .put("O_GoodsCount", String.valueOf((int) dbl(p(q, "O_GoodsCount"), total)))
                .put("O_Type", p(q, "O_Type").isEmpty() ? "2" : p(q, "O_Type")).put("O_State", "0").put("O_Time", now())
                .put("p_gmt_create", now()).put("p_use_coupon", p(q, "O_use_coupon")).put("p_discount", p(q, "O_discount"))
                .put("P_partner", "88888888").put("P_notify_url", base + "/service1.svc/PayNotify").put("p_buyer_id", u.getString("u_login"))
                .put("_fee", fee).put("_bean", Math.max(0, (int) dbl(p(q, "O_use_bean"), 0))).put("_lines", lines)
                .put("_dnum", num(q, "O_DNum")).put("_address", p(q, "O_AddressID")).put("_message", p(q, "O_buyerMessage"))
                .put("_express", p(q, "O_ExpressType"));
        orders.add(fill(o, O));
        return "00|" + num;
    }

    private static String paySign(JSONObject o, String type) throws Exception {
        if (o == null)
            return "-1|no order";
        if (!unpaid(o))
            return "-4|already paid";
        String num = o.getString("O_Num"), fee = o.getString("O_Fee"), nonce = hex(8);
        String sign = md5(num + fee + nonce + PAY_SECRET), notify = base + "/service1.svc/PayNotify";
        JSONObject u = findUser("u_login", o.getString("O_BuyerID"));
        switch (type) {
        case "0":
            sessions.put(num, new JSONObject().put("nonce", nonce).put("type", type));
            return "00|" + new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "88888888")
                    .put("prepayid", "wx" + num).put("package", "Sign=WXPay").put("noncestr", nonce)
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign);
        case "1":
            sessions.put(num, new JSONObject().put("nonce", nonce).put("type", type));
            return "00|partner=\"88888888\"&out_trade_no=\"" + num + "\"&subject=\"" + num + "\"&total_fee=\"" + fee
                    + "\"&notify_url=\"" + notify + "\"&sign=\"" + sign + "\"";
        case "3":
            if (u == null || u.getDouble("w_balance") + 1e-9 < o.getDouble("_fee"))
                return "-2|balance too low";
            sessions.put(num, new JSONObject().put("nonce", nonce).put("type", type));
            return "00|" + new JSONObject().put("appid", "coin").put("partnerid", "88888888").put("noncestr", nonce)
                    .put("O_Num", num).put("O_Fee", fee).put("body", num).put("service", "coin_pay").put("notify_url", notify)
                    .put("trade_type", "APP").put("O_BuyerID", o.getString("O_BuyerID")).put("sign", sign);
        default:
            return "-2|no such payment";
        }
    }

    /** Pays an order: wallet (type 3 only) and beans, records, the order's effect on a meter, a notice. */
    private static String pay(JSONObject o, String type) throws Exception {
        if (!unpaid(o))
            return "-4|already paid";
        JSONObject u = findUser("u_login", o.getString("O_BuyerID"));
        if (u == null)
            return "-7|no buyer";
        double fee = o.getDouble("_fee");
        int beans = o.getInt("_bean");
        boolean wallet = type.equals("3");
        if (wallet && u.getDouble("w_balance") + 1e-9 < fee)
            return "-2|balance too low";
        if (beans > u.getInt("w_Bean"))
            return "-3|not enough beans";
        String login = u.getString("u_login"), num = o.getString("O_Num"), kind = o.getString("O_Type");
        if (wallet) {
            u.put("w_balance", round2(u.getDouble("w_balance") - fee));
            walletRec(u, "1", -fee, 0, "订单支付 " + num);
        }
        if (beans > 0) {
            u.put("w_Bean", u.getInt("w_Bean") - beans);
            walletRec(u, "2", 0, -beans, "星豆抵扣 " + num);
        }
        int earned = (int) (fee * seed.optDouble("beansPerYuan", 0));
        if (earned > 0) {
            u.put("w_Bean", u.getInt("w_Bean") + earned);
            walletRec(u, "2", 0, earned, "消费赠送星豆 " + num);
        }
        JSONObject d = devices.get(o.getString("_dnum"));
        if (d != null && !kind.equals("2")) {
            double credit = 0;
            boolean bill = false;
            JSONArray lines = o.getJSONArray("_lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject m = models.get(lines.getJSONObject(i).getString("gm_id"));
                if (m.getString("gm_id").equals("188"))
                    credit += fee;  // coin recharge: the amount paid goes to the meter
                else if (m.getString("gm_type").equals("2"))
                    bill = true;
                else
                    credit += dbl(m.getString("gm_price"), 0) * lines.getJSONObject(i).getInt("count");
            }
            if (bill) {
                // the app asks for the bills' sum less the meter's credit: the credit covers the rest
                double sum = 0;
                for (JSONObject b : bills)
                    if (b.getString("d_Num").equals(d.getString("d_Num")) && !b.optBoolean("paid")) {
                        b.put("paid", true);
                        sum += dbl(models.get(b.getString("gm_id")).getString("gm_fPrice"), 0);
                    }
                d.put("d_BalanceFee", Math.max(0, round2(d.getDouble("d_BalanceFee") + fee - sum)));
            }
            if (credit > 0)
                credit(d, round2(credit), "订单" + num, login);
        }
        String now = now();
        o.put("O_State", kind.equals("2") ? "2" : "3").put("O_SettDate", now.substring(0, 10)).put("p_gmt_payment", now)
                .put("p_notify_time", now).put("p_payment_type", type).put("p_trade_no", num).put("p_trade_status", "TRADE_SUCCESS");
        notice(login, "支付成功", "订单" + num + "已支付" + money(fee) + "元", d == null ? "" : d.getString("d_Type"));
        return "00|" + num;
    }

    private static String exchange(JSONObject e, Map<String, String> q) throws Exception {
        JSONObject u = findUser("u_login", p(q, "userLoginName"));
        if (u == null)
            return "-1|no user";
        int cost = e.getInt("e_bean");
        if (u.getInt("w_Bean") < cost)
            return "-9|not enough beans";
        JSONObject d = devices.get(num(q, "dNum"));
        if (e.getInt("e_type") == 1 && d == null)
            return "-2|no meter";
        double v = e.getDouble("value");
        String login = u.getString("u_login");
        u.put("w_Bean", u.getInt("w_Bean") - cost);
        walletRec(u, "2", 0, -cost, "星豆兑换 " + e.getString("e_name"));
        if (e.getInt("e_type") == 1)
            credit(d, v, "星豆兑换", login);
        else {
            u.put("w_balance", round2(u.getDouble("w_balance") + v));
            walletRec(u, "1", v, 0, "星豆兑换 " + e.getString("e_name"));
        }
        notice(login, "兑换成功", "您已用" + cost + "星豆兑换" + e.getString("e_name"), "");
        return "00";
    }

    /** Credits a meter: balance, recharge record, a "CZ" command the meter takes at its next sync, a notice. */
    private static String credit(JSONObject d, double v, String how, String login) throws Exception {
        String n = d.getString("d_Num"), serial = String.format(Locale.ROOT, "%016d", ++nextId);
        d.put("d_BalanceFee", round2(d.getDouble("d_BalanceFee") + v));
        czRecs.add(new JSONObject().put("_dnum", n).put("cz_Time", now()).put("cz_Fee", money(v)).put("cz_State", "0"));
        message("3", "", n, "CZ", serial + "," + money(v), "", "");
        if (!login.isEmpty())
            notice(login, "充值成功", d.getString("d_Name") + "（" + n + "）" + how + "充值" + money(v) + "元，下次同步时写入表计",
                    d.getString("d_Type"));
        return serial;
    }

    private static void notice(String login, String title, String text, String sender) throws Exception {
        message("1", login, "", "", text, title, sender);
    }

    private static void message(String type, String login, String dNum, String head, String content, String describe,
            String sender) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 30);
        messages.add(fill(new JSONObject().put("pm_id", String.valueOf(++nextId)).put("pm_type", type)
                .put("pm_UserloginName", login).put("pm_dNum", dNum).put("pm_head", head).put("pm_Content", content)
                .put("pm_describe", describe).put("pm_sender", sender).put("pm_time", now())
                .put("pm_vTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime())), PM));
    }

    private static void walletRec(JSONObject u, String type, double fee, int beans, String describe) throws Exception {
        walletRecs.add(fill(new JSONObject().put("wr_type", type).put("wr_Fee", (fee < 0 ? "-" : "+") + money(Math.abs(fee)))
                .put("wr_been", (beans < 0 ? "-" : "+") + Math.abs(beans)).put("wr_describe", describe)
                .put("wr_balance", money(u.getDouble("w_balance"))).put("wr_SumBean", String.valueOf(u.getInt("w_Bean")))
                .put("wr_state", "1").put("wr_time", now()).put("wr_userNameID", u.getString("u_login")), WR));
    }

    private static JSONArray range(List<JSONObject> recs, Map<String, String> q, String time, String keys) throws Exception {
        String n = num(q, "dNum"), from = p(q, "beginTime"), to = p(q, "endTime");
        if (to.length() == 10)
            to += " 23:59:59";
        int first = (int) dbl(p(q, "beginCount"), 1), last = (int) dbl(p(q, "endCount"), Integer.MAX_VALUE), rank = 0;
        JSONArray r = new JSONArray();
        for (int i = recs.size() - 1; i >= 0; i--) {
            JSONObject x = recs.get(i);
            String t = x.getString(time);
            if (x.getString("_dnum").equals(n) && t.compareTo(from) >= 0 && (to.isEmpty() || t.compareTo(to) <= 0)
                    && ++rank >= first && rank <= last)
                r.put(pick(x, keys));
        }
        return r;
    }

    private static JSONObject orderRow(JSONObject o, JSONObject line, boolean detail) throws Exception {
        JSONObject m = models.get(line.getString("gm_id"));
        JSONObject r = merge(pick(o, O), pick(m, "gm_describe gm_fPrice gm_name gm_price gm_imageURL"));
        if (detail)
            merge(r, pick(m, "gm_id gm_model gm_g_id")).put("og_count", String.valueOf(line.getInt("count")));
        return r;
    }

    private static JSONObject address(JSONObject a, Map<String, String> q) throws Exception {
        for (String k : "ua_Address ua_Name ua_PhoneNum ua_reserve1 ua_reserve2".split(" "))
            a.put(k, p(q, k).trim());
        return a;
    }

    private static boolean unpaid(JSONObject o) throws Exception {
        return o.getString("O_State").equals("0") || o.getString("O_State").equals("1");
    }

    private static String window(String timeType) {
        String now = now();
        return timeType.equals("day") ? now.substring(0, 10) : timeType.equals("month") ? now.substring(0, 7)
                : timeType.equals("year") ? now.substring(0, 4) : "";
    }

    private static JSONObject log(String kind, String... kv) throws Exception {
        JSONObject x = new JSONObject().put("kind", kind).put("id", String.valueOf(++nextId)).put("time", now());
        for (int i = 0; i + 1 < kv.length; i += 2)
            x.put(kv[i], kv[i + 1]);
        logs.add(x);
        return x;
    }

    // ------------------------------------------------------------------------------------------ lookups

    private static String p(Map<String, String> q, String key) {
        return q.getOrDefault(key.toLowerCase(Locale.ROOT), "");
    }

    /** A meter number as the app sends it (manual entry is upper-cased). */
    private static String num(Map<String, String> q, String key) {
        return p(q, key).trim().toUpperCase(Locale.ROOT);
    }

    private static JSONObject findUser(String key, String value) throws Exception {
        for (JSONObject u : users)
            if (!value.isEmpty() && u.getString(key).equals(value))
                return u;
        return null;
    }

    /** Login by login name or by phone number. */
    private static JSONObject login(String nameOrPhone) throws Exception {
        JSONObject u = findUser("u_login", nameOrPhone);
        return u != null ? u : findUser("u_phone", nameOrPhone);
    }

    /** The app sends md5(md5(password) + salt) in lower-case hex. */
    private static boolean pwdMatches(JSONObject u, String salt, String given) throws Exception {
        String h1 = md5(u.getString("u_pwd"));
        return given.equalsIgnoreCase(md5(h1 + salt)) || given.equalsIgnoreCase(md5(h1.toUpperCase(Locale.ROOT) + salt));
    }

    private static JSONObject order(String num) throws Exception {
        for (JSONObject o : orders)
            if (o.getString("O_Num").equals(num))
                return o;
        return null;
    }

    /** A goods model by gm_id, or a good's first model when given its g_id. */
    private static JSONObject modelFor(String id) throws Exception {
        if (models.containsKey(id))
            return models.get(id);
        for (JSONObject m : models.values())
            if (goods.containsKey(id) && m.getString("gm_g_id").equals(id))
                return m;
        return null;
    }

    /** A good by g_id, or the good of a model when given its gm_id. */
    private static JSONObject good(String id) throws Exception {
        JSONObject m = models.get(id);
        return goods.containsKey(id) ? goods.get(id) : m == null ? null : goods.get(m.getString("gm_g_id"));
    }

    private static JSONArray rowsOf(JSONObject g, String list, String keys) throws Exception {
        JSONArray r = new JSONArray();
        for (int i = 0; g != null && i < g.getJSONArray(list).length(); i++)
            r.put(pick(g.getJSONArray(list).getJSONObject(i), keys));
        return r;
    }

    // ------------------------------------------------------------------------------------------ rows

    /** A copy of the listed keys, "" for a missing one, with {base} made the server's own base URL. */
    private static JSONObject pick(JSONObject src, String keys) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : keys.split(" "))
            r.put(k, src == null || !src.has(k) ? "" : src.get(k) instanceof String ? out(src, k) : src.get(k));
        return r;
    }

    private static String out(JSONObject src, String k) {
        return src.optString(k, "").replace("{base}", base == null ? "{base}" : base);
    }

    private static JSONObject copy(JSONObject d) throws Exception {
        return pick(d, DEV_S + " " + DEV_D + " " + DEV_I);
    }

    private static JSONObject merge(JSONObject a, JSONObject b) throws Exception {
        for (Iterator<String> it = b.keys(); it.hasNext();) {
            String k = it.next();
            a.put(k, b.get(k));
        }
        return a;
    }

    private static JSONObject fill(JSONObject o, String keys) throws Exception {
        for (String k : keys.split(" "))
            if (!o.has(k))
                o.put(k, "");
        return o;
    }

    private static JSONObject model(JSONObject m) throws Exception {
        String img = m.has("image") ? "{base}/img/" + m.getString("image") + ".png" : "";
        for (String k : "gm_imageURL gm_imageURL1 gm_imageURL2 gm_imageURL3".split(" "))
            if (!m.has(k))
                m.put(k, img);
        if (!m.has("gm_count"))
            m.put("gm_count", "100");
        if (!m.has("gm_state"))
            m.put("gm_state", "1");
        models.put(m.getString("gm_id"), fill(m, GM));
        return m;
    }

    // ------------------------------------------------------------------------------------------ seed

    private static void load(JSONObject s) throws Exception {
        seed = s;
        nextId = 0;
        users = new ArrayList<>();
        params = new ArrayList<>();
        bills = new ArrayList<>();
        carts = new ArrayList<>();
        addresses = new ArrayList<>();
        orders = new ArrayList<>();
        valuations = new ArrayList<>();
        messages = new ArrayList<>();
        walletRecs = new ArrayList<>();
        devRecs = new ArrayList<>();
        czRecs = new ArrayList<>();
        exchanges = new ArrayList<>();
        homes = new ArrayList<>();
        logs = new ArrayList<>();
        devices = new LinkedHashMap<>();
        goods = new LinkedHashMap<>();
        models = new LinkedHashMap<>();
        cards = new LinkedHashMap<>();
        sessions = new HashMap<>();
        binds = new LinkedHashSet<>();
        String day = "2025-01-01 00:00:00";
        JSONArray a = s.getJSONArray("params");
        for (int i = 0; i < a.length(); i++)
            params.add(fill(new JSONObject(a.getJSONObject(i).toString()).put("s_id", String.valueOf(i + 1)), S));
        a = s.getJSONArray("devices");
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.getJSONObject(i), d = new JSONObject();
            String n = x.getString("d_Num");
            Map<String, Object> def = Map.of("d_UUID", n, "d_PWD", "NO_USER000000000", "d_StateString", "状态正常",
                    "d_CreationDate", day, "d_RegisterDate", day, "d_Version", "1.0.0", "d_Factory", "示例表计厂",
                    "d_VLVState", 1, "EnableOnlinePay", 1);
            for (String k : DEV_S.split(" "))
                d.put(k, x.optString(k, (String) def.getOrDefault(k, "")));
            for (String k : DEV_D.split(" "))
                d.put(k, x.optDouble(k, 0));
            for (String k : DEV_I.split(" "))
                d.put(k, x.optInt(k, (Integer) def.getOrDefault(k, 0)));
            devices.put(n, d);
        }
        a = s.getJSONArray("cards");
        for (int i = 0; i < a.length(); i++)
            cards.put(a.getJSONObject(i).getString("card"), new JSONObject(a.getJSONObject(i).toString()));
        a = s.getJSONArray("goods");
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.getJSONObject(i), g = fill(pick(x, G), G);
            String id = x.getString("g_id");
            JSONArray imgs = x.optJSONArray("images"), gi = new JSONArray(), gd = new JSONArray();
            for (int k = 0; imgs != null && k < imgs.length(); k++) {
                String url = "{base}/img/" + imgs.getString(k) + ".png";
                if (k < 5)
                    g.put("g_imageURL" + (k + 1), url);
                gi.put(fill(new JSONObject().put("gi_id", id + "0" + (k + 1)).put("gi_g_id", id).put("gi_imageURL", url)
                        .put("gi_state", "1").put("gi_time", day).put("gi_type", "1"), GI));
            }
            JSONArray ds = x.optJSONArray("describes");
            for (int k = 0; ds != null && k < ds.length(); k++)
                gd.put(fill(new JSONObject().put("gd_id", id + "0" + (k + 1)).put("gd_g_id", id)
                        .put("gd_discribe", ds.getJSONObject(k).getString("text"))
                        .put("gd_ImageURL", "{base}/img/" + ds.getJSONObject(k).getString("image") + ".png")
                        .put("gd_state", "1").put("gd_time", day).put("gd_type", "1"), GD));
            g.put("g_addTime", day).put("g_state", "1").put("g_storeID", "88888888").put("_gi", gi).put("_gd", gd);
            goods.put(id, g);
            JSONArray ms = x.getJSONArray("models");
            for (int k = 0; k < ms.length(); k++)
                model(new JSONObject(ms.getJSONObject(k).toString()).put("gm_g_id", id).put("gm_type", g.getString("g_type")));
        }
        a = s.getJSONArray("home");
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.getJSONObject(i);
            homes.add(fill(new JSONObject(x.toString()).put("hg_imageURL", "{base}/img/" + x.getString("image") + ".png")
                    .put("hg_state", "1").put("hg_time", day).put("hg_type", "1").put("hg_User_type", "0"), HG));
        }
        a = s.getJSONArray("bills");
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.getJSONObject(i);
            bills.add(new JSONObject().put("d_Num", x.getString("d_Num")).put("gm_id", x.getString("gm_id"))
                    .put("g_outTime", x.getString("g_outTime")));
            model(new JSONObject().put("gm_id", x.getString("gm_id")).put("gm_g_id", "0").put("gm_name", x.getString("gm_name"))
                    .put("gm_model", x.getString("gm_model")).put("gm_price", x.getString("fee")).put("gm_fPrice", x.getString("fee"))
                    .put("gm_describe", x.getString("gm_name")).put("gm_count", "1").put("gm_type", "2")
                    .put("gm_imageURL", "{base}/img/bill.png").put("gm_imageURL1", x.getString("usage")));
        }
        a = s.getJSONArray("exchanges");
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.getJSONObject(i);
            exchanges.add(fill(new JSONObject(x.toString()).put("e_imageUrl", "{base}/img/" + x.getString("image") + ".png")
                    .put("e_state", x.optInt("e_state", 1)).put("e_vTime", "2099-12-31 23:59:59"), E));
        }
    }

    private static Path seedFile() {
        List<Path> c = new ArrayList<>();
        c.add(Paths.get("stubs", "server", "seed.json"));
        try {
            for (Path p = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()); p != null; p = p.getParent())
                c.add(p.resolve("stubs/server/seed.json"));
        } catch (Exception e) {
            // no code source (e.g. a sandbox class loader): the working directory must do
        }
        for (Path p : c)
            if (Files.isRegularFile(p))
                return p;
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
    }

    // ------------------------------------------------------------------------------------------ small helpers

    private static String desDecrypt(String hexText) {
        try {
            byte[] b = new byte[hexText.length() / 2];
            for (int i = 0; i < b.length; i++)
                b[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static double dbl(String s, double def) {
        try {
            double v = Double.parseDouble(s.trim());
            return Double.isNaN(v) || Double.isInfinite(v) ? def : v;
        } catch (Exception e) {
            return def;
        }
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String plain(double v) {
        return java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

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

/**
 * Answers the app's backend HTTP calls from in-memory state: start() binds once, loads the seed
 * via reset(), sets the base-URL property and hands each connection to pool threads. serve() reads
 * one request line, skips headers, and routes image paths to cached single-colour PNGs and service
 * paths through parse() and answer(), which runs call() under the class lock so endpoints change
 * shared state one at a time. Orders go from createOrder() through paySign(), which stores a nonce
 * session, to pay(), which takes the wallet (type 3) and beans and may credit a meter via
 * credit(). Exceptions in call() give a 500, unmatched names a 404.
 */
public final class StubServer {
    /** util/DesEncryptor's key: this side of the protocol decrypts what the app encrypts. */
    static final String DES_KEY = "CHANGEME";
    /** The stand-in's own secret for the pay sessions it hands out. */
    static final String PAY_SECRET = "STUB_PAY_SECRET";
    static final SecureRandom RND = new SecureRandom();

    // the keys each answer row carries (the ones its callers read); pick() sends a missing one as ""
    static final String DEV = "d_Num d_Code d_UUID d_Name d_PWD d_StateString d_Type d_Address d_Add d_CreationDate d_RegisterDate d_SynchDate d_Version d_Factory d_Model A_reserve";
    static final String DEV_D = "d_TotalMeasur d_BalanceFee d_CurrPrice dp_lowLimit dp_overDraftLimit d_BatterV p_Price1 p_Price2 p_Price3 p_Price4 p_Ladder1 p_Ladder2 p_Ladder3";
    static final String DEV_I = "d_UserID d_OPTID d_ErrCode dp_OverFLimit d_VLVState EnableOnlinePay";
    static final String G = "g_addTime g_discribe g_discribeURL g_id g_imageURL1 g_imageURL2 g_imageURL3 g_imageURL4 g_imageURL5 g_Name g_reserve g_state g_storeID g_type g_param";
    static final String GM = "gm_id gm_g_id gm_name gm_model gm_describe gm_price gm_fPrice gm_count gm_imageURL gm_imageURL1 gm_imageURL2 gm_imageURL3 gm_reserve gm_reserve1 gm_state gm_type";
    static final String HG = "hg_id hg_gm_id hg_describe hg_imageURL hg_reserve hg_reserve1 hg_state hg_time hg_type hg_User_type";
    static final String GI = "gi_id gi_g_id gi_imageURL gi_reserve gi_state gi_time gi_type";
    static final String GD = "gd_id gd_g_id gd_discribe gd_ImageURL gd_reserve gd_state gd_time gd_type";
    static final String GV = "gv_id gv_g_id gv_O_Num gv_userName gv_valuation gv_star gv_time gv_state gv_type gv_addValuation gv_addValuationTime gv_imageURL1 gv_imageURL2 gv_imageURL3 gv_imageURL4 gv_imageURL5 gv_reserve1 gv_reserve2";
    static final String SC = "sc_id sc_userLoginName sc_gm_id sc_count sc_time sc_state sc_type sc_reserve sc_reserve1";
    static final String UA = "ua_id ua_UserLoginName ua_Address ua_Name ua_PhoneNum ua_reserve1 ua_reserve2";
    static final String O = "O_id O_Num O_BuyerID O_SellerID O_Fee O_GoodsM_ID O_GoodsCount O_Type O_State O_Time O_CZCode O_Reserved01 O_Reserved02 O_RespCode O_SettDate O_SystemSSN p_buyer_email p_buyer_id p_discount p_gmt_create p_gmt_payment p_gmt_refund p_is_total_fee_adjust p_notify_id p_notify_time p_notify_type P_notify_url P_partner p_payment_type p_refund_status p_seller_email p_seller_id P_serviceUrl p_trade_no p_trade_status p_use_coupon";
    static final String PM = "pm_id pm_dNum pm_UserloginName pm_time pm_type pm_Content pm_url pm_doSomething pm_reserve pm_describe pm_head pm_sender pm_vTime";
    static final String WR = "wr_balance wr_been wr_describe wr_Fee wr_reserve wr_reserve1 wr_state wr_SumBean wr_time wr_type wr_userNameID";
    static final String S = "s_id s_name s_content s_describe s_reserve1 s_reserve2";
    static final String E = "e_id e_name e_describe e_bean e_type e_url e_imageUrl e_reserve e_state e_vTime";
    /** Parameters the app URL-encodes (URLEncoder), where '+' stands for a space; elsewhere '+' is literal. */
    static final List<String> PLUS = Arrays.asList("setfeedbackinfo.userloginname", "setfeedbackinfo.contentstr",
            "devicecz.czcard", "devicecz.userloginname", "getsmssalt.phonenumstr", "creategoodsorder.goodsjsonarray",
            "creategoodsorder.o_buyermessage", "insertuseraddress.ua_address", "insertuseraddress.ua_name", "insertuseraddress.ua_phonenum",
            "updateuseraddress.ua_address", "updateuseraddress.ua_name", "updateuseraddress.ua_phonenum", "coinpay.body", "coinpay.serviceurl",
            "coinpay.notify_url",
            "insertordervaluation.gv_valuation", "insertordervaluation.userloginname", "getuserwallet.userloginname",
            "beanexchangemeter.userloginname", "beanexchangewallet.userloginname", "getwalletrecode.userloginname",
            "getorderrecode.userloginname", "creategoodsorder.o_buyerid",
            "getdevicelistbyaddress.d_address", "synchdeviceinfo2.statestring", "synchdeviceinfo2.userloginname", "synchdeviceinfo2.meterpwd",
            "deviceanduser.userloginname");

    static ServerSocket socket;
    static ExecutorService pool;
    static String base;
    static final Map<String, byte[]> pngs = new HashMap<>();

    // state, rebuilt from the seed by reset()
    static JSONObject seed;
    static List<JSONObject> users, params, bills, carts, addresses, orders, valuations, messages, walletRecs, devRecs,
            czRecs, exchanges, homes, logs;
    static Map<String, JSONObject> devices, goods, models, cards, sessions;
    static Set<String> binds;
    static int nextId;

    interface Test {
        boolean ok(JSONObject x) throws Exception;
    }

    interface Row {
        JSONObject of(JSONObject x) throws Exception;
    }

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

    /**
     * Sets the content of system parameter name until the next reset, e.g. "AndroidVersion" to
     * {"version": "1.1", "description": "...", "downloadUrl": "{base}/apk/app-release.apk"} ({base}: this server).
     */
    public static synchronized void setParam(String name, String content) {
        try {
            for (JSONObject s : params)
                if (s.getString("s_name").equals(name)) {
                    s.put("s_content", content);
                    return;
                }
            params.add(new JSONObject().put("s_id", id()).put("s_name", name).put("s_content", content));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    // ---- HTTP

    static void acceptLoop() {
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
    static void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            for (String h = line; h != null && !h.isEmpty(); h = readLine(in)) {
            }
            if (line == null)
                return;
            int a = line.indexOf(' '), b = line.lastIndexOf(' '), status = 200;
            String target = a < 0 ? "/" : line.substring(a + 1, b > a ? b : line.length());
            int qi = target.indexOf('?');
            String path = qi < 0 ? target : target.substring(0, qi), type = "application/json; charset=utf-8";
            byte[] body = null;
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(dec(path.substring(5, path.length() - 4), false));
            } else if (path.startsWith("/apk/")) {
                type = "application/vnd.android.package-archive";
                body = "Stand-in download of the app package, served by stubs/server/StubServer.\n".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/service1.svc/")) {
                String name = dec(path.substring(14), false);
                body = answer(name, parse(name, qi < 0 ? "" : target.substring(qi + 1)));
            }
            if (body == null || body.length == 0) {
                status = body == null ? 404 : 500;
                type = "text/plain";
                body = (status == 404 ? "Not Found" : "Server Error").getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                sb.append((char) c);
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    /** Percent-decodes as UTF-8; chars of the request line are its bytes (ISO-8859-1). */
    static String dec(String raw, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length() && Character.digit(raw.charAt(i + 1), 16) >= 0 && Character.digit(raw.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else
                b.writeBytes(String.valueOf(c == '+' && plus ? ' ' : c).getBytes(c < 256 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Query parameters by lower-case name (WCF matched names case-insensitively); the first one wins. */
    static Map<String, String> parse(String name, String query) {
        Map<String, String> q = new HashMap<>();
        for (String part : query.split("&")) {
            int i = part.indexOf('=');
            String k = dec(i < 0 ? part : part.substring(0, i), false).toLowerCase(Locale.ROOT);
            if (!k.isEmpty())
                q.putIfAbsent(k, dec(i < 0 ? "" : part.substring(i + 1), PLUS.contains(name.toLowerCase(Locale.ROOT) + "." + k)));
        }
        return q;
    }

    /** The JSON body {"<Name>Result": ...}; null for an unknown name, empty on a server fault. */
    static byte[] answer(String name, Map<String, String> q) {
        try {
            Object r;
            synchronized (StubServer.class) {
                r = call(name, q);
            }
            String key = name.equals("UpdatePushCommandByContent10") ? "UpdatePushCommand" : name;
            return r == null ? null : new JSONObject().put(key + "Result", r).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    static byte[] png(String name) {
        try {
            String colour = seed.getJSONObject("images").optString(name, "");
            synchronized (pngs) {
                return colour.isEmpty() ? null : pngs.computeIfAbsent(colour, k -> {
                    BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
                    for (int i = 0; i < 96 * 72; i++)
                        img.setRGB(i % 96, i / 96, Integer.parseInt(k.substring(1), 16));
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    try {
                        ImageIO.write(img, "png", b);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    return b.toByteArray();
                });
            }
        } catch (Exception e) {
            return null;
        }
    }

    // ---- endpoints

    static Object call(String name, Map<String, String> q) throws Exception {
        String user = p(q, "userLoginName");
        JSONObject u = findUser("u_login", user), d = devices.get(num(q, "dNum")), o = order(p(q, "O_Num"));
        switch (name) {
        // accounts
        case "isPhoneNumUsed":
            return findUser("u_phone", p(q, "phoneNum")) != null ? "yes" : "no";
        case "isLoginNameUsed":
            return findUser("u_login", p(q, "loginName")) != null ? "yes" : "no";
        case "getSMSSalt":
            return "true:" + log(name, q).put("code", String.format(Locale.ROOT, "%06d", RND.nextInt(1000000))).getString("code");
        case "UserRegist": {
            String login = p(q, "loginName"), phone = p(q, "phoneNum"), pwd = desDecrypt(p(q, "PassWord"));
            if (login.isEmpty() || phone.isEmpty())
                return "-3|missing name or phone";
            if (findUser("u_login", login) != null || findUser("u_phone", phone) != null)
                return "-1|exists";
            if (pwd == null)
                return "-2|bad password";
            JSONObject w = seed.getJSONObject("newUserWallet");
            users.add(new JSONObject().put("u_id", users.size() + 1).put("u_login", login).put("u_phone", phone).put("u_pwd", pwd)
                    .put("u_time", now()).put("u_salt", "").put("w_balance", w.getDouble("w_balance")).put("w_Bean", w.getInt("w_Bean")));
            return "ok";
        }
        case "getSalt": {
            // every name gets a salt, so that UserLogin can tell an unknown user (-1) from a wrong password (-2)
            String salt = hex(4);
            if (login(p(q, "loginNameORphoneNum")) != null)
                login(p(q, "loginNameORphoneNum")).put("u_salt", salt);
            return "00:" + salt;
        }
        case "UserLogin": {
            JSONObject lu = login(p(q, "loginNameORphoneNum"));
            int retV = lu == null ? -1 : lu.getString("u_salt").isEmpty() ? -4 : pwdMatches(lu, lu.getString("u_salt"), p(q, "PassWordMD5")) ? 0 : -2;
            if (retV != 0)
                return new JSONObject().put("retV", retV);
            return pick(new JSONObject().put("retV", 0).put("userLoginName", lu.getString("u_login")).put("userPhoneNum", lu.getString("u_phone"))
                    .put("userRegistTime", lu.getString("u_time")).put("u_type", "1").put("u_state", "1"),
                    "retV userLoginName userPhoneNum userRegistTime u_type u_state u_email u_name u_idCard u_keyCode u_sex u_address u_reserve");
        }
        case "ChangeUserPwd": {
            JSONObject pu = findUser("u_phone", p(q, "u_phoneNum"));
            String pwd = desDecrypt(p(q, "new_Pwd"));
            if (pu == null || pwd == null)
                return pu == null ? "-1|no user" : "-2|bad password";
            pu.put("u_pwd", pwd);
            return "ok";
        }
        case "setFeedbackInfo":
        case "DeviceToken":
            log(name, q);
            return "00";

        // meters
        case "GetDeviceInfo":
            return d == null ? new JSONObject().put("retV", -1) : pick(d, DEV).put("retV", 0);
        case "GetDeviceListByAddress": {
            String a = p(q, "d_address").trim();
            return rows(devices.values(), x -> !a.isEmpty() && (x.getString("d_Address").contains(a) || x.getString("d_Add").contains(a)),
                    x -> pick(x, "d_Name d_Num d_Type d_Address d_Add"));
        }
        case "DeviceAndUser":
            if (u == null || d == null)
                return u == null ? "-1|no user" : "-2|no device";
            binds.add(user + "\n" + d.getString("d_Num"));
            return "ok";
        case "ReleaseDeviceBound":
            return binds.remove(user + "\n" + num(q, "dNum")) ? "ok" : "-1|not bound";
        case "GetBoundDeviceList":
            return rows(devices.values(), x -> u != null && binds.contains(user + "\n" + x.getString("d_Num")),
                    x -> pick(x, DEV).put("d_UserID", u.getInt("u_id")));
        case "SynchDeviceInfo2":
            if (d == null)
                return "-1|no device";
            for (String k : "BalanceFee BatterV CurrPrice TotalMeasur".split(" "))
                d.put("d_" + k, dbl(p(q, k), d.getDouble("d_" + k)));
            d.put("d_ErrCode", (int) dbl(p(q, "ErrCode"), d.getInt("d_ErrCode"))).put("d_VLVState", (int) dbl(p(q, "VLVState"), d.getInt("d_VLVState")))
                    .put("d_StateString", p(q, "StateString")).put("d_SynchDate", now());
            devRecs.add(new JSONObject().put("_dnum", d.getString("d_Num")).put("dr_Time", now())
                    .put("dr_TotalAmount", java.math.BigDecimal.valueOf(d.getDouble("d_TotalMeasur")).stripTrailingZeros().toPlainString())
                    .put("dr_stateString", p(q, "StateString")));
            return "00|" + now();
        case "InsertDeviceGPS":
            return d == null ? "-1|no device" : "00|" + log(name, q).getString("id");
        case "UpdatePushCommandByContent10": {
            String n = num(q, "d_Num");
            Set<String> done = new HashSet<>();
            for (int i = 1; i <= 10; i++)
                done.add(p(q, "content" + i).trim());
            for (JSONObject m : messages)
                if (m.getString("pm_type").equals("3") && m.getString("pm_dNum").equals(n) && done.contains(m.getString("pm_Content")))
                    m.put("_done", true);
            return devices.containsKey(n) ? "00" : "-1|no device";
        }
        case "GetDeviceRecord":
            return range(devRecs, q, "dr_Time", "dr_Time dr_TotalAmount dr_stateString");
        case "GetCZRecord":
            return range(czRecs, q, "cz_Time", "cz_Time cz_Fee cz_State");
        case "DeviceCZ": {
            JSONObject card = cards.get(p(q, "CZCard").trim());
            if (d == null || card == null || card.has("used"))
                return d == null ? "-6|no meter" : card == null ? "-1|no such card" : "-5|card used";
            double v = card.put("used", now()).getDouble("value");
            // "00|" + 16-digit serial + "|" puts the amount at index 20, where the app reads it
            return "00|" + credit(d, v, "充值卡", user) + "|" + money(v);
        }
        case "CreateYJFGoods": {
            JSONObject yd = devices.get(num(q, "D_Num"));
            double v = round2(dbl(p(q, "G_Price"), 0));
            if (yd == null || v <= 0)
                return new JSONObject().put("gm_id", yd == null ? "-1" : "-2").put("gm_name", "");
            return pick(model(new JSONObject().put("gm_id", String.valueOf(9000 + ++nextId)).put("gm_g_id", "0")
                    .put("gm_name", "预交费" + money(v) + "元").put("gm_model", "预交费").put("gm_price", money(v)).put("gm_fPrice", money(v))
                    .put("gm_count", "1").put("gm_type", "4").put("gm_describe", yd.getString("d_Name") + "预交费").put("image", "prepay")), "gm_id gm_name");
        }

        // messages and parameters
        case "GetPushMessage2": {
            String vt = p(q, "vTime");
            return rows(messages, m -> !user.isEmpty() && m.getString("pm_vTime").compareTo(vt) > 0 && (m.getString("pm_type").equals("3")
                    ? !m.has("_done") && binds.contains(user + "\n" + m.getString("pm_dNum")) : m.getString("pm_UserloginName").equals(user)),
                    m -> pick(m, PM).put("pm_UserloginName", user));
        }
        case "GetSysParam":
            return rows(params, s -> s.getString("s_name").equalsIgnoreCase(p(q, "s_name")), s -> pick(s, S));

        // goods
        case "GetShopHomePageGoods":
            return rows(homes, h -> models.containsKey(h.getString("hg_gm_id")), h -> merge(pick(h, HG),
                    pick(models.get(h.getString("hg_gm_id")), "gm_id gm_name gm_describe gm_price gm_fPrice gm_imageURL"))
                    .put("g_id", models.get(h.getString("hg_gm_id")).getString("gm_g_id")));
        case "GetGoodsInfo": {
            JSONObject g = good(p(q, "g_id"));
            return rows(models.values(), m -> g != null && m.getString("gm_g_id").equals(g.getString("g_id")), m -> merge(pick(g, G), pick(m, GM)));
        }
        case "GetGoodsImages":
        case "GetGoodsDiscribe": {
            JSONObject g = good(p(q, "g_id"));
            boolean img = name.equals("GetGoodsImages");
            return g == null ? new JSONArray() : rows(list(g.getJSONArray(img ? "_gi" : "_gd")), x -> true, x -> pick(x, img ? GI : GD));
        }
        case "GetGoodsValuation": {
            JSONObject g = good(p(q, "g_id"));
            return rows(valuations, v -> g != null && v.getString("gv_g_id").equals(g.getString("g_id")), v -> pick(v, GV));
        }
        case "SearchGoodsInfo":
            return rows(bills, b -> b.getString("d_Num").equals(num(q, "g_name")) && !b.has("paid") && !p(q, "g_type").matches("[^2].*"),
                    b -> merge(pick(models.get(b.getString("gm_id")), "gm_id gm_model gm_reserve gm_reserve1 gm_name gm_imageURL1 gm_fPrice"), pick(b, "g_outTime")));

        // cart and addresses
        case "InsertShoppingCart": {
            JSONObject m = modelFor(p(q, "gm_id"));
            if (u == null || m == null)
                return u == null ? "-1|no user" : "-2|no goods";
            for (JSONObject c : carts)
                if (c.getString("sc_userLoginName").equals(user) && c.getString("sc_gm_id").equals(m.getString("gm_id")))
                    return "00|" + c.put("sc_count", String.valueOf(c.getInt("sc_count") + 1)).getString("sc_id");
            // cart ids lie far from goods ids, so a line can be deleted by either without doubt
            carts.add(new JSONObject().put("sc_id", String.valueOf(50000 + ++nextId)).put("sc_userLoginName", user)
                    .put("sc_gm_id", m.getString("gm_id")).put("sc_count", "1").put("sc_time", now()).put("sc_state", "1").put("sc_type", "1"));
            return "00|" + (50000 + nextId);
        }
        case "GetShoppingCart":
            return rows(carts, c -> c.getString("sc_userLoginName").equals(user), c -> merge(pick(models.get(c.getString("sc_gm_id")), GM), pick(c, SC)));
        case "DeleteShoppingCart": {
            String id = p(q, "gm_id");
            return carts.removeIf(c -> c.optString("sc_userLoginName").equals(user) && (c.optString("sc_gm_id").equals(id) || c.optString("sc_id").equals(id)))
                    ? "00" : "-1|not in cart";
        }
        case "GetUserAddress":
            return rows(addresses, a -> a.getString("ua_UserLoginName").equals(user), a -> pick(a, UA));
        case "InsertUserAddress":
            if (u == null)
                return "-1|no user";
            addresses.add(address(new JSONObject().put("ua_id", id()).put("ua_UserLoginName", user), q));
            return "00|" + nextId;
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
            return createOrder(q, findUser("u_login", p(q, "O_BuyerID")));
        case "GetOrderRecode": {
            String from = window(p(q, "timeType"));
            JSONArray r = rows(orders, x -> x.getString("O_BuyerID").equals(user) && !x.getString("O_State").equals("-9")
                    && x.getString("O_Time").startsWith(from), x -> orderRow(x, x.getJSONArray("_lines").getJSONObject(0), false));
            return reverse(r);
        }
        case "GetOrderDetail": {
            JSONObject x = order(p(q, "o_Num"));
            return x == null ? new JSONArray() : rows(list(x.getJSONArray("_lines")), l -> true, l -> orderRow(x, l, true));
        }
        case "UpdateOrderState":
            if (o == null)
                return "-1|no order";
            o.put("O_State", p(q, "o_state"));
            return "00";
        case "InsertOrderValuation": {
            JSONObject m = modelFor(p(q, "g_id"));
            if (o == null)
                return "-1|no order";
            JSONObject v = new JSONObject().put("gv_id", id()).put("gv_g_id", m == null ? p(q, "g_id") : m.getString("gm_g_id"))
                    .put("gv_O_Num", o.getString("O_Num")).put("gv_userName", user).put("gv_valuation", p(q, "gv_valuation"))
                    .put("gv_star", String.valueOf(Math.max(0, Math.min(5, (int) dbl(p(q, "gv_star"), 5))))).put("gv_time", now())
                    .put("gv_state", "1").put("gv_type", "1");
            for (int i = 1; i <= 5; i++)
                v.put("gv_imageURL" + i, p(q, "gv_imageURL" + i));
            valuations.add(v);
            o.put("O_State", "6");
            return "00";
        }
        case "GetUserWallet":
            // every caller reads the rest only when w_userLoginName is not ""
            return u == null ? new JSONObject().put("w_userLoginName", "") : new JSONObject().put("w_userLoginName", user)
                    .put("w_balance", u.getDouble("w_balance")).put("w_Bean", u.getInt("w_Bean")).put("w_ID", u.getInt("u_id"))
                    .put("w_interest", 0.0).put("w_mac", "").put("w_reserve", "").put("w_state", 1).put("w_time", u.getString("u_time")).put("w_type", 1);
        case "GetWalletRecode": {
            String from = window(p(q, "timeType"));
            return reverse(rows(walletRecs, w -> w.getString("wr_userNameID").equals(user) && w.getString("wr_time").startsWith(from), w -> pick(w, WR)));
        }
        case "GetBeanExchange":
            return rows(exchanges, e -> true, e -> pick(e, E));
        case "CreatePaySign":
            return paySign(o, p(q, "Pay_Type"));
        case "CoinPay":
        case "CoinCZ": {
            if (o == null || !unpaid(o))
                return o == null ? "-6|no order" : "-4|already paid";
            JSONObject s = sessions.get(o.getString("O_Num"));
            if (s == null || !s.getString("nonce").equals(p(q, "nonceStr")))
                return "-5|no pay session";
            // no pay-password call exists in the app, so the login password pays
            JSONObject buyer = findUser("u_login", o.getString("O_BuyerID"));
            if (name.equals("CoinPay") && (buyer == null || !pwdMatches(buyer, p(q, "nonceStr"), p(q, "payPWD"))))
                return "-1|wrong password";
            String r = pay(o, "3");
            if (r.startsWith("00"))
                sessions.remove(o.getString("O_Num"));
            return r;
        }
        case "PayNotify":
            // server-only: what a payment provider would report (Pay_Type 0 WeChat, 1 Alipay); no app code calls it
            return o == null ? "-1|no order" : pay(o, p(q, "Pay_Type"));
        default:
            for (JSONObject e : exchanges)
                if (e.getString("e_url").equals(name))
                    return exchange(e, u, devices.get(num(q, "dNum")));
            return null;
        }
    }

    static String createOrder(Map<String, String> q, JSONObject u) throws Exception {
        if (u == null)
            return "-1|no user";
        JSONArray lines = new JSONArray();
        int total = 0;
        try {
            JSONArray in = new JSONArray(p(q, "goodsJsonArray"));
            for (int i = 0; i < in.length(); i++) {
                JSONObject m = modelFor(in.getJSONObject(i).optString("gm_id"));
                int c = (int) dbl(in.getJSONObject(i).optString("count"), 1);
                if (m != null && c > 0)
                    lines.put(new JSONObject().put("gm_id", m.getString("gm_id")).put("count", c));
                total += m != null && c > 0 ? c : 0;
            }
        } catch (Exception e) {
            // no usable goods list: the single goods id below stands for it
        }
        JSONObject first = modelFor(p(q, "O_GoodsM_ID"));
        if (lines.length() == 0 && first != null)
            lines.put(new JSONObject().put("gm_id", first.getString("gm_id")).put("count", total = Math.max(1, (int) dbl(p(q, "O_GoodsCount"), 1))));
        if (lines.length() == 0)
            return "-2|no goods";
        String num = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format(Locale.ROOT, "%04d", ++nextId % 10000);
        double fee = Math.max(0, round2(dbl(p(q, "O_Fee"), 0)));
        orders.add(new JSONObject().put("O_id", String.valueOf(orders.size() + 1)).put("O_Num", num).put("O_BuyerID", u.getString("u_login"))
                .put("O_SellerID", p(q, "O_SellerID")).put("O_Fee", money(fee)).put("O_GoodsM_ID", lines.getJSONObject(0).getString("gm_id"))
                .put("O_GoodsCount", String.valueOf((int) dbl(p(q, "O_GoodsCount"), total))).put("O_Type", p(q, "O_Type").isEmpty() ? "2" : p(q, "O_Type"))
                .put("O_State", "0").put("O_Time", now()).put("p_gmt_create", now()).put("p_use_coupon", p(q, "O_use_coupon"))
                .put("p_discount", p(q, "O_discount")).put("P_partner", "88888888").put("P_notify_url", base + "/service1.svc/PayNotify")
                .put("p_buyer_id", u.getString("u_login")).put("_fee", fee).put("_bean", Math.max(0, (int) dbl(p(q, "O_use_bean"), 0)))
                .put("_lines", lines).put("_dnum", num(q, "O_DNum")).put("_address", p(q, "O_AddressID"))
                .put("_message", p(q, "O_buyerMessage")).put("_express", p(q, "O_ExpressType")));
        return "00|" + num;
    }

    static String paySign(JSONObject o, String type) throws Exception {
        if (o == null || !unpaid(o))
            return o == null ? "-1|no order" : "-4|already paid";
        String num = o.getString("O_Num"), fee = o.getString("O_Fee"), nonce = hex(8);
        String sign = md5(num + fee + nonce + PAY_SECRET), notify = base + "/service1.svc/PayNotify";
        JSONObject u = findUser("u_login", o.getString("O_BuyerID"));
        if (type.equals("3") && (u == null || u.getDouble("w_balance") + 1e-9 < o.getDouble("_fee")))
            return "-2|balance too low";
        if (!type.matches("[013]"))
            return "-2|no such payment";
        sessions.put(num, new JSONObject().put("nonce", nonce).put("type", type));
        if (type.equals("1"))
            return "00|partner=\"88888888\"&out_trade_no=\"" + num + "\"&subject=\"" + num + "\"&total_fee=\"" + fee
                    + "\"&notify_url=\"" + notify + "\"&sign=\"" + sign + "\"";
        JSONObject r = new JSONObject().put("partnerid", "88888888").put("noncestr", nonce).put("sign", sign);
        if (type.equals("0"))
            return "00|" + r.put("appid", "wx0000000000000000").put("prepayid", "wx" + num).put("package", "Sign=WXPay")
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return "00|" + r.put("appid", "coin").put("O_Num", num).put("O_Fee", fee).put("body", num).put("service", "coin_pay")
                .put("notify_url", notify).put("trade_type", "APP").put("O_BuyerID", o.getString("O_BuyerID"));
    }

    /** Pays an order: wallet (type 3 only) and beans, records, the order's effect on a meter, a notice. */
    static String pay(JSONObject o, String type) throws Exception {
        JSONObject u = findUser("u_login", o.getString("O_BuyerID")), d = devices.get(o.getString("_dnum"));
        double fee = o.getDouble("_fee");
        int beans = o.getInt("_bean"), earned = (int) (fee * seed.optDouble("beansPerYuan", 0));
        boolean wallet = type.equals("3");
        if (!unpaid(o) || u == null)
            return u == null ? "-7|no buyer" : "-4|already paid";
        if (wallet && u.getDouble("w_balance") + 1e-9 < fee)
            return "-2|balance too low";
        if (beans > u.getInt("w_Bean"))
            return "-3|not enough beans";
        String login = u.getString("u_login"), num = o.getString("O_Num"), kind = o.getString("O_Type"), now = now();
        if (wallet)
            walletRec(u.put("w_balance", round2(u.getDouble("w_balance") - fee)), "1", -fee, 0, "订单支付 " + num);
        if (beans > 0)
            walletRec(u.put("w_Bean", u.getInt("w_Bean") - beans), "2", 0, -beans, "星豆抵扣 " + num);
        if (earned > 0)
            walletRec(u.put("w_Bean", u.getInt("w_Bean") + earned), "2", 0, earned, "消费赠送星豆 " + num);
        if (d != null && !kind.equals("2")) {
            double credit = 0, sum = 0;
            boolean bill = false;
            for (JSONObject l : list(o.getJSONArray("_lines"))) {
                JSONObject m = models.get(l.getString("gm_id"));
                boolean isBill = m.getString("gm_type").equals("2");
                bill |= isBill;
                // the coin recharge (goods model 188) credits what was paid; packages and prepayments their face value
                credit += m.getString("gm_id").equals("188") ? fee : isBill ? 0 : dbl(m.getString("gm_price"), 0) * l.getInt("count");
            }
            // a bill order pays the meter's open bills; the app asked for their sum less the meter's credit
            for (JSONObject b : bills)
                if (bill && b.getString("d_Num").equals(d.getString("d_Num")) && !b.has("paid"))
                    sum += dbl(models.get(b.put("paid", now).getString("gm_id")).getString("gm_fPrice"), 0);
            if (bill)
                d.put("d_BalanceFee", Math.max(0, round2(d.getDouble("d_BalanceFee") + fee - sum)));
            if (credit > 0)
                credit(d, round2(credit), "订单" + num, login);
        }
        o.put("O_State", kind.equals("2") ? "2" : "3").put("O_SettDate", now.substring(0, 10)).put("p_gmt_payment", now)
                .put("p_notify_time", now).put("p_payment_type", type).put("p_trade_no", num).put("p_trade_status", "TRADE_SUCCESS");
        message("1", login, "", "", "订单" + num + "已支付" + money(fee) + "元", "支付成功", d == null ? "" : d.getString("d_Type"));
        return "00|" + num;
    }

    static String exchange(JSONObject e, JSONObject u, JSONObject d) throws Exception {
        int cost = e.getInt("e_bean");
        double v = e.getDouble("value");
        if (u == null || u.getInt("w_Bean") < cost || (e.getInt("e_type") == 1 && d == null))
            return u == null ? "-1|no user" : u.getInt("w_Bean") < cost ? "-9|not enough beans" : "-2|no meter";
        walletRec(u.put("w_Bean", u.getInt("w_Bean") - cost), "2", 0, -cost, "星豆兑换 " + e.getString("e_name"));
        if (e.getInt("e_type") == 1)
            credit(d, v, "星豆兑换", u.getString("u_login"));
        else
            walletRec(u.put("w_balance", round2(u.getDouble("w_balance") + v)), "1", v, 0, "星豆兑换 " + e.getString("e_name"));
        message("1", u.getString("u_login"), "", "", "您已用" + cost + "星豆兑换" + e.getString("e_name"), "兑换成功", "");
        return "00";
    }

    /** Credits a meter: balance, recharge record, a "CZ" command the meter takes at its next sync, a notice. */
    static String credit(JSONObject d, double v, String how, String login) throws Exception {
        String n = d.getString("d_Num"), serial = String.format(Locale.ROOT, "%016d", ++nextId);
        d.put("d_BalanceFee", round2(d.getDouble("d_BalanceFee") + v));
        czRecs.add(new JSONObject().put("_dnum", n).put("cz_Time", now()).put("cz_Fee", money(v)).put("cz_State", "0"));
        message("3", "", n, "CZ", serial + "," + money(v), "", "");
        if (!login.isEmpty())
            message("1", login, "", "", d.getString("d_Name") + "（" + n + "）" + how + "充值" + money(v) + "元，下次同步时写入表计", "充值成功", d.getString("d_Type"));
        return serial;
    }

    /** Type 1: a notice for one user; type 3: a command for a meter, shown to every user bound to it. */
    static void message(String type, String login, String dNum, String head, String content, String describe, String sender) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 30);
        messages.add(new JSONObject().put("pm_id", id()).put("pm_type", type).put("pm_UserloginName", login).put("pm_dNum", dNum)
                .put("pm_head", head).put("pm_Content", content).put("pm_describe", describe).put("pm_sender", sender).put("pm_time", now())
                .put("pm_vTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime())));
    }

    static void walletRec(JSONObject u, String type, double fee, int beans, String describe) throws Exception {
        walletRecs.add(new JSONObject().put("wr_type", type).put("wr_Fee", (fee < 0 ? "-" : "+") + money(Math.abs(fee)))
                .put("wr_been", (beans < 0 ? "-" : "+") + Math.abs(beans)).put("wr_describe", describe).put("wr_balance", money(u.getDouble("w_balance")))
                .put("wr_SumBean", String.valueOf(u.getInt("w_Bean"))).put("wr_state", "1").put("wr_time", now()).put("wr_userNameID", u.getString("u_login")));
    }

    /** A meter's records in [beginTime, endTime], newest first, ranks beginCount..endCount (1-based). */
    static JSONArray range(List<JSONObject> recs, Map<String, String> q, String time, String keys) throws Exception {
        String n = num(q, "dNum"), from = p(q, "beginTime"), to = p(q, "endTime") + (p(q, "endTime").length() == 10 ? " 23:59:59" : "");
        int first = (int) dbl(p(q, "beginCount"), 1), last = (int) dbl(p(q, "endCount"), Integer.MAX_VALUE), rank = 0;
        JSONArray r = new JSONArray();
        for (int i = recs.size() - 1; i >= 0; i--) {
            JSONObject x = recs.get(i);
            String t = x.getString(time);
            if (x.getString("_dnum").equals(n) && t.compareTo(from) >= 0 && (to.isEmpty() || t.compareTo(to) <= 0) && ++rank >= first && rank <= last)
                r.put(pick(x, keys));
        }
        return r;
    }

    static JSONObject orderRow(JSONObject o, JSONObject line, boolean detail) throws Exception {
        JSONObject m = models.get(line.getString("gm_id")), r = merge(pick(o, O), pick(m, "gm_describe gm_fPrice gm_name gm_price gm_imageURL"));
        return detail ? merge(r, pick(m, "gm_id gm_model gm_g_id")).put("og_count", String.valueOf(line.getInt("count"))) : r;
    }

    static JSONObject address(JSONObject a, Map<String, String> q) throws Exception {
        for (String k : "ua_Address ua_Name ua_PhoneNum ua_reserve1 ua_reserve2".split(" "))
            a.put(k, p(q, k).trim());
        return a;
    }

    static boolean unpaid(JSONObject o) throws Exception {
        return o.getString("O_State").matches("[01]");
    }

    /** The O_Time/wr_time prefix of timeType day, month, year; "" for all. */
    static String window(String timeType) {
        int n = timeType.equals("day") ? 10 : timeType.equals("month") ? 7 : timeType.equals("year") ? 4 : 0;
        return now().substring(0, n);
    }

    static JSONObject log(String kind, Map<String, String> q) throws Exception {
        JSONObject x = new JSONObject(q).put("kind", kind).put("id", id()).put("time", now());
        logs.add(x);
        return x;
    }

    // ---- lookups

    static String p(Map<String, String> q, String key) {
        return q.getOrDefault(key.toLowerCase(Locale.ROOT), "");
    }

    /** A meter number as the app sends it (manual entry is upper-cased). */
    static String num(Map<String, String> q, String key) {
        return p(q, key).trim().toUpperCase(Locale.ROOT);
    }

    static JSONObject findUser(String key, String value) throws Exception {
        for (JSONObject u : users)
            if (!value.isEmpty() && u.getString(key).equals(value))
                return u;
        return null;
    }

    /** Login by login name or by phone number. */
    static JSONObject login(String nameOrPhone) throws Exception {
        JSONObject u = findUser("u_login", nameOrPhone);
        return u != null ? u : findUser("u_phone", nameOrPhone);
    }

    /** The app sends md5(md5(password) + salt) in hex. */
    static boolean pwdMatches(JSONObject u, String salt, String given) throws Exception {
        String h1 = md5(u.getString("u_pwd"));
        return given.equalsIgnoreCase(md5(h1 + salt)) || given.equalsIgnoreCase(md5(h1.toUpperCase(Locale.ROOT) + salt));
    }

    static JSONObject order(String num) throws Exception {
        for (JSONObject o : orders)
            if (o.getString("O_Num").equals(num))
                return o;
        return null;
    }

    /** A goods model by gm_id, or a good's first model when given its g_id. */
    static JSONObject modelFor(String id) throws Exception {
        for (JSONObject m : models.values())
            if (!models.containsKey(id) && goods.containsKey(id) && m.getString("gm_g_id").equals(id))
                return m;
        return models.get(id);
    }

    /** A good by g_id, or the good of a model when given its gm_id. */
    static JSONObject good(String id) throws Exception {
        return goods.containsKey(id) || !models.containsKey(id) ? goods.get(id) : goods.get(models.get(id).getString("gm_g_id"));
    }

    // ---- rows

    static JSONArray rows(Collection<JSONObject> src, Test keep, Row row) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject x : src)
            if (keep.ok(x))
                r.put(row.of(x));
        return r;
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            r.add(a.getJSONObject(i));
        return r;
    }

    static JSONArray reverse(JSONArray a) throws Exception {
        List<JSONObject> r = list(a);
        Collections.reverse(r);
        return new JSONArray(r);
    }

    /** A copy of the listed keys, "" for a missing one, with {base} made the server's own base URL. */
    static JSONObject pick(JSONObject src, String keys) throws Exception {
        if (keys.equals(DEV))
            keys = DEV + " " + DEV_D + " " + DEV_I;
        JSONObject r = new JSONObject();
        for (String k : keys.split(" "))
            r.put(k, src == null || !src.has(k) ? "" : src.get(k) instanceof String ? src.getString(k).replace("{base}", base == null ? "{base}" : base) : src.get(k));
        return r;
    }

    static JSONObject merge(JSONObject a, JSONObject b) throws Exception {
        for (Iterator<String> it = b.keys(); it.hasNext();) {
            String k = it.next();
            a.put(k, b.get(k));
        }
        return a;
    }

    static String id() {
        return String.valueOf(++nextId);
    }

    static JSONObject model(JSONObject m) throws Exception {
        for (String k : "gm_imageURL gm_imageURL1 gm_imageURL2 gm_imageURL3".split(" "))
            if (!m.has(k))
                m.put(k, m.has("image") ? "{base}/img/" + m.getString("image") + ".png" : "");
        models.put(m.getString("gm_id"), m.put("gm_count", m.optString("gm_count", "100")).put("gm_state", "1"));
        return m;
    }

    static String img(JSONObject x) throws Exception {
        return "{base}/img/" + x.getString("image") + ".png";
    }

    // ---- seed

    static void load(JSONObject s) throws Exception {
        seed = s;
        nextId = 0;
        users = new ArrayList<>();
        params = list(s.getJSONArray("params"));
        bills = list(s.getJSONArray("bills"));
        carts = new ArrayList<>();
        addresses = new ArrayList<>();
        orders = new ArrayList<>();
        valuations = new ArrayList<>();
        messages = new ArrayList<>();
        walletRecs = new ArrayList<>();
        devRecs = new ArrayList<>();
        czRecs = new ArrayList<>();
        exchanges = list(s.getJSONArray("exchanges"));
        homes = list(s.getJSONArray("home"));
        logs = new ArrayList<>();
        devices = new LinkedHashMap<>();
        goods = new LinkedHashMap<>();
        models = new LinkedHashMap<>();
        cards = new LinkedHashMap<>();
        sessions = new HashMap<>();
        binds = new LinkedHashSet<>();
        String day = "2025-01-01 00:00:00";
        for (JSONObject x : params)
            x.put("s_id", id());
        for (JSONObject x : list(s.getJSONArray("devices"))) {
            String n = x.getString("d_Num");
            Map<String, Object> def = Map.of("d_UUID", n, "d_PWD", "NO_USER000000000", "d_StateString", "状态正常", "d_CreationDate", day,
                    "d_RegisterDate", day, "d_Version", "1.0.0", "d_Factory", "示例表计厂", "d_VLVState", 1, "EnableOnlinePay", 1);
            for (String k : DEV.split(" "))
                x.put(k, x.optString(k, (String) def.getOrDefault(k, "")));
            for (String k : DEV_D.split(" "))
                x.put(k, x.optDouble(k, 0));
            for (String k : DEV_I.split(" "))
                x.put(k, x.optInt(k, (Integer) def.getOrDefault(k, 0)));
            devices.put(n, x);
        }
        for (JSONObject x : list(s.getJSONArray("cards")))
            cards.put(x.getString("card"), x);
        for (JSONObject g : list(s.getJSONArray("goods"))) {
            String id = g.getString("g_id");
            JSONArray imgs = g.getJSONArray("images"), gi = new JSONArray(), gd = new JSONArray();
            for (int k = 0; k < imgs.length(); k++) {
                String url = "{base}/img/" + imgs.getString(k) + ".png";
                g.put("g_imageURL" + (k + 1), url);
                gi.put(new JSONObject().put("gi_id", id + "0" + (k + 1)).put("gi_g_id", id).put("gi_imageURL", url).put("gi_state", "1")
                        .put("gi_time", day).put("gi_type", "1"));
            }
            for (JSONObject x : list(g.optJSONArray("describes") == null ? new JSONArray() : g.getJSONArray("describes")))
                gd.put(new JSONObject().put("gd_id", id + "0" + (gd.length() + 1)).put("gd_g_id", id).put("gd_discribe", x.getString("text"))
                        .put("gd_ImageURL", img(x)).put("gd_state", "1").put("gd_time", day).put("gd_type", "1"));
            goods.put(id, g.put("g_addTime", day).put("g_state", "1").put("g_storeID", "88888888").put("_gi", gi).put("_gd", gd));
            for (JSONObject m : list(g.getJSONArray("models")))
                model(m.put("gm_g_id", id).put("gm_type", g.getString("g_type")));
        }
        for (JSONObject h : homes)
            h.put("hg_imageURL", img(h)).put("hg_state", "1").put("hg_time", day).put("hg_type", "1").put("hg_User_type", "0");
        for (JSONObject b : bills)
            model(new JSONObject().put("gm_id", b.getString("gm_id")).put("gm_g_id", "0").put("gm_name", b.getString("gm_name"))
                    .put("gm_model", b.getString("gm_model")).put("gm_price", b.getString("fee")).put("gm_fPrice", b.getString("fee"))
                    .put("gm_describe", b.getString("gm_name")).put("gm_count", "1").put("gm_type", "2")
                    .put("gm_imageURL", "{base}/img/bill.png").put("gm_imageURL1", b.getString("usage"))
                    .put("gm_reserve", b.getString("unitPrice")).put("gm_reserve1", b.getString("reading")));
        for (JSONObject e : exchanges)
            e.put("e_imageUrl", img(e)).put("e_state", e.optInt("e_state", 1)).put("e_vTime", "2099-12-31 23:59:59");
    }

    static Path seedFile() {
        List<Path> c = new ArrayList<>(List.of(Paths.get("stubs", "server", "seed.json")));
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

    // ---- small helpers

    static String desDecrypt(String hexText) {
        try {
            byte[] b = new byte[hexText.length() / 2];
            for (int i = 0; i < b.length; i++)
                b[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String hex(int n) {
        byte[] b = new byte[n];
        RND.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static double dbl(String s, double def) {
        try {
            double v = Double.parseDouble(s.trim());
            return Double.isNaN(v) || Double.isInfinite(v) ? def : v;
        } catch (Exception e) {
            return def;
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

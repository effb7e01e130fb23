/*
 * Stand-in for the app's backend and the outside web services it calls (config, IP location, points token,
 * WeChat OAuth). One JDK HttpServer on ports 80 and 8080, one HttpsServer on 443; every host name is mapped
 * to 127.0.0.1 by stubs/server/hosts (-Djdk.net.hosts.file). Content comes from stubs/server/data.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final String STORE_PASS = "changeit";
    static final String[] TLS_HOSTS = {"config.example", "api.weixin.qq.com", "acr.example", "api.weibo.com"};

    private static java.util.concurrent.ExecutorService pool;
    private static final MessagePack MSGPACK = new MessagePack();
    private static final List<HttpServer> servers = new ArrayList<HttpServer>();
    private static JsonObject data;
    private static final Random random = new Random();
    private static int nextId;

    /**
     * Every account, SMS code, vote, comment, prize and counter lives only in these maps and in
     * the fake FTP file system, so a restart or reset() loses them, where a backend with stored
     * accounts keeps them. Ids come from the shared nextId counter: after reset it is 1000, so the
     * first seeded user gets 1001 and its seeded addresses the next ids; with two seed addresses
     * (1002, 1003) the second user gets 1004.
     */
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private static final Map<String, String> wxTokens = new HashMap<String, String>();
    private static final List<JsonObject> comments = new ArrayList<JsonObject>();
    private static final Map<String, Set<String>> praised = new HashMap<String, Set<String>>();
    private static final Map<String, Integer> counts = new HashMap<String, Integer>();
    private static final Map<String, String> userVotes = new HashMap<String, String>();
    private static final Map<String, String> savedVideos = new HashMap<String, String>();
    private static final Map<String, List<JsonObject>> favos = new HashMap<String, List<JsonObject>>();
    private static final Map<String, List<JsonObject>> addresses = new HashMap<String, List<JsonObject>>();
    private static final Map<String, List<JsonObject>> prizes = new HashMap<String, List<JsonObject>>();
    private static final Map<String, Set<String>> readPushes = new HashMap<String, Set<String>>();
    private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private static final Map<String, Double> signatures = new HashMap<String, Double>();
    private static org.mockftpserver.fake.FakeFtpServer ftpServer;
    private static org.mockftpserver.fake.filesystem.UnixFakeFileSystem ftpFiles;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server running (http " + prop("standin.httpPorts", "80,8080")
                + ", https " + prop("standin.httpsPort", "443") + ")");
    }

    /** Starts the servers (idempotent); makes the TLS key and trust store first when missing and points javax.net.ssl.trustStore at it. */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        reset();
        pool = Executors.newCachedThreadPool();
        for (String port : prop("standin.httpPorts", "80,8080").split(",")) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.trim())), 50);
            servers.add(s);
        }
        File ks = keyStore();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(prop("standin.httpsPort", "443"))), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext(ks)));
        servers.add(https);
        for (HttpServer s : servers) {
            s.createContext("/", StandInServer::handle);
            s.setExecutor(pool);
            s.start();
        }
        startFtp();
        UploadStandIn.start();
    }

    /** The FTP server for video uploads (MockFtpServer, in memory): the user and folder of data.json's "ftp", the password cut from its access_key as the app does. */
    private static void startFtp() {
        JsonObject ftp = data.getAsJsonObject("ftp");
        String key = str(ftp, "access_key");
        ftpServer = new org.mockftpserver.fake.FakeFtpServer();
        ftpServer.setServerControlPort(Integer.parseInt(prop("standin.ftpPort", "21")));
        ftpServer.addUserAccount(new org.mockftpserver.fake.UserAccount(str(ftp, "access_name"),
                key.substring(0, 11) + key.substring(17, 20) + key.substring(30, 32), "/"));
        // Uploads go into the in-memory file system that reset() replaces, so they do not outlast
        // a reset or restart, unlike an FTP server writing to disk. Every user logs in with this
        // one account and only the per-user folder tells them apart.
        ftpServer.setFileSystem(ftpFiles);
        ftpServer.start();
    }

    /** The bytes a user uploaded over FTP under this name, or null. */
    public static byte[] ftpFile(String userId, String name) throws Exception {
        String path = uploadDir(userId) + "/" + name;
        if (!ftpFiles.isFile(path)) return null;
        return readAll(((org.mockftpserver.fake.filesystem.FileEntry) ftpFiles.getEntry(path)).createInputStream());
    }

    /** The upload folder of data.json's ftp access_url (e.g. /8sVideoUpload). */
    private static String ftpRoot() {
        String url = str(data.getAsJsonObject("ftp"), "access_url");
        return url.substring(url.indexOf('/', 6), url.length() - 1);
    }

    /** Each user uploads into a folder of their own, named by the MD5 of the user id that get_ftp_config receives. */
    private static String uploadDir(String userId) throws Exception {
        return ftpRoot() + "/" + hash("MD5", userId);
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        if (ftpServer != null) ftpServer.stop();
        UploadStandIn.stop();
        servers.clear();
        if (pool != null) pool.shutdownNow();
    }

    /** Forgets all state and reloads the data file. */
    public static synchronized void reset() throws Exception {
        InputStreamReader r = new InputStreamReader(new FileInputStream(prop("standin.data", "stubs/server/data.json")), "UTF-8");
        data = JsonParser.parseReader(r).getAsJsonObject();
        r.close();
        nextId = 1000;
        for (Map<?, ?> m : new Map<?, ?>[]{smsCodes, users, wxTokens, praised, counts, userVotes, savedVideos, favos, addresses, prizes, readPushes, uploads, signatures}) m.clear();
        ftpFiles = new org.mockftpserver.fake.filesystem.UnixFakeFileSystem();
        ftpFiles.add(new org.mockftpserver.fake.filesystem.DirectoryEntry(ftpRoot()));
        if (ftpServer != null) ftpServer.setFileSystem(ftpFiles);
        comments.clear();
        UploadStandIn.reset();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            newUser(u);
        }
        for (JsonElement e : data.getAsJsonArray("comments")) comments.add(e.getAsJsonObject().deepCopy());
    }

    /** The last SMS code handed out for this phone number (for tests). */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The user record for a phone number, or null. */
    public static synchronized JsonObject user(String phone) {
        for (JsonObject u : users.values()) if (phone.equals(str(u, "phone_num"))) return u;
        return null;
    }

    // ---- TLS ----

    static File keyStore() throws Exception {
        File dir = new File(prop("standin.tlsDir", "target/standin"));
        File ks = new File(dir, "server.p12"), ts = new File(dir, "truststore.p12");
        if (!ks.exists() || !ts.exists()) {
            dir.mkdirs();
            ks.delete();
            ts.delete();
            StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
            for (String h : TLS_HOSTS) san.append(",dns:").append(h);
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=config.example", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", ks.getPath(), "-storepass", STORE_PASS, "-keypass", STORE_PASS);
            File cer = new File(dir, "server.cer");
            run(keytool, "-exportcert", "-rfc", "-alias", "standin", "-keystore", ks.getPath(), "-storepass", STORE_PASS, "-file", cer.getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cer.getPath(), "-storetype", "PKCS12",
                    "-keystore", ts.getPath(), "-storepass", STORE_PASS);
        }
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", ts.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return ks;
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), "UTF-8");
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
    }

    private static SSLContext serverContext(File ks) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(ks);
        store.load(in, STORE_PASS.toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- HTTP plumbing ----

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/acr/api/")) {
                acr(ex, path.substring(9));
                return;
            }
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, "UTF-8");
            if (type.contains("json") && text.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else if (!type.contains("multipart")) {
                parseForm(text, p);
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && !p.containsKey("cookie_" + kv[0])) p.put("cookie_" + kv[0], kv[1]);
            }
            Object reply;
            synchronized (StandInServer.class) {
                reply = route(path, p, ex);
            }
            byte[] out;
            String ctype = "application/json; charset=utf-8";
            if (reply == null) {
                out = "{\"code\":404,\"msg\":\"not found\"}".getBytes("UTF-8");
                send(ex, 404, ctype, out);
                return;
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
                ctype = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (reply instanceof String) {
                out = ((String) reply).getBytes("UTF-8");
                ctype = "text/html; charset=utf-8";
            } else {
                out = reply.toString().getBytes("UTF-8");
            }
            send(ex, 200, ctype, out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    static void parseForm(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].isEmpty()) continue;
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    // ---- routes ----

    private static Object route(String path, Map<String, String> p, HttpExchange ex) throws Exception {
        // Real services sit on separate hosts; here the Host header, with its port cut off
        // (config.example:8080 becomes config.example), only picks the html. placeholder pages and
        // the avatar URL. Every other path is answered the same on every host and port, so one
        // service's route also answers under another service's host name.
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        if (p.containsKey("sign") && !path.equals("/interface/get_ftp_config") && !signOk(p)) return status("failed", "签名错误");
        if (path.startsWith("/media/")) return media(path);
        JsonObject pages = data.getAsJsonObject("pages");
        if (pages.has(path)) return pages.get(path).getAsString();
        // A path not in data.json's pages, on an html. host or ending in .html, gets a placeholder
        // that shows only its own path, not any site content; /share/vote/12.html gets a page
        // titled and headed /share/vote/12.html.
        if (host.startsWith("html.") || path.endsWith(".html"))
            return "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
        switch (path) {
            // bootstrap and outside services
            case "/common/json": return ok(config());
            case "/app/entry.json": return entry();
            // A real IP lookup answers by the caller's address; this returns data.json's location
            // object for every request, whatever address or parameters it carries.
            case "/iplookup/iplookup.php": return data.get("location");
            case "/imsapi/api/user/getToken": return pointsToken(p, ex);
            case "/sns/oauth2/access_token": return wxToken(p);
            case "/sns/userinfo": return wxUser(p);
            case "/2/users/show.json": return weiboUser(p);
            case "/oauth2/revokeoauth2": return weiboRevoke(p);
            // MAIN host: users
            case "/userManage/user_get_sms": return sendSms(p.get("phone_num"));
            case "/userManage/user_login_new": return login(p);
            case "/userManage/third_user_login": return thirdLogin(p);
            case "/userManage/user_register_check": return registerCheck(p);
            case "/userManage/user_register_new": return register(p);
            case "/userManage/forget_pwd_new": return forgetPwd(p);
            case "/userManage/reset_pwd": return resetPwd(p);
            case "/userManage/binding_phone": return bindPhone(p);
            case "/userManage/user_edit_json": return userInfo(p);
            case "/userManage/user_edit_update_user": return updateUser(p);
            case "/userManage/upload_avatar": return uploadAvatar(p, host);
            case "/userManage/award_list_json_new": return awardListOld(p);
            case "/userManage/my_total_point": return totalPoint(p);
            case "/userManage/my_participation_detail": return participation(p);
            case "/userAddress/list": return addressList(p);
            case "/userAddress/delete": return addressEdit(p, true);
            case "/userAddress/setdefault": return addressEdit(p, false);
            case "/userAddress/save": return addressSave(p);
            // MAIN host: content
            case "/voteFlow/get_comm_ad_homepage_info_new": return data.get("splashAd");
            case "/voteFlow/upload_shoot_pic": return uploadShot(p);
            case "/voteFlow/get_home_page_scroll_list": return nineGrid();
            case "/voteFlow/get_live_detail_info": return living(p);
            case "/interface/get_ftp_config": return ftpConfig(p);
            // JAVA host
            case "/show/find": return ok(data.getAsJsonArray("discovery"));
            case "/topic/falls/list": return topicList(p);
            case "/topic/falls/info": return topicInfo(p);
            case "/topic/praise": return topicPraise(p);
            case "/vote/detail": return voteDetail(p);
            case "/user/vote": return userVote(p);
            case "/comment/hotlist": return commentList(p, true);
            case "/comment/list": return commentList(p, false);
            case "/user/comment": return addComment(p);
            case "/user/comment/praise": return praiseComment(p);
            case "/push/hasUnread": return hasUnread(p);
            case "/push/list": return pushList(p);
            case "/push/read": return pushRead(p);
            case "/video/list": return videoList(p, false);
            case "/user/videolist": return videoList(p, true);
            case "/video/adjust": return videoAdjust(p);
            case "/shoot/save": return shootSave(p);
            case "/question/answer": return answer(p);
            case "/user/lottery": return lotteryList(p);
            case "/lottery/address/save": return prizeAddress(p);
            case "/lottery/phone/save": return prizePhone(p);
            case "/share/nativeShare": return nativeShare(p);
            case "/common/lookback": return lookback(p);
            case "/common/video": return lookbackVideo(p);
            // TYPE_B / TYPE_A / FAVOR / CAPTURE hosts
            case "/voteFlow/judge_show_status": return judge(p);
            case "/voteFlow/get_ad_video_list": return data.getAsJsonObject("lookback").get("ads");
            case "/voteFlow/share_video": return shareVideo(p);
            case "/voteFlow/save_share_video_trace":
            case "/voteFlow/save_video":
            case "/voteFlow/save_video_id": return saveVideo(p, path);
            case "/voteFlow/vote_page_data": return votePage(p);
            case "/voteFlow/vote_result_data_json": return voteResultOld(p);
            case "/voteFlow/post_vote": return postVoteOld(p);
            case "/voteFlow/post_comment": return postCommentOld(p);
            case "/voteFlow/get_comment_list": return commentListOld(p);
            case "/voteFlow/get_video_data": return videoData(p);
            case "/voteFlow/get_video_list":
            case "/voteFlow/newest_video_json": return videoListOld(p);
            case "/voteFlow/get_lottery": return lotteryOld(p);
            case "/voteFlow/get_favo_list": return favoList(p);
            case "/voteFlow/del_favo": return delFavo(p);
            case "/voteFlow/save_favo": return saveFavo(p);
            case "/mpool/playback3": return playback3(p);
            case "/mpool/playback4": return playback4(p);
            default: return null;
        }
    }

    // ---- bootstrap ----

    static JsonObject config() {
        JsonObject c = data.getAsJsonObject("config").deepCopy();
        c.addProperty("andriodLatestVersion", prop("standin.latestVersion", c.get("andriodLatestVersion").getAsString()));
        c.addProperty("andriodUpdateMode", prop("standin.updateMode", c.get("andriodUpdateMode").getAsString()));
        return c;
    }

    private static JsonObject entry() {
        JsonObject c = config(), e = new JsonObject();
        e.addProperty("entry_url", c.get("websiteDomain").getAsString() + "/voteFlow/before_show");
        e.addProperty("Version", c.get("andriodLatestVersion").getAsString());
        e.addProperty("WebsiteDomain", c.get("websiteDomain").getAsString());
        for (String k : new String[]{"InstallSite", "UpdateMode", "LatestVersion", "VersionUpdateDesc"}) {
            e.addProperty("Andriod" + k, c.get("andriod" + k).getAsString());
            e.addProperty("Apple" + k, c.get("apple" + k).getAsString());
        }
        e.add("content_info", c.get("content_info"));
        e.addProperty("Video_Capture_Domain", c.get("video_Capture_Domain").getAsString());
        e.addProperty("Favor_Domain", c.get("favor_Domain").getAsString());
        return e;
    }

    private static JsonObject pointsToken(Map<String, String> p, HttpExchange ex) throws Exception {
        JsonObject c = data.getAsJsonObject("config"), r = new JsonObject();
        String nonce = ex.getRequestHeaders().getFirst("Nonce"), ts = ex.getRequestHeaders().getFirst("Timestamp");
        boolean keyOk = str(c, "appKey").equals(ex.getRequestHeaders().getFirst("AppKey"));
        String sig = hash("SHA-1", str(c, "appSecret") + nonce + ts);
        if (!keyOk || !sig.equalsIgnoreCase(String.valueOf(ex.getRequestHeaders().getFirst("Signature"))) || p.get("userId") == null) {
            r.addProperty("code", "401");
            r.addProperty("message", "签名错误");
            return r;
        }
        r.addProperty("code", "200");
        r.addProperty("token", hash("MD5", p.get("userId") + ":" + p.get("nickName") + ":" + ts));
        return r;
    }

    private static JsonObject wxToken(Map<String, String> p) throws Exception {
        JsonObject r = new JsonObject();
        // WeChat accepts only a code it issued, once and shortly after issuing, and checks the
        // appid and secret; here any non-empty code, appid and secret pass, and an empty one gets
        // WeChat's 40029 reply.
        if (isEmpty(p.get("code")) || isEmpty(p.get("appid")) || isEmpty(p.get("secret"))) {
            r.addProperty("errcode", 40029);
            r.addProperty("errmsg", "invalid code");
            return r;
        }
        // The openid stays the same per app and account, as WeChat's does. The account is the code
        // up to its last colon, so the WeChat stub's code wxid_standin:12345 gives wxid_standin,
        // while a code with no colon is used whole. The openid is wx followed by the first 16 hex
        // digits of MD5(appid + account).
        String code = p.get("code"), account = code.contains(":") ? code.substring(0, code.lastIndexOf(':')) : code;
        String openid = "wx" + hash("MD5", p.get("appid") + account).substring(0, 16);
        String token = hash("MD5", openid + System.nanoTime());
        // The token stays in wxTokens until reset() and never expires here, though the reply says
        // 7200 seconds as WeChat's does. The refresh_token is only the MD5 of the token, and no
        // refresh route exists, so a refresh request gets route()'s 404.
        wxTokens.put(token, openid);
        r.addProperty("access_token", token);
        r.addProperty("expires_in", 7200);
        r.addProperty("refresh_token", hash("MD5", token));
        r.addProperty("openid", openid);
        r.addProperty("scope", "snsapi_userinfo");
        return r;
    }

    private static JsonObject wxUser(Map<String, String> p) {
        JsonObject r = new JsonObject();
        String openid = wxTokens.get(p.get("access_token"));
        if (openid == null || !openid.equals(p.get("openid"))) {
            r.addProperty("errcode", 40001);
            r.addProperty("errmsg", "invalid credential, access_token is invalid");
            return r;
        }
        r.addProperty("openid", openid);
        r.addProperty("nickname", "微信用户" + openid.substring(2, 6));
        r.addProperty("headimgurl", mainHost() + "/media/avatar.png");
        return r;
    }

    private static JsonObject weiboUser(Map<String, String> p) {
        JsonObject r = new JsonObject();
        // Weibo checks the token and returns that uid's profile; here any non-empty token and uid
        // pass unchecked and only three fields come back. The screen name ends with the uid's last
        // four characters: uid 1234567890 gives 微博用户7890, and a uid shorter than four characters
        // is used whole.
        if (isEmpty(p.get("access_token")) || isEmpty(p.get("uid"))) {
            r.addProperty("error_code", 21301);
            r.addProperty("error", "auth failed");
            return r;
        }
        r.addProperty("idstr", p.get("uid"));
        r.addProperty("screen_name", "微博用户" + p.get("uid").substring(Math.max(0, p.get("uid").length() - 4)));
        r.addProperty("profile_image_url", mainHost() + "/media/avatar.png");
        return r;
    }

    private static JsonObject weiboRevoke(Map<String, String> p) {
        JsonObject r = new JsonObject();
        // No Weibo token state is kept: any non-empty token reports "true" as if revoked, and
        // users/show still accepts it afterwards, unlike Weibo after a revoke.
        r.addProperty("result", isEmpty(p.get("access_token")) ? "false" : "true");
        return r;
    }

    // ---- users ----

    private static JsonObject newUser(JsonObject u) {
        String id = String.valueOf(++nextId);
        u.addProperty("user_id", id);
        for (String k : new String[]{"nickname", "age", "sex", "avatar_url", "phone_num", "password"})
            if (!u.has(k)) u.addProperty(k, "");
        if (!u.has("user_type")) u.addProperty("user_type", "2");
        u.addProperty("audit_status", "1");
        users.put(id, u);
        JsonArray seed = data.getAsJsonArray("addresses");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : seed) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("addressId", ++nextId);
            list.add(a);
        }
        addresses.put(id, list);
        return u;
    }

    /** The user id a request names: its first id parameter, else the older screens' cookie; null when it names none. */
    private static String namedId(Map<String, String> p) {
        for (String k : new String[]{"userId", "user_id", "USERID", "cookie_user_id"}) {
            String v = p.get(k);
            if (!isEmpty(v)) return v;
        }
        return null;
    }

    /** The user a request names; null when it names none or no known user. */
    private static String uid(Map<String, String> p) {
        String v = namedId(p);
        return users.containsKey(v) ? v : null;
    }

    private static JsonObject status(String status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        r.addProperty("message", msg);
        return r;
    }

    private static JsonObject userReply(JsonObject u) {
        JsonObject r = status("success", "");
        for (String k : new String[]{"user_id", "nickname", "age", "sex", "avatar_url", "phone_num", "user_type", "audit_status"})
            r.add(k, u.get(k));
        r.add("head_photo_url", u.get("avatar_url"));
        r.add("tel_head", u.get("phone_num"));
        r.add("password", u.get("password"));
        r.addProperty("msgType", "P");
        return r;
    }

    private static JsonObject sendSms(String phone) {
        // No SMS is sent, unlike a real code request: the code goes to standard output and into
        // smsCodes, where smsCode() lets tests read it. Only 11-digit numbers starting with 1
        // pass. A new request for the same number replaces the old code, and a code stays usable
        // until register, resetPwd, bindPhone or a prize phone claim with randcode removes it, or
        // reset() clears all.
        if (phone == null || !phone.matches("1\\d{10}")) return status("failed", "手机号码格式不正确");
        // %06d keeps leading zeros, so a draw of 4213 becomes 004213 and every code has six
        // digits.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("stand-in SMS to " + phone + ": " + code);
        return status("success", "验证码发送成功");
    }

    private static boolean codeOk(Map<String, String> p, String phoneKey) {
        String c = smsCodes.get(p.get(phoneKey));
        return c != null && c.equals(p.get("randcode"));
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject u = user(String.valueOf(p.get("phone_number")));
        if (u == null || isEmpty(p.get("password")) || !str(u, "password").equalsIgnoreCase(p.get("password")))
            return status("failed", "账号不存在或密码错误");
        return userReply(u);
    }

    private static JsonObject thirdLogin(Map<String, String> p) {
        String openid = p.get("user_id");
        if (isEmpty(openid)) return status("failed", "参数错误");
        JsonObject u = null;
        for (JsonObject x : users.values()) if (openid.equals(str(x, "open_id"))) u = x;
        if (u == null) {
            u = new JsonObject();
            u.addProperty("open_id", openid);
            u.addProperty("user_type", p.get("user_type"));
            u = newUser(u);
        }
        if (!isEmpty(p.get("nickname"))) u.addProperty("nickname", p.get("nickname"));
        if (!isEmpty(p.get("head_photo_url"))) u.addProperty("avatar_url", p.get("head_photo_url"));
        return userReply(u);
    }

    private static JsonObject registerCheck(Map<String, String> p) {
        if (user(String.valueOf(p.get("phone_number"))) != null) return status("failed", "该手机号已注册");
        if (!codeOk(p, "phone_number")) return status("failed", "验证码错误");
        return status("success", "");
    }

    private static JsonObject register(Map<String, String> p) {
        JsonObject check = registerCheck(p);
        if (!"success".equals(str(check, "status"))) return check;
        if (isEmpty(p.get("password"))) return status("failed", "请输入密码");
        smsCodes.remove(p.get("phone_number"));
        JsonObject u = new JsonObject();
        u.addProperty("phone_num", p.get("phone_number"));
        u.addProperty("password", p.get("password"));
        u.addProperty("nickname", "用户" + p.get("phone_number").substring(7));
        u = newUser(u);
        return userReply(u);
    }

    private static JsonObject forgetPwd(Map<String, String> p) {
        JsonObject u = user(String.valueOf(p.get("phone_number")));
        if (u == null) return status("failed", "该手机号未注册");
        if (!codeOk(p, "phone_number")) return status("failed", "验证码错误");
        u.addProperty("reset_allowed", true);
        return userReply(u);
    }

    private static JsonObject resetPwd(Map<String, String> p) {
        JsonObject u = user(String.valueOf(p.get("phone_number")));
        if (u == null) return status("failed", "该手机号未注册");
        if (!u.has("reset_allowed") && !codeOk(p, "phone_number")) return status("failed", "验证码错误");
        if (isEmpty(p.get("password"))) return status("failed", "请输入密码");
        u.remove("reset_allowed");
        smsCodes.remove(p.get("phone_number"));
        u.addProperty("password", p.get("password"));
        return userReply(u);
    }

    private static JsonObject bindPhone(Map<String, String> p) {
        String id = uid(p), phone = p.get("phone_number");
        if (id == null) return status("failed", "请先登录");
        JsonObject other = user(String.valueOf(phone));
        if (other != null && !id.equals(str(other, "user_id"))) return status("failed", "该手机号已被绑定");
        if (!codeOk(p, "phone_number")) return status("failed", "验证码错误");
        smsCodes.remove(phone);
        users.get(id).addProperty("phone_num", phone);
        return userReply(users.get(id));
    }

    private static JsonObject userInfo(Map<String, String> p) {
        String id = uid(p);
        return id == null ? status("failed", "用户不存在") : userReply(users.get(id));
    }

    private static JsonObject updateUser(Map<String, String> p) {
        String id = uid(p);
        JsonObject r = new JsonObject();
        if (id == null || isEmpty(p.get("nickname"))) {
            r.addProperty("msgType", "E");
            r.addProperty("message", id == null ? "用户不存在" : "请输入昵称");
            return r;
        }
        JsonObject u = users.get(id);
        for (String k : new String[]{"nickname", "age", "sex", "password"}) if (p.containsKey(k)) u.addProperty(k, p.get(k));
        r = userReply(u);
        r.addProperty("message", "修改成功");
        return r;
    }

    private static JsonObject uploadAvatar(Map<String, String> p, String host) {
        String id = uid(p), d = p.get("data");
        if (id == null || d == null || !d.contains("base64,")) return status("failed", "头像上传失败");
        byte[] img = java.util.Base64.getMimeDecoder().decode(d.substring(d.indexOf("base64,") + 7));
        String name = "/media/avatar_" + id + "_" + (++nextId) + ".jpg";
        uploads.put(name, img);
        users.get(id).addProperty("avatar_url", "http://" + host + name);
        return userReply(users.get(id));
    }

    private static JsonObject totalPoint(Map<String, String> p) {
        JsonObject r = status("success", "");
        String id = uid(p);
        if (id == null) return status("failed", "用户不存在");
        r.addProperty("point", String.valueOf(count("points:" + id)));
        r.add("head_photo_url", users.get(id).get("avatar_url"));
        return r;
    }

    private static JsonObject awardListOld(Map<String, String> p) {
        JsonObject r = status("success", "");
        JsonArray list = new JsonArray();
        String id = uid(p);
        if (id != null) for (JsonObject a : userPrizes(id)) {
            JsonObject o = new JsonObject();
            o.addProperty("award_id", a.get("lotteryId").getAsInt());
            o.addProperty("prize_type", "2".equals(str(a, "receiveType")) ? 2 : 1);
            o.addProperty("coupon_id", a.get("prizeId").getAsInt());
            o.addProperty("coupon_number", "NF" + a.get("lotteryId").getAsInt());
            o.add("date", a.get("winningTime"));
            o.add("pic_url", a.get("picId"));
            o.add("subject", a.get("subject"));
            list.add(o);
        }
        r.add("award_list", list);
        r.addProperty("binding", id == null || isEmpty(str(users.get(id), "phone_num")) ? 1 : 0);
        return r;
    }

    private static JsonObject participation(Map<String, String> p) {
        JsonObject show = findShow(p.get("tid")), r = status("success", "");
        if (show == null) return status("failed", "节目不存在");
        r.add("topic_title", show.get("topic_title"));
        r.add("topic_subject", show.get("topic_title"));
        r.add("show_subject", show.get("show_subject"));
        r.add("show_pic_url", show.get("topic_pic"));
        r.add("comment_list", oldComments(str(show, "show_id")));
        r.add("video_info", data.getAsJsonArray("funnyVideos"));
        r.add("support_options", show.get("option"));
        return r;
    }

    // ---- addresses ----

    private static JsonObject addressList(Map<String, String> p) {
        String id = uid(p);
        if (id == null) return status("failed", "请先登录");
        JsonObject r = status("success", "");
        JsonArray list = new JsonArray();
        for (JsonObject a : addresses.get(id)) list.add(a);
        r.add("result", list);
        return r;
    }

    private static JsonObject addressEdit(Map<String, String> p, boolean delete) {
        String id = uid(p), aid = p.get("addressId");
        JsonObject r = new JsonObject(), found = null;
        if (id != null) for (JsonObject a : addresses.get(id)) if (str(a, "addressId").equals(aid)) found = a;
        if (found == null) {
            r.addProperty("msgType", "E");
            r.addProperty("message", "地址不存在");
            return r;
        }
        if (delete) addresses.get(id).remove(found);
        else for (JsonObject a : addresses.get(id)) a.addProperty("isdefault", a == found ? "1" : "0");
        r.addProperty("msgType", "P");
        r.addProperty("message", delete ? "删除成功" : "设置成功");
        return r;
    }

    /** Adds an address, or changes the one named by addressId (EditAddressActivity). */
    private static JsonObject addressSave(Map<String, String> p) {
        String id = uid(p), aid = p.get("addressId");
        JsonObject r = new JsonObject(), a = null;
        if (id != null && aid != null) for (JsonObject x : addresses.get(id)) if (str(x, "addressId").equals(aid)) a = x;
        if (id == null || (aid != null && a == null)) {
            r.addProperty("msgType", "E");
            r.addProperty("message", "地址不存在");
            return r;
        }
        if (a == null) {
            a = new JsonObject();
            a.addProperty("addressId", ++nextId);
            a.addProperty("id_card_number", "");
            a.addProperty("isdefault", addresses.get(id).isEmpty() ? "1" : "0");
            addresses.get(id).add(a);
        }
        for (String k : new String[]{"name", "phone_number", "province", "city", "area", "detailed_address", "zip"})
            a.addProperty(k, String.valueOf(p.get(k)));
        r.addProperty("msgType", "P");
        r.addProperty("message", "保存成功");
        return r;
    }

    // ---- MAIN content ----

    private static JsonObject uploadShot(Map<String, String> p) {
        String d = p.get("pic_data");
        if (d == null || !d.contains("base64,")) return status("failed", "图片为空");
        String name = "/media/shot_" + p.get("file_id") + ".jpg";
        uploads.put(name, java.util.Base64.getMimeDecoder().decode(d.substring(d.indexOf("base64,") + 7)));
        JsonObject r = status("success", "");
        r.addProperty("pic_url", mainHost() + name);
        return r;
    }

    private static JsonObject nineGrid() {
        JsonObject r = new JsonObject();
        r.addProperty("code", "0");
        r.addProperty("msg", "");
        r.addProperty("next_request_seconds", "300");
        r.add("list_data", data.getAsJsonArray("nineGrid"));
        return r;
    }

    private static JsonObject living(Map<String, String> p) {
        JsonObject all = data.getAsJsonObject("living");
        String ch = p.get("channel_name");
        if (ch == null || !all.has(ch)) {
            JsonObject r = new JsonObject();
            r.addProperty("code", "1");
            r.addProperty("msg", "暂无直播节目");
            return r;
        }
        return all.getAsJsonObject(ch);
    }

    private static JsonObject ftpConfig(Map<String, String> p) throws Exception {
        JsonObject ftp = data.getAsJsonObject("ftp"), r = new JsonObject();
        String base = "id=" + p.get("id") + "&random=" + p.get("random") + "&timestamp=" + p.get("timestamp");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(str(ftp, "secret").getBytes("UTF-8"), "HmacSHA1"));
        String sign = java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
        String u = null;
        for (String id : users.keySet()) if (hash("MD5", id).equalsIgnoreCase(String.valueOf(p.get("id")))) u = id;
        if (u == null || !sign.equals(String.valueOf(p.get("sign")).replaceAll("\\s", ""))) {
            r.addProperty("code", "1");
            r.addProperty("msg", u == null ? "用户不存在" : "签名错误");
            return r;
        }
        if (!ftpFiles.exists(uploadDir(u))) ftpFiles.add(new org.mockftpserver.fake.filesystem.DirectoryEntry(uploadDir(u)));
        r.addProperty("code", "0");
        r.addProperty("msg", "");
        r.addProperty("access_url", str(ftp, "access_url") + hash("MD5", u) + "/");
        for (String k : new String[]{"access_name", "access_key"}) r.add(k, ftp.get(k));
        return r;
    }

    // ---- JAVA host: topics, votes, comments ----

    private static JsonObject ok(Object result) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", "");
        JsonArray a;
        if (result instanceof JsonArray) a = (JsonArray) result;
        else {
            a = new JsonArray();
            if (result instanceof JsonElement) a.add((JsonElement) result);
            else if (result instanceof List) for (Object o : (List<?>) result) a.add((JsonElement) o);
        }
        r.add("result", a);
        return r;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("result", new JsonArray());
        return r;
    }

    /** mode 1 = newest page, mode 0 = the page after the item whose key equals offset (items sorted newest first). */
    private static List<JsonObject> page(List<JsonObject> items, String key, Map<String, String> p, String offsetKey) {
        int limit = parseInt(p.get("limit"), 20);
        int from = 0;
        String off = p.get(offsetKey);
        if ("0".equals(p.get("mode")) && !isEmpty(off) && !"0".equals(off)) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) if (str(items.get(i), key).equals(off)) from = i + 1;
        }
        return new ArrayList<JsonObject>(items.subList(Math.min(from, items.size()), Math.min(from + limit, items.size())));
    }

    private static List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray(name)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject topicList(Map<String, String> p) {
        List<JsonObject> topics = list("topics");
        Collections.sort(topics, (a, b) -> str(b, "beginAt").compareTo(str(a, "beginAt")));
        return ok(page(topics, "beginAt", p, "beginAt"));
    }

    private static JsonObject findTopic(String id) {
        for (JsonObject t : list("topics")) if (str(t, "topicId").equals(id)) return t;
        return null;
    }

    private static JsonObject topicInfo(Map<String, String> p) {
        JsonObject t = findTopic(p.get("topicId"));
        if (t == null) return err(1, "话题不存在");
        JsonObject d = t.deepCopy();
        String key = "topic:" + p.get("topicId");
        counts.put("read:" + key, count("read:" + key) + 1);
        d.addProperty("readNum", str(t, "readNum").isEmpty() ? count("read:" + key) : t.get("readNum").getAsInt() + count("read:" + key));
        d.addProperty("praiseNum", t.get("praiseNum").getAsInt() + praisers(key).size());
        d.addProperty("isPraise", praisers(key).contains(String.valueOf(p.get("userId"))) ? "1" : "0");
        return ok(d);
    }

    private static Set<String> praisers(String key) {
        if (!praised.containsKey(key)) praised.put(key, new HashSet<String>());
        return praised.get(key);
    }

    private static JsonObject praiseNum(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("praiseNum", n);
        return o;
    }

    private static JsonObject topicPraise(Map<String, String> p) {
        JsonObject t = findTopic(p.get("topicId"));
        String u = p.get("userId");
        if (t == null) return err(1, "话题不存在");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        Set<String> s = praisers("topic:" + p.get("topicId"));
        if (!s.add(u)) return err(3, "您已经赞过了");
        return ok(praiseNum(t.get("praiseNum").getAsInt() + s.size()));
    }

    private static JsonObject findVote(String id) {
        for (JsonObject v : list("votes")) if (str(v, "voteId").equals(id)) return v;
        return null;
    }

    private static JsonObject voteModel(JsonObject v, String user, int point) {
        JsonObject r = v.deepCopy();
        JsonArray opts = new JsonArray();
        int total = 0;
        for (JsonElement e : v.getAsJsonArray("options")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            int n = count("vote:" + str(v, "voteId") + ":" + str(o, "optionId"));
            o.addProperty("num", n);
            total += n;
            opts.add(o);
        }
        r.add("options", opts);
        r.addProperty("totalNum", total);
        String mine = userVotes.get(str(v, "voteId") + ":" + user);
        r.addProperty("optionIds", mine == null ? "" : mine);
        r.addProperty("point", point);
        return r;
    }

    private static JsonObject voteDetail(Map<String, String> p) {
        JsonObject v = findVote(p.get("voteId"));
        return v == null ? err(1, "投票不存在") : ok(voteModel(v, p.get("userId"), 0));
    }

    private static JsonObject userVote(Map<String, String> p) {
        JsonObject v = findVote(p.get("voteId"));
        String u = p.get("userId"), ids = p.get("optionIds");
        if (v == null) return err(1, "投票不存在");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        if (!"0".equals(str(v, "isExpired"))) return err(3, "投票已结束");
        if (userVotes.containsKey(str(v, "voteId") + ":" + u)) return err(4, "您已经投过票了");
        String[] chosen = isEmpty(ids) ? new String[0] : ids.split(",");
        if (chosen.length == 0 || chosen.length > parseInt(str(v, "multChoice"), 1)) return err(5, "选项数量不正确");
        Set<String> valid = new HashSet<String>();
        for (JsonElement e : v.getAsJsonArray("options")) valid.add(str(e.getAsJsonObject(), "optionId"));
        for (String c : chosen) if (!valid.contains(c.trim())) return err(6, "选项不存在");
        for (String c : chosen) counts.put("vote:" + str(v, "voteId") + ":" + c.trim(), count("vote:" + str(v, "voteId") + ":" + c.trim()) + 1);
        userVotes.put(str(v, "voteId") + ":" + u, ids);
        int point = v.get("point").getAsInt();
        counts.put("points:" + u, count("points:" + u) + point);
        return ok(voteModel(v, u, point));
    }

    private static JsonObject commentView(JsonObject c, String user) {
        JsonObject o = c.deepCopy();
        Set<String> s = praisers("comment:" + str(c, "commentId"));
        o.addProperty("praiseNum", c.get("praiseNum").getAsInt() + s.size());
        o.addProperty("isPraise", s.contains(String.valueOf(user)) ? 1 : 0);
        return o;
    }

    private static JsonObject commentList(Map<String, String> p, boolean hot) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : comments)
            if (str(c, "objectId").equals(p.get("objectId")) && str(c, "objectType").equals(String.valueOf(p.get("objectType")))
                    && (!"0".equals(p.get("issub")) || isEmpty(str(c, "parentId"))))
                l.add(commentView(c, p.get("userId")));
        Collections.sort(l, (a, b) -> b.get("commentId").getAsInt() - a.get("commentId").getAsInt());
        if (hot) Collections.sort(l, (a, b) -> b.get("praiseNum").getAsInt() - a.get("praiseNum").getAsInt());
        return ok(page(l, "commentId", p, "offset"));
    }

    private static JsonObject addComment(Map<String, String> p) {
        String u = p.get("userId"), text = p.get("comment");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        if (isEmpty(text) || isEmpty(p.get("objectId"))) return err(1, "评论内容不能为空");
        JsonObject user = users.get(u), c = new JsonObject();
        c.addProperty("commentId", ++nextId);
        c.addProperty("objectId", p.get("objectId"));
        c.addProperty("objectType", p.get("objectType"));
        c.addProperty("parentId", p.get("parentId") == null ? "" : p.get("parentId"));
        c.addProperty("comment", text);
        c.addProperty("userId", u);
        c.add("nickName", user.get("nickname"));
        c.add("headPhotoUrl", user.get("avatar_url"));
        c.addProperty("createdAt", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        c.addProperty("praiseNum", 0);
        c.addProperty("point", 0);
        comments.add(c);
        return ok(commentView(c, u));
    }

    private static JsonObject praiseComment(Map<String, String> p) {
        String u = p.get("userId");
        JsonObject found = null;
        for (JsonObject c : comments) if (str(c, "commentId").equals(p.get("commentId"))) found = c;
        if (found == null) return err(1, "评论不存在");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        if (!praisers("comment:" + str(found, "commentId")).add(u)) return err(3, "您已经赞过了");
        return ok(praiseNum(commentView(found, u).get("praiseNum").getAsInt()));
    }

    // ---- push messages ----

    private static List<JsonObject> pushes(String u) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        Set<String> read = readPushes.containsKey(u) ? readPushes.get(u) : Collections.<String>emptySet();
        for (JsonObject m : list("pushes")) {
            JsonObject o = m.deepCopy();
            o.addProperty("isRead", read.contains(str(m, "pushId")) ? "1" : "0");
            l.add(o);
        }
        Collections.sort(l, (a, b) -> b.get("pushId").getAsInt() - a.get("pushId").getAsInt());
        return l;
    }

    private static JsonObject hasUnread(Map<String, String> p) {
        String u = p.get("userId");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        String any = "0";
        for (JsonObject m : pushes(u)) if ("0".equals(str(m, "isRead"))) any = "1";
        JsonObject o = new JsonObject();
        o.addProperty("hasUnread", any);
        return ok(o);
    }

    private static JsonObject pushList(Map<String, String> p) {
        String u = p.get("userId");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        return ok(page(pushes(u), "pushId", p, "offset"));
    }

    private static JsonObject pushRead(Map<String, String> p) {
        String u = p.get("userId");
        if (isEmpty(u) || !users.containsKey(u) || isEmpty(p.get("pushIds"))) return err(2, "参数错误");
        if (!readPushes.containsKey(u)) readPushes.put(u, new HashSet<String>());
        for (String id : p.get("pushIds").split(",")) readPushes.get(u).add(id.trim());
        return ok(new JsonArray());
    }

    // ---- videos, capture, prizes ----

    /** A topic's videos: what users uploaded, newest first, then the shipped ones; the own list holds only the user's (by its owner's phone). */
    private static JsonObject videoList(Map<String, String> p, boolean mine) throws Exception {
        String u = p.get("userId"), objectId = String.valueOf(p.get("objectId"));
        if (mine && (isEmpty(u) || !users.containsKey(u))) return err(2, "请先登录");
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (String owner : users.keySet()) if (!mine || owner.equals(u)) l.addAll(uploadedVideos(owner, objectId));
        Collections.sort(l, (a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        for (JsonObject v : list("videos"))
            if (str(v, "objectId").equals(objectId) && (!mine || !isEmpty(str(v, "ownerPhone")) && str(v, "ownerPhone").equals(str(users.get(u), "phone_num")))) l.add(v);
        return ok(page(l, "id", p, "offset"));
    }

    /** The videos a user uploaded over FTP for a topic (VideoRecordActivity names them <objectId>_<time>.mp4). */
    private static List<JsonObject> uploadedVideos(String u, String objectId) throws Exception {
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (!ftpFiles.isDirectory(uploadDir(u))) return l;
        JsonObject user = users.get(u), topic = findTopic(objectId);
        List<String> names = new ArrayList<String>(ftpFiles.listNames(uploadDir(u)));
        // numbered in upload order: the names carry the upload time
        Collections.sort(names);
        for (String name : names) {
            if (!name.startsWith(objectId + "_")) continue;
            if (count("video:" + name) == 0) counts.put("video:" + name, ++nextId);
            JsonObject v = new JsonObject(), share = new JsonObject();
            v.addProperty("id", count("video:" + name));
            v.addProperty("objectId", objectId);
            v.addProperty("contentId", mainHost() + "/media/" + name);
            v.add("nickName", user.get("nickname"));
            v.add("headPhotoUrl", user.get("avatar_url"));
            share.addProperty("can_share", "true");
            share.addProperty("cannot_share_msg", "");
            share.addProperty("title", str(user, "nickname") + "的视频");
            share.addProperty("desc", str(topic, "topicTitle"));
            share.add("thumb", user.get("avatar_url"));
            share.addProperty("link", htmlHost() + "/video/" + count("video:" + name));
            v.add("shareDTO", share);
            l.add(v);
        }
        return l;
    }

    /** Whether the user may record a video for the topic: a known user and topic. */
    private static JsonObject videoAdjust(Map<String, String> p) {
        String u = p.get("userId");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        if (findTopic(p.get("objectId")) == null) return err(1, "话题不存在");
        return ok(new JsonArray());
    }

    private static JsonObject shootSave(Map<String, String> p) {
        String u = p.get("userId");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        JsonObject all = data.getAsJsonObject("captures");
        String content = String.valueOf(p.get("contentId"));
        if (!all.has(content)) return err(1, "没有识别到节目，请稍后再试");
        JsonObject c = all.getAsJsonObject(content).deepCopy();
        if (c.has("code")) return err(c.get("code").getAsInt(), str(c, "msg"));
        if (!c.has("questionId") && c.has("prize")) {
            JsonObject prize = c.remove("prize").getAsJsonObject();
            if (count("drawn:" + content + ":" + u) == 0) {
                counts.put("drawn:" + content + ":" + u, 1);
                JsonObject a = award(u, prize);
                for (String k : new String[]{"lotteryId", "subject", "picId", "receiveType"}) c.add(k, a.get(k));
            }
        }
        c.add("phoneNumber", users.get(u).get("phone_num"));
        return ok(c);
    }

    private static JsonObject findQuestion(String id) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("captures").entrySet()) {
            JsonObject c = e.getValue().getAsJsonObject();
            if (c.has("questionId") && str(c, "questionId").equals(id)) return c;
        }
        return null;
    }

    private static JsonObject answer(Map<String, String> p) {
        String u = p.get("userId");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        JsonObject q = findQuestion(p.get("questionId"));
        if (q == null) return err(1, "题目不存在");
        if (count("answered:" + p.get("questionId") + ":" + u) > 0) return err(3, "您已经答过这道题了");
        Set<String> right = new HashSet<String>(), given = new HashSet<String>();
        for (JsonElement e : q.getAsJsonArray("options"))
            if ("1".equals(str(e.getAsJsonObject(), "isAnswer"))) right.add(str(e.getAsJsonObject(), "optionId"));
        if (!isEmpty(p.get("answers"))) for (String s : p.get("answers").split(",")) given.add(s.trim());
        boolean correct = right.equals(given);
        counts.put("answered:" + p.get("questionId") + ":" + u, 1);
        JsonObject r = new JsonObject(), prize = q.getAsJsonObject("prize");
        r.add("nextTime", q.get("nextTime"));
        r.addProperty("point", correct ? q.get("point").getAsInt() : 0);
        r.addProperty("lotteryId", 0);
        counts.put("points:" + u, count("points:" + u) + r.get("point").getAsInt());
        if (correct && prize != null) {
            JsonObject a = award(u, prize);
            for (String k : new String[]{"lotteryId", "subject", "picId", "receiveType"}) r.add(k, a.get(k));
        }
        return ok(r);
    }

    /** Gives the user the prize: a new record first in their prize list, not yet claimed. */
    private static JsonObject award(String u, JsonObject prize) {
        JsonObject a = prize.deepCopy();
        a.addProperty("lotteryId", ++nextId);
        a.addProperty("status", "0");
        a.addProperty("contactSubmitted", "0");
        a.addProperty("winningTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        userPrizes(u).add(0, a);
        return a;
    }

    private static List<JsonObject> userPrizes(String u) {
        if (!prizes.containsKey(u)) prizes.put(u, new ArrayList<JsonObject>());
        return prizes.get(u);
    }

    /** The user's prize record of the lottery id; with no user, the record the id names, whoever won it. */
    private static JsonObject findPrize(String u, String lotteryId) {
        for (String owner : prizes.keySet())
            if (u == null || owner.equals(u))
                for (JsonObject a : prizes.get(owner)) if (str(a, "lotteryId").equals(lotteryId)) return a;
        return null;
    }

    private static JsonObject lotteryList(Map<String, String> p) {
        String u = p.get("userId");
        if (isEmpty(u) || !users.containsKey(u)) return err(2, "请先登录");
        return ok(new ArrayList<JsonObject>(userPrizes(u)));
    }

    private static JsonObject prizeAddress(Map<String, String> p) {
        String u = uid(p);
        JsonObject a = u == null ? null : findPrize(u, p.containsKey("lotteryId") ? p.get("lotteryId") : p.get("prizeId"));
        if (a == null) return err(1, "奖品不存在");
        if (!"0".equals(str(a, "contactSubmitted"))) return err(3, "已提交过领奖信息");
        if (p.containsKey("phone")) return prizePhone(p);
        JsonObject addr = null;
        for (JsonObject x : addresses.get(u)) if (str(x, "addressId").equals(p.get("addressId"))) addr = x;
        if (addr == null) return err(4, "地址不存在");
        a.addProperty("addressId", str(addr, "addressId"));
        a.add("acceptAddressUsername", addr.get("name"));
        a.add("acceptAddressPhone", addr.get("phone_number"));
        a.add("acceptAddressProvince", addr.get("province"));
        a.add("acceptAddressCity", addr.get("city"));
        a.add("acceptAddressArea", addr.get("area"));
        a.add("acceptAddressDetailAddress", addr.get("detailed_address"));
        a.addProperty("contactSubmitted", "1");
        return err(0, "提交成功");
    }

    private static JsonObject prizePhone(Map<String, String> p) {
        String u = uid(p), phone = p.get("phone");
        // ActionsActivity claims with the lottery id alone, which names one record
        if (u == null && namedId(p) != null) return err(1, "奖品不存在");
        JsonObject a = findPrize(u, p.containsKey("lotteryId") ? p.get("lotteryId") : p.get("prizeId"));
        if (a == null) return err(1, "奖品不存在");
        if (phone == null || !phone.matches("1\\d{10}")) return err(5, "手机号码格式不正确");
        if (p.containsKey("randcode")) {
            String c = smsCodes.get(phone);
            if (c == null || !c.equals(p.get("randcode"))) return err(6, "验证码错误");
            smsCodes.remove(phone);
        }
        a.addProperty("acceptPhone", phone);
        a.addProperty("contactSubmitted", "1");
        return err(0, "提交成功");
    }

    private static JsonObject nativeShare(Map<String, String> p) {
        JsonObject s = data.getAsJsonObject("share").deepCopy(), r = new JsonObject();
        s.addProperty("link", str(s, "link") + "?flag=" + p.get("flag") + "&activityId=" + p.get("activityId") + "&showId=" + p.get("showId"));
        r.addProperty("code", 0);
        r.addProperty("msg", "");
        r.add("result", s);
        return r;
    }

    // ---- look-back ----

    private static long offsetOf(Map<String, String> p) {
        return parseLong(p.get("offset"), System.currentTimeMillis() / 1000);
    }

    private static JsonObject lookback(Map<String, String> p) {
        JsonObject lb = data.getAsJsonObject("lookback"), o = new JsonObject();
        JsonArray images = new JsonArray(), show = new JsonArray();
        JsonObject byServer = new JsonObject();
        for (Map.Entry<String, JsonElement> e : screenshots(offsetOf(p)).entrySet()) {
            JsonObject img = new JsonObject();
            img.add("image", e.getValue());
            byServer.add(e.getKey(), img);
        }
        images.add(byServer);
        show.add(judge(p));
        o.add("1", lb.get("ads"));
        o.add("2", images);
        o.add("3", show);
        return ok(o);
    }

    private static JsonObject screenshots(long offset) {
        JsonObject o = new JsonObject();
        for (JsonElement e : data.getAsJsonObject("lookback").getAsJsonArray("servers")) {
            String no = e.getAsString();
            o.addProperty(no, mainHost() + "/media/shot_" + no + "_" + offset + ".png");
        }
        return o;
    }

    private static JsonObject lookbackVideo(Map<String, String> p) {
        JsonObject o = new JsonObject(), v = new JsonObject();
        v.addProperty("video", mainHost() + "/media/lookback_" + p.get("server_no") + "_" + offsetOf(p) + ".mp4");
        o.add(String.valueOf(p.get("server_no")), v);
        return ok(o);
    }

    private static JsonObject playback3(Map<String, String> p) {
        if ("video".equals(p.get("type"))) {
            JsonObject o = new JsonObject(), v = new JsonObject();
            v.addProperty("video", mainHost() + "/media/lookback_" + p.get("view") + "_" + offsetOf(p) + ".mp4");
            o.add(String.valueOf(p.get("view")), v);
            return o;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : screenshots(offsetOf(p)).entrySet()) {
            JsonObject img = new JsonObject();
            img.add("image", e.getValue());
            o.add(e.getKey(), img);
        }
        return o;
    }

    private static JsonObject playback4(Map<String, String> p) {
        JsonObject r = new JsonObject();
        JsonArray a = new JsonArray();
        long off = offsetOf(p);
        for (int i = 0; i < 4; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("snapshot", mainHost() + "/media/snap_" + p.get("view") + "_" + (off + i * 5) + ".png");
            s.addProperty("videoUrl", mainHost() + "/media/lookback_" + p.get("view") + "_" + (off + i * 5) + ".mp4");
            a.add(s);
        }
        r.add("snapshots", a);
        JsonObject byView = new JsonObject();
        byView.add(String.valueOf(p.get("view")), r);
        return byView;
    }

    // ---- TYPE_B / TYPE_A (older screens) ----

    private static JsonObject findShow(String id) {
        JsonObject shows = data.getAsJsonObject("shows");
        return id != null && shows.has(id) ? shows.getAsJsonObject(id) : null;
    }

    /** The key of a user's vote on a show (the older screens' vote). */
    private static String showVote(JsonObject show, String u) {
        return "show:" + str(show, "show_id") + ":" + u;
    }

    /** The current show, whether this user has voted on it, and whether it has a lottery. */
    private static JsonObject judge(Map<String, String> p) {
        JsonObject j = data.getAsJsonObject("judge").deepCopy(), show = findShow(str(j, "show_id"));
        String u = uid(p);
        if (u == null && p.containsKey("user_id")) {
            j.addProperty("type", "url");
            j.addProperty("change_url", mainHost() + "/userManage/user_login");
        }
        for (String k : new String[]{"show_subject", "topic_title", "topic_pic", "lottery_active_flg"}) j.add(k, show.get(k));
        j.addProperty("vote_status", userVotes.containsKey(showVote(show, u)) ? 1 : 0);
        return j;
    }

    private static JsonObject shareVideo(Map<String, String> p) {
        JsonObject r = new JsonObject();
        JsonArray out = new JsonArray();
        String in = p.get("share_list");
        if (!isEmpty(in)) for (JsonElement e : JsonParser.parseString(in).getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("title", str(s, "program"));
            o.addProperty("shareUrl", mainHost() + "/share/video?signal_no=" + str(s, "signal_no") + "&offset=" + str(s, "offset"));
            o.addProperty("sharePic", str(s, "pic1"));
            o.addProperty("videoUrl", str(s, "url1"));
            out.add(o);
        }
        r.addProperty("status", out.size() > 0 ? "success" : "failed");
        r.add("out_share_list", out);
        return r;
    }

    /** A share trace is counted; save_video / save_video_id keep the user's uploaded video as their video of the show. */
    private static JsonObject saveVideo(Map<String, String> p, String path) throws Exception {
        if (path.endsWith("trace")) {
            if (isEmpty(p.get("video_id"))) return status("failed", "参数错误");
            counts.put(path + ":" + p.get("video_id"), count(path + ":" + p.get("video_id")) + 1);
            return status("success", "");
        }
        String u = uid(p), name = p.get("content_id");
        if (u == null) return status("failed", "请先登录");
        if (findShow(p.get("show_id")) == null || isEmpty(name) || ftpFile(u, name) == null) return status("failed", "视频不存在");
        savedVideos.put(p.get("show_id") + ":" + u, name);
        return status("success", "");
    }

    /** The user's saved video of a show, in the fields the players read; null when there is none. */
    private static JsonObject showVideo(String showId, String u) {
        JsonObject show = findShow(showId), v = new JsonObject();
        String name = savedVideos.get(showId + ":" + u);
        if (show == null || name == null) return null;
        v.addProperty("content_id", mainHost() + "/media/" + name);
        v.addProperty("title", str(users.get(u), "nickname") + "的视频");
        v.add("desc", show.get("topic_title"));
        v.add("thumb", show.get("topic_pic"));
        v.add("pic_url", show.get("topic_pic"));
        v.addProperty("link", htmlHost() + "/video/" + name);
        v.addProperty("can_share", "true");
        v.add("screenMode", show.get("screenMode"));
        return v;
    }

    private static JsonObject videoData(Map<String, String> p) {
        JsonObject v = showVideo(p.get("show_id"), uid(p));
        if (v == null) return status("failed", "暂无视频");
        v.addProperty("status", "success");
        return v;
    }

    private static JsonObject votePage(Map<String, String> p) {
        JsonObject show = findShow(p.get("show_id"));
        if (show == null) return status("failed", "节目不存在");
        show = show.deepCopy();
        JsonArray opts = new JsonArray();
        for (JsonElement e : show.getAsJsonArray("option")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("count", count("oldvote:" + str(show, "show_id") + ":" + str(o, "id")));
            opts.add(o);
        }
        show.add("option", opts);
        show.addProperty("status", "success");
        show.addProperty("vote_status", userVotes.containsKey(showVote(show, uid(p))) ? "1" : "0");
        JsonArray lots = oldLotteries(show, p);
        int left = 0;
        for (JsonElement e : lots) left += e.getAsJsonObject().get("status").getAsInt();
        show.remove("lotteries");
        show.add("lottery_status", lots);
        show.addProperty("lottery_count", String.valueOf(left));
        show.addProperty("lottery_tip", left > 0 ? "1" : "0");
        return show;
    }

    /** The show's lottery chances once the user has voted: status 1 until drawn (get_lottery), then 0. */
    private static JsonArray oldLotteries(JsonObject show, Map<String, String> p) {
        JsonArray a = new JsonArray();
        String u = uid(p);
        if (!userVotes.containsKey(showVote(show, u)) || !show.has("lotteries")) return a;
        for (JsonElement e : show.getAsJsonArray("lotteries")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("status", count("oldlottery:" + str(l, "timestamp") + ":" + u) > 0 ? 0 : 1);
            a.add(l);
        }
        return a;
    }

    private static JsonObject postVoteOld(Map<String, String> p) {
        JsonObject show = findShow(p.get("show_id"));
        String u = uid(p);
        if (show == null) return status("failed", "节目不存在");
        if (u == null) return status("failed", "请先登录");
        boolean known = false;
        for (JsonElement e : show.getAsJsonArray("option")) known |= str(e.getAsJsonObject(), "id").equals(p.get("topic_id"));
        if (!known) return status("failed", "选项不存在");
        if (userVotes.containsKey(showVote(show, u))) return status("failed", "您已经投过票了");
        userVotes.put(showVote(show, u), p.get("topic_id"));
        String opt = "oldvote:" + str(show, "show_id") + ":" + p.get("topic_id");
        counts.put(opt, count(opt) + 1);
        JsonObject r = votePage(p);
        r.addProperty("status", "success");
        r.addProperty("vote_topic_id", p.get("topic_id"));
        return r;
    }

    private static JsonObject voteResultOld(Map<String, String> p) {
        JsonObject page = votePage(p), r = status("success", ""), show = findShow(p.get("show_id"));
        if (show == null) return page;
        String u = uid(p), mine = userVotes.get(showVote(show, u));
        r.addProperty("stauts", "success");
        r.add("option", page.get("option"));
        r.add("title", page.get("topic_title"));
        r.add("pic_url", page.get("topic_pic"));
        r.add("vote_id", page.get("vote_topic_id"));
        r.add("lottery_status", page.get("lottery_status"));
        r.addProperty("lottery_count", page.get("lottery_count").getAsInt());
        r.addProperty("lottery_tip", page.get("lottery_tip").getAsInt());
        r.add("lottery_msg", page.get("lottery_msg"));
        // what a share of the result sends: the show and topic, the user's choice, the vote page's link
        r.addProperty("detail_title1", str(show, "show_subject") + "：" + str(show, "topic_title"));
        r.addProperty("message", str(show, "topic_title"));
        for (JsonElement e : show.getAsJsonArray("option"))
            if (str(e.getAsJsonObject(), "id").equals(mine)) r.addProperty("message", "我投了「" + str(e.getAsJsonObject(), "subject") + "」，你呢？");
        r.addProperty("short_url", htmlHost() + "/share/vote/" + str(show, "show_id"));
        JsonObject video = showVideo(str(show, "show_id"), u);
        if (video != null) for (Map.Entry<String, JsonElement> e : video.entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    private static JsonArray oldComments(String showId) {
        JsonArray a = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            if (!"show".equals(str(c, "objectType")) || !str(c, "objectId").equals(showId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("cid", str(c, "commentId"));
            o.add("pic_url", c.get("headPhotoUrl"));
            o.add("desc", c.get("nickName"));
            o.add("comment", c.get("comment"));
            a.add(o);
        }
        return a;
    }

    private static JsonObject commentListOld(Map<String, String> p) {
        JsonObject r = new JsonObject();
        JsonArray all = findShow(p.get("show_id")) == null ? new JsonArray() : oldComments(p.get("show_id")), out = new JsonArray();
        String first = p.get("first_record_id"), last = p.get("last_record_id");
        boolean older = ("0".equals(p.get("fresh_mode")) || "OLD".equals(p.get("fresh_mode"))) && !isEmpty(last);
        for (JsonElement e : all) {
            int cid = e.getAsJsonObject().get("cid").getAsInt();
            if (older && cid >= parseInt(last, 0)) continue;
            if (!older && !isEmpty(first) && ("1".equals(p.get("fresh_mode")) || "NEW".equals(p.get("fresh_mode"))) && cid <= parseInt(first, 0)) continue;
            if (out.size() < 20) out.add(e);
        }
        r.addProperty("status", true);
        r.add("comment_list", out);
        return r;
    }

    private static JsonObject postCommentOld(Map<String, String> p) {
        String u = uid(p);
        if (u == null) return status("failed", "请先登录");
        if (isEmpty(p.get("comment"))) return status("failed", "请输入评论内容");
        if (findShow(p.get("show_id")) == null) return status("failed", "节目不存在");
        JsonObject c = new JsonObject();
        c.addProperty("commentId", ++nextId);
        c.addProperty("objectId", p.get("show_id"));
        c.addProperty("objectType", "show");
        c.addProperty("comment", p.get("comment"));
        c.add("nickName", users.get(u).get("nickname"));
        c.add("headPhotoUrl", users.get(u).get("avatar_url"));
        c.addProperty("praiseNum", 0);
        comments.add(c);
        return status("success", "");
    }

    /** The show's videos (all shows' when none is named; none for an unknown show). */
    private static JsonObject videoListOld(Map<String, String> p) {
        JsonObject r = status("success", "");
        JsonArray a = new JsonArray();
        for (JsonObject v : list("funnyVideos")) if (isEmpty(p.get("show_id")) || str(v, "show_id").equals(p.get("show_id"))) a.add(v);
        r.addProperty("code", "0");
        r.add("video_list", a);
        r.add("list_data", a);
        return r;
    }

    private static JsonObject lotteryOld(Map<String, String> p) {
        String u = uid(p);
        if (u == null) return status("failed", "请先登录");
        // a draw only for one of the user's lottery windows (a show's, once voted on)
        boolean window = false;
        for (JsonElement s : data.getAsJsonObject("shows").asMap().values())
            for (JsonElement e : oldLotteries(s.getAsJsonObject(), p)) window |= str(e.getAsJsonObject(), "timestamp").equals(p.get("timestamp"));
        if (!window) return status("failed", "没有抽奖机会");
        String key = "oldlottery:" + p.get("timestamp") + ":" + u;
        if (count(key) == 0) counts.put(key, 1 + Math.abs(key.hashCode()) % 3);
        int award = count(key);
        JsonObject r = status("success", ""), info = new JsonObject(), prize = findQuestion("801").getAsJsonObject("prize");
        r.addProperty("user_id", u);
        r.addProperty("lottery_status", "1");
        r.addProperty("award_status", award);
        info.add("award_pic", prize.get("picId"));
        info.addProperty("award_name", award == 3 ? "10积分" : str(prize, "subject"));
        info.addProperty("award_code", award == 2 ? "NF" + u + p.get("timestamp") : "");
        info.addProperty("integral", award == 3 ? 10 : 0);
        if (award == 3) counts.put("points:" + u, count("points:" + u) + 10);
        r.add("award_info", info);
        JsonArray ads = new JsonArray();
        for (JsonObject g : list("nineGrid")) {
            JsonObject a = new JsonObject();
            a.add("advertisement_pic", g.get("pic_url"));
            a.add("advertisement_url", g.get("web_url"));
            ads.add(a);
        }
        r.add("advertisement_list", ads);
        r.add("phone_number", users.get(u).get("phone_num"));
        return r;
    }

    // ---- favourites ----

    /** The user's favourites; null when the request names no user. */
    private static List<JsonObject> favos(Map<String, String> p) {
        String u = uid(p);
        if (u != null && !favos.containsKey(u)) favos.put(u, new ArrayList<JsonObject>());
        return u == null ? null : favos.get(u);
    }

    private static JsonObject favoList(Map<String, String> p) {
        if (favos(p) == null) return status("failed", "请先登录");
        JsonObject r = status("success", "");
        JsonArray a = new JsonArray();
        for (JsonObject f : favos(p)) a.add(f);
        r.add("favo_list", a);
        return r;
    }

    private static JsonObject delFavo(Map<String, String> p) {
        String ids = p.get("favo_id_list");
        if (isEmpty(ids)) return status("failed", "请选择需要删除的收藏项");
        Set<String> del = new HashSet<String>();
        for (String s : ids.split(",")) del.add(s.trim());
        List<JsonObject> l = favos(p);
        if (l == null) return status("failed", "请先登录");
        int before = l.size();
        for (int i = l.size() - 1; i >= 0; i--) if (del.contains(str(l.get(i), "favo_id"))) l.remove(i);
        return before == l.size() ? status("failed", "收藏不存在") : favoList(p);
    }

    private static JsonObject saveFavo(Map<String, String> p) {
        if (isEmpty(p.get("url1"))) return status("failed", "收藏失败");
        List<JsonObject> l = favos(p);
        if (l == null) return status("failed", "请先登录");
        for (JsonObject f : l) if (str(f, "url1").equals(p.get("url1"))) return status("failed", "已经收藏过了");
        JsonObject f = new JsonObject();
        f.addProperty("favo_id", String.valueOf(++nextId));
        f.addProperty("favor_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        f.addProperty("title", p.get("program"));
        f.addProperty("pic1", p.get("pic1"));
        f.addProperty("url1", p.get("url1"));
        f.addProperty("video_id", p.get("offset"));
        f.addProperty("signal_no", p.get("signal_no"));
        f.addProperty("share_url", mainHost() + "/share/video?signal_no=" + p.get("signal_no") + "&offset=" + p.get("offset"));
        f.addProperty("share_pic", p.get("pic1"));
        l.add(0, f);
        return status("success", "收藏成功");
    }

    // ---- media ----

    /**
     * What was uploaded under the name (avatars, shots, users' FTP videos), else the media that data.json names or the
     * look-back shots and clips the stand-in hands out: a solid image in a colour of the name's hash, or an mp4 header
     * whose free box holds the name. Any other name is not found.
     */
    private static byte[] media(String path) throws Exception {
        if (uploads.containsKey(path)) return uploads.get(path);
        String name = path.substring("/media/".length());
        for (String u : users.keySet()) {
            byte[] uploaded = ftpFile(u, name);
            if (uploaded != null) return uploaded;
        }
        // Real media hosts serve stored content; here a name is answered only when data.json
        // mentions the path followed by a quote or the name fits the look-back patterns, such as
        // shot_1_100.png or lookback_3_100.mp4. Anything else gives null, which handle() turns
        // into a 404.
        if (!data.toString().contains(path + "\"") && !name.matches("(shot|snap)_\\w+_\\d+\\.png|lookback_\\w+_\\d+\\.mp4")) return null;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (name.endsWith(".mp4")) {
            byte[] n = name.getBytes("UTF-8");
            o.write(java.util.Base64.getDecoder().decode(data.getAsJsonObject("media").get("mp4").getAsString()));
            // The clip is data.json's fixed mp4 bytes followed by one free box: a 4-byte
            // big-endian size of 8 plus the name's length, then the type free and the name. For
            // lookback_3_100.mp4 (18 bytes) the size is 26, so every clip shares the same leading
            // bytes and differs only in that box.
            o.write(java.nio.ByteBuffer.allocate(4).putInt(8 + n.length).array());
            o.write("free".getBytes("UTF-8"));
            o.write(n);
            return o.toByteArray();
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // All 64 pixels take the low 24 bits of the name's hashCode as their RGB value, so a given
        // name always yields the same colour, and two names share a colour only when those bits
        // match.
        for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, name.hashCode() & 0xffffff);
        javax.imageio.ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", o);
        return o.toByteArray();
    }

    // ---- ACR (recognition) server of vobilesync: POST /acr/api/<method>, msgpack map in, msgpack map out.
    // A request's JPG sample is matched by its mean grey level against data.json's acr references: the nearest
    // within the threshold gives the result (its content_id and offset), none gives no results. ----

    private static void acr(HttpExchange ex, String method) throws Exception {
        Value v = MSGPACK.createUnpacker(new java.io.ByteArrayInputStream(readAll(ex.getRequestBody()))).readValue();
        Map<String, Object> in = fields(v), out = new LinkedHashMap<String, Object>();
        int error = 0;
        synchronized (StandInServer.class) {
            String session = text(in.get("session_id")), request = text(in.get("request_id"));
            if (method.equals("init_service")) {
                if (isEmpty(text(in.get("api_key")))) error = 40100;
                else out.put("service_id", "svc-" + hash("MD5", text(in.get("api_key")) + text(in.get("device_internal_id"))).substring(0, 16));
            } else if (method.equals("init_session") || method.equals("refresh_session")) {
                if (method.equals("init_session") ? isEmpty(text(in.get("service_id"))) : isEmpty(session)) error = 40002;
                else {
                    out.put("session_id", "ses-" + (++nextId));
                    out.put("refresh_code", "ref-" + nextId);
                }
            } else if (method.equals("start_query")) {
                if (isEmpty(session)) error = 4004;
                else {
                    String id = "req-" + (++nextId);
                    counts.put("acr:" + id, 0);
                    out.put("request_id", id);
                    Map<String, Object> entry = new LinkedHashMap<String, Object>();
                    entry.put("host", "acr.example");
                    entry.put("port", 80);
                    out.put("service_entries", java.util.Collections.singletonList(entry));
                }
            } else if (method.equals("submit_query_samples") || method.equals("get_query_result")) {
                if (!counts.containsKey("acr:" + request)) error = 40001;
                else if (method.startsWith("submit")) {
                    Value sample = (Value) in.get("sample_data");
                    if (sample == null || !sample.isMapValue()) error = 40003;
                    else {
                        counts.put("acr:" + request, count("acr:" + request) + 1);
                        signatures.put(request, grey(sample));
                    }
                    out.put("sample_total_number", count("acr:" + request));
                } else {
                    List<Object> results = new ArrayList<Object>();
                    JsonObject acr = data.getAsJsonObject("acr"), ref = null;
                    Double grey = signatures.get(request);
                    double best = acr.get("threshold").getAsDouble();
                    if (grey != null && count("acr:" + request) >= acr.get("samples_to_match").getAsInt())
                        for (JsonElement e : acr.getAsJsonArray("references")) {
                            double d = Math.abs(e.getAsJsonObject().get("grey").getAsDouble() - grey);
                            if (d <= best) {
                                best = d;
                                ref = e.getAsJsonObject();
                            }
                        }
                    if (ref != null) {
                        Map<String, Object> r = new LinkedHashMap<String, Object>(), match = new LinkedHashMap<String, Object>();
                        r.put("content_id", str(ref, "content_id"));
                        match.put("offset", ref.get("offset").getAsDouble());
                        r.put("match_info", match);
                        r.put("content_attrs", new LinkedHashMap<String, Object>());
                        results.add(r);
                    }
                    out.put("results", results);
                }
            } else error = 40400;
        }
        if (error != 0) out.put("message", "{\"error\":{\"code\":" + error + "}}");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        pack(MSGPACK.createPacker(body), out);
        send(ex, error == 0 ? 200 : 400, "application/x-msgpack", body.toByteArray());
    }

    /** The mean grey level (0-255) of a JPG sample's pixels, or null when it is no decodable JPG. */
    private static Double grey(Value sample) {
        Map<String, Object> m = fields(sample);
        Value bytes = (Value) m.get("data");
        if (bytes == null || !bytes.isRawValue() || !"JPG".equals(text(fields((Value) m.get("info")).get("format")))) return null;
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes.asRawValue().getByteArray()));
            if (img == null) return null;
            long sum = 0;
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) {
                    int rgb = img.getRGB(x, y);
                    sum += ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff));
                }
            return sum / 3.0 / ((long) img.getWidth() * img.getHeight());
        } catch (Exception e) {
            return null;
        }
    }

    /** A msgpack map's entries by their string keys (empty for anything else). */
    private static Map<String, Object> fields(Value v) {
        Map<String, Object> m = new HashMap<String, Object>();
        if (v != null && v.isMapValue()) for (Map.Entry<Value, Value> e : v.asMapValue().entrySet())
            m.put(e.getKey().asRawValue().getString(), e.getValue());
        return m;
    }

    private static String text(Object v) {
        return v instanceof Value && ((Value) v).isRawValue() ? ((Value) v).asRawValue().getString() : v == null ? null : String.valueOf(v);
    }

    private static void pack(Packer pk, Object o) throws Exception {
        if (o == null) pk.writeNil();
        else if (o instanceof Map) {
            pk.writeMapBegin(((Map<?, ?>) o).size());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                pk.write(String.valueOf(e.getKey()));
                pack(pk, e.getValue());
            }
            pk.writeMapEnd();
        } else if (o instanceof List) {
            pk.writeArrayBegin(((List<?>) o).size());
            for (Object x : (List<?>) o) pack(pk, x);
            pk.writeArrayEnd();
        } else if (o instanceof Integer) pk.write(((Integer) o).intValue());
        else if (o instanceof Double) pk.write(((Double) o).doubleValue());
        else pk.write(String.valueOf(o));
    }

    // ---- helpers ----

    private static boolean signOk(Map<String, String> p) throws Exception {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : p.entrySet())
            if (!e.getKey().equals("sign") && !e.getKey().startsWith("cookie_")) sorted.put(e.getKey(), e.getValue());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return hash("MD5", sb.toString()).equalsIgnoreCase(p.get("sign"));
    }

    static String hash(String alg, String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(alg).digest(s.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String mainHost() {
        return str(data.getAsJsonObject("config"), "websiteDomain");
    }

    private static String htmlHost() {
        return str(data.getAsJsonObject("config"), "htmlDomain");
    }

    public static int count(String key) {
        Integer n = counts.get(key);
        return n == null ? 0 : n;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String prop(String k, String def) {
        return System.getProperty(k, def);
    }
}

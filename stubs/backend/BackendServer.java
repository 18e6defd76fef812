// Stands in for the ticket and fan-data server the app talks to (login, stations, ticket packages, sync, child accounts, musicians).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * In-memory backend on the JDK's HttpServer, bound to 127.0.0.1. The state is seeded
 * deterministically at start and every reply is computed from it and the request. POST bodies are
 * JSON; replies are {"code", "msg", "data"} with code 200 for success. All but /login,
 * /update_log.json, /temp/* and /files/* need "Authorization: bearer <token>" of a live login:
 * no token at all gives HTTP 401, a token that is not live gives code 3008.
 */
public class BackendServer implements HttpHandler {
    public static final String ACCOUNT = "13800000000", PASSWORD = "123456";
    /** Second login (same password), disabled: answers 2004. */
    public static final String DISABLED_ACCOUNT = "13900000000";

    public static class Account { public String id, mobile, md5, name, avatar = ""; public boolean disabled; }

    public static class Station {
        public String id, title, status, img;
        public long startTime, syncTime;
        public final List<Ticket> tickets = new ArrayList<>();
        /** Child accounts as {active_id, phone}. */
        public final List<String[]> children = new ArrayList<>();
    }

    public static class Ticket {
        public String id, code, oid, mobile, nickname, tname, status = "send", checkTime = "0";
        public int price, orderCount;
        /** addedAt / syncedAt: server stamps (0 for seeded data) that sync compares with last_syn_timesteamp. */
        public long payTime, sendTime, addedAt, syncedAt;
    }

    public static class Fan { public String nickname, province; public int sex, amount; }

    public static class Musician {
        public String id, name, icon = "";
        public final List<Fan> fans = new ArrayList<>();
        /** Related projects as "p_id-type", the app's info format. */
        public final Set<String> projects = new LinkedHashSet<>();
    }

    public final List<Account> accounts = new ArrayList<>();
    public final List<Station> stations = new ArrayList<>();
    public final List<Musician> musicians = new ArrayList<>();
    /** Projects as {p_id, type, title}. */
    public final List<String[]> projects = new ArrayList<>();
    /** Live token -> account id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Served bytes by path without the leading '/', e.g. "files/avatar_1.png", "temp/x.zip". */
    public final Map<String, byte[]> files = new HashMap<>();
    /** update_log.json: type "0" means no update; otherwise the app's rule compares its versionCode. */
    public String updateType = "0", changeLog = "1. 修复已知问题\n2. 优化验票速度";
    public final List<String> allowVersionCodes = new ArrayList<>(Arrays.asList("1", "2"));

    private HttpServer server;
    private long clock;
    private int seq = 1;

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.seed();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b);
        b.server.start();
        return b;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8899).url());
    }

    public synchronized Station station(String id) {
        for (Station s : stations) if (s.id.equals(id)) return s;
        return null;
    }

    /** Sells one more ticket at a station now, so the next sync reports it in new_ticket. */
    public synchronized Ticket addTicket(String stationId, String nickname, String mobile) {
        Ticket t = ticket(station(stationId), "" + (20170000 + seq++), nickname, mobile, 0, 1, System.currentTimeMillis() / 1000, new Random(seq));
        t.addedAt = tick();
        return t;
    }

    /** Strictly increasing server time in seconds, so "since timestamp" is exact. */
    private long tick() { return clock = Math.max(System.currentTimeMillis() / 1000, clock + 1); }

    // ---------------------------------------------------------------- seed

    private static final long BASE = 1798732800L; // 2027-01-01 00:00 GMT+8
    private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "成都", "杭州", "武汉", "西安", "南京", "重庆", "长沙", "天津", "苏州", "厦门", "青岛"};
    private static final String[] TOURS = {"「星河」巡回演唱会", "「微光」Live", "「远方」音乐会"};
    private static final String[] TNAMES = {"早鸟票", "预售票", "VIP票"};
    private static final String[] SURNAMES = {"王", "李", "张", "刘", "陈", "杨", "赵", "黄", "周", "吴", "徐", "孙"};
    private static final String[] GIVEN = {"小明", "佳怡", "子涵", "浩然", "欣然", "一诺", "宇轩", "梓萱", "思远", "雨桐", "俊杰", "晓雯"};
    private static final String[] PROVINCES = {"北京", "上海", "广东", "浙江", "江苏", "四川", "湖北", "湖南", "陕西", "山东", "福建", "重庆"};
    private static final String[] ARTISTS = {"林夏", "陈默", "苏遥", "周野", "白鹿乐队", "许诺", "江川", "木叶", "简单乐团", "叶知秋", "何其", "唐果", "北辰", "沈星"};
    private static final String[] PROJECTS = {"「星河」专辑众筹", "「星河」巡回演唱会", "新歌MV拍摄计划", "「微光」Live", "原创音乐人扶持计划", "「远方」音乐会", "年度Live专辑", "校园巡演"};

    /** 15 stations (11 "checking", 4 "end") with 12-25 tickets each, 8 projects, 14 musicians. */
    private void seed() {
        Random r = new Random(20240601L);
        accounts.add(account("1", ACCOUNT, "票务管理员", false));
        accounts.add(account("2", DISABLED_ACCOUNT, "停用账号", true));
        for (int i = 0; i < 15; i++) {
            Station s = new Station();
            s.id = String.valueOf(101 + i);
            s.title = TOURS[i % 3] + " " + CITIES[i] + "站";
            s.status = i < 11 ? "checking" : "end";
            s.startTime = BASE + (i < 11 ? i * 3 : (10 - i) * 10) * 86400L + 70200;
            s.img = "files/station_" + s.id + ".png";
            files.put(s.img, png(0x3366cc + i * 0x0a1f07));
            stations.add(s);
            int n = 12 + r.nextInt(14);
            while (s.tickets.size() < n) {
                int count = 1 + r.nextInt(Math.min(3, n - s.tickets.size()));
                String name = SURNAMES[r.nextInt(12)] + GIVEN[r.nextInt(12)];
                String mobile = "13" + r.nextInt(10) + String.format("%08d", r.nextInt(100000000));
                String oid = "" + (20170000 + seq++);
                long pay = s.startTime - (1 + r.nextInt(30)) * 86400L - r.nextInt(86400);
                int type = r.nextInt(3);
                for (int k = 0; k < count; k++) {
                    Ticket t = ticket(s, oid, name, mobile, type, count, pay, r);
                    if ("end".equals(s.status) ? r.nextInt(8) != 0 : r.nextInt(5) == 0) {
                        t.status = "check";
                        t.checkTime = String.valueOf(s.startTime - 1800 + r.nextInt(3600));
                    }
                }
            }
            if (i % 3 == 0) s.children.add(new String[]{"a" + seq++, "15" + String.format("%09d", r.nextInt(1000000000))});
        }
        for (int i = 0; i < PROJECTS.length; i++) projects.add(new String[]{"" + (i + 1), i % 2 == 0 ? "project" : "tour", PROJECTS[i]});
        for (int i = 0; i < ARTISTS.length; i++) {
            Musician m = new Musician();
            m.id = String.valueOf(i + 1);
            m.name = ARTISTS[i];
            m.icon = "files/musician_" + m.id + ".png";
            files.put(m.icon, png(0xcc5533 + i * 0x071d0b));
            for (int k = i == ARTISTS.length - 1 ? 0 : 3 + r.nextInt(38); k > 0; k--) {
                Fan f = new Fan();
                f.nickname = SURNAMES[r.nextInt(12)] + GIVEN[r.nextInt(12)];
                f.province = PROVINCES[r.nextInt(r.nextBoolean() ? 4 : 12)];
                f.sex = 1 + r.nextInt(2);
                f.amount = 10 * (1 + r.nextInt(50));
                m.fans.add(f);
            }
            for (int k = 1 + r.nextInt(3); k > 0; k--) {
                String[] p = projects.get(r.nextInt(projects.size()));
                m.projects.add(p[0] + "-" + p[1]);
            }
            musicians.add(m);
        }
    }

    private static Account account(String id, String mobile, String name, boolean disabled) {
        Account a = new Account();
        a.id = id; a.mobile = mobile; a.md5 = md5(PASSWORD); a.name = name; a.disabled = disabled;
        return a;
    }

    /** A new ticket with a unique 10-digit code, added to the station. */
    private Ticket ticket(Station s, String oid, String name, String mobile, int type, int count, long pay, Random r) {
        Ticket t = new Ticket();
        t.id = String.valueOf(10000 + seq++);
        do {
            t.code = String.valueOf(6100000000L + r.nextInt(900000000));
        } while (ticketByCode(t.code) != null);
        t.oid = oid; t.nickname = name; t.mobile = mobile; t.tname = TNAMES[type]; t.orderCount = count;
        t.price = new int[]{80, 120, 280}[type] + Integer.parseInt(s.id) % 5 * 20;
        t.payTime = pay; t.sendTime = pay + 60;
        s.tickets.add(t);
        return t;
    }

    public synchronized Ticket ticketByCode(String code) {
        for (Station s : stations) for (Ticket t : s.tickets) if (t.code.equals(code)) return t;
        return null;
    }

    private static byte[] png(int rgb) {
        try {
            BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) im.setRGB(x, y, (x + y) % 8 < 4 ? rgb : 0xffffff);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            return o.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- http

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/temp/") || path.startsWith("/files/")) {
                byte[] f = files.get(path.substring(1));
                send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f,
                        path.endsWith(".zip") ? "application/zip" : path.endsWith(".png") ? "image/png" : "application/octet-stream");
                return;
            }
            if (path.equals("/update_log.json")) {
                reply(ex, 200, ok("ok", obj("type", updateType, "change_result", obj("allow_version_codes", allowVersionCodes,
                        "url", url() + "/files/app-release.apk", "change_log", changeLog))));
                return;
            }
            boolean multipart = path.equals("/fans_data/upload_avatar");
            JSONObject req = multipart || body.length == 0 ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            if (req == null) req = new JSONObject();
            if (path.equals("/login")) {
                reply(ex, 200, login(req));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? "" : auth.replaceFirst("(?i)^bearer", "").trim();
            if (token.isEmpty() || token.equals("null")) {
                reply(ex, 401, err(401, "未登录"));
                return;
            }
            Account acc = null;
            for (Account a : accounts) if (a.id.equals(tokens.get(token))) acc = a;
            if (acc == null) {
                reply(ex, 200, err(3008, "登录已失效，请重新登录"));
                return;
            }
            JSONObject out = multipart ? upload(ex, body) : route(path, req, acc, token);
            reply(ex, out == null ? 404 : 200, out == null ? err(404, "接口不存在") : out);
        } catch (RuntimeException e) {
            reply(ex, 500, err(500, "服务器错误：" + e));
        }
    }

    private JSONObject route(String path, JSONObject req, Account acc, String token) {
        switch (path) {
            case "/logout": tokens.remove(token); return ok("退出成功", null);
            case "/check_ticket/home": return home(acc);
            case "/check_ticket/list": return stationList(req);
            case "/check_ticket/search_tour": return searchTour(req);
            case "/check_ticket/search_order": return searchOrder(req);
            case "/check_ticket/show_detail": return showDetail(req);
            case "/check_ticket/get_package": return getPackage(req);
            case "/check_ticket/sync": return sync(req);
            case "/check_ticket/child_account_list": return childList(req);
            case "/check_ticket/add_account": return addChild(req);
            case "/check_ticket/delete_account": return deleteChild(req);
            case "/fans_data/musician_list": return musicianList(req);
            case "/fans_data/musician_info": return musicianInfo(req);
            case "/fans_data/sex_list": return sexList(req);
            case "/fans_data/region_list": return regionList(req);
            case "/fans_data/fans_list": return fansList(req);
            case "/fans_data/init_musician": return initMusician(req);
            case "/fans_data/add_musician": return saveMusician(req, true);
            case "/fans_data/edit_musician": return saveMusician(req, false);
            default: return null;
        }
    }

    private JSONObject login(JSONObject req) {
        Account a = null;
        for (Account x : accounts) if (x.mobile.equals(req.getString("account"))) a = x;
        if (a == null) return err(2002, "账号不存在");
        if (a.disabled) return err(2004, "账号已停用");
        if (!a.md5.equalsIgnoreCase(req.getString("passwd"))) return err(2003, "密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return ok("登录成功", obj("account_id", a.id, "account_token", token));
    }

    // ---------------------------------------------------------------- tickets

    private JSONObject home(Account acc) {
        int sell = 0, people = 0, checking = 0, fans = 0, projectNum = 0;
        Station recent = null;
        for (Station s : stations) {
            for (Ticket t : s.tickets) sell += t.price;
            people += s.tickets.size();
            if ("checking".equals(s.status)) {
                checking++;
                if (recent == null || s.startTime < recent.startTime) recent = s;
            }
        }
        for (Musician m : musicians) fans += m.fans.size();
        for (String[] p : projects) if ("project".equals(p[1])) projectNum++;
        JSONObject ct = obj("recent_tour_title", recent == null ? "" : recent.title,
                "recent_tour_time", recent == null ? "" : fmt("yyyy-MM-dd HH:mm", recent.startTime),
                "wait_check_tour", checking, "finish_check_tour", stations.size() - checking);
        return ok("ok", obj("user_avatar", acc.avatar.isEmpty() ? "" : url() + "/" + acc.avatar, "user_name", acc.name,
                "sell_money", sell, "init_project_num", projectNum, "init_tour_num", stations.size(),
                "project_people", fans, "tour_people", people, "scroll_data", obj("check_ticket", ct),
                "fans_info", obj("fans_num", fans, "musician_num", musicians.size())));
    }

    /** {status, page_num from 1, limit}: "checking" soonest first, "end" latest first. */
    private JSONObject stationList(JSONObject req) {
        final String status = req.getString("status");
        List<Station> l = new ArrayList<>();
        for (Station s : stations) if (s.status.equals(status)) l.add(s);
        l.sort(new Comparator<Station>() {
            public int compare(Station a, Station b) {
                return "end".equals(status) ? Long.compare(b.startTime, a.startTime) : Long.compare(a.startTime, b.startTime);
            }
        });
        return ok("ok", stationRows(page(l, num(req, "page_num", 1) - 1, num(req, "limit", 10))));
    }

    /** {key, page_num from 0, limit}: stations whose title contains key. */
    private JSONObject searchTour(JSONObject req) {
        String key = str(req, "key").toLowerCase();
        List<Station> l = new ArrayList<>();
        for (Station s : stations) if (s.title.toLowerCase().contains(key)) l.add(s);
        return ok("ok", stationRows(page(l, num(req, "page_num", 0), num(req, "limit", 5))));
    }

    private JSONArray stationRows(List<Station> l) {
        JSONArray a = new JSONArray();
        for (Station s : l)
            a.add(obj("s_id", s.id, "img", url() + "/" + s.img, "title", s.title, "start_time", fmt("yyyy-MM-dd HH:mm", s.startTime),
                    "check_count", checked(s), "sales_count", s.tickets.size(), "is_syn", s.syncTime == 0 ? "1" : "2"));
        return a;
    }

    /** {key, s_id, page_num from 0, limit}: the station's tickets whose buyer, mobile, code or order id match. */
    private JSONObject searchOrder(JSONObject req) {
        Station s = station(req.getString("s_id"));
        if (s == null) return err(4004, "场次不存在");
        String key = str(req, "key");
        List<Ticket> l = new ArrayList<>();
        for (Ticket t : s.tickets)
            if (t.nickname.contains(key) || t.mobile.contains(key) || t.code.contains(key) || t.oid.equals(key)) l.add(t);
        JSONArray a = new JSONArray();
        for (Ticket t : page(l, num(req, "page_num", 0), num(req, "limit", 5)))
            a.add(obj("code", t.code, "oid", t.oid, "user_name", t.nickname, "mobile", t.mobile, "t_title", t.tname,
                    "t_price", t.price, "check_status", t.status));
        return ok("ok", a);
    }

    private JSONObject showDetail(JSONObject req) {
        Station s = station(req.getString("s_id"));
        if (s == null) return err(4004, "场次不存在");
        return ok("ok", obj("img", url() + "/" + s.img, "title", s.title, "timestamp", tick(),
                "syn_time", s.syncTime == 0 ? "" : fmt("yyyy-MM-dd HH:mm:ss", s.syncTime)));
    }

    /** Builds temp/<name>.zip holding <name>.json = {"data":[ticket rows]}; replies its name and the stamp. */
    private JSONObject getPackage(JSONObject req) {
        Station s = station(req.getString("station_id"));
        if (s == null) return err(4004, "场次不存在");
        long stamp = tick();
        String name = "tickets_" + s.id + "_" + stamp;
        JSONArray rows = new JSONArray();
        for (Ticket t : s.tickets) rows.add(ticketRow(s, t));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry(name + ".json"));
            z.write(obj("data", rows).toJSONString().getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put("temp/" + name + ".zip", bo.toByteArray());
        JSONObject o = ok("ok", obj("url", name + ".zip"));
        o.put("timestamp", stamp);
        return o;
    }

    /** One row with the columns TicketInfoDao.addAllTicket reads. */
    private JSONObject ticketRow(Station s, Ticket t) {
        return obj("id", t.id, "code", t.code, "oid", t.oid, "mobile", t.mobile, "send_time", t.sendTime,
                "check_time", t.checkTime, "status", t.status, "nickname", t.nickname, "title", s.title,
                "sale_count", s.tickets.size(), "check_count", checked(s), "start_time", s.startTime, "pay_time", t.payTime,
                "ac_status", s.status, "tname", t.tname, "presell_price", t.price, "order_count", t.orderCount);
    }

    /**
     * {station_id, sync [{ticket_id, check_time}], last_syn_timesteamp}: records the checks (a ticket
     * already checked keeps its first check), then returns tickets added and checks recorded after
     * last_syn_timesteamp, with the new stamp.
     */
    private JSONObject sync(JSONObject req) {
        Station s = station(req.getString("station_id"));
        if (s == null) return err(4004, "场次不存在");
        long last = num(req, "last_syn_timesteamp", 0), stamp = tick();
        JSONArray sync = req.getJSONArray("sync");
        for (int i = 0; sync != null && i < sync.size(); i++) {
            JSONObject c = sync.getJSONObject(i);
            for (Ticket t : s.tickets) {
                if (t.id.equals(c.getString("ticket_id")) && "send".equals(t.status)) {
                    t.status = "check";
                    t.checkTime = str(c, "check_time").isEmpty() ? "" + stamp : c.getString("check_time");
                    t.syncedAt = stamp;
                }
            }
        }
        s.syncTime = stamp;
        JSONArray added = new JSONArray(), checked = new JSONArray();
        for (Ticket t : s.tickets) {
            if (t.addedAt > last) added.add(ticketRow(s, t));
            if (t.syncedAt > last) checked.add(obj("code", t.code, "status", t.status, "check_time", t.checkTime));
        }
        JSONObject o = ok("同步成功", obj("new_ticket", added, "have_syn_ticket", checked));
        o.put("timestamp", stamp);
        return o;
    }

    private JSONObject childList(JSONObject req) {
        Station s = station(req.getString("station_id"));
        if (s == null) return err(4004, "场次不存在");
        JSONArray a = new JSONArray();
        a.add(new JSONObject()); // the add tile at position 0
        for (String[] c : s.children) a.add(obj("phone", c[1], "active_id", c[0]));
        return ok("ok", a);
    }

    private JSONObject addChild(JSONObject req) {
        Station s = station(req.getString("station_id"));
        if (s == null) return err(4004, "场次不存在");
        String mobile = str(req, "mobile").trim();
        if (!mobile.matches("1\\d{10}")) return err(4001, "手机号格式不正确");
        for (String[] c : s.children) if (c[1].equals(mobile)) return err(4002, "该手机号已添加");
        s.children.add(new String[]{"a" + seq++, mobile});
        return ok("添加成功", null);
    }

    private JSONObject deleteChild(JSONObject req) {
        for (Station s : stations)
            for (String[] c : s.children)
                if (c[0].equals(req.getString("active_id")) && c[1].equals(req.getString("mobile"))) {
                    s.children.remove(c);
                    return ok("删除成功", null);
                }
        return err(4003, "子账号不存在");
    }

    private static int checked(Station s) {
        int n = 0;
        for (Ticket t : s.tickets) if ("check".equals(t.status)) n++;
        return n;
    }

    // ---------------------------------------------------------------- fans

    public synchronized Musician musician(String id) {
        for (Musician m : musicians) if (m.id.equals(id)) return m;
        return null;
    }

    private String icon(Musician m) { return m.icon.isEmpty() ? "" : url() + "/" + m.icon; }

    private JSONObject musicianList(JSONObject req) {
        JSONArray a = new JSONArray();
        for (Musician m : page(musicians, num(req, "page_num", 1) - 1, num(req, "limit", 12))) {
            int support = 0;
            for (Fan f : m.fans) support += f.amount;
            a.add(obj("m_id", m.id, "musician_name", m.name, "fans_num", m.fans.size(), "support_price", support, "m_icon", icon(m)));
        }
        return ok("ok", a);
    }

    private JSONObject musicianInfo(JSONObject req) {
        Musician m = musician(req.getString("mid"));
        return m == null ? err(4005, "音乐人不存在") : ok("ok", obj("m_icon", icon(m), "m_name", m.name));
    }

    private JSONObject sexList(JSONObject req) {
        Musician m = musician(req.getString("mid"));
        if (m == null) return err(4005, "音乐人不存在");
        JSONArray a = new JSONArray();
        for (int sex = 1; sex <= 2; sex++) {
            int n = 0;
            for (Fan f : m.fans) if (f.sex == sex) n++;
            a.add(obj("sex", sex, "fans_total", n, "scale", scale(n, m.fans.size())));
        }
        return ok("ok", obj("sex_data", a));
    }

    /** page "index": the top 5 provinces and more_region; page "list": every province. */
    private JSONObject regionList(JSONObject req) {
        Musician m = musician(req.getString("mid"));
        if (m == null) return err(4005, "音乐人不存在");
        final Map<String, Integer> count = new LinkedHashMap<>();
        for (Fan f : m.fans) count.put(f.province, count.containsKey(f.province) ? count.get(f.province) + 1 : 1);
        List<String> names = new ArrayList<>(count.keySet());
        names.sort(new Comparator<String>() {
            public int compare(String a, String b) { return count.get(b) - count.get(a); }
        });
        JSONArray all = new JSONArray();
        for (String p : names) all.add(obj("province", p, "fans_total", count.get(p), "scale", scale(count.get(p), m.fans.size())));
        if (!"index".equals(req.getString("page"))) return ok("ok", all);
        return ok("ok", obj("region_data", page(all, 0, 5), "more_region", all.size() > 5 ? "1" : "0"));
    }

    private static int scale(int n, int total) { return total == 0 ? 0 : Math.round(n * 100f / total); }

    /** Fans by amount paid; page "index": top 5, fans_num, more_fans; page "list": page_num from 1, limit. */
    private JSONObject fansList(JSONObject req) {
        Musician m = musician(req.getString("mid"));
        if (m == null) return err(4005, "音乐人不存在");
        List<Fan> l = new ArrayList<>(m.fans);
        l.sort(new Comparator<Fan>() {
            public int compare(Fan a, Fan b) { return b.amount - a.amount; }
        });
        boolean index = "index".equals(req.getString("page"));
        JSONArray a = new JSONArray();
        for (Fan f : index ? page(l, 0, 5) : page(l, num(req, "page_num", 1) - 1, num(req, "limit", 15)))
            a.add(obj("nickname", f.nickname, "order_amount", f.amount, "sex", f.sex));
        return ok("ok", index ? obj("fans_data", a, "fans_num", l.size(), "more_fans", l.size() > 5 ? "1" : "0") : a);
    }

    /** {mid or nothing}: every project with is_relate for that musician, and the musician's name and icon. */
    private JSONObject initMusician(JSONObject req) {
        Musician m = req.containsKey("mid") ? musician(req.getString("mid")) : null;
        if (req.containsKey("mid") && m == null) return err(4005, "音乐人不存在");
        JSONArray a = new JSONArray();
        for (String[] p : projects)
            a.add(obj("p_id", p[0], "type", p[1], "title", p[2], "is_relate", m != null && m.projects.contains(p[0] + "-" + p[1]) ? "1" : "0"));
        return ok("ok", obj("pro_info", a, "musician_info", obj("m_name", m == null ? "" : m.name, "m_icon", m == null ? "" : icon(m))));
    }

    /** add_musician {name, path, info} or edit_musician {id, name, info}; info is "p_id-type,…". */
    private JSONObject saveMusician(JSONObject req, boolean add) {
        Musician m = add ? new Musician() : musician(req.getString("id"));
        if (m == null) return err(4005, "音乐人不存在");
        String name = str(req, "name").trim();
        if (name.isEmpty()) return err(4006, "音乐人名称不能为空");
        Set<String> chosen = new LinkedHashSet<>();
        for (String item : str(req, "info").split(","))
            for (String[] p : projects) if (item.trim().equals(p[0] + "-" + p[1])) chosen.add(item.trim());
        if (chosen.isEmpty()) return err(4007, "请选择项目");
        if (add) {
            int id = musicians.size() + 1;
            while (musician("" + id) != null) id++;
            m.id = "" + id;
            m.icon = str(req, "path");
            musicians.add(m);
        }
        m.name = name;
        m.projects.clear();
        m.projects.addAll(chosen);
        return ok(add ? "添加成功" : "修改成功", obj("m_id", m.id));
    }

    /** Multipart upload: the file part is named "data"; header mid names the musician it is for. */
    private JSONObject upload(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = b < 0 ? -1 : text.indexOf("name=\"data\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(b + 9).replace("\"", "").trim(), start + 4);
        if (end < 0) return err(4008, "没有上传文件");
        String path = "files/avatar_" + seq++ + ".png";
        files.put(path, text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        Musician m = musician(ex.getRequestHeaders().getFirst("mid"));
        if (m != null) m.icon = path;
        return ok("上传成功", obj("path", path, "url", url() + "/" + path));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject o = err(200, msg);
        if (data != null) o.put("data", data);
        return o;
    }

    private static JSONObject err(int code, String msg) { return obj("code", code, "msg", msg); }

    private static <T> List<T> page(List<T> all, int index, int limit) {
        int from = Math.max(0, index) * limit;
        if (limit <= 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    private static int num(JSONObject o, String key, int def) {
        try {
            return (int) Long.parseLong(str(o, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String fmt(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(seconds * 1000));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, JSONObject o) throws IOException {
        send(ex, status, o.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }
}

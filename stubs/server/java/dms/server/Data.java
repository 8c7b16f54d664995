// Stand-in for the DMS back-end server (not to be had): the seed data and the in-memory state every answer is computed from.
package dms.server;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Seed (read from seed.json) and state. Goods are codes; each code has an owner (an organisation
 * code) and, until the receiver signs for it, the number of the inbound order it travels in.
 * Drafts and documents are {@link Doc}s: a draft has an empty orderNum.
 */
class Data {

    static final String FACTORY = "FACTORY";
    static final String DONE = "已完成";
    static final String FAILED = "提交失败";
    static final String DRAFT = "未完成";

    final Seed seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Org> orgs = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Code> codes = new LinkedHashMap<>();
    final List<Doc> docs = new ArrayList<>();
    final List<InSale> inSales = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Set<String>> readMessages = new HashMap<>();
    final Map<String, Set<String>> deletedMessages = new HashMap<>();
    final Map<String, Set<String>> favorites = new HashMap<>();
    final Map<String, Set<String>> storeSuppliers = new HashMap<>();
    final Map<String, Set<String>> lockedProducts = new HashMap<>();
    final List<TraceLog> traceLogs = new ArrayList<>();
    final Map<String, String> answers = new HashMap<>();
    final Set<String> biTokens = new LinkedHashSet<>();
    String baseUrl = "";
    private int serial = 1000;

    private Data(Seed seed) {
        this.seed = seed;
        for (User u : seed.users) users.put(u.account, u);
        for (Org o : seed.orgs) {
            orgs.put(o.code, o);
            if (o.suppliers != null) storeSuppliers.put(o.code, new LinkedHashSet<>(o.suppliers));
        }
        for (Product p : seed.products) products.put(p.code, p);
        for (Code c : seed.codes) codes.put(c.code, c);
        // children take the product and owner of their box or case when the seed leaves them out
        for (Code c : seed.codes) {
            Code top = c;
            while ((top.product == null || top.owner == null) && top.parent != null) top = codes.get(top.parent);
            if (c.product == null) c.product = top.product;
            if (c.owner == null) c.owner = top.owner;
            for (Code p = c; c.batch.isEmpty() && p != null; p = p.parent == null ? null : codes.get(p.parent)) {
                c.batch = p.batch;
                c.inTime = p.inTime;
            }
        }
        for (InSale s : seed.inSales) {
            inSales.add(s);
            if (s.signed) continue;
            for (String code : s.codes) {
                for (Code c : withChildren(codes.get(code))) {
                    c.owner = s.receiver;
                    c.pending = s.orderNum;
                }
            }
        }
        for (Doc d : seed.documents) {
            for (Line l : d.lines) {
                Code c = codes.get(l.code);
                l.product = c.product;
                l.kind = kind(l.code);
            }
            docs.add(d);
        }
        for (Message msg : seed.messages) msg.time = day(msg.time);
        for (Notice n : seed.notices) n.updateTime = day(n.updateTime);
        if (seed.favorites != null) {
            seed.favorites.forEach((k, v) -> favorites.put(k, new LinkedHashSet<>(v)));
        }
    }

    /** Reads seed.json from the class path (/dms/server/seed.json) or, failing that, from the source tree. */
    static Data load() {
        try (InputStream in = openSeed()) {
            Seed seed = DmsServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            return new Data(seed);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private static InputStream openSeed() throws Exception {
        InputStream in = Data.class.getResourceAsStream("/dms/server/seed.json");
        if (in != null) return in;
        for (Path p : new Path[]{Paths.get("stubs/server/java/dms/server/seed.json"), Paths.get("seed.json")}) {
            if (Files.exists(p)) return Files.newInputStream(p);
        }
        throw new IllegalStateException("seed.json not found");
    }

    // ---- small helpers ----

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String nextNumber(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++serial);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The code kind the app derives from the text: "bottle", "case" or "box". */
    static String kind(String code) {
        if (code.contains("HTTPS://A") || code.contains("HTTPS://SJF.SAO.SO/P/")) return "bottle";
        if (code.contains("HTTPS://B") || code.contains("HTTPS://SJF.SAO.SO/H/")) return "case";
        return "box";
    }

    /** Seed times may be given as "today", "today-N" (days back), optionally followed by a time. */
    static String day(String time) {
        if (time == null || !time.startsWith("today")) return time;
        String rest = time.substring(5);
        int back = 0;
        if (rest.startsWith("-")) {
            String n = rest.substring(1).split(" ")[0];
            back = Integer.parseInt(n);
            rest = rest.substring(1 + n.length());
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - back * 86_400_000L)) + rest;
    }

    static String kindName(String kind) {
        return "box".equals(kind) ? "箱码" : "case".equals(kind) ? "盒码" : "瓶码";
    }

    Org org(String code) {
        Org o = code == null ? null : orgs.get(code);
        return o != null ? o : new Org(code == null ? "" : code, code == null ? "" : code);
    }

    String orgName(String code) {
        return org(code).name;
    }

    Product product(String code) {
        Product p = products.get(code);
        return p != null ? p : new Product(code, code);
    }

    /** The code and everything packed in it (a box's cases, a case's bottle). */
    List<Code> withChildren(Code c) {
        List<Code> out = new ArrayList<>();
        if (c == null) return out;
        out.add(c);
        for (Code child : codes.values()) {
            if (c.code.equals(child.parent)) out.addAll(withChildren(child));
        }
        return out;
    }

    /** Codes owned (and signed for) by an organisation that count as stock: boxes, and loose cases/bottles. */
    List<Code> stockOf(String owner, boolean includePending) {
        List<Code> out = new ArrayList<>();
        for (Code c : codes.values()) {
            if (!owner.equals(c.owner) || (!includePending && c.pending != null)) continue;
            if (c.parent != null && owner.equals(codes.get(c.parent).owner)) continue;
            out.add(c);
        }
        return out;
    }

    /** [boxes, cases] of one product in an owner's stock. */
    int[] count(String owner, String product, boolean includePending) {
        int[] n = new int[2];
        for (Code c : stockOf(owner, includePending)) {
            if (c.product.equals(product)) n["box".equals(kind(c.code)) ? 0 : 1]++;
        }
        if (seed.extraStock != null) {
            for (ExtraStock e : seed.extraStock) {
                if (e.owner.equals(owner) && e.product.equals(product)) {
                    n[0] += e.box;
                    n[1] += e.cas;
                }
            }
        }
        return n;
    }

    /** [boxes, cases, usable boxes, usable cases] of a product: the book stock a check compares with. */
    int[] book(String owner, String product) {
        int[] all = count(owner, product, true), usable = count(owner, product, false);
        return new int[]{all[0], all[1], usable[0], usable[1]};
    }

    /** A stock check's result: the owner's usable stock of the product becomes [box, case], by a quantity beside its codes. */
    void setStock(String owner, String product, int[] counted) {
        int[] usable = count(owner, product, false);
        ExtraStock e = new ExtraStock();
        e.owner = owner;
        e.product = product;
        e.box = counted[0] - usable[0];
        e.cas = counted[1] - usable[1];
        seed.extraStock.add(e);
    }

    /** Products an owner has any stock of (codes or seeded quantities), in seed order. */
    List<Product> productsOf(String owner) {
        List<Product> out = new ArrayList<>();
        for (Product p : products.values()) {
            int[] n = count(owner, p.code, true);
            if (n[0] + n[1] != 0) out.add(p);
        }
        return out;
    }

    /** The user's draft of a scan type (for group buys: of that order), or null. */
    Doc draft(User u, int scanType, String orderCode) {
        for (Doc d : docs) {
            if (d.isDraft() && d.user.equals(u.account) && d.scanType == scanType
                    && (scanType != 8 || orderCode == null || orderCode.isEmpty() || orderCode.equals(d.orderCode))) {
                return d;
            }
        }
        return null;
    }

    Doc doc(String orderNum) {
        if (orderNum == null || orderNum.isEmpty()) return null;
        for (Doc d : docs) {
            if (orderNum.equals(d.orderNum)) return d;
        }
        return null;
    }

    /** The draft line holding this code, or holding a box/case the code is packed in, or packed in it. */
    Line scannedIn(User u, String code) {
        Code c = codes.get(code);
        Set<String> related = new LinkedHashSet<>();
        for (Code x : withChildren(c)) related.add(x.code);
        for (Code p = c; p != null && p.parent != null; p = codes.get(p.parent)) related.add(p.parent);
        for (Doc d : docs) {
            if (!d.isDraft() || !d.user.equals(u.account)) continue;
            for (Line l : d.lines) {
                if (related.contains(l.code)) return l;
            }
        }
        return null;
    }

    InSale inSale(String orderNum) {
        for (InSale s : inSales) {
            if (s.orderNum.equals(orderNum)) return s;
        }
        return null;
    }

    /** Moves a code with its contents to a new owner; pending is the inbound order number or null. */
    void move(String code, String owner, String pending) {
        for (Code c : withChildren(codes.get(code))) {
            c.owner = owner;
            c.pending = pending;
        }
    }

    // ---- seed and state classes ----

    static class Seed {
        String appVersion;
        String appUrl;
        List<User> users = new ArrayList<>();
        List<Org> orgs = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<Code> codes = new ArrayList<>();
        List<InSale> inSales = new ArrayList<>();
        List<Doc> documents = new ArrayList<>();
        List<GroupBuy> groupBuys = new ArrayList<>();
        List<ExtraStock> extraStock = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        List<String> banners = new ArrayList<>();
        Map<String, List<String>> homeModules = new HashMap<>();
        Map<String, List<String>> reportModels = new HashMap<>();
        Map<String, List<String>> favorites = new HashMap<>();
        Map<String, List<String>> beginningCheck = new HashMap<>();
        List<JsonObject> powerBi = new ArrayList<>();
        JsonObject questionnaire;
        List<Question> questions = new ArrayList<>();
        List<JsonObject> customerService = new ArrayList<>();
        List<JsonObject> abnormalCodes = new ArrayList<>();
    }

    static class User {
        int id;
        String account;
        String password;
        int objType;
        String objCode;
        String name;
        String phone;
        String imei;
    }

    static class Org {
        String code;
        String name;
        /** SD, T1, T2, SHOP, GROUPON, KA, OTHER, XS (a salesman's desk), FACTORY */
        String kind;
        String parent;
        String quicklyCode = "";
        String licenseName = "";
        String address = "";
        String manager = "";
        String phone = "";
        /** account of the salesman who looks after it */
        String salesman;
        String area = "";
        int status = 1;
        boolean returnToFactory;
        List<String> suppliers;

        Org() {
        }

        Org(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    static class Product {
        String code;
        String name;
        /** "1" own goods, "2" gifts */
        String use = "1";
        String series = "";
        String description = "";
        /** cases in one box */
        int perBox = 6;

        Product() {
        }

        Product(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    static class Code {
        String code;
        String product;
        String owner;
        String parent;
        String batch = "";
        String inTime = "";
        /** the sales area a box is meant for; "" = that of the SD it is sold to */
        String area = "";
        transient String pending;
    }

    /** An inbound order waiting for its receiver to sign (from the distillery or a dealer's outbound document). */
    static class InSale {
        String orderNum;
        /** the sender's outbound document, when a dealer sent it */
        String docNum;
        String receiver;
        String sender;
        String date;
        List<String> codes = new ArrayList<>();
        boolean signed;
        boolean factory = true;
    }

    static class ExtraStock {
        String owner;
        String product;
        int box;
        int cas;
    }

    /** A draft (orderNum "") or a document of a scan type 1..8. */
    static class Doc {
        String orderNum = "";
        int scanType;
        /** consignee type (outbound) or mode (returns, checks) */
        int type;
        String user;
        /** the organisation doing it */
        String objCode;
        /** the other side: consignee, source, checked object */
        String target;
        String orderCode = "";
        String status = DRAFT;
        String createDate;
        String address = "";
        String inventoryType = "扫码盘库";
        int invenType = 1;
        List<Line> lines = new ArrayList<>();
        /** count-by-quantity checks: product -> [box, case] counted */
        Map<String, int[]> counted = new LinkedHashMap<>();
        /** book stock at commit time: product -> [box, case, usable box, usable case] */
        Map<String, int[]> book = new LinkedHashMap<>();
        long touched;

        boolean isDraft() {
            return orderNum == null || orderNum.isEmpty();
        }

        int boxes() {
            if (!counted.isEmpty()) return counted.values().stream().mapToInt(n -> n[0]).sum();
            return (int) lines.stream().filter(l -> "box".equals(l.kind)).count();
        }

        int cases() {
            if (!counted.isEmpty()) return counted.values().stream().mapToInt(n -> n[1]).sum();
            return (int) lines.stream().filter(l -> !"box".equals(l.kind)).count();
        }

        /** product -> [box, case]: counted, or scanned */
        Map<String, int[]> counts() {
            if (!counted.isEmpty()) return counted;
            Map<String, int[]> n = new LinkedHashMap<>();
            for (Line l : lines) n.computeIfAbsent(l.product, p -> new int[2])["box".equals(l.kind) ? 0 : 1]++;
            return n;
        }
    }

    static class Line {
        String code;
        transient String product;
        transient String kind;
        boolean abnormal;
        String msg = "";
    }

    static class GroupBuy {
        String orderCode;
        String sender;
        String receiver;
        String createTime;
        String orderType = "团购订单";
        String remark = "";
        String recommendName = "";
        boolean cancelled;
        String cancelTime = "";
        String reason = "";
        /** "1" a person, "2" a company */
        String customerType = "2";
        /** engravings ordered: productCode, productName, engravingType, textProcess, textColor, engravingTxt */
        List<JsonObject> crafts = new ArrayList<>();
        List<Plan> products = new ArrayList<>();
    }

    static class Plan {
        String product;
        int box;
        int cas;
    }

    static class Message {
        String id;
        /** an account, or "" for everyone */
        String account = "";
        /** waitForSign, negativeStorage, availStorageOffset, questionaire, annoucement, oneMonthNotSign, abnormalWarehousing, inconsistentReceipt */
        String group;
        String time;
        String title = "";
        List<Map<String, String>> items = new ArrayList<>();
        /** a file under files/, e.g. "notice-1.pdf" */
        String file = "";
        boolean alert;
    }

    static class Notice {
        String id;
        String name;
        String updateTime;
        String content = "";
        /** a PDF under files/, or "" for a web page */
        String file = "";
        /** objTypes that see it; empty for all */
        List<Integer> objTypes = new ArrayList<>();
    }

    static class Question {
        String question;
        boolean radio;
        List<Answer> answer = new ArrayList<>();
    }

    static class Answer {
        String questionOption;
        int code;
    }

    static class TraceLog {
        String logId;
        String account;
        String code;
        String createTime;
        String address;
        boolean areaOk;
    }
}

// Stand-in for the DMS back-end server (not to be had): tracing, barcode information, stores, count-by-quantity checks, reports, BI pages, questionnaire, abnormal codes and customer service.
package dms.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dms.server.Data.Code;
import dms.server.Data.Doc;
import dms.server.Data.InSale;
import dms.server.Data.Line;
import dms.server.Data.Org;
import dms.server.Data.Product;
import dms.server.Data.Question;
import dms.server.Data.TraceLog;
import dms.server.Data.User;
import dms.server.DmsServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static dms.server.Res.map;

/** Endpoints of tracing, barcode information and stores, count-by-quantity checks, reports and BI pages, the questionnaire, abnormal codes and customer service. */
class QueryApi {

    private final Data data;
    private final TaskApi tasks;
    /** account -> dealer -> time its stock was locked for counting */
    private final Map<String, Map<String, Long>> saleLocks = new HashMap<>();

    private QueryApi(Data data) {
        this.data = data;
        this.tasks = new TaskApi(data);
    }

    static void register(DmsServer s) {
        QueryApi q = new QueryApi(s.data);
        s.on("tbtraceabilitycode/info", q::traceInfo);
        s.on("tbtraceabilitycode/warehouseout", r -> q.stage(r, "warehouseout"));
        s.on("tbtraceabilitycode/sd", r -> q.stage(r, "SD"));
        s.on("tbtraceabilitycode/t1", r -> q.stage(r, "T1"));
        s.on("tbtraceabilitycode/t2", r -> q.stage(r, "T2"));
        s.on("tbtraceabilitycode/terminal", r -> q.stage(r, "terminal"));
        s.on("tbtraceabilitycode/history", q::traceHistory);
        s.on("tbtraceabilitycode/historyDetail", q::traceHistoryDetail);
        s.on("barcode/basicInfo", q::barcodeInfo);
        s.on("store/list", q::stores);
        s.on("store/supplyList", q::suppliers);
        s.on("store/binding", r -> q.bind(r, true));
        s.on("store/relieve", r -> q.bind(r, false));
        s.on("inventory/getAgentList", q::agents);
        s.on("inventory/dealerList", q::salesmanDealers);
        s.on("inventory/productList", r -> q.checkGoods(r, r.has("agentCode") ? r.param("agentCode") : r.user.objCode));
        s.on("inventory/saleProductList", r -> q.checkGoods(r, r.param("dearCode")));
        s.on("inventory/setProduct", q::lockProducts);
        s.on("inventory/unLockProduct", q::unlockProduct);
        s.on("inventory/cancelLock", r -> {
            q.data.lockedProducts.remove(r.user.account);
            return Res.ok(true);
        });
        s.on("inventory/submitNum", r -> q.submitCount(r, r.has("agentCode") ? r.param("agentCode") : r.user.objCode));
        s.on("inventory/submitSaleNum", r -> q.submitCount(r, q.bodyString(r, "dearCode")));
        s.on("inventory/lockSaleProduct", q::lockSale);
        s.on("inventory/removeSalePorduct", q::unlockSale);
        s.on("user/dealerList", q::dealerList);
        s.on("user/reportmodel", r -> Res.ok(q.data.seed.reportModels.getOrDefault(String.valueOf(r.user.objType), new ArrayList<>())));
        s.on("storemonthstatement/index", r -> q.movement(r, "1"));
        s.on("storemonthstatement/index/sample", r -> q.movement(r, "2"));
        s.on("storemonthstatement/detail", q::movementDetail);
        s.on("tbstoreflowsheet/nowTimeStore", r -> q.currentStock(r, "1"));
        s.on("tbstoreflowsheet/nowTimeStore/sample", r -> q.currentStock(r, "2"));
        s.on("powerBi/list", q::powerBiList);
        s.on("powerBi/getToken", r -> {
            String token = "BI-" + q.data.newToken();
            q.data.biTokens.add(token);
            return Res.ok(token);
        });
        s.on("echart/get_EmbedToken", q::embedToken);
        s.on("user/customerService", r -> Res.ok(q.data.seed.customerService));
        s.on("questionnaire/list", r -> Res.ok(q.data.seed.questions));
        s.on("questionnaire/new", r -> Res.ok(q.data.seed.questionnaire));
        s.on("questionnaire/commit", q::answer);
        s.on("admin/tbabnormalbarcode/getAll", q::abnormalCodes);
    }

    // ---- tracing ----

    /** One stage of a code's journey: who sent which document holding it (or the box/case it is packed in). */
    private static class Step {
        String number;
        String sender;
        String receiver;
        String time;
    }

    private List<Step> journey(Code c) {
        Set<String> family = new HashSet<>();
        for (Code p = c; p != null; p = p.parent == null ? null : data.codes.get(p.parent)) family.add(p.code);
        List<Step> steps = new ArrayList<>();
        for (InSale s : data.inSales) {
            if (s.factory && s.codes.stream().anyMatch(family::contains)) steps.add(step(s.orderNum, Data.FACTORY, s.receiver, s.date));
        }
        for (Doc doc : data.docs) {
            if ((doc.scanType == 1 || doc.scanType == 8) && Data.DONE.equals(doc.status)
                    && doc.lines.stream().anyMatch(l -> family.contains(l.code) && !l.abnormal)) {
                steps.add(step(doc.orderNum, doc.objCode, doc.target, doc.createDate));
            }
        }
        steps.sort((a, b) -> a.time.compareTo(b.time));
        return steps;
    }

    private static Step step(String number, String sender, String receiver, String time) {
        Step s = new Step();
        s.number = number;
        s.sender = sender;
        s.receiver = receiver;
        s.time = time;
        return s;
    }

    /** The bean of one stage, or null when the code has not been through it. */
    private Map<String, Object> stageBean(Code c, String stage) {
        for (Step s : journey(c)) {
            Org from = data.org(s.sender), to = data.org(s.receiver);
            if (stage.equals("warehouseout") && Data.FACTORY.equals(s.sender)) {
                // saleArea (the short, cross-area form) only when the box was sold outside its area
                Code box = c;
                while (box.parent != null) box = data.codes.get(box.parent);
                return map("saleArea", box.area.isEmpty() || box.area.equals(to.area) ? null : to.area, "sdName", to.name,
                        "area", to.area, "createTime", s.time, "code", s.number);
            }
            if (stage.equals(from.kind)) {
                return map("type", stage.equals("SD") ? 1 : stage.equals("T1") ? 2 : 3, "sendCode", from.code, "outTime", s.time,
                        "code", s.number, "receivingName", to.name, "receivingNmae", to.name, "sendName", from.name, "snedName", from.name);
            }
            if (stage.equals("terminal") && !Data.FACTORY.equals(s.sender) && !TaskApi.DEALERS.contains(to.kind)) {
                return map("terminalCode", to.code, "receivingNmae", to.name, "receivingName", to.name, "outTime", s.time, "code", s.number);
            }
        }
        return null;
    }

    private Map<String, Object> traceEntity(Code c, String logId, String address) {
        Org owner = data.org(c.owner);
        boolean areaOk = address == null || address.isEmpty() || owner.area.isEmpty() || address.contains(owner.area);
        boolean abnormal = isAbnormal(c.code);
        return map("areastatus", areaOk, "powerstatus", !abnormal,
                "statusMsg", abnormal ? "该码存在异常记录" : areaOk ? "正常" : "扫码地不在销售区域（" + owner.area + "）",
                "productName", data.product(c.product).name, "inputCode", c.code, "code", c.code,
                "belone_code", c.parent == null ? c.code : c.parent, "logId", logId, "address", address,
                "in", map("productBatch", c.batch, "inTime", c.inTime, "code", c.code));
    }

    private boolean isAbnormal(String code) {
        for (JsonObject a : data.seed.abnormalCodes) {
            if (a.has("barCode") && a.get("barCode").getAsString().equals(code)) return true;
        }
        return false;
    }

    private Object traceInfo(Req r) {
        String code = r.param("code");
        if (code.isEmpty()) return Res.err("请输入条码");
        Code c = data.codes.get(code);
        if (c == null) return Res.err("该码不存在：" + code);
        TraceLog log = new TraceLog();
        log.logId = "L" + data.nextNumber("");
        log.account = r.user.account;
        log.code = code;
        log.createTime = Data.now();
        log.address = r.has("address") ? r.param("address") : r.param("localaddr");
        Org owner = data.org(c.owner);
        log.areaOk = log.address.isEmpty() || owner.area.isEmpty() || log.address.contains(owner.area);
        data.traceLogs.add(0, log);
        return Res.ok(traceEntity(c, log.logId, log.address));
    }

    private Object stage(Req r, String stage) {
        Code c = data.codes.get(r.param("code"));
        if (c == null) return Res.err("该码不存在");
        return Res.ok(stageBean(c, stage));
    }

    private Object traceHistory(Req r) {
        List<Object> list = new ArrayList<>();
        for (TraceLog log : data.traceLogs) {
            if (!log.account.equals(r.user.account) || !Res.matches(r.param("searchParam"), log.code)) continue;
            list.add(map("logId", log.logId, "addStatus", log.areaOk ? "正常" : "异常", "barcode", log.code,
                    "productName", data.product(data.codes.get(log.code).product).name, "createTime", log.createTime));
        }
        return Res.ok(Res.page(r, list));
    }

    private Object traceHistoryDetail(Req r) {
        for (TraceLog log : data.traceLogs) {
            if (!log.logId.equals(r.param("logId")) || !log.account.equals(r.user.account)) continue;
            Code c = data.codes.get(log.code);
            Map<String, Object> e = traceEntity(c, log.logId, log.address);
            e.put("areastatus", log.areaOk);
            String[][] parts = {{"warehouseout", "warehouseout"}, {"sdout", "SD"}, {"t1out", "T1"}, {"t2out", "T2"}, {"terminal", "terminal"}};
            for (String[] p : parts) {
                Map<String, Object> bean = stageBean(c, p[1]);
                if (bean != null) e.put(p[0], bean);
            }
            return Res.ok(e);
        }
        return Res.err("记录不存在");
    }

    /** Basic information of a code: type "1" box, "2" case, "3" bottle; an unknown code answers type "0". */
    private Object barcodeInfo(Req r) {
        String code = r.param("barCode");
        if (code.isEmpty()) return Res.err("请输入条码");
        Code c = data.codes.get(code);
        if (c == null) return Res.ok(map("barCode", code, "type", "0", "Date", new ArrayList<>()));
        String kind = Data.kind(code);
        Product p = data.product(c.product);
        Code box = c;
        while (box.parent != null) box = data.codes.get(box.parent);
        List<Object> rows = new ArrayList<>();
        for (Code x : data.withChildren(box)) {
            if (!"case".equals(Data.kind(x.code))) continue;
            Code bottle = null;
            for (Code y : data.withChildren(x)) {
                if ("bottle".equals(Data.kind(y.code))) bottle = y;
            }
            if (!"box".equals(kind) && !data.withChildren(x).contains(c) && x != c) continue;
            rows.add(map("barScanCode", box.code, "barEncryptCode", encrypt(box.code),
                    "boxScanCode", x.code, "boxInputCode", digits(x.code), "boxScanEncryptCode", encrypt(x.code),
                    "boxInputEncryptCode", encrypt(digits(x.code)),
                    "bottleScanCode", bottle == null ? "" : bottle.code, "bottleInputCode", bottle == null ? "" : digits(bottle.code),
                    "bottleScanEncryptCode", bottle == null ? "" : encrypt(bottle.code),
                    "bottleInputEncryptCode", bottle == null ? "" : encrypt(digits(bottle.code)),
                    "type", "box".equals(kind) ? 1 : "case".equals(kind) ? 2 : 3));
        }
        if (rows.isEmpty()) {
            rows.add(map("barScanCode", box.code, "barEncryptCode", encrypt(box.code), "type", "box".equals(kind) ? 1 : "case".equals(kind) ? 2 : 3));
        }
        return Res.ok(map("area", data.org(c.owner).area, "createTime", c.inTime, "description", p.description, "barCode", code,
                "type", "box".equals(kind) ? "1" : "case".equals(kind) ? "2" : "3", "code", p.code, "name", p.name,
                "series", p.series, "boxCode", box.code, "Date", rows));
    }

    private static String digits(String code) {
        return code.replaceAll("\\D", "");
    }

    private static String encrypt(String code) {
        return Integer.toHexString(code.hashCode()).toUpperCase();
    }

    // ---- stores ----

    /** Shops the user looks after (salesman) or supplies (dealer). */
    private Object stores(Req r) {
        List<Object> list = new ArrayList<>();
        for (Org o : data.orgs.values()) {
            if (!"SHOP".equals(o.kind)) continue;
            boolean mine = r.user.account.equals(o.salesman) || r.user.objCode.equals(o.parent);
            if (!mine || !Res.matches(r.param("searchCondition"), o.name, o.code, o.address)) continue;
            list.add(map("signName", o.name, "code", o.code, "address", o.address, "contacts", o.manager, "phone", o.phone));
        }
        return Res.ok(Res.page(r, list));
    }

    /** Dealers for a shop: type 1 bound ones, type 2 the others, type 3 all matching the keyword; objectType 1/2/3 = SD/T1/T2. */
    private Object suppliers(Req r) {
        String store = r.param("code");
        if (!data.orgs.containsKey(store)) return Res.err("门店不存在");
        Set<String> bound = data.storeSuppliers.getOrDefault(store, new LinkedHashSet<>());
        int type = r.intParam("type", 1);
        List<Object> list = new ArrayList<>();
        for (Org o : data.orgs.values()) {
            int objType = TaskApi.DEALERS.indexOf(o.kind) + 1;
            if (objType == 0) continue;
            if (r.has("objectType") && r.intParam("objectType", 0) != objType) continue;
            boolean isBound = bound.contains(o.code);
            if (type == 1 && !isBound || type == 2 && isBound) continue;
            if (type == 3 && !r.has("searchCondition")) continue;
            if (!Res.matches(r.param("searchCondition"), o.name, o.code)) continue;
            list.add(map("name", o.name, "areaName", o.area, "contactsName", o.manager, "relevance", isBound ? 1 : 0, "code", o.code));
        }
        return Res.ok(Res.page(r, list));
    }

    private Object bind(Req r, boolean bind) {
        String dealer = r.param("code"), store = r.param("nowCode");
        if (!data.orgs.containsKey(store) || !TaskApi.DEALERS.contains(data.org(dealer).kind)) return Res.err("门店或经销商不存在");
        Set<String> bound = data.storeSuppliers.computeIfAbsent(store, k -> new LinkedHashSet<>());
        if (bind ? !bound.add(dealer) : !bound.remove(dealer)) return Res.err(bind ? "已绑定该经销商" : "未绑定该经销商");
        return Res.ok(true, bind ? "绑定成功" : "解除成功");
    }

    // ---- customers, dealers and count-by-quantity checks ----

    /** Dealers a salesman looks after (a dealer user sees his own subordinates). */
    private List<Org> dealersOf(User u) {
        List<Org> out = new ArrayList<>();
        for (Org o : data.orgs.values()) {
            if (!TaskApi.DEALERS.contains(o.kind)) continue;
            if (u.objType == 4 ? u.account.equals(o.salesman) : u.objCode.equals(o.parent)) out.add(o);
        }
        return out;
    }

    private Object agents(Req r) {
        List<Object> list = new ArrayList<>();
        if (r.user.objType == 4) {
            for (Org o : dealersOf(r.user)) {
                if (Res.matches(r.param("name"), o.name, o.code)) {
                    list.add(map("name", o.name, "code", o.code, "status", o.status, "statusString", o.status == 1 ? "启用" : "禁用"));
                }
            }
        }
        return Res.ok(Res.page(r, list));
    }

    private Map<String, Object> dealerEntity(Org o) {
        int category = TaskApi.DEALERS.indexOf(o.kind) + 1;
        return map("agentCode", o.code, "agentName", o.name, "agentStatus", o.status, "categoryId", category, "categoryName", o.kind);
    }

    private Object salesmanDealers(Req r) {
        List<Object> list = new ArrayList<>();
        for (Org o : dealersOf(r.user)) {
            if (Res.matches(r.param("searchCondition"), o.name, o.code)) list.add(dealerEntity(o));
        }
        return Res.ok(Res.page(r, list));
    }

    /** For the reports: SD users pick themselves or a subordinate; salesmen one of their dealers. */
    private Object dealerList(Req r) {
        List<Org> orgs = dealersOf(r.user);
        if (r.user.objType != 4) orgs.add(0, data.org(r.user.objCode));
        List<Object> list = new ArrayList<>();
        for (Org o : orgs) {
            if (!Res.matches(r.param("searchCondition"), o.name, o.code)) continue;
            if (r.has("dealerStatus") && r.intParam("dealerStatus", -1) != o.status) continue;
            if (r.has("dealerDetailType") && r.intParam("dealerDetailType", -1) != TaskApi.DEALERS.indexOf(o.kind) + 1) continue;
            list.add(dealerEntity(o));
        }
        List<Object> types = new ArrayList<>();
        for (int i = 0; i < TaskApi.DEALERS.size(); i++) types.add(map("name", TaskApi.DEALERS.get(i), "type", String.valueOf(i + 1)));
        return Res.ok(map("list", Res.page(r, list), "types", types));
    }

    private Object checkGoods(Req r, String owner) {
        if (owner.isEmpty()) return Res.err("请选择盘点对象");
        List<Object> list = new ArrayList<>();
        for (Product p : data.productsOf(owner)) {
            if (Res.matches(r.param("searchName"), p.name, p.code)) {
                list.add(map("productCode", p.code, "productName", p.name, "boxNum", "", "caseNum", ""));
            }
        }
        return Res.ok(list);
    }

    private Object lockProducts(Req r) {
        Set<String> locked = data.lockedProducts.computeIfAbsent(r.user.account, k -> new LinkedHashSet<>());
        for (String code : r.param("list").split(",")) {
            if (!data.products.containsKey(code.trim())) return Res.err("产品不存在：" + code);
        }
        for (String code : r.param("list").split(",")) locked.add(code.trim());
        return Res.ok(true);
    }

    private Object unlockProduct(Req r) {
        Set<String> locked = data.lockedProducts.getOrDefault(r.user.account, new LinkedHashSet<>());
        if (!locked.remove(r.param("productCodes"))) return Res.err("该产品未锁定");
        return Res.ok(true);
    }

    /** Minutes left on the 120-minute lock of a dealer's stock; cacheStatus "1" keeps a running lock. */
    private Object lockSale(Req r) {
        String dealer = r.param("agentCode");
        if (!TaskApi.DEALERS.contains(data.org(dealer).kind)) return Res.err("经销商不存在");
        for (Map.Entry<String, Map<String, Long>> e : saleLocks.entrySet()) {
            if (!e.getKey().equals(r.user.account) && e.getValue().containsKey(dealer)) return Res.err("该经销商正在被其他人盘库");
        }
        Map<String, Long> mine = saleLocks.computeIfAbsent(r.user.account, k -> new HashMap<>());
        Long since = mine.get(dealer);
        long now = System.currentTimeMillis();
        if (since == null || !"1".equals(r.param("cacheStatus")) || now - since > 120 * 60_000L) {
            mine.put(dealer, since = now);
        }
        return Res.ok(String.valueOf(120 - (now - since) / 60_000L));
    }

    private Object unlockSale(Req r) {
        Map<String, Long> mine = saleLocks.getOrDefault(r.user.account, new HashMap<>());
        mine.remove(r.param("agentCode"));
        return Res.ok("0");
    }

    private String bodyString(Req r, String key) {
        if (r.body != null && r.body.has(key) && !r.body.get(key).isJsonNull()) return r.body.get(key).getAsString();
        return r.param(key);
    }

    /** A count-by-quantity check: reqVos [{productCode, boxNum, caseNum}] against the book stock of owner. */
    private Object submitCount(Req r, String owner) {
        if (owner.isEmpty()) return Res.err("请选择盘点对象");
        JsonElement vos = r.body == null ? null : r.body.get("reqVos");
        if (vos == null || !vos.isJsonArray() || vos.getAsJsonArray().size() == 0) return Res.err("请选择盘点商品");
        Doc doc = new Doc();
        doc.scanType = 3;
        doc.type = 2;
        doc.user = r.user.account;
        doc.objCode = r.user.objCode;
        doc.target = owner;
        doc.invenType = 2;
        doc.inventoryType = "数量盘库";
        doc.address = bodyString(r, "address");
        if (doc.address.isEmpty()) return Res.err("请先定位后再提交");
        for (JsonElement e : (JsonArray) vos) {
            JsonObject o = e.getAsJsonObject();
            String product = o.has("productCode") ? o.get("productCode").getAsString() : "";
            if (!data.products.containsKey(product)) return Res.err("产品不存在：" + product);
            try {
                int box = Integer.parseInt(o.get("boxNum").getAsString().trim());
                int cas = Integer.parseInt(o.get("caseNum").getAsString().trim());
                if (box < 0 || cas < 0) throw new NumberFormatException();
                doc.counted.put(product, new int[]{box, cas});
                doc.book.put(product, data.book(owner, product));
            } catch (RuntimeException ex) {
                return Res.err("请填写 " + data.product(product).name + " 的箱数和盒数");
            }
        }
        doc.counted.forEach((p, n) -> data.setStock(owner, p, n));
        doc.orderNum = data.nextNumber("PD");
        doc.createDate = Data.now();
        doc.status = Data.DONE;
        data.docs.add(doc);
        data.lockedProducts.remove(r.user.account);
        Map<String, Long> locks = saleLocks.get(r.user.account);
        if (locks != null) locks.remove(owner);
        return Res.ok(tasks.docEntity(doc), "提交成功");
    }

    // ---- reports ----

    /** [from, to) of the period asked for: year with month, or with quarter (empty = the whole year); none = this month. */
    private String[] period(Req r) {
        Calendar c = Calendar.getInstance();
        int year = r.intParam("year", c.get(Calendar.YEAR));
        int firstMonth, months;
        if (r.params.containsKey("quarter") && !r.has("quarter")) {
            firstMonth = 1;
            months = 12;
        } else if (r.has("quarter")) {
            firstMonth = (r.intParam("quarter", 1) - 1) * 3 + 1;
            months = 3;
        } else {
            firstMonth = r.intParam("month", c.get(Calendar.MONTH) + 1);
            months = 1;
        }
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(year, firstMonth - 1, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, months);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return new String[]{f.format(from.getTime()), f.format(to.getTime())};
    }

    private String agentOf(Req r) {
        return r.has("agentCode") ? r.param("agentCode") : r.user.objCode;
    }

    /** Movements of an owner's goods (boxes and cases by product) from completed documents. */
    private Map<String, int[]> moves(String owner, String product, String from, String to) {
        // 0 storage, 1 returnIn, 2 allocaIn, 3 transferIn, 4 outSale, 5 returnOut, 6 allocaOut, 7 transferOut, 8 counted,
        // 9 what the check set right (counted less the usable stock before it)
        Map<String, int[]> out = new LinkedHashMap<>();
        for (Doc doc : data.docs) {
            if (doc.isDraft() || !Data.DONE.equals(doc.status) || doc.createDate.compareTo(from) < 0
                    || doc.createDate.compareTo(to) >= 0) continue;
            int slot = -1;
            boolean mine = owner.equals(doc.objCode), theirs = owner.equals(doc.target);
            switch (doc.scanType) {
                case 1:
                case 8:
                    slot = mine ? 4 : -1;
                    break;
                case 2:
                    slot = mine ? 0 : -1;
                    break;
                case 3:
                    slot = theirs ? 8 : -1;
                    break;
                case 4:
                    slot = mine ? (Data.FACTORY.equals(doc.target) ? 5 : 1) : theirs ? 5 : -1;
                    break;
                case 5:
                    slot = mine ? 2 : theirs ? 6 : -1;
                    break;
                case 6:
                    slot = mine ? 3 : theirs ? 7 : -1;
                    break;
                default:
                    break;
            }
            if (slot < 0) continue;
            if (slot == 8 && doc.book.containsKey(product)) {
                int[] n = doc.counts().get(product), b = doc.book.get(product);
                add(out, 9, n[0] - b[2], n[1] - b[3]);
            }
            if (!doc.counted.isEmpty()) {
                int[] n = doc.counted.get(product);
                if (n != null) add(out, slot, n[0], n[1]);
                continue;
            }
            for (Line l : doc.lines) {
                if (!l.abnormal && l.product.equals(product)) add(out, slot, "box".equals(l.kind) ? 1 : 0, "box".equals(l.kind) ? 0 : 1);
            }
        }
        // Orders signed in the seed have no inbound document: they count as stored on their date.
        for (InSale s : data.inSales) {
            if (!s.signed || !owner.equals(s.receiver) || s.date.compareTo(from) < 0 || s.date.compareTo(to) >= 0) continue;
            if (data.docs.stream().anyMatch(doc -> doc.scanType == 2 && owner.equals(doc.objCode)
                    && doc.lines.stream().anyMatch(l -> s.codes.contains(l.code)))) continue;
            for (String code : s.codes) {
                if (data.codes.get(code).product.equals(product)) {
                    boolean box = "box".equals(Data.kind(code));
                    add(out, 0, box ? 1 : 0, box ? 0 : 1);
                }
            }
        }
        return out;
    }

    private static void add(Map<String, int[]> out, int slot, int box, int cas) {
        int[] n = out.computeIfAbsent(String.valueOf(slot), k -> new int[2]);
        n[0] += box;
        n[1] += cas;
    }

    private static int[] get(Map<String, int[]> moves, int slot) {
        return moves.getOrDefault(String.valueOf(slot), new int[2]);
    }

    private static String boxesAndCasesText(int[] n) {
        return n[0] + "箱" + n[1] + "盒";
    }

    /** Net change (in minus out, and what checks set right) of [box, case]. */
    private static int[] net(Map<String, int[]> moves) {
        int[] n = new int[2];
        for (int slot = 0; slot < 10; slot++) {
            int[] v = get(moves, slot);
            int sign = slot < 4 || slot == 9 ? 1 : slot == 8 ? 0 : -1;
            n[0] += sign * v[0];
            n[1] += sign * v[1];
        }
        return n;
    }

    /** The stock-movement row of one product: stock at start and end of the period and the movements in it. */
    private Map<String, Object> movementRow(String owner, Product p, String[] period, boolean full) {
        String far = "9999-12-31";
        int[] now = data.count(owner, p.code, false);
        int[] after = net(moves(owner, p.code, period[1], far));
        Map<String, int[]> in = moves(owner, p.code, period[0], period[1]);
        int[] inNet = net(in);
        int[] end = {now[0] - after[0], now[1] - after[1]};
        int[] start = {end[0] - inNet[0], end[1] - inNet[1]};
        int offset = reserved(owner, p.code);
        boolean checked = checkedIn(owner, p.code, period);
        Map<String, Object> row = map("productName", p.name, "productCode", p.code, "startNum", boxesAndCasesText(start), "endNum", boxesAndCasesText(end),
                "startMatterNum", boxesAndCasesText(start), "endMatterNum", boxesAndCasesText(end),
                "inStoreNum", boxesAndCasesText(sum(in, 0, 1, 2, 3)), "outStoreNum", boxesAndCasesText(sum(in, 4, 5, 6, 7)),
                "availStoreOffset", offset == 0 ? "-" : String.valueOf(offset),
                "quarterInvetory", checked ? "是" : "否", "suggestInvetory", !checked && end[0] + end[1] > 0 ? "是" : "否");
        if (full) {
            row.putAll(map("storageNum", boxesAndCasesText(get(in, 0)), "returnInNum", boxesAndCasesText(get(in, 1)), "allocaNum", boxesAndCasesText(get(in, 2)),
                    "transferNum", boxesAndCasesText(get(in, 3)), "outSaleNum", boxesAndCasesText(get(in, 4)), "returnOutNum", boxesAndCasesText(get(in, 5)),
                    "allocaOutNum", boxesAndCasesText(get(in, 6)), "transferOutNum", boxesAndCasesText(get(in, 7)), "inventoryNum", boxesAndCasesText(get(in, 8))));
        }
        return row;
    }

    /** Whether a completed check of the owner in the period covered the product. */
    private boolean checkedIn(String owner, String product, String[] period) {
        for (Doc doc : data.docs) {
            if (doc.scanType == 3 && Data.DONE.equals(doc.status) && owner.equals(doc.target)
                    && doc.createDate.compareTo(period[0]) >= 0 && doc.createDate.compareTo(period[1]) < 0
                    && (doc.counted.containsKey(product) || doc.lines.stream().anyMatch(l -> l.product.equals(product)))) {
                return true;
            }
        }
        return false;
    }

    private static int[] sum(Map<String, int[]> moves, int... slots) {
        int[] n = new int[2];
        for (int s : slots) {
            n[0] += get(moves, s)[0];
            n[1] += get(moves, s)[1];
        }
        return n;
    }

    /** Units of a product an owner holds in open drafts (not free to use). */
    private int reserved(String owner, String product) {
        int n = 0;
        for (Doc doc : data.docs) {
            if (!doc.isDraft() || !owner.equals(doc.objCode) || doc.scanType == 3 || doc.scanType == 7) continue;
            for (Line l : doc.lines) {
                if (l.product.equals(product)) n++;
            }
        }
        return n;
    }

    private static boolean yesNo(Req r, String key, boolean value) {
        return !r.has(key) || r.param(key).equals(value ? "1" : "0");
    }

    private List<Product> reportProducts(String use) {
        List<Product> out = new ArrayList<>();
        for (Product p : data.products.values()) {
            if (p.use.equals(use)) out.add(p);
        }
        return out;
    }

    private Object movement(Req r, String use) {
        String owner = agentOf(r);
        String[] period = period(r);
        List<Object> rows = new ArrayList<>();
        int[] start = new int[2], end = new int[2], in = new int[2], out = new int[2];
        for (Product p : reportProducts(use)) {
            if (!Res.matches(r.param("productName"), p.name, p.code)) continue;
            Map<String, Object> row = movementRow(owner, p, period, false);
            if (!yesNo(r, "availStorageNumberOffset", !"-".equals(row.get("availStoreOffset")))
                    || !yesNo(r, "quarterInventory", "是".equals(row.get("quarterInvetory")))
                    || !yesNo(r, "suggestInventory", "是".equals(row.get("suggestInvetory")))) continue;
            Map<String, int[]> mv = moves(owner, p.code, period[0], period[1]);
            addTo(start, parse((String) row.get("startNum")));
            addTo(end, parse((String) row.get("endNum")));
            addTo(in, sum(mv, 0, 1, 2, 3));
            addTo(out, sum(mv, 4, 5, 6, 7));
            rows.add(row);
        }
        Org o = data.org(owner);
        return Res.ok(map("agentCode", o.code, "agentName", o.name, "agentDetailName", o.kind, "status", o.status,
                "startTotal", boxesAndCasesText(start), "endTotal", boxesAndCasesText(end), "startMatterTotal", boxesAndCasesText(start), "endMatterTotal", boxesAndCasesText(end),
                "inTotal", boxesAndCasesText(in), "outTotal", boxesAndCasesText(out), "list", rows));
    }

    private static int[] parse(String boxCase) {
        String[] parts = boxCase.replace("盒", "").split("箱");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    private static void addTo(int[] total, int[] n) {
        total[0] += n[0];
        total[1] += n[1];
    }

    private Object movementDetail(Req r) {
        Product p = data.products.get(r.param("productCode"));
        if (p == null) return Res.err("产品不存在");
        return Res.ok(movementRow(agentOf(r), p, period(r), true));
    }

    /** Current stock: "可用库存" (signed, not in drafts) or "实物库存" (everything held, default). */
    private Object currentStock(Req r, String use) {
        String owner = agentOf(r);
        boolean available = !"实物库存".equals(r.param("stockType"));
        String keyword = r.has("productName") ? r.param("productName") : r.param("searchCondition");
        List<Object> rows = new ArrayList<>();
        int[] total = new int[2];
        for (Product p : reportProducts(use)) {
            if (!Res.matches(keyword, p.name, p.code)) continue;
            int[] n = data.count(owner, p.code, !available);
            int offset = reserved(owner, p.code);
            Map<String, Object> mv = movementRow(owner, p, period(r), false);
            if (!yesNo(r, "availStorageNumberOffset", offset != 0) || !yesNo(r, "quarterInventory", "是".equals(mv.get("quarterInvetory")))
                    || !yesNo(r, "suggestInventory", "是".equals(mv.get("suggestInvetory")))) continue;
            addTo(total, n);
            rows.add(map("productName", p.name, "productCode", p.code, "productStore", boxesAndCasesText(n),
                    "availStoreOffset", offset == 0 ? "-" : String.valueOf(offset), "suggestInvetory", mv.get("suggestInvetory"),
                    "quarterInvetory", mv.get("quarterInvetory"), "box", n[0], "cas", n[1],
                    "sample", map("box", n[0], "cas", n[1])));
        }
        Org o = data.org(owner);
        return Res.ok(map("agentCode", o.code, "agentName", o.name, "agentDetailName", o.kind, "status", o.status,
                "allStore", boxesAndCasesText(total), "date", Data.now(), "productStoreList", rows));
    }

    private Object powerBiList(Req r) {
        List<Object> list = new ArrayList<>();
        for (JsonObject o : data.seed.powerBi) {
            if (!r.has("typeId") || r.param("typeId").equals(o.get("typeId").getAsString())) list.add(o);
        }
        return Res.ok(list);
    }

    /** The BI service's own answer shape {status, msg, data}: an embed token for a known BI access token. */
    private Object embedToken(Req r) {
        if (!data.biTokens.contains(r.param("AccessToken"))) return map("status", 401, "msg", "无效的访问令牌");
        return map("status", 200, "msg", "ok", "data", "EMBED-" + r.param("type") + "-" + data.newToken());
    }

    // ---- questionnaire, abnormal codes ----

    /** answer = the chosen option codes joined by ","; each question needs one (radio) or at least one option. */
    private Object answer(Req r) {
        Set<Integer> chosen = new HashSet<>();
        for (String s : r.param("answer").split(",")) {
            if (!s.trim().isEmpty()) chosen.add((int) Double.parseDouble(s.trim()));
        }
        for (Question q : data.seed.questions) {
            int n = 0;
            for (Data.Answer a : q.answer) {
                if (chosen.contains(a.code)) n++;
            }
            if (n == 0 || q.radio && n > 1) return Res.err("请完成所有问题：" + q.question);
        }
        if (data.answers.containsKey(r.user.account)) return Res.err("您已提交过本问卷");
        data.answers.put(r.user.account, r.param("answer"));
        return Res.ok(true, "提交成功，感谢参与");
    }

    /** Seeded abnormal records of the user's organisation plus the abnormal codes of its documents. */
    private Object abnormalCodes(Req r) {
        List<Object> list = new ArrayList<>();
        for (JsonObject a : data.seed.abnormalCodes) {
            String owner = a.has("owner") ? a.get("owner").getAsString() : "";
            if (owner.equals(r.user.objCode) && Res.matches(r.param("barCode"), a.get("barCode").getAsString())) list.add(a);
        }
        for (Doc doc : data.docs) {
            if (doc.isDraft() || !r.user.account.equals(doc.user)) continue;
            for (Line l : doc.lines) {
                if (!l.abnormal || !Res.matches(r.param("barCode"), l.code)) continue;
                Product p = data.product(l.product);
                list.add(map("barCode", l.code, "productCode", p.code, "productName", p.name,
                        "scanNode", TaskApi.PREFIX[doc.scanType], "barCodeType", Data.kindName(l.kind), "scanTime", time(doc.createDate),
                        "orderNum", doc.orderNum, "exceptionType", l.msg));
            }
        }
        return Res.ok(Res.page(r, list));
    }

    private static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}

// Stand-in for the DMS back-end server (not to be had): scanning drafts, documents and the stock they move (outbound, inbound, checks, returns, allocation, transfer, opening checks, group buys).
package dms.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dms.server.Data.Code;
import dms.server.Data.Doc;
import dms.server.Data.GroupBuy;
import dms.server.Data.InSale;
import dms.server.Data.Line;
import dms.server.Data.Org;
import dms.server.Data.Plan;
import dms.server.Data.Product;
import dms.server.Data.User;
import dms.server.DmsServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static dms.server.Res.map;

/** Endpoints of the scanning drafts and documents of every scan type (outbound, inbound, checks, returns, allocation, transfer, opening checks), group-buy orders and the document history. */
class TaskApi {

    /** Path prefix of each scan type (index = type; 8, group buy, shares the outbound paths). */
    static final String[] PREFIX = {"", "outSales", "inSales", "inventory", "returnSales", "allocation", "transfer",
            "beginningInventory", "outSales"};
    static final String[] NUMBER_PREFIX = {"", "CK", "RK", "PD", "TH", "DB", "ZY", "QC", "CK"};
    static final String[] TYPE_NAMES = {"", "", "门店", "团购客户", "KA客户", "其他客户"};
    static final List<String> DEALERS = Arrays.asList("SD", "T1", "T2");

    private final Data data;

    TaskApi(Data data) {
        this.data = data;
    }

    static void register(DmsServer s) {
        TaskApi t = new TaskApi(s.data);
        for (int st = 1; st <= 7; st++) {
            final int type = st;
            String p = PREFIX[st] + "/";
            s.on(p + "incomplete", r -> t.incomplete(r, type));
            s.on(p + "scan", r -> t.scan(r, type));
            s.on(p + "deleteIncomplete", r -> t.delete(r, type));
            s.on(p + "commit", r -> t.commit(r, type));
            s.on(p + "details", r -> t.details(r, type));
            s.on(p + "barcodeList", r -> t.barcodes(r, type));
            s.on(p + "status", t::status);
            s.on(p + "againSubmit", t::againSubmit);
            s.on(p + "saveInSales", t::saveInSales);
            s.on(p + "history", r -> t.history(r, type, false));
            s.on(p + "historyForDealer", r -> t.history(r, type, true));
        }
        for (String p : new String[]{"allocation", "inventory", "transfer"}) {
            final int type = p.equals("allocation") ? 5 : p.equals("inventory") ? 3 : 6;
            s.on(p + "/deleteBarcode", r -> t.delete(r, type));
        }
        s.on("inventory/detailsSalesman", r -> t.details(r, 3));
        s.on("inventory/historySalesman", r -> t.history(r, 3, false));
        s.on("inventory/continueLast", r -> t.draftOf(r.user, 3, null) != null ? Res.ok(true) : Res.err("没有未完成的盘点"));
        s.on("outSales/consigneeList", t::consignees);
        s.on("outSales/favorites", t::favorite);
        s.on("outSales/favoritesList", t::favorites);
        s.on("outSales/saleBarcode", t::saleBarcode);
        s.on("sdInSales/getNotSignInSalesList", t::notSigned);
        s.on("sdInSales/getNotSignInSalesListForT1T2", t::notSigned);
        s.on("sdInSales/checkBarcode", t::checkBarcode);
        s.on("checkInSales/checkBarcode", t::checkBarcode);
        s.on("sdInSales/saveData", t::saveData);
        s.on("allocation/objectList", r -> t.sources(r, 5));
        s.on("transfer/sdList", r -> t.sources(r, 6));
        s.on("returnSales/mode", r -> Res.ok(r.user.objType == 1 && t.data.org(r.user.objCode).returnToFactory));
        s.on("beginningInventory/objectList", t::beginningObjects);
        s.on("groupBuy/list", t::groupBuys);
        s.on("groupBuy/detail", t::groupBuyDetail);
    }

    // ---- drafts ----

    /** Group buys scan on the outbound paths with an orderCode. */
    private static int scanType(Req r, int st) {
        return st == 1 && r.has("orderCode") ? 8 : st;
    }

    /** The draft of a type; for outbound without an order code, the latest of the outbound and group-buy drafts. */
    Doc draftOf(User u, int st, String orderCode) {
        if (st == 1 && (orderCode == null || orderCode.isEmpty())) {
            Doc a = data.draft(u, 1, null), b = data.draft(u, 8, null);
            if (a == null || b == null) return a != null ? a : b;
            return a.touched >= b.touched ? a : b;
        }
        return data.draft(u, st, orderCode);
    }

    private Object incomplete(Req r, int st) {
        Doc draft = st == 1 ? data.draft(r.user, "1".equals(r.param("isFromOrder")) ? 8 : 1, null) : data.draft(r.user, st, null);
        return Res.ok(draft == null ? null : taskEntity(draft));
    }

    private Map<String, Object> taskEntity(Doc draft) {
        int should = draft.scanType == 2 ? pendingUnits(draft.objCode) : 0;
        return map("objCode", draft.target, "objName", data.orgName(draft.target), "boxNum", draft.boxes(),
                "caseNum", draft.cases(), "type", draft.type, "status", Data.DRAFT, "createDate", draft.createDate,
                "shouldReceivingNum", should, "alreadyReceivingNum", draft.boxes() + draft.cases(),
                "orderCode", draft.orderCode);
    }

    /** Boxes plus loose cases waiting for an organisation to sign. */
    private int pendingUnits(String owner) {
        int n = 0;
        for (Code c : data.stockOf(owner, true)) {
            if (c.pending != null) n++;
        }
        return n;
    }

    private Object scan(Req r, int pathType) {
        int st = scanType(r, pathType);
        User u = r.user;
        String barcode = r.param("barcode");
        if (barcode.isEmpty()) return Res.err("请扫描条码");
        Code c = data.codes.get(barcode);
        if (c == null) return Res.err("条码不存在：" + barcode);
        Line seen = data.scannedIn(u, barcode);
        if (seen != null) {
            return Res.err(seen.code.equals(barcode) ? "该码已扫描，请勿重复扫码" : "该码与已扫描的码 " + seen.code + " 属同一包装，请勿重复扫码");
        }
        Doc draft = data.draft(u, st, r.param("orderCode"));
        String abnormal = null;
        String target;
        switch (st) {
            case 1:
            case 8: {
                target = r.param("receivingcode");
                if (st == 8) {
                    GroupBuy g = groupBuy(r.param("orderCode"));
                    if (g == null || !g.sender.equals(u.objCode)) return Res.err("团购订单不存在");
                    Doc other = data.draft(u, 8, null);
                    if (other != null && !other.orderCode.equals(g.orderCode)) {
                        return Res.err("有未完成的团购出库任务（" + other.orderCode + "），请先处理");
                    }
                    if (target.isEmpty()) target = g.receiver;
                    String over = overPlan(g, c, draft);
                    if (over != null) return Res.err(over);
                } else if (!isConsignee(u, target)) {
                    return Res.err("收货单位不存在");
                }
                String e = ownStock(u, c);
                if (e != null) return Res.err(e);
                break;
            }
            case 2: {
                if (!u.objCode.equals(c.owner) || c.pending == null) return Res.err("该码不在您的待收货单据中");
                InSale s = data.inSale(c.pending);
                if (u.objType == 2 || u.objType == 3) {
                    // dealers sign a whole order: the answer "00" hands the app the order to sign
                    return Res.ok(map("code", "00", "msg", "该码所在单据可直接入库", "data", salesEntity(s)), "直接入库");
                }
                target = s.sender;
                break;
            }
            case 3:
                target = r.has("agentCode") ? r.param("agentCode") : u.objCode;
                if (!target.equals(c.owner)) abnormal = "该码不在盘点对象的库存中（当前属于 " + data.orgName(c.owner) + "）";
                break;
            case 4:
                if (r.intParam("type", 1) == 2) {
                    if (!(u.objType == 1 && data.org(u.objCode).returnToFactory)) return Res.err("您不能退货到厂家");
                    String e = ownStock(u, c);
                    if (e != null) return Res.err(e);
                    target = Data.FACTORY;
                } else {
                    Org from = data.org(c.owner);
                    if (!u.objCode.equals(from.parent) || c.pending != null) return Res.err("该码不是下级客户的库存，不能退货");
                    target = c.owner;
                }
                break;
            case 5:
            case 6:
                target = r.param("receivingcode");
                if (!target.equals(c.owner) || c.pending != null) return Res.err("该码不在 " + data.orgName(target) + " 的库存中");
                break;
            default:
                target = r.has("receivingcode") ? r.param("receivingcode") : u.objCode;
                if (!target.equals(c.owner)) abnormal = "该码不在期初盘点对象的库存中";
                break;
        }
        if (draft != null && !target.equals(draft.target)) {
            return Res.err("有未完成的任务（" + data.orgName(draft.target) + "），请先提交或删除");
        }
        if (draft == null) {
            draft = new Doc();
            draft.scanType = st;
            draft.type = r.intParam("type", 0);
            draft.user = u.account;
            draft.objCode = u.objCode;
            draft.target = target;
            draft.orderCode = st == 8 ? r.param("orderCode") : "";
            draft.createDate = Data.now();
            data.docs.add(draft);
        }
        Line line = new Line();
        line.code = barcode;
        line.product = c.product;
        line.kind = Data.kind(barcode);
        line.abnormal = abnormal != null;
        line.msg = abnormal == null ? "" : abnormal;
        draft.lines.add(line);
        draft.address = r.param("scanAddress");
        draft.touched = System.nanoTime();
        String text = data.product(c.product).name + " " + Data.kindName(line.kind);
        if (st == 3) {
            return Res.ok(map("scanBoxNum", draft.boxes(), "scanCaseNum", draft.cases(), "msg", abnormal == null ? "" : abnormal));
        }
        return Res.ok(abnormal == null ? "扫码成功：" + text : abnormal);
    }

    private String ownStock(User u, Code c) {
        if (!u.objCode.equals(c.owner)) return "该码不在您的库存中";
        if (c.pending != null) return "该码尚未签收入库";
        return null;
    }

    private boolean isConsignee(User u, String code) {
        Org o = data.orgs.get(code);
        return o != null && u.objCode.equals(o.parent) && consigneeType(o) > 0;
    }

    static int consigneeType(Org o) {
        switch (String.valueOf(o.kind)) {
            case "T1":
            case "T2":
                return 1;
            case "SHOP":
                return 2;
            case "GROUPON":
                return 3;
            case "KA":
                return 4;
            case "OTHER":
                return 5;
            default:
                return 0;
        }
    }

    private Object delete(Req r, int pathType) {
        int st = scanType(r, pathType);
        Doc draft = draftOf(r.user, st, r.param("orderCode"));
        if (draft == null) return Res.err("没有未完成的任务");
        String barcode = r.param("barcode");
        if (barcode.isEmpty()) {
            data.docs.remove(draft);
            return Res.ok(true, "删除成功");
        }
        if (!draft.lines.removeIf(l -> l.code.equals(barcode))) return Res.err("该码不在未完成的任务中");
        if (draft.lines.isEmpty()) data.docs.remove(draft);
        return Res.ok(true, "删除成功");
    }

    // ---- documents ----

    private Object commit(Req r, int pathType) {
        int st = scanType(r, pathType);
        Doc doc = draftOf(r.user, st, r.param("orderCode"));
        if (doc == null || doc.lines.isEmpty()) return Res.err("没有可提交的扫码数据");
        doc.orderNum = data.nextNumber(NUMBER_PREFIX[doc.scanType]);
        doc.createDate = Data.now();
        if (r.has("address")) doc.address = r.param("address");
        process(doc, false);
        return Res.ok(docEntity(doc), Data.FAILED.equals(doc.status) ? "部分条码已不可提交" : "提交成功");
    }

    /** Why a line cannot move now, or null. */
    private String invalid(Doc doc, Line l) {
        Code c = data.codes.get(l.code);
        switch (doc.scanType) {
            case 1:
            case 8:
                return doc.objCode.equals(c.owner) && c.pending == null ? null : "该码已不在您的库存中";
            case 2:
                return doc.objCode.equals(c.owner) && c.pending != null ? null : "该码已不在待收货单据中";
            case 4:
                if (Data.FACTORY.equals(doc.target)) return doc.objCode.equals(c.owner) && c.pending == null ? null : "该码已不在您的库存中";
                return doc.target.equals(c.owner) && c.pending == null ? null : "该码已不在退货客户的库存中";
            case 5:
            case 6:
                return doc.target.equals(c.owner) && c.pending == null ? null : "该码已不在来源客户的库存中";
            default:
                return null;
        }
    }

    /** Moves the goods of a document; any line that cannot move fails it (again: moves the rest). */
    private void process(Doc doc, boolean again) {
        if (doc.scanType == 3 || doc.scanType == 7) {
            for (Line l : doc.lines) {
                doc.book.computeIfAbsent(l.product, p -> data.book(doc.target, p));
            }
            if (doc.scanType == 3) doc.counts().forEach((p, n) -> data.setStock(doc.target, p, n));
            doc.status = Data.DONE;
            return;
        }
        List<Line> valid = new ArrayList<>();
        for (Line l : doc.lines) {
            if (again && l.abnormal) continue;
            String why = invalid(doc, l);
            l.abnormal = why != null;
            l.msg = why == null ? "" : why;
            if (why == null) valid.add(l);
        }
        if (valid.isEmpty() || (!again && valid.size() < doc.lines.size())) {
            doc.status = Data.FAILED;
            return;
        }
        switch (doc.scanType) {
            case 1:
            case 8: {
                boolean signs = DEALERS.contains(data.org(doc.target).kind);
                InSale s = new InSale();
                s.orderNum = data.nextNumber("FH");
                s.docNum = doc.orderNum;
                s.receiver = doc.target;
                s.sender = doc.objCode;
                s.date = doc.createDate;
                s.factory = false;
                for (Line l : valid) {
                    data.move(l.code, doc.target, signs ? s.orderNum : null);
                    s.codes.add(l.code);
                }
                if (signs) data.inSales.add(s);
                break;
            }
            case 2:
                for (Line l : valid) sign(l.code);
                break;
            case 4:
            case 5:
            case 6:
                for (Line l : valid) data.move(l.code, doc.scanType == 4 && Data.FACTORY.equals(doc.target) ? Data.FACTORY : doc.objCode, null);
                break;
            default:
                break;
        }
        doc.status = Data.DONE;
    }

    /** Signs for a code: it stops travelling, and so does a box once all in it has; an order is signed once all its codes are. */
    private void sign(String code) {
        Code c = data.codes.get(code);
        String orderNum = c.pending;
        for (Code x : data.withChildren(c)) x.pending = null;
        for (Code box = data.codes.get(c.parent); box != null && box.pending != null; box = data.codes.get(box.parent)) {
            Code b = box;
            if (data.withChildren(b).stream().anyMatch(x -> x != b && x.pending != null)) break;
            b.pending = null;
        }
        InSale s = data.inSale(orderNum);
        if (s == null) return;
        for (String k : s.codes) {
            if (data.codes.get(k).pending != null && data.codes.get(k).pending.equals(orderNum)) return;
        }
        s.signed = true;
    }

    private Object status(Req r) {
        Doc doc = docOrInSale(r.param("temporaryNumber"));
        if (doc == null) return Res.err("单据不存在");
        return Res.ok(docEntity(doc));
    }

    private Object againSubmit(Req r) {
        Doc doc = data.doc(r.param("temporaryNumber"));
        if (doc == null) return Res.err("单据不存在");
        if (!Data.FAILED.equals(doc.status)) return Res.err("只有提交失败的单据可以重新提交");
        process(doc, true);
        if (Data.FAILED.equals(doc.status)) return Res.err("单据中没有可提交的条码");
        return Res.ok(docEntity(doc), "重新提交成功");
    }

    /** The hand-in of a committed document (position and device): accepted for the user's own documents. */
    private Object saveInSales(Req r) {
        Doc doc = data.doc(r.param("temporaryNumber"));
        if (doc == null || !r.user.account.equals(doc.user)) return Res.err("单据不存在");
        return Res.ok(true);
    }

    /** The display status: outbound documents to dealers show whether they were signed for. */
    String statusOf(Doc doc) {
        if ((doc.scanType == 1 || doc.scanType == 8) && Data.DONE.equals(doc.status)) {
            for (InSale s : data.inSales) {
                if (doc.orderNum.equals(s.docNum)) return s.signed ? "已签收" : "已出库";
            }
            return "已出库";
        }
        return doc.status;
    }

    Map<String, Object> docEntity(Doc doc) {
        long bottles = doc.lines.stream().filter(l -> "bottle".equals(l.kind)).count();
        return map("id", doc.orderNum, "orderNum", doc.orderNum, "objName", data.orgName(doc.target), "status", statusOf(doc),
                "boxNum", doc.boxes(), "caseNum", doc.cases(), "bottleNum", (int) bottles, "createDate", doc.createDate,
                "address", doc.address, "type", doc.type, "shouldReceivingNum", doc.boxes() + doc.cases(),
                "alreadyReceivingNum", doc.scanType == 2 && !Data.DONE.equals(doc.status) ? 0 : doc.boxes() + doc.cases(),
                "invenType", doc.invenType, "orderCode", doc.orderCode, "products", productRows(doc),
                "groupOrder", doc.scanType == 8 ? 1 : 0);
    }

    /** A document, or an inbound order shown as a (type 2) document. */
    Doc docOrInSale(String orderNum) {
        Doc doc = data.doc(orderNum);
        if (doc != null) return doc;
        InSale s = data.inSale(orderNum);
        return s == null ? null : inSaleDoc(s);
    }

    Doc inSaleDoc(InSale s) {
        Doc doc = new Doc();
        doc.orderNum = s.orderNum;
        doc.scanType = 2;
        doc.objCode = s.receiver;
        doc.target = s.sender;
        doc.createDate = s.date;
        doc.status = s.signed ? Data.DONE : "待入库";
        for (String code : s.codes) {
            Line l = new Line();
            l.code = code;
            l.product = data.codes.get(code).product;
            l.kind = Data.kind(code);
            doc.lines.add(l);
        }
        return doc;
    }

    /** One row per product: counts, book and usable stock for checks, plans for group buys. */
    List<Object> productRows(Doc doc) {
        Map<String, int[]> counts = doc.counts();
        GroupBuy g = doc.scanType == 8 ? groupBuy(doc.orderCode) : null;
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            Product p = data.product(e.getKey());
            Map<String, Object> row = map("productCode", p.code, "productName", p.name, "boxNum", e.getValue()[0],
                    "caseNum", e.getValue()[1], "productUse", p.use, "orderNum", doc.orderNum,
                    "scanBoxNum", doc.boxes(), "scanCaseNum", doc.cases());
            if (doc.scanType == 3 || doc.scanType == 7) {
                int[] book = doc.book.containsKey(p.code) ? doc.book.get(p.code) : data.book(doc.target, p.code);
                row.putAll(map("matterBox", book[0], "matterCas", book[1], "usabelBox", book[2], "usabelCas", book[3],
                        "inventoryType", doc.inventoryType));
            }
            if (g != null) {
                for (Plan plan : g.products) {
                    if (plan.product.equals(p.code)) row.putAll(map("planBoxNum", plan.box, "planCaseNum", plan.cas));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** The document (orderNum or, for group buys, orderCode holds its number) or else the draft, a group buy's by its orderCode. */
    private Doc resolve(Req r, int st) {
        for (String k : new String[]{"orderCode", "orderNum"}) {
            Doc doc = docOrInSale(r.param(k));
            if (doc != null) return doc;
        }
        GroupBuy g = groupBuy(r.param("orderNum"));
        if (g != null) return data.draft(r.user, 8, g.orderCode);
        return draftOf(r.user, scanType(r, st), r.param("orderCode"));
    }

    private Object details(Req r, int st) {
        Doc doc = resolve(r, st);
        return Res.ok(doc == null ? new ArrayList<>() : productRows(doc));
    }

    /** The codes of one product in a document or draft; barcodeStatus "0" normal, "1" abnormal, else all. */
    private Object barcodes(Req r, int st) {
        Doc doc = resolve(r, st);
        List<Object> list = new ArrayList<>();
        if (doc != null) {
            String filter = r.param("barcodeStatus");
            for (Line l : doc.lines) {
                if (r.has("productCode") && !r.param("productCode").equals(l.product)) continue;
                if (filter.equals("0") && l.abnormal || filter.equals("1") && !l.abnormal) continue;
                list.add(map("barcode", l.code, "barcodeType", Data.kindName(l.kind), "status", l.abnormal ? "异常" : "正常",
                        "msg", l.msg, "delbarcode", l.code));
            }
        }
        return Res.ok(list);
    }

    /** Own documents of a type (forDealer: those of the dealer in agentCode), newest first, filtered. */
    private Object history(Req r, int st, boolean forDealer) {
        String who = forDealer || r.has("agentCode") ? r.param("agentCode") : null;
        List<Doc> all = new ArrayList<>();
        for (Doc doc : data.docs) {
            if (doc.isDraft() || !(doc.scanType == st || st == 1 && doc.scanType == 8)) continue;
            boolean theirs = who != null && (who.equals(doc.objCode) || st == 3 && who.equals(doc.target));
            if (who != null ? !theirs : !doc.user.equals(r.user.account)) continue;
            all.add(doc);
        }
        if (st == 2) {
            String owner = who != null ? who : r.user.objCode;
            for (InSale s : data.inSales) {
                if (s.receiver.equals(owner) && !s.signed) all.add(inSaleDoc(s));
            }
        }
        all.sort((a, b) -> b.createDate.compareTo(a.createDate));
        List<Object> rows = new ArrayList<>();
        String status = r.has("status") ? r.param("status") : r.param("signStatus");
        for (Doc doc : all) {
            if (!Res.matches(r.param("searchCondition"), doc.orderNum, data.orgName(doc.target))) continue;
            String use = r.param("productUse");
            if ((use.equals("1") || use.equals("2")) && productRows(doc).stream()
                    .noneMatch(row -> use.equals(((Map<?, ?>) row).get("productUse")))) continue;
            if (!status.isEmpty() && !statusMatches(st, status, statusOf(doc))) continue;
            rows.add(docEntity(doc));
        }
        return Res.ok(Res.page(r, rows));
    }

    private static boolean statusMatches(int st, String filter, String status) {
        if (st == 2) return filter.equals("0") ? status.equals("待入库") : status.equals(Data.DONE);
        String[] names = {"", "已出库", "已签收", "取消出库", "部分签收", "部分退货", "已退货"};
        int i = filter.matches("\\d") ? filter.charAt(0) - '0' : 0;
        return i > 0 && i < names.length && names[i].equals(status);
    }

    // ---- consignees and favourites ----

    private Object consignees(Req r) {
        int type = r.intParam("type", 0);
        Set<String> fav = data.favorites.getOrDefault(r.user.account, new LinkedHashSet<>());
        List<Object> list = new ArrayList<>();
        for (Org o : data.orgs.values()) {
            int t = consigneeType(o);
            if (t == 0 || !r.user.objCode.equals(o.parent) || (type >= 1 && type <= 5 && t != type)) continue;
            if (!Res.matches(r.param("searchCondition"), o.name, o.code, o.quicklyCode)) continue;
            list.add(consignee(o, fav.contains(o.code)));
        }
        return Res.ok(Res.page(r, list));
    }

    private Map<String, Object> consignee(Org o, boolean collected) {
        int t = consigneeType(o);
        User salesman = o.salesman == null ? null : data.users.get(o.salesman);
        return map("code", o.code, "name", o.name, "quicklyCode", o.quicklyCode, "licenseName", o.licenseName,
                "address", o.address, "manager", o.manager, "phone", o.phone,
                "salesman", salesman == null ? "" : salesman.name, "salesmanPhone", salesman == null ? "" : salesman.phone,
                "typeName", t == 1 ? o.kind + "经销商" : TYPE_NAMES[t], "type", t, "iscollect", collected ? 1 : 0);
    }

    /** Stars or un-stars a consignee. */
    private Object favorite(Req r) {
        if (!isConsignee(r.user, r.param("receivingcode"))) return Res.err("收货单位不存在");
        Set<String> fav = data.favorites.computeIfAbsent(r.user.account, k -> new LinkedHashSet<>());
        String code = r.param("receivingcode");
        boolean now = fav.add(code);
        if (!now) fav.remove(code);
        return Res.ok(now, now ? "收藏成功" : "已取消收藏");
    }

    private Object favorites(Req r) {
        List<Object> list = new ArrayList<>();
        for (String code : data.favorites.getOrDefault(r.user.account, new LinkedHashSet<>())) {
            Org o = data.orgs.get(code);
            if (o != null && Res.matches(r.param("searchCondition"), o.name, o.code, o.quicklyCode)) list.add(consignee(o, true));
        }
        return Res.ok(Res.page(r, list));
    }

    // ---- inbound orders (signing) ----

    static int[] boxesAndCases(List<String> codes) {
        int[] n = new int[2];
        for (String c : codes) n["box".equals(Data.kind(c)) ? 0 : 1]++;
        return n;
    }

    Map<String, Object> salesEntity(InSale s) {
        Map<String, int[]> per = new LinkedHashMap<>();
        for (String code : s.codes) {
            per.computeIfAbsent(data.codes.get(code).product, p -> new int[2])["box".equals(Data.kind(code)) ? 0 : 1]++;
        }
        List<Object> products = new ArrayList<>();
        per.forEach((pc, n) -> {
            Product p = data.product(pc);
            products.add(map("productName", p.name, "productCode", p.code, "boxNum", n[0], "caseNum", n[1],
                    "minNum", n[0] * p.perBox + n[1], "productUse", p.use));
        });
        return map("orderNum", s.orderNum, "inSaleDate", s.date, "products", products);
    }

    private Object notSigned(Req r) {
        List<Object> orders = new ArrayList<>();
        int waiting = 0;
        for (InSale s : data.inSales) {
            if (s.signed || !s.receiver.equals(r.user.objCode)) continue;
            Map<String, Object> e = salesEntity(s);
            for (Object p : (List<?>) e.get("products")) waiting += (Integer) ((Map<?, ?>) p).get("minNum");
            orders.add(e);
        }
        return Res.ok(map("beReceivedCaseNum", waiting, "checkCaseNum", 0, "inSales", orders));
    }

    /** The waiting orders that hold a code (or the box/case it is packed in). */
    private Object checkBarcode(Req r) {
        Code c = data.codes.get(r.param("barcode"));
        if (c == null) return Res.err("条码不存在：" + r.param("barcode"));
        InSale s = c.pending == null ? null : data.inSale(c.pending);
        if (s == null || s.signed || !s.receiver.equals(r.user.objCode)) return Res.err("该码不在您的待签收单据中");
        List<String> found = new ArrayList<>();
        found.add(s.orderNum);
        return Res.ok(found);
    }

    /** Signs the given orders (JSON array of order numbers) and files an inbound document for each. */
    private Object saveData(Req r) {
        List<String> numbers = new ArrayList<>();
        try {
            JsonElement e = new JsonParser().parse(r.param("orders"));
            for (JsonElement x : e.isJsonArray() ? e.getAsJsonArray() : new JsonArray()) numbers.add(x.getAsString());
        } catch (RuntimeException e) {
            return Res.err("单据格式错误");
        }
        if (numbers.isEmpty()) return Res.err("请选择入库单据");
        if (!r.has("longitude") || !r.has("latitude")) return Res.err("请先定位后再提交");
        for (String n : numbers) {
            InSale s = data.inSale(n);
            if (s == null || s.signed || !s.receiver.equals(r.user.objCode)) return Res.err("单据 " + n + " 不能签收");
        }
        for (String n : numbers) {
            InSale s = data.inSale(n);
            Doc doc = inSaleDoc(s);
            doc.orderNum = data.nextNumber("RK");
            doc.user = r.user.account;
            doc.createDate = Data.now();
            doc.address = r.param("address");
            doc.status = Data.DONE;
            for (String code : s.codes) {
                if (n.equals(data.codes.get(code).pending)) sign(code);
            }
            data.docs.add(doc);
        }
        return Res.ok(true, "入库成功");
    }

    // ---- sources of allocation / transfer, return mode, opening check objects ----

    /** Allocation: fellow dealers under the same superior; transfer: the SDs (other than oneself). */
    private Object sources(Req r, int st) {
        Org me = data.org(r.user.objCode);
        List<Object> list = new ArrayList<>();
        for (Org o : data.orgs.values()) {
            if (o.code.equals(me.code) || !DEALERS.contains(o.kind)) continue;
            boolean fits = st == 5 ? o.kind.equals(me.kind) && String.valueOf(o.parent).equals(String.valueOf(me.parent))
                    : o.kind.equals("SD");
            if (fits && Res.matches(r.param("searchCondition"), o.name, o.code)) list.add(map("name", o.name, "code", o.code));
        }
        return Res.ok(Res.page(r, list));
    }

    private Object beginningObjects(Req r) {
        List<Object> list = new ArrayList<>();
        for (String code : data.seed.beginningCheck.getOrDefault(r.user.account, new ArrayList<>())) {
            list.add(map("name", data.orgName(code), "code", code));
        }
        return Res.ok(list);
    }

    // ---- group buys ----

    GroupBuy groupBuy(String orderCode) {
        for (GroupBuy g : data.seed.groupBuys) {
            if (g.orderCode.equals(orderCode)) return g;
        }
        return null;
    }

    /** [boxes, cases] of a product shipped (completed documents) or also drafted for a group-buy order. */
    private int[] shipped(GroupBuy g, String product, boolean withDrafts) {
        int[] n = new int[2];
        for (Doc doc : data.docs) {
            if (doc.scanType != 8 || !g.orderCode.equals(doc.orderCode)) continue;
            if (doc.isDraft() ? !withDrafts : !Data.DONE.equals(doc.status)) continue;
            for (Line l : doc.lines) {
                if (l.product.equals(product) && !l.abnormal) n["box".equals(l.kind) ? 0 : 1]++;
            }
        }
        return n;
    }

    private String overPlan(GroupBuy g, Code c, Doc draft) {
        if (g.cancelled) return "订单已取消";
        for (Plan p : g.products) {
            if (!p.product.equals(c.product)) continue;
            int[] n = shipped(g, p.product, true);
            boolean box = "box".equals(Data.kind(c.code));
            if (box ? n[0] >= p.box : n[1] >= p.cas) return "该产品已达到订单计划数量";
            return null;
        }
        return "该产品不在团购订单中";
    }

    /** The app's numbers: 1 waiting, 2 shipped, 3 cancelled, 4 partly shipped. */
    private int state(GroupBuy g) {
        if (g.cancelled) return 3;
        int plan = 0, done = 0;
        for (Plan p : g.products) {
            int[] n = shipped(g, p.product, false);
            plan += p.box + p.cas;
            done += Math.min(n[0], p.box) + Math.min(n[1], p.cas);
        }
        return done == 0 ? 1 : done < plan ? 4 : 2;
    }

    static final String[] GROUP_STATES = {"", "待出库", "已出库", "已取消", "部分出库"};

    private Object groupBuys(Req r) {
        List<Object> list = new ArrayList<>();
        for (GroupBuy g : data.seed.groupBuys) {
            if (!g.sender.equals(r.user.objCode)) continue;
            int state = state(g);
            if (r.has("status") && r.intParam("status", 0) != state) continue;
            if (!Res.matches(r.param("name"), g.orderCode, data.orgName(g.receiver))) continue;
            list.add(map("orderCode", g.orderCode, "status", GROUP_STATES[state], "receivingName", data.orgName(g.receiver),
                    "sendName", data.orgName(g.sender), "createTime", g.createTime, "orderType", g.orderType,
                    "reason", g.reason, "canScan", state == 1 || state == 4, "receivingCode", g.receiver, "isRemain", 0));
        }
        return Res.ok(Res.page(r, list));
    }

    private Object groupBuyDetail(Req r) {
        GroupBuy g = groupBuy(r.param("orderCode"));
        if (g == null) return Res.err("团购订单不存在");
        Org to = data.org(g.receiver);
        List<Object> products = new ArrayList<>();
        int plan = 0, act = 0;
        String last = "", lastTime = "";
        for (Doc doc : data.docs) {
            if (doc.scanType == 8 && g.orderCode.equals(doc.orderCode) && !doc.isDraft()) {
                last = doc.orderNum;
                lastTime = doc.createDate;
            }
        }
        for (Plan p : g.products) {
            int[] n = shipped(g, p.product, false);
            Product pr = data.product(p.product);
            products.add(map("productName", pr.name, "productCode", pr.code, "planUnit", p.box + "箱" + p.cas + "盒",
                    "actUnit", n[0] + "箱" + n[1] + "盒", "outBoxNum", p.box, "boxNum", n[0], "outCaseNum", p.cas, "caseNum", n[1]));
            plan += p.box + p.cas;
            act += n[0] + n[1];
        }
        User salesman = to.salesman == null ? null : data.users.get(to.salesman);
        int state = state(g);
        return Res.ok(map("address", to.address, "createTime", g.createTime, "customerName", to.name, "orderCode", g.orderCode,
                "orderStatus", state, "orderType", g.orderType, "products", products, "receivingName", to.manager,
                "receivingPhone", to.phone, "recommendName", g.recommendName, "remark", g.remark,
                "completeTime", g.cancelled ? g.cancelTime : lastTime, "saleManName", salesman == null ? "" : salesman.name,
                "saleManPhone", salesman == null ? "" : salesman.phone, "sendName", data.orgName(g.sender),
                "totalActNum", String.valueOf(act), "totalPlanNum", String.valueOf(plan), "orderNum", last,
                "reason", g.reason, "customerType", g.customerType, "crafts", g.crafts));
    }

    /** The codes shipped for one product of a group-buy order. */
    private Object saleBarcode(Req r) {
        GroupBuy g = groupBuy(r.param("orderCode"));
        if (g == null) return Res.err("团购订单不存在");
        List<Object> list = new ArrayList<>();
        for (Doc doc : data.docs) {
            if (doc.scanType != 8 || !g.orderCode.equals(doc.orderCode) || doc.isDraft()) continue;
            if (r.has("orderNum") && !r.param("orderNum").equals(doc.orderNum) && data.doc(r.param("orderNum")) != null) continue;
            for (Line l : doc.lines) {
                if (!r.has("productCode") || l.product.equals(r.param("productCode"))) {
                    list.add(map("barcode", l.code, "barcodeType", Data.kindName(l.kind), "status", l.abnormal ? "异常" : "正常"));
                }
            }
        }
        return Res.ok(list);
    }
}

// Stand-in for the DMS back-end server (not to be had): start-up, login and account, home data, messages, notices and the files they point at.
package dms.server;

import dms.server.Data.InSale;
import dms.server.Data.Message;
import dms.server.Data.Notice;
import dms.server.Data.User;
import dms.server.DmsServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static dms.server.Res.map;

/** Endpoints of start-up, login and account, the home data, messages, notices and the files they point at. */
class AccountApi {

    /** Message groups of the message box, with the type the detail screen asks for each. */
    static final String[][] GROUPS = {
            {"waitForSign", "1"}, {"negativeStorage", "2"}, {"availStorageOffset", "3"}, {"questionaire", "4"},
            {"annoucement", "5"}, {"oneMonthNotSign", "11"}, {"abnormalWarehousing", "12"}, {"inconsistentReceipt", "13"}};

    private final Data data;
    private final Random random = new Random();

    private AccountApi(Data data) {
        this.data = data;
    }

    static void register(DmsServer s) {
        AccountApi a = new AccountApi(s.data);
        s.on("app/version", a::version);
        s.on("user/getAccountByImei", a::accountByImei);
        s.on("user/login", a::login);
        s.on("user/getCode", a::sendCode);
        s.on("user/updatePassword", a::updatePassword);
        s.on("user/logout", a::logout);
        s.on("user/info", r -> Res.ok(a.userEntity(r.user, r.param("token"))));
        s.on("user/homeData", a::homeData);
        s.on("message/push/alertMessage", a::alertMessage);
        s.on("message/push/messageBox", a::messageBox);
        s.on("message/push/changeAlreadyRead", a::read);
        s.on("message/push/delete", a::deleteMessage);
        s.on("message/push/dailyReminder/auto", a::dailyReminder);
        s.on("message/push/dailyReminder/click", a::dailyReminder);
        s.on("notice/list", a::notices);
        s.on("notice/info", a::noticePage);
        s.on("agreement.html", r -> page("用户协议", "使用本应用即表示同意本协议。"));
        s.on("question.html", r -> page("常见问题", "扫码失败时请检查定位与网络。"));
        s.on("files/", a::file);
        s.on("pbi", r -> page("报表", a.data.biTokens.contains(r.param("EmbedToken")) ? "报表 " + r.param("type") + " / " + r.param("pg") : "无效的报表令牌"));
    }

    // ---- start-up and account ----

    /** An update URL only when the app's version (param "version") is older than the seed's. */
    private Object version(Req r) {
        String have = r.param("version");
        if (!have.isEmpty() && compareVersions(have, data.seed.appVersion) < 0) {
            return Res.ok(url(data.seed.appUrl), "发现新版本 " + data.seed.appVersion);
        }
        return Res.ok(null, "已是最新版本");
    }

    static int compareVersions(String a, String b) {
        String[] partsA = a.split("\\."), partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int numA = i < partsA.length ? num(partsA[i]) : 0, numB = i < partsB.length ? num(partsB[i]) : 0;
            if (numA != numB) return Integer.compare(numA, numB);
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private Object accountByImei(Req r) {
        String imei = r.param("memi");
        for (User u : data.users.values()) {
            if (!imei.isEmpty() && imei.equals(u.imei)) return Res.ok(u.account);
        }
        return Res.err("该设备未绑定账号");
    }

    private Object login(Req r) {
        User u = data.users.get(r.param("account"));
        if (r.param("account").isEmpty() || r.param("password").isEmpty()) return Res.err("请输入账号和密码");
        if (u == null) return Res.err("账号不存在");
        if (!u.password.equals(r.param("password"))) return Res.err("账号或密码错误");
        String device = r.has("equipmentNo") ? r.param("equipmentNo") : r.param("memi");
        if ((u.imei == null || u.imei.isEmpty()) && !device.isEmpty()) u.imei = device;
        String token = data.newToken();
        data.tokens.put(token, u);
        return Res.ok(userEntity(u, token), "登录成功");
    }

    Map<String, Object> userEntity(User u, String token) {
        return map("id", u.id, "token", token, "objType", u.objType, "adAccount", u.account, "objCode", u.objCode,
                "name", u.name, "objName", data.orgName(u.objCode), "uniqueMark", "UM-" + u.account, "phone", u.phone);
    }

    private Object sendCode(Req r) {
        String phone = r.param("phone");
        if (!phone.matches("1\\d{10}")) return Res.err("请输入正确的手机号");
        if (userByPhone(phone) == null) return Res.err("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        data.smsCodes.put(phone, code);
        return Res.ok(null, "验证码已发送");
    }

    private Object updatePassword(Req r) {
        String phone = r.param("phone");
        User u = userByPhone(phone);
        if (u == null) return Res.err("该手机号未注册");
        String sent = data.smsCodes.get(phone);
        if (sent == null || !sent.equals(r.param("code"))) return Res.err("验证码错误");
        String password = r.param("password");
        if (password.length() < 6 || password.length() > 16) return Res.err("密码长度应为6-16位");
        u.password = password;
        data.smsCodes.remove(phone);
        return Res.ok(null, "密码修改成功");
    }

    private User userByPhone(String phone) {
        for (User u : data.users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    private Object logout(Req r) {
        data.tokens.remove(r.param("token"));
        return Res.ok(true, "已退出登录");
    }

    private Object homeData(Req r) {
        List<String> modules = data.seed.homeModules.getOrDefault(String.valueOf(r.user.objType), new ArrayList<>());
        List<String> banners = new ArrayList<>();
        for (String b : data.seed.banners) banners.add(url("files/" + b));
        return Res.ok(map("module", modules, "banner", banners));
    }

    // ---- messages ----

    /** Seed messages the user sees plus one "to sign" message per order waiting for the user. */
    private List<Message> messagesOf(User u) {
        List<Message> out = new ArrayList<>();
        Set<String> deleted = data.deletedMessages.getOrDefault(u.account, new HashSet<>());
        for (InSale s : data.inSales) {
            if (s.signed || !s.receiver.equals(u.objCode)) continue;
            Message msg = new Message();
            msg.id = "sign-" + s.orderNum;
            msg.group = "waitForSign";
            msg.time = s.date;
            msg.title = "待签收单 " + s.orderNum;
            int[] n = TaskApi.boxesAndCases(s.codes);
            msg.items.add(stringMap("boxAndCas", n[0] + "箱" + n[1] + "盒", "content", data.orgName(s.sender) + " 发来的单据 " + s.orderNum + " 待签收"));
            out.add(msg);
        }
        for (Message msg : data.seed.messages) {
            if (msg.account.isEmpty() || msg.account.equals(u.account)) out.add(msg);
        }
        out.removeIf(msg -> deleted.contains(msg.id));
        out.sort((a, b) -> String.valueOf(b.time).compareTo(String.valueOf(a.time)));
        return out;
    }

    private static Map<String, String> stringMap(String k1, String v1, String k2, String v2) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    private boolean isRead(User u, Message msg) {
        return data.readMessages.getOrDefault(u.account, new HashSet<>()).contains(msg.id);
    }

    private Object alertMessage(Req r) {
        List<Object> list = new ArrayList<>();
        for (Message msg : messagesOf(r.user)) {
            if (msg.alert && !isRead(r.user, msg)) {
                list.add(map("messageId", msg.id, "messageTitle", msg.title, "messageContent", contentOf(msg)));
            }
        }
        return Res.ok(map("messageList", list));
    }

    private static String contentOf(Message msg) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> item : msg.items) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(item.getOrDefault("content", ""));
        }
        return sb.toString();
    }

    /** type "" all groups, "6" daily, "7" anomalies, "8" notices, or one group's own type (which marks it read). */
    private Object messageBox(Req r) {
        String type = r.param("type");
        List<Message> all = messagesOf(r.user);
        Map<String, Object> box = map("currentDay", Data.today());
        int unread = 0;
        List<Message> shown = new ArrayList<>();
        for (String[] g : GROUPS) {
            if (!inTab(type, g)) continue;
            List<Object> messages = new ArrayList<>();
            int notRead = 0;
            for (Message msg : all) {
                if (!g[0].equals(msg.group)) continue;
                messages.add(map("id", msg.id, "time", msg.time, "messageTitle", msg.title, "messageList", msg.items,
                        "url", msg.file.isEmpty() ? "" : url("files/" + msg.file)));
                if (!isRead(r.user, msg)) notRead++;
                shown.add(msg);
            }
            unread += notRead;
            if (!messages.isEmpty()) {
                box.put(g[0], map("messages", messages, "isOpen", false, "title", "", "notReadNum", notRead,
                        "type", g[1], "titleChild", ""));
            }
        }
        box.put("totalNotReadNum", unread);
        if (!type.isEmpty() && !type.equals("6") && !type.equals("7") && !type.equals("8")) {
            for (Message msg : shown) markRead(r.user, msg.id);
        }
        return Res.ok(box);
    }

    private static boolean inTab(String type, String[] g) {
        switch (type) {
            case "":
                return true;
            case "6":
                return g[0].equals("waitForSign");
            case "7":
                return g[1].equals("2") || g[1].equals("3") || g[1].length() == 2;
            case "8":
                return g[1].equals("4") || g[1].equals("5");
            default:
                return g[1].equals(type);
        }
    }

    private void markRead(User u, String id) {
        data.readMessages.computeIfAbsent(u.account, k -> new HashSet<>()).add(id);
    }

    private Message find(User u, String id) {
        for (Message msg : messagesOf(u)) {
            if (msg.id.equals(id)) return msg;
        }
        return null;
    }

    private Object read(Req r) {
        if (find(r.user, r.param("messageId")) == null) return Res.err("消息不存在");
        markRead(r.user, r.param("messageId"));
        return Res.ok(true);
    }

    private Object deleteMessage(Req r) {
        if (find(r.user, r.param("id")) == null) return Res.err("消息不存在");
        data.deletedMessages.computeIfAbsent(r.user.account, k -> new HashSet<>()).add(r.param("id"));
        return Res.ok(true, "删除成功");
    }

    /** One day's reminder: currentDay ("" = today) moved by nextOrLast ("1" back, "2" forward), never past today. */
    private Object dailyReminder(Req r) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        try {
            if (r.has("currentDay")) day.setTime(f.parse(r.param("currentDay")));
        } catch (Exception e) {
            return Res.err("日期格式错误");
        }
        if (r.param("nextOrLast").equals("1")) day.add(Calendar.DATE, -1);
        if (r.param("nextOrLast").equals("2")) day.add(Calendar.DATE, 1);
        String shown = f.format(day.getTime());
        if (shown.compareTo(Data.today()) > 0) shown = Data.today();
        Map<String, Object> out = map("currentDay", shown);
        for (String group : new String[]{"waitForSign", "negativeStorage", "availStorageOffset", "questionaire", "annoucement"}) {
            List<Object> items = new ArrayList<>();
            String title = "";
            for (Message msg : messagesOf(r.user)) {
                if (!group.equals(msg.group) || msg.time == null) continue;
                // an order waits from its date until signed; other messages belong to their day
                boolean onDay = msg.id.startsWith("sign-") ? msg.time.substring(0, 10).compareTo(shown) <= 0
                        : msg.time.startsWith(shown);
                if (!onDay) continue;
                items.addAll(msg.items);
                if (title.isEmpty()) title = msg.title;
            }
            if (!items.isEmpty()) {
                out.put(group, map("title", "", "isOpen", false, "messageTitle", title, "messageList", items));
            }
        }
        return Res.ok(out);
    }

    private Object notices(Req r) {
        List<Object> list = new ArrayList<>();
        for (Notice n : data.seed.notices) {
            if (!n.objTypes.isEmpty() && !n.objTypes.contains(r.user.objType)) continue;
            if (!Res.matches(r.param("searchCondition"), n.name)) continue;
            list.add(map("id", n.id, "name", n.name, "updateTime", n.updateTime,
                    "dicTwo", n.file.isEmpty() ? "" : url("files/" + n.file)));
        }
        return Res.ok(Res.page(r, list));
    }

    private Object noticePage(Req r) {
        for (Notice n : data.seed.notices) {
            if (n.id.equals(r.param("id"))) return page(n.name, n.content);
        }
        return page("公告", "公告不存在");
    }

    // ---- files ----

    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        return data.baseUrl + path;
    }

    static Res.File page(String title, String text) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
        return new Res.File(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    /** files/NAME: a one-page PDF for .pdf, a picture for .png/.jpg, a small package for .apk. */
    private Object file(Req r) {
        String name = r.path.substring("files/".length());
        if (name.endsWith(".pdf")) return new Res.File(pdf(name), "application/pdf");
        if (name.endsWith(".png") || name.endsWith(".jpg")) return new Res.File(picture(name), "image/png");
        return new Res.File(("package " + name).getBytes(StandardCharsets.UTF_8), "application/octet-stream");
    }

    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 40 740 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A plain 320x120 PNG in a colour taken from the name, written without AWT. */
    static byte[] picture(String name) {
        int w = 320, h = 120, rgb = 0x9A8674 ^ (name.hashCode() & 0x3F3F3F);
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}

// Stand-in for the DMS back-end server (not to be had): the answer shape {"code","msg","data"} and small helpers for maps and pages.
package dms.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The answer shape the app's ResponseJson reads, plus helpers shared by the handlers. */
class Res {
    String code;
    String msg;
    Object data;
    long ts = System.currentTimeMillis();

    static Res ok(Object data) {
        return ok(data, "操作成功");
    }

    static Res ok(Object data, String msg) {
        Res r = new Res();
        r.code = "0";
        r.msg = msg;
        r.data = data;
        return r;
    }

    static Res err(String code, String msg) {
        Res r = new Res();
        r.code = code;
        r.msg = msg;
        return r;
    }

    static Res err(String msg) {
        return err("1", msg);
    }

    /** An ordered map from alternating keys and values; null values are left out. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The page "page" (from 1) of "rows" rows (20 by default); no page parameter gives all. */
    static <T> List<T> page(DmsServer.Req req, List<T> all) {
        if (!req.has("page")) return all;
        int page = Math.max(1, req.intParam("page", 1));
        int rows = Math.max(1, req.intParam("rows", 20));
        int from = (page - 1) * rows;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    /** True when the keyword is empty or one of the texts contains it. */
    static boolean matches(String keyword, String... texts) {
        if (keyword == null || keyword.isEmpty()) return true;
        for (String t : texts) {
            if (t != null && t.contains(keyword)) return true;
        }
        return false;
    }

    /** A file answer (a PDF, a picture or a page) instead of JSON. */
    static class File {
        final byte[] bytes;
        final String type;

        File(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }
}

// Stand-in for pdfium-android (its native library cannot run on this host): an open PDF, its pages read from the file's bytes.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page sizes of a PDF in points, read through its cross-reference tables (cross-reference
 * streams are not read) and its page tree: each page's MediaBox, inherited from the Pages nodes
 * above it, or US Letter when none gives one, as pdfium does. Bytes that are not such a PDF give
 * an IOException, as pdfium's do.
 */
public class PdfDocument {

    /**
     * Width and height in points for each page, in page-tree order; pdfium's PdfDocument holds
     * native document and page pointers instead and reads sizes from them.
     */
    final List<float[]> pageSizes;
    final ParcelFileDescriptor parcelFileDescriptor;

    PdfDocument(byte[] data, ParcelFileDescriptor fd) throws IOException {
        try {
            pageSizes = new Reader(new String(data, StandardCharsets.ISO_8859_1)).pages();
        } catch (RuntimeException e) {
            throw new IOException("File not in PDF format or corrupted.", e);
        }
        parcelFileDescriptor = fd;
    }

    /** The document's information; the viewer reads none of it. */
    public static class Meta {
    }

    /** An entry of the outline, which is not read. */
    public static class Bookmark {
    }

    public static class Link {

        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }

    private static final class Ref {

        final int id;

        Ref(int id) {
            this.id = id;
        }
    }

    /** Reads objects from the file's text: numbers as Double, names with their slash, dictionaries as Map, arrays as List. */
    private static final class Reader {

        private final String text;
        private final Map<Integer, Integer> offsets = new HashMap<>();
        private int pos;

        Reader(String text) {
            this.text = text;
        }

        List<float[]> pages() throws IOException {
            if (!text.startsWith("%PDF-")) {
                throw new IOException("File not in PDF format or corrupted.");
            }
            // A damaged or missing cross-reference table is not rebuilt here, as pdfium can do, so
            // such files end in the constructor's IOException.
            pos = text.lastIndexOf("startxref") + "startxref".length();
            Object next = token();
            Map<String, Object> trailer = null;
            // The newest table first; an update's Prev leads to the table it updates.
            while (next instanceof Double) {
                pos = ((Double) next).intValue();
                expect("xref");
                Object token;
                while ((token = token()) instanceof Double) {
                    int first = ((Double) token).intValue();
                    int count = ((Double) token()).intValue();
                    for (int i = 0; i < count; i++) {
                        int offset = ((Double) token()).intValue();
                        token();
                        if ("n".equals(token())) {
                            offsets.putIfAbsent(first + i, offset);
                        }
                    }
                }
                if (!"trailer".equals(token)) {
                    throw new IOException("No trailer after the cross-reference table.");
                }
                Map<String, Object> dict = dict(value());
                if (trailer == null) {
                    trailer = dict;
                }
                next = dict.get("Prev");
            }
            List<float[]> out = new ArrayList<>();
            addPages(dict(dict(trailer.get("Root")).get("Pages")), null, out);
            return out;
        }

        private void addPages(Map<String, Object> node, List<?> inherited, List<float[]> out) {
            List<?> box = node.containsKey("MediaBox") ? (List<?>) resolve(node.get("MediaBox")) : inherited;
            if ("/Pages".equals(node.get("Type"))) {
                for (Object kid : (List<?>) resolve(node.get("Kids"))) {
                    addPages(dict(kid), box, out);
                }
            } else if (box == null) {
                out.add(new float[]{612, 792});
            } else {
                // Rotate and CropBox are not read, so a rotated or cropped page keeps its MediaBox
                // width and height here, whereas pdfium's page size reflects both.
                out.add(new float[]{Math.abs(number(box.get(2)) - number(box.get(0))),
                        Math.abs(number(box.get(3)) - number(box.get(1)))});
            }
        }

        private float number(Object o) {
            return ((Double) resolve(o)).floatValue();
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> dict(Object o) {
            return (Map<String, Object>) resolve(o);
        }

        /** The object a reference points at, read at its offset in the table. */
        private Object resolve(Object o) {
            if (!(o instanceof Ref)) {
                return o;
            }
            pos = offsets.get(((Ref) o).id);
            token();
            token();
            if (!"obj".equals(token())) {
                throw new IllegalStateException("No object at the offset of " + ((Ref) o).id);
            }
            return value();
        }

        private void expect(String keyword) throws IOException {
            if (!keyword.equals(token())) {
                throw new IOException("Expected " + keyword + " at " + pos);
            }
        }

        private Object value() {
            Object token = token();
            if ("<<".equals(token)) {
                Map<String, Object> dict = new HashMap<>();
                for (Object key = token(); !">>".equals(key); key = token()) {
                    dict.put(((String) key).substring(1), value());
                }
                return dict;
            }
            if ("[".equals(token)) {
                List<Object> list = new ArrayList<>();
                for (Object item = value(); !"]".equals(item); item = value()) {
                    list.add(item);
                }
                return list;
            }
            if (token instanceof Double) {
                int mark = pos;
                if (token() instanceof Double && "R".equals(token())) {
                    return new Ref(((Double) token).intValue());
                }
                pos = mark;
            }
            return token;
        }

        /** The next token: a number, a /name, a keyword, a delimiter, or a string with its brackets. */
        private Object token() {
            while (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == 0 || text.charAt(pos) == '%') {
                if (text.charAt(pos) == '%') {
                    while (text.charAt(pos) != '\n' && text.charAt(pos) != '\r') {
                        pos++;
                    }
                }
                pos++;
            }
            int start = pos;
            char c = text.charAt(pos);
            if (text.startsWith("<<", pos) || text.startsWith(">>", pos)) {
                pos += 2;
            } else if (c == '<') {
                pos = text.indexOf('>', pos) + 1;
            } else if ("[]{}".indexOf(c) >= 0) {
                pos++;
            } else if (c == '(') {
                int depth = 0;
                do {
                    char d = text.charAt(pos++);
                    if (d == '\\') {
                        pos++;
                    } else if (d == '(') {
                        depth++;
                    } else if (d == ')') {
                        depth--;
                    }
                } while (depth > 0);
            } else {
                pos++;
                while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && "()<>[]{}/%".indexOf(text.charAt(pos)) < 0) {
                    pos++;
                }
                if (c != '/') {
                    try {
                        return Double.valueOf(text.substring(start, pos));
                    } catch (NumberFormatException e) {
                        return text.substring(start, pos);
                    }
                }
            }
            return text.substring(start, pos);
        }
    }
}

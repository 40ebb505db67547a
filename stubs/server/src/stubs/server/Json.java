// Stand-in for the app's backend, which cannot be reached here: a tiny JSON reader and writer for the
// stand-in server (objects become LinkedHashMap, arrays ArrayList, numbers Long or Double).
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small recursive JSON reader and writer for the server: parse walks the text with one shared
 * cursor, value picks the kind of value by its next character, and any text left after the first
 * value is rejected; write recurses through maps and lists, quoting keys and any value that is not
 * null, a number or a boolean.
 */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Parses one JSON value; throws IllegalArgumentException (or another RuntimeException) on malformed text. */
    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.next() != 0) {
            throw new IllegalArgumentException("trailing text at " + p.i);
        }
        return v;
    }

    /** Skips white space and returns the next character without taking it (0 at the end). */
    private char next() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i < s.length() ? s.charAt(i) : 0;
    }

    private void expect(char c) {
        if (next() != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + i);
        }
        i++;
    }

    private Object value() {
        char c = next();
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            List<Object> l = new ArrayList<Object>();
            char end = c == '{' ? '}' : ']';
            i++;
            while (next() != end) {
                if (c == '{') {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } else {
                    l.add(value());
                }
                if (next() != end) {
                    expect(',');
                }
            }
            i++;
            return c == '{' ? m : l;
        }
        if (c == '"') {
            return string();
        }
        for (String w : new String[] {"true", "false", "null"}) {
            if (s.startsWith(w, i)) {
                i += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        String num = s.substring(start, i);
        // A number made only of an optional minus and digits becomes a Long ("-3" gives -3L); any
        // other number text becomes a Double ("1e3" gives 1000.0).
        return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
            if (c == '\\') {
                c = s.charAt(i++);
                int k = "nrtbf".indexOf(c);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                    i += 4;
                } else if (k >= 0) {
                    c = "\n\r\t\b\f".charAt(k);
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON text. */
    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map || v instanceof List) {
            boolean map = v instanceof Map;
            b.append(map ? '{' : '[');
            for (Object o : map ? ((Map<String, Object>) v).entrySet() : (List<Object>) v) {
                if (b.charAt(b.length() - 1) != (map ? '{' : '[')) {
                    b.append(',');
                }
                if (map) {
                    quote(b, ((Map.Entry<String, Object>) o).getKey());
                    b.append(':');
                    o = ((Map.Entry<String, Object>) o).getValue();
                }
                write(b, o);
            }
            b.append(map ? '}' : ']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        b.append('"');
    }
}

/*
 * Fetches a manifest as UTF-8 text. The nested MiniJson reader parses it into maps, lists,
 * strings, Long or Double numbers, booleans and null, and the root object's keys are then mapped
 * onto a Manifest and its LaunchConfig. Missing or wrongly typed fields fall back to defaults such
 * as an empty string or an empty list instead of failing. Only a read error, malformed JSON or a
 * non-object root throws.
 */
package dk.melmelix.launcher.update;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManifestParser {
    public static Manifest read(URL url) throws Exception {
        String json = readText(url);
        Object parsed = new MiniJson(json).parse();
        // An array or a scalar at the top level is rejected here.
        if (!(parsed instanceof Map)) {
            throw new IllegalArgumentException("Manifest er ikke et JSON object.");
        }

        Map<String, Object> root = (Map<String, Object>) parsed;
        // string() treats JSON null and a missing key alike, using the fallback for both, and
        // turns any other type into text, so "version": 2 yields "2".
        String version = string(root.get("version"), "0.0.0");
        String title = string(root.get("title"), "SommerClient");
        String baseUrl = string(root.get("baseUrl"), "");
        String mainClass = string(root.get("mainClass"), "");
        List<String> classPath = stringList(root.get("classPath"));
        List<String> jvmArgs = stringList(root.get("jvmArgs"));
        List<String> gameArgs = stringList(root.get("gameArgs"));
        List<ManifestFile> files = parseFiles(root.get("files"));

        return new Manifest(version, title, baseUrl,
                new LaunchConfig(mainClass, classPath, jvmArgs, gameArgs),
                files);
    }

    private static String readText(URL url) throws Exception {
        return readText(url.openStream());
    }

    /**
     * Appends a newline after every line, so CRLF endings become LF and the text always ends with
     * a newline, which the parser skips as whitespace. Closing the reader also closes the given
     * stream.
     */
    static String readText(InputStream input) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        StringBuilder text = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }

    /**
     * A non-list yields an empty list, and entries that are not objects are skipped. A missing
     * path, url or sha256 becomes "", and a missing size becomes 0, which Updater treats as no
     * size check.
     */
    private static List<ManifestFile> parseFiles(Object value) {
        if (!(value instanceof List)) {
            return Collections.emptyList();
        }

        List<ManifestFile> files = new ArrayList<ManifestFile>();
        for (Object item : (List<Object>) value) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<String, Object> map = (Map<String, Object>) item;
            files.add(new ManifestFile(
                    string(map.get("path"), ""),
                    string(map.get("url"), ""),
                    string(map.get("sha256"), ""),
                    longValue(map.get("size"), 0)));
        }
        return files;
    }

    /**
     * Each element becomes text via String.valueOf, so [1, true, null] gives "1", "true" and
     * "null".
     */
    private static List<String> stringList(Object value) {
        if (!(value instanceof List)) {
            return Collections.emptyList();
        }

        List<String> list = new ArrayList<String>();
        for (Object item : (List<Object>) value) {
            list.add(String.valueOf(item));
        }
        return list;
    }

    static String string(Object value, String fallback) {
        return value == null ? fallback : String.valueOf(value);
    }

    /**
     * A Number is truncated, so 12.9 gives 12. Anything else is parsed as text, so "42" gives 42,
     * while null, "1e3" or "abc" give the fallback.
     */
    static long longValue(Object value, long fallback) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (Exception error) {
            return fallback;
        }
    }

    /** Small JSON parser. */
    public static class MiniJson {
        private final String text;
        /**
         * Cursor shared by every parse method: each one starts on its value's first character and
         * leaves the cursor just past that value. The cursor is never reset, so a second parse()
         * call on the same instance starts at the end.
         */
        private int index;

        public MiniJson(String text) {
            this.text = text;
        }

        /**
         * Accepts exactly one value plus trailing whitespace, so "{} x" fails with Unexpected
         * data.
         */
        public Object parse() {
            Object value = parseValue();
            skipWhitespace();
            if (index != text.length()) {
                throw error("Unexpected data");
            }
            return value;
        }

        private Object parseValue() {
            skipWhitespace();
            if (index >= text.length()) {
                throw error("Unexpected end");
            }

            char c = text.charAt(index);
            if (c == '{') return parseObject();
            if (c == '[') return parseArray();
            if (c == '"') return parseString();
            if (c == 't') {
                expect("true");
                return Boolean.TRUE;
            }
            if (c == 'f') {
                expect("false");
                return Boolean.FALSE;
            }
            if (c == 'n') {
                expect("null");
                // JSON null becomes Java null. Inside an object the key is still stored, and
                // root.get then returns null just as it would for a missing key.
                return null;
            }
            // Anything not matched above is tried as a number, so a stray ']' after a trailing
            // comma in an array surfaces as Bad number.
            return parseNumber();
        }

        /**
         * Keys keep their order of appearance, and a repeated key overwrites the earlier value. A
         * key string is required after each comma, so {"a":1,} fails with Expected ".
         */
        private Map<String, Object> parseObject() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            index++;
            skipWhitespace();
            if (peek('}')) {
                index++;
                return map;
            }

            while (true) {
                skipWhitespace();
                String key = parseString();
                skipWhitespace();
                require(':');
                Object value = parseValue();
                map.put(key, value);
                skipWhitespace();
                if (peek('}')) {
                    index++;
                    return map;
                }
                require(',');
            }
        }

        private List<Object> parseArray() {
            List<Object> list = new ArrayList<Object>();
            index++;
            skipWhitespace();
            if (peek(']')) {
                index++;
                return list;
            }

            while (true) {
                list.add(parseValue());
                skipWhitespace();
                if (peek(']')) {
                    index++;
                    return list;
                }
                require(',');
            }
        }

        /**
         * Entered with the cursor on the opening quote and returns with it just past the closing
         * one. Raw control characters are kept as they are.
         */
        private String parseString() {
            require('"');
            StringBuilder value = new StringBuilder();
            while (index < text.length()) {
                char c = text.charAt(index++);
                if (c == '"') return value.toString();
                if (c == '\\') {
                    if (index >= text.length()) throw error("Bad escape");
                    char e = text.charAt(index++);
                    if (e == '"' || e == '\\' || e == '/') value.append(e);
                    else if (e == 'b') value.append('\b');
                    else if (e == 'f') value.append('\f');
                    else if (e == 'n') value.append('\n');
                    else if (e == 'r') value.append('\r');
                    else if (e == 't') value.append('\t');
                    else if (e == 'u') {
                        if (index + 4 > text.length()) throw error("Bad unicode escape");
                        value.append((char) Integer.parseInt(text.substring(index, index + 4), 16));
                        index += 4;
                    } else {
                        throw error("Bad escape");
                    }
                } else {
                    value.append(c);
                }
            }
            throw error("Unterminated string");
        }

        /**
         * Scans an optional minus, then digits, an optional fraction and an optional exponent. A
         * number without a fraction or exponent becomes a Long; with either it becomes a Double,
         * so 1e3 gives 1000.0. Leading zeros such as 007 are accepted. An empty span, a lone '-'
         * or an integer beyond the long range throws Bad number.
         */
        private Number parseNumber() {
            int start = index;
            if (peek('-')) index++;
            while (index < text.length() && Character.isDigit(text.charAt(index))) index++;

            boolean decimal = false;
            if (peek('.')) {
                decimal = true;
                index++;
                while (index < text.length() && Character.isDigit(text.charAt(index))) index++;
            }

            if (peek('e') || peek('E')) {
                decimal = true;
                index++;
                if (peek('+') || peek('-')) index++;
                while (index < text.length() && Character.isDigit(text.charAt(index))) index++;
            }

            String number = text.substring(start, index);
            try {
                // Cast to Number so integers are not promoted to Double
                return decimal ? (Number) Double.valueOf(number) : (Number) Long.valueOf(number);
            } catch (NumberFormatException error) {
                throw error("Bad number");
            }
        }

        private void expect(String word) {
            if (!text.startsWith(word, index)) {
                throw error("Expected " + word);
            }
            index += word.length();
        }

        private void require(char c) {
            skipWhitespace();
            if (!peek(c)) {
                throw error("Expected " + c);
            }
            index++;
        }

        private boolean peek(char c) {
            return index < text.length() && text.charAt(index) == c;
        }

        private void skipWhitespace() {
            while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
                index++;
            }
        }

        /**
         * Returns the exception instead of throwing it, so callers write throw error(...) and the
         * compiler sees that the path ends. The message includes the cursor position.
         */
        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " near index " + index);
        }
    }
}

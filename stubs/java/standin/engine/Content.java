package standin.engine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the engine stand-in (see Engine): a vehicle package's libDiag.so, which in the stand-in
 * packages is a plain UTF-8 text file (stubs/server/data/README.md has the format).
 * <pre>
 * STANDIN-LIBDIAG            first line that is not a comment
 * make=Demo                  header: key=value lines before the first section
 * [Menu main]                a section: its screen kind (a class KindScreen of this package) and name
 * title=Demo vehicle         key=value lines; a key may repeat; fields of a value are split on '|'
 * item=Trouble codes|dtc
 * </pre>
 * Lines starting with '#' and blank lines are skipped. The first section is the session's first
 * screen unless the header names one with start=.
 */
public final class Content {

    public static final String MARKER = "STANDIN-LIBDIAG";

    private final Map<String, String> header = new LinkedHashMap<>();
    private final Map<String, Section> sections = new LinkedHashMap<>();

    /** Reads the file; a missing or unreadable one gives an empty content (no screens). */
    public static Content load(String path) {
        try {
            return parse(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new Content();
        }
    }

    public static Content parse(String text) {
        Content content = new Content();
        Section section = null;
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#") || line.equals(MARKER)) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] kindName = line.substring(1, line.length() - 1).trim().split("\\s+", 2);
                section = new Section(kindName[0], kindName.length > 1 ? kindName[1] : kindName[0]);
                content.sections.put(section.name, section);
                continue;
            }
            int eq = line.indexOf('=');
            String key = eq < 0 ? line : line.substring(0, eq).trim();
            String value = eq < 0 ? "" : line.substring(eq + 1).trim();
            if (section == null) {
                content.header.put(key, value);
            } else {
                section.add(key, value);
            }
        }
        return content;
    }

    /** A header value, or def. */
    public String header(String key, String def) {
        String value = header.get(key);
        return value == null ? def : value;
    }

    public Section section(String name) {
        return sections.get(name);
    }

    /** The first screen: the header's start=, else the first section; null when there is none. */
    public Section start() {
        String start = header.get("start");
        if (start != null) {
            return sections.get(start);
        }
        return sections.isEmpty() ? null : sections.values().iterator().next();
    }

    /** One [Kind name] block: its key=value lines in order. */
    public static final class Section {
        public final String kind;
        public final String name;
        private final List<String[]> lines = new ArrayList<>();

        Section(String kind, String name) {
            this.kind = kind;
            this.name = name;
        }

        void add(String key, String value) {
            lines.add(new String[]{key, value});
        }

        /** The first value of key, or def. */
        public String value(String key, String def) {
            for (String[] line : lines) {
                if (line[0].equals(key)) {
                    return line[1];
                }
            }
            return def;
        }

        /** Every value of key, in order. */
        public List<String> values(String key) {
            List<String> out = new ArrayList<>();
            for (String[] line : lines) {
                if (line[0].equals(key)) {
                    out.add(line[1]);
                }
            }
            return out;
        }

        /** Every value of key split into its '|' fields (missing trailing fields are ""). */
        public List<String[]> rows(String key, int fields) {
            List<String[]> out = new ArrayList<>();
            for (String value : values(key)) {
                out.add(fields(value, fields));
            }
            return out;
        }

        /** A value split on '|' into at least n fields, each trimmed. */
        public static String[] fields(String value, int n) {
            String[] parts = value.split("\\|", -1);
            String[] out = new String[Math.max(n, parts.length)];
            for (int i = 0; i < out.length; i++) {
                out[i] = i < parts.length ? parts[i].trim() : "";
            }
            return out;
        }
    }
}

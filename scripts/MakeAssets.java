// Writes the assets made from plain text lists in scripts/data. The build runs it before aapt:
//   java scripts/MakeAssets.java cities scripts/data/cities.txt <out file>
//     the asset "cities" (a CityListProto.CityList, see src/main/proto/city_list.proto);
//   java scripts/MakeAssets.java accident scripts/data/insurance.txt scripts/data/rescues.txt <out folder>
//     the assets "insurance" (an InsuranceListProto.InsuranceList, src/main/proto/insurance_list.proto)
//     and "rescues" (a RescuesProto.Rescues, src/main/proto/rescues.proto).
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes protocol buffer wire format by hand: each field is a tag (field number shifted left three
 * bits, plus the wire type) and then its value, and each nested message is built in its own buffer
 * first so its length is known before it is written.
 */
public class MakeAssets {
    /**
     * Values for City field 4, the row kind: 0 for a section header, 1 for a selectable city and 2
     * for the placeholder row of the located city.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_CITY = 1;
    static final int TYPE_LOCATED = 2;

    /** The field numbers of RescuesProto.Rescues, in the order of the sections' names. */
    static final List<String> RESCUE_SECTIONS =
            List.of("brand", "way_rescue", "tire", "give_oil", "insurance");

    /**
     * args[0] "cities" builds the list from args[1] into args[2]; any other first word runs
     * accident, which reads args[1], args[2] and args[3].
     */
    public static void main(String[] args) throws IOException {
        if (args[0].equals("cities")) {
            cities(args);
        } else {
            accident(args);
        }
    }

    static void cities(String[] args) throws IOException {
        List<String[]> cities = new ArrayList<>();
        List<String> hot = new ArrayList<>();
        for (String raw : Files.readAllLines(new File(args[1]).toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("province ")) {
                continue;
            }
            // With the limit 3, everything after the second run of spaces goes into the pinyin
            // field; a city line with fewer than three fields fails at f[2].
            String[] f = line.split("\\s+", 3);
            if (f[0].equals("hot")) {
                // substring(4) drops "hot" and the character after it. The names may be spread
                // over several hot lines, and their order is kept.
                hot.addAll(List.of(line.substring(4).trim().split("\\s+")));
            } else {
                cities.add(new String[] {f[0], f[1], f[2]});
            }
        }
        Map<String, String[]> byName = new LinkedHashMap<>();
        for (String[] c : cities) {
            byName.put(c[0], c);
        }

        ByteArrayOutputStream list = new ByteArrayOutputStream();
        // row is the index the next row will take in the written list, and belongTo points back to
        // a header by that index: the first header is row 0, the placeholder belongs to 0, and the
        // hot header lands at row 2.
        int row = 0;
        row = header(list, row, "定位城市", "#");
        city(list, "正在定位城市...", "-1", "#####", TYPE_LOCATED, row - 1);
        row++;
        int hotHeader = row;
        row = header(list, row, "热门城市", "#");
        for (String name : hot) {
            String[] c = byName.get(name);
            if (c == null) {
                throw new IllegalArgumentException("hot city not listed: " + name);
            }
            city(list, c[0], c[1], c[2], TYPE_CITY, hotHeader);
            row++;
        }
        // The sort runs after the hot rows are written, so every hot city appears again under its
        // letter; the comparison is case-sensitive, by char value.
        cities.sort(Comparator.comparing((String[] c) -> c[2]));
        String letter = null;
        int letterHeader = 0;
        for (String[] c : cities) {
            String first = c[2].substring(0, 1).toUpperCase();
            if (!first.equals(letter)) {
                letter = first;
                letterHeader = row;
                row = header(list, row, first, first.toLowerCase());
            }
            city(list, c[0], c[1], c[2], TYPE_CITY, letterHeader);
            row++;
        }
        File out = new File(args[2]);
        out.getParentFile().mkdirs();
        // The bytes are the CityList message itself, a series of field-1 entries with no outer
        // length prefix.
        Files.write(out.toPath(), list.toByteArray());
    }

    static void accident(String[] args) throws IOException {
        File outDir = new File(args[3]);
        outDir.mkdirs();

        ByteArrayOutputStream insurance = new ByteArrayOutputStream();
        for (String line : lines(args[1])) {
            String[] f = line.split("\\s+");
            if (f.length != 2) {
                throw new IllegalArgumentException("insurance line is not <name> <phone>: " + line);
            }
            ByteArrayOutputStream one = new ByteArrayOutputStream();
            string(one, 1, f[0]);
            string(one, 2, f[1]);
            bytes(insurance, 1, one.toByteArray());
        }
        Files.write(new File(outDir, "insurance").toPath(), insurance.toByteArray());

        ByteArrayOutputStream rescues = new ByteArrayOutputStream();
        int field = 0;
        for (String line : lines(args[2])) {
            if (line.startsWith("[") && line.endsWith("]")) {
                // The field number is the section's index in RESCUE_SECTIONS plus one, so "[tire]"
                // selects field 3; an unknown name gives indexOf -1, hence 0.
                field = RESCUE_SECTIONS.indexOf(line.substring(1, line.length() - 1)) + 1;
                if (field == 0) {
                    throw new IllegalArgumentException("unknown section: " + line);
                }
                continue;
            }
            // Limit -1 keeps trailing empty parts, so "name|phone|" still splits into three fields
            // with an empty condition instead of two.
            String[] f = line.split("\\|", -1);
            if (field == 0 || f.length != 3) {
                throw new IllegalArgumentException("rescue line is not <name>|<phone>|<condition>"
                        + " in a section: " + line);
            }
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            // The columns go to fields out of file order: the name to field 1, the condition to
            // field 2 and the phone to field 3.
            string(info, 1, f[0].trim());
            string(info, 2, f[2].trim());
            string(info, 3, f[1].trim());
            bytes(rescues, field, info.toByteArray());
        }
        Files.write(new File(outDir, "rescues").toPath(), rescues.toByteArray());
    }

    /** The file's lines without blank lines and "#" comments, trimmed. */
    private static List<String> lines(String path) throws IOException {
        List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
        lines.replaceAll(String::trim);
        lines.removeIf(l -> l.isEmpty() || l.startsWith("#"));
        return lines;
    }

    /**
     * A header row has an empty code, type 0 and a belongTo equal to its own index; the value
     * returned is the index of the next row.
     */
    private static int header(ByteArrayOutputStream list, int row, String name, String pinyin) {
        city(list, name, "", pinyin, TYPE_HEADER, row);
        return row + 1;
    }

    /** Appends one CityList.city (field 1) holding a City. */
    private static void city(ByteArrayOutputStream list, String name, String code, String pinyin,
            int type, int belongTo) {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        string(c, 1, name);
        string(c, 2, code);
        string(c, 3, pinyin);
        varint(c, (4 << 3));
        varint(c, type);
        varint(c, (5 << 3));
        varint(c, belongTo);
        bytes(list, 1, c.toByteArray());
    }

    private static void string(ByteArrayOutputStream out, int field, String s) {
        bytes(out, field, s.getBytes(StandardCharsets.UTF_8));
    }

    private static void bytes(ByteArrayOutputStream out, int field, byte[] b) {
        // Wire type 2 is length-delimited: the tag, then the length as a varint, then the raw
        // bytes, so string(out, 1, "ab") writes 0A 02 61 62.
        varint(out, (field << 3) | 2);
        varint(out, b.length);
        out.write(b, 0, b.length);
    }

    private static void varint(ByteArrayOutputStream out, long v) {
        // Seven bits go in each byte, lowest first, with the high bit set on every byte but the
        // last: 300 gives 0xAC, then 0x02. The unsigned shift lets the loop end for negative
        // values too.
        while ((v & ~0x7FL) != 0) {
            out.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }
}

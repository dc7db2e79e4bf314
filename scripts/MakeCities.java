// Writes the asset "cities" (a CityListProto.CityList, see src/main/proto/city_list.proto) from the
// plain text list scripts/data/cities.txt. The build runs it before aapt:
//   java scripts/MakeCities.java scripts/data/cities.txt <out file>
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

public class MakeCities {
    static final int TYPE_HEADER = 0;
    static final int TYPE_CITY = 1;
    static final int TYPE_LOCATED = 2;

    public static void main(String[] args) throws IOException {
        List<String[]> cities = new ArrayList<>();
        List<String> hot = new ArrayList<>();
        for (String raw : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("province ")) {
                continue;
            }
            String[] f = line.split("\\s+", 3);
            if (f[0].equals("hot")) {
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
        File out = new File(args[1]);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), list.toByteArray());
    }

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
        varint(out, (field << 3) | 2);
        varint(out, b.length);
        out.write(b, 0, b.length);
    }

    private static void varint(ByteArrayOutputStream out, long v) {
        while ((v & ~0x7FL) != 0) {
            out.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }
}

// Writes the assets "insurance" (an InsuranceListProto.InsuranceList, see
// src/main/proto/insurance_list.proto) and "rescues" (a RescuesProto.Rescues, see
// src/main/proto/rescues.proto) from the plain text lists scripts/data/insurance.txt and
// scripts/data/rescues.txt. The build runs it before aapt:
//   java scripts/MakeAccidentAssets.java scripts/data/insurance.txt scripts/data/rescues.txt <out folder>
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class MakeAccidentAssets {
    /** The field numbers of RescuesProto.Rescues, in the order of the sections' names. */
    static final List<String> RESCUE_SECTIONS =
            List.of("brand", "way_rescue", "tire", "give_oil", "insurance");

    public static void main(String[] args) throws IOException {
        File outDir = new File(args[2]);
        outDir.mkdirs();

        ByteArrayOutputStream insurance = new ByteArrayOutputStream();
        for (String line : lines(args[0])) {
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
        for (String line : lines(args[1])) {
            if (line.startsWith("[") && line.endsWith("]")) {
                field = RESCUE_SECTIONS.indexOf(line.substring(1, line.length() - 1)) + 1;
                if (field == 0) {
                    throw new IllegalArgumentException("unknown section: " + line);
                }
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (field == 0 || f.length != 3) {
                throw new IllegalArgumentException("rescue line is not <name>|<phone>|<condition>"
                        + " in a section: " + line);
            }
            ByteArrayOutputStream info = new ByteArrayOutputStream();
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

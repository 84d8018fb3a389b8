/*
 * Stand-in for the maker's backend server (not the real one): the software shop catalogue
 * (cmd 2504, fetchSerialInfo).
 */
package standin.backend;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers cmd 2504 with the catalogue kept in stubs/server/data/catalogue.json, in the shape of
 * the app's bean/QuerySoftInfoListResult: {curDate, minSaleUnit[]{code, currency, lifeTime, logo,
 * memo, name, payDate, price, validDate, soft[]{code, lgPackPath, logo, memo, name, softPackPath,
 * ver, lg}}}.
 * <p>
 * URLs in the file (logo, softPackPath, lgPackPath; several may be joined with ';', ',' or '|')
 * are relative to this server and are answered with its base URL in front. A purchase belongs to
 * the VCI serial it was made for ({@link #buy}, which only test code calls): a unit's payDate and
 * validDate are answered from it only to the bound form (sn, pay) whose sn made it, and the
 * package URLs answered with it carry that sn, which the package gate ({@link #isDownloadable})
 * checks. The unbound form (area) and any other serial get the unit as the file has it (not
 * bought). curDate is today's date unless the file or {@link #setCurDate(String)} gives one.
 * Every logo path under files/ is served as a small PNG.
 */
public class CatalogueCommand implements CommandHandler {

    /** One soft package of a unit. */
    public static class Soft {
        public String code;
        public String lgPackPath;
        public String logo;
        public String memo;
        public String name;
        public String softPackPath;
        public String ver;
        public String lg;
    }

    /** One min-sale unit. */
    public static class Unit {
        public String code;
        public String currency;
        public String lifeTime;
        public String logo;
        public String memo;
        public String name;
        public String payDate;
        public String price;
        public String validDate;
        public List<Soft> soft;
    }

    private static class Catalogue {
        String curDate;
        List<Unit> minSaleUnit;
    }

    private static final Pattern FILE = Pattern.compile("[?&]file=([^&]+)");
    private static final Gson GSON = new Gson();

    private final List<Unit> units;
    /** VCI serial -> unit code -> {payDate, validDate}. */
    private final Map<String, Map<String, String[]>> purchases = new ConcurrentHashMap<>();
    private volatile String curDate;

    public CatalogueCommand(File file, Downloads downloads) {
        Catalogue catalogue;
        try {
            catalogue = GSON.fromJson(Downloads.readText(file), Catalogue.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the catalogue " + file.getAbsolutePath(), e);
        }
        units = catalogue.minSaleUnit == null ? new ArrayList<Unit>() : catalogue.minSaleUnit;
        curDate = catalogue.curDate;
        for (Unit unit : units) {
            putLogo(downloads, unit.logo);
            if (unit.soft != null) {
                for (Soft soft : unit.soft) {
                    putLogo(downloads, soft.logo);
                }
            }
        }
    }

    /** The units as the file has them (URLs relative). The list is live: a test may change it. */
    public List<Unit> getUnits() {
        return units;
    }

    /** The unit whose first soft has this code, or null. */
    public Unit findBySoftCode(String softCode) {
        for (Unit unit : units) {
            if (unit.soft != null && !unit.soft.isEmpty() && softCode.equals(unit.soft.get(0).code)) {
                return unit;
            }
        }
        return null;
    }

    /** Records that the VCI serial bought the unit (its code) on payDate, valid until validDate. */
    public void buy(String serial, String unitCode, String payDate, String validDate) {
        purchases.computeIfAbsent(serial, k -> new ConcurrentHashMap<String, String[]>())
                .put(unitCode, new String[]{payDate, validDate});
    }

    /** Takes back every purchase. */
    public void refundAll() {
        purchases.clear();
    }

    /** {payDate, validDate} of the serial's purchase of the unit, or null. */
    private String[] purchase(String serial, Unit unit) {
        Map<String, String[]> bought = serial == null ? null : purchases.get(serial);
        return bought == null ? null : bought.get(unit.code);
    }

    /**
     * True when the package file ("BMW.zip") may be downloaded by a request whose URL carries this
     * serial (sn): one of a unit that the serial bought. Nothing is granted by price. Unknown files
     * are let through.
     */
    public boolean isDownloadable(String fileName, String serial) {
        boolean named = false;
        for (Unit unit : units) {
            for (Soft soft : unit.soft == null ? new ArrayList<Soft>() : unit.soft) {
                for (String path : new String[]{soft.softPackPath, soft.lgPackPath}) {
                    Matcher m = FILE.matcher(path == null ? "" : path);
                    while (m.find()) {
                        if (m.group(1).equals(fileName)) {
                            named = true;
                            if (purchase(serial, unit) != null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return !named;
    }

    /** Sets the date answered as curDate ("yyyy-MM-dd"); null means today. */
    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }

    /** Prints a warning for each package file the catalogue names that is not served. */
    public void checkPackages(Downloads downloads) {
        for (Unit unit : units) {
            for (Soft soft : unit.soft == null ? new ArrayList<Soft>() : unit.soft) {
                for (String path : new String[]{soft.softPackPath, soft.lgPackPath}) {
                    Matcher m = FILE.matcher(path == null ? "" : path);
                    while (m.find()) {
                        if (downloads.getPackageZip(m.group(1)) == null) {
                            System.out.println("[backend] catalogue: unit " + unit.code + " names "
                                    + m.group(1) + ", which is not in stubs/server/data/packages");
                        }
                    }
                }
            }
        }
    }

    @Override
    public Reply handle(ApiRequest request) {
        if (request.isBlank("lag")) {
            return Reply.error(Reply.LANGUAGE_NULL);
        }
        String base = request.getServer().getBaseUrl();
        String serial = request.get("sn");
        List<Map<String, Object>> answered = new ArrayList<>();
        for (Unit unit : units) {
            String[] bought = purchase(serial, unit);
            String snQuery = bought == null ? "" : "&sn=" + serial;
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("code", unit.code);
            u.put("currency", unit.currency);
            u.put("lifeTime", unit.lifeTime);
            u.put("logo", absolute(base, unit.logo));
            u.put("memo", unit.memo);
            u.put("name", unit.name);
            u.put("payDate", bought == null ? unit.payDate : bought[0]);
            u.put("price", unit.price);
            u.put("validDate", bought == null ? unit.validDate : bought[1]);
            List<Map<String, Object>> softs = new ArrayList<>();
            if (unit.soft != null) {
                for (Soft soft : unit.soft) {
                    Map<String, Object> s = new LinkedHashMap<>();
                    s.put("code", soft.code);
                    s.put("lgPackPath", absolute(base, soft.lgPackPath, snQuery));
                    s.put("logo", absolute(base, soft.logo));
                    s.put("memo", soft.memo);
                    s.put("name", soft.name);
                    s.put("softPackPath", absolute(base, soft.softPackPath, snQuery));
                    s.put("ver", soft.ver);
                    s.put("lg", soft.lg);
                    softs.add(s);
                }
            }
            u.put("soft", softs);
            answered.add(u);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        String date = curDate;
        result.put("curDate", date != null ? date : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        result.put("minSaleUnit", answered);
        return Reply.ok(result);
    }

    /** Puts base in front of each relative URL of a ';', ',' or '|' separated list. */
    static String absolute(String base, String urls) {
        return absolute(base, urls, "");
    }

    /** The same, with query appended to each package URL (one holding "file="). */
    private static String absolute(String base, String urls, String query) {
        if (urls == null || urls.isEmpty()) {
            return urls;
        }
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("[^;,|]+|[;,|]").matcher(urls);
        while (m.find()) {
            String piece = m.group();
            if ((piece.length() == 1 && ";,|".contains(piece)) || piece.contains("://")) {
                sb.append(piece);
            } else {
                sb.append(base).append(piece.startsWith("/") ? piece.substring(1) : piece);
                if (FILE.matcher(piece).find()) {
                    sb.append(query);
                }
            }
        }
        return sb.toString();
    }

    private static void putLogo(Downloads downloads, String logo) {
        if (logo != null && logo.startsWith(Downloads.FILES_PATH.substring(1)) && !logo.contains("://")) {
            downloads.putFile("/" + logo, png(16, logo.hashCode() & 0xffffff));
        }
    }

    /** A width x width PNG of one RGB colour. */
    static byte[] png(int width, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < width; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) width, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}

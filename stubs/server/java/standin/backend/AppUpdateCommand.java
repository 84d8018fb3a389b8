/*
 * Stand-in for the maker's backend server (not the real one): the update check (cmd 2502,
 * checkAppUpdate) for the app itself and for the VCI firmware.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers cmd 2502 (lag, soft, ver) from stubs/server/data/app-update.json, which maps each soft
 * id to the newest version on offer: the app ("YOUR_SOFT_ID") to {url, ver, name,
 * forceUpdateState} (bean/SoftUpdateInfo), the VCI firmware ("YOUR_SOFT_CODE") to {url, ver}
 * (a stand-in firmware image whose first line is "VCI firmware <ver>").
 * <p>
 * When the offered ver is higher than the one sent, the entry is the result (in "result" and
 * "data.result", URLs with this server's base URL in front); otherwise the answer is success
 * with errcode "24" ("already current") and no result. An unknown soft gets S9999. Each url
 * under files/ is served: a placeholder APK (a zip with one text entry) for .apk, a text
 * placeholder otherwise.
 */
public class AppUpdateCommand implements CommandHandler {

    /** The soft id the app sends for itself (UpdateManager, AboutAppInfoActivity). */
    public static final String APP_SOFT = "YOUR_SOFT_ID";
    /** The soft id the VCI firmware check sends (VciBindUpgradeActivity). */
    public static final String FIRMWARE_SOFT = "YOUR_SOFT_CODE";
    /** The errcode of a success that offers nothing newer. */
    public static final String ALREADY_CURRENT = "24";

    private final Map<String, Map<String, String>> offers;
    private final Downloads downloads;

    public AppUpdateCommand(File file, Downloads downloads) {
        this.downloads = downloads;
        try {
            offers = new Gson().fromJson(Downloads.readText(file),
                    new TypeToken<LinkedHashMap<String, LinkedHashMap<String, String>>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath(), e);
        }
        for (String soft : offers.keySet()) {
            serve(soft);
        }
    }

    /**
     * Serves the file of an offer: a placeholder APK for the app; for the firmware, a stand-in
     * image whose first line names its version (as the native VCI stand-in's doUpgrade reads it).
     */
    private synchronized void serve(String soft) {
        Map<String, String> offer = offers.get(soft);
        String url = offer.get("url");
        if (url != null && url.startsWith(Downloads.FILES_PATH.substring(1))) {
            String text = "Placeholder for " + soft + " (backend stand-in); not a real build.\n";
            if (FIRMWARE_SOFT.equals(soft)) {
                text = "VCI firmware " + offer.get("ver") + "\n" + text;
            }
            downloads.putFile("/" + url, url.endsWith(".apk")
                    ? Downloads.placeholderZip("placeholder.txt", text)
                    : text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sets the app version on offer (for example "1.01" to make the app current). */
    public void setAppVersion(String ver) {
        set(APP_SOFT, "ver", ver);
    }

    /** Sets whether the app update on offer is mandatory (forceUpdateState "1") or not ("0"). */
    public void setAppForceUpdate(boolean force) {
        set(APP_SOFT, "forceUpdateState", force ? "1" : "0");
    }

    /** Sets the firmware version on offer (for example "V1.00"). */
    public void setFirmwareVersion(String ver) {
        set(FIRMWARE_SOFT, "ver", ver);
        serve(FIRMWARE_SOFT);
    }

    /** The offer for a soft id as answered (URL relative), or null. */
    public synchronized Map<String, String> getOffer(String soft) {
        Map<String, String> offer = offers.get(soft);
        return offer == null ? null : new LinkedHashMap<>(offer);
    }

    private synchronized void set(String soft, String key, String value) {
        Map<String, String> offer = offers.get(soft);
        if (offer == null) {
            throw new IllegalArgumentException("no offer for " + soft + " in app-update.json");
        }
        offer.put(key, value);
    }

    @Override
    public Reply handle(ApiRequest request) {
        if (request.isBlank("lag")) {
            return Reply.error(Reply.LANGUAGE_NULL);
        }
        Map<String, String> offer = getOffer(request.getOrEmpty("soft"));
        if (offer == null) {
            return Reply.error(Reply.GENERIC_ERROR);
        }
        if (compareVersions(offer.get("ver"), request.getOrEmpty("ver")) <= 0) {
            return Reply.ok(ALREADY_CURRENT, null);
        }
        offer.put("url", CatalogueCommand.absolute(request.getServer().getBaseUrl(), offer.get("url")));
        return Reply.ok(offer);
    }

    /** Compares dotted versions ("V1.10" against "1.01"): a leading V is ignored, parts as numbers. */
    static int compareVersions(String a, String b) {
        String[] pa = strip(a).split("\\.");
        String[] pb = strip(b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? number(pa[i]) : 0;
            long y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static String strip(String v) {
        String s = v == null ? "" : v.trim();
        return s.startsWith("V") || s.startsWith("v") ? s.substring(1) : s;
    }

    private static long number(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

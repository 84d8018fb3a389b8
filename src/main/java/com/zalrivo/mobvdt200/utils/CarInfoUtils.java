/*
 * Builds a DiagSwInfo for one car directory and reads and writes its per-language names.
 * loadCarInfo is the entry point: it parses the directory's init.xml through parseXml with a
 * CarListParser, standardizes the path, and reads the car ID from key.txt. A directory without an
 * ID is dropped. Otherwise it sets the delete state, special type, type, area and function list in
 * that order, where later steps read values set by earlier ones. Car names are kept as one
 * comma-joined string with one field per language code, written by fillCarNames and read by
 * getCarName and getCarNameForLanguage. standardizePath keeps a lazily compiled pattern in static
 * fields shared by every call.
 */
package com.zalrivo.mobvdt200.utils;

import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.StreamUtils;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.diagcache.DiagPaths;
import com.zalrivo.mobvdt200.xml.CarListParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 车型信息工具类
 */
public class CarInfoUtils {
    /**
     * Log tag passed to Logger in this class.
     */
    private static final String TAG = CarInfoUtils.class.getSimpleName();

    /**
     * 每一种语言对应一个车名
     */
    public static void fillCarNames(DiagSwInfo carInfo, HashMap<String, String> carNames) {
        // Fills only when the info has no names yet and the map is non-empty, so an existing value
        // is never overwritten. A language with no entry gets "-" to keep the fields in position:
        // codes [en, zh, de] with map {en: "Golf", de: "Golf D"} give "Golf,-,Golf D".
        if (TextUtils.isEmpty(carInfo.getCarNames()) && carNames != null && carNames.size() > 0) {
            StringBuilder sBuilder = new StringBuilder();
            String[] languages = LanguageManager.getLanguageCodes();
            if (languages == null) {
                Logger.error("setCarNames", carInfo + " getSoftwareLanguages is null!");
            } else {
                for (int i = 0; i < languages.length; i++) {
                    String carName = carNames.get(languages[i]);
                    if (carName == null) {
                        carName = "-";
                    }
                    sBuilder.append(carName);
                    if (i != languages.length - 1) {
                        sBuilder.append(",");
                    }
                }
                carInfo.setCarNames(sBuilder.toString());
            }
        }
    }

    /**
     * Finds the index of the current language in LanguageManager.languageCodes and returns the
     * field at that index. The -1 limit on split keeps empty trailing fields. With "Golf,-,Golf D"
     * and current language zh, index 1 gives "-", which is returned as "". A language not in the
     * list also gives "".
     */
    public static String getCarName(DiagSwInfo carInfo) {
        String carName = "";
        if (!TextUtils.isEmpty(carInfo.getCarNames())) {
            String[] carNames = carInfo.getCarNames().split(",", -1);
            if (carNames != null && carNames.length > 0) {
                for (int i = 0; i < LanguageManager.languageCodes.length; i++) {
                    String language = LanguageManager.languageCodes[i];
                    if (LanguageManager.getCurrentLanguage().equals(language)) {
                        carName = carNames[i];
                        if (carName.equals("-")) {
                            carName = "";
                        }
                        break;
                    }
                }
            }
        }
        return carName;
    }

    /**
     * Same lookup as getCarName, but for the given language code instead of the current one.
     */
    public static String getCarNameForLanguage(DiagSwInfo carInfo, String language) {
        String carName = "";
        if (!TextUtils.isEmpty(carInfo.getCarNames())) {
            String[] carNames = carInfo.getCarNames().split(",", -1);
            if (carNames != null && carNames.length > 0) {
                for (int i = 0; i < LanguageManager.languageCodes.length; i++) {
                    if (language.equals(LanguageManager.languageCodes[i])) {
                        carName = carNames[i];
                        if (carName.equals("-")) {
                            carName = "";
                        }
                        break;
                    }
                }
            }
        }
        return carName;
    }

    /**
     * Returns the trimmed first line of key.txt in the directory, or "" when the file is missing,
     * empty or unreadable; the failure is logged. Only a path without a trailing separator falls
     * back to Key.txt when key.txt is absent.
     */
    public static String readCarId(String path) {
        String carId = "";
        boolean isError = true;
        String idPath;
        if (path.endsWith(File.separator)) {
            idPath = path + "key.txt";
        } else {
            idPath = path + File.separator + "key.txt";
            File id = new File(idPath);
            if (!id.exists()) {
                idPath = path + File.separator + "Key.txt";
                Logger.debug(TAG, "getCarID error: key.txt not exist,try Key.txt");
            }
        }
        File idFile = new File(idPath);
        if (idFile.exists()) {
            try {
                FileReader fReader = new FileReader(idFile);
                BufferedReader bReader = new BufferedReader(fReader);
                carId = bReader.readLine();
                bReader.close();
                fReader.close();
                isError = false;
                // readLine returns null for an empty file, which is treated as an error.
                if (carId == null) {
                    isError = true;
                    carId = "";
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (isError) {
            Logger.error(TAG, "getCarID error: carPath = " + path);
        }
        return carId.trim();
    }

    /**
     * Runs a SAX parse that drives the given handler and propagates parser and I/O exceptions. It
     * does not close the stream, so the caller owns it.
     */
    public static void parseXml(ContentHandler contentHandler, InputStream inputStream) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        reader.setContentHandler(contentHandler);
        InputSource inputSource = new InputSource(inputStream);
        reader.parse(inputSource);
    }

    /**
     * Returns the CarListParser result, or null when parsing throws any exception; the path is
     * used only in the error log.
     */
    public static DiagSwInfo parseCarInfo(FileInputStream fis, String path) {
        DiagSwInfo carInfo = null;
        boolean isError = false;
        CarListParser parser = new CarListParser();
        try {
            parseXml(parser, fis);
            carInfo = parser.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
        }

        if (isError) {
            Logger.error(TAG, "ParseCarInfo exception carPath = " + path);
        }
        return carInfo;
    }

    /**
     * init.xml is read from the raw filePath, but the standardized path is what gets stored as
     * selfPath and used for key.txt and the other files. Returns null when init.xml is missing,
     * parsing fails or no ID is found.
     */
    public static DiagSwInfo loadCarInfo(String filePath, boolean isNewDiag) {
        DiagSwInfo carInfo = null;
        String xmlFilePath = filePath + "/init.xml";
        String path = standardizePath(filePath);
        if (FileUtils.exists(xmlFilePath)) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(xmlFilePath);
                carInfo = parseCarInfo(fis, path);
                if (carInfo != null) {
                    carInfo.setSelfPath(path);
                    String carID = readCarId(path);
                    carInfo.setCarID(carID);
                    // The order matters: applySpecialType must run before applyType, whose non-new
                    // branch reads the special type. applyType must run before
                    // loadFunctionsIfNeeded, which checks for type 4.
                    if (!TextUtils.isEmpty(carInfo.getCarID())) {
                        applyDeleteState(carInfo, path);
                        applySpecialType(carInfo, path);
                        applyType(carInfo, path, isNewDiag);
                        applyArea(carInfo, path, isNewDiag);
                        loadFunctionsIfNeeded(carInfo, path);
                    } else {
                        // 没有车型 ID 的目录不作为车型返回
                        carInfo = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the stream on every path, including after an exception.
                StreamUtils.close(fis);
            }
        }
        return carInfo;
    }

    /**
     * An undetected type ("none") leaves any special type already on the info unchanged.
     */
    private static void applySpecialType(DiagSwInfo carInfo, String path) {
        String type = detectSpecialType(path);
        if (type != null && !"none".equals(type)) {
            carInfo.setSpecialType(type);
        }
    }

    /**
     * 解析车型目录下 FConfig.ini 中的功能项
     */
    private static void loadFunctions(DiagSwInfo carInfo, String path) {
        // Without an info or a path there is nowhere to look, so it logs and returns.
        if (carInfo == null || TextUtils.isEmpty(path)) {
            Logger.error(TAG, "parseServiceFunction para is invalid info=" + carInfo + "  path=" + path);
            return;
        }

        String configPath;
        if (path.endsWith("/")) {
            configPath = path + "FConfig.ini";
        } else {
            configPath = path + "/FConfig.ini";
        }
        if (FileUtils.exists(configPath)) {
            BufferedReader reader = null;
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(configPath);
                reader = new BufferedReader(fileReader);
                String line;
                StringBuilder info = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // Each line is followed by "|" and the whole string is lowercased. The lines
                    // "Read" and "Clear" become "read|clear|"; trim removes only whitespace, so
                    // the final "|" stays.
                    info.append("" + line + "|");
                }
                carInfo.setFunctions(info.toString().trim().toLowerCase());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void loadFunctionsIfNeeded(DiagSwInfo carInfo, String path) {
        // Only type 4 cars get a function list from FConfig.ini.
        if (carInfo.getType() == 4) {
            loadFunctions(carInfo, path);
        }
    }

    /**
     * 利用车型路径,判断车型种类
     *
     * @param path 车型路径
     */
    public static String detectSpecialType(String path) {
        String type = "none";
        if (!TextUtils.isEmpty(path)) {
            // Case-insensitive substring test: "/x/DiagApScan/Vehicle/EOBD/VW" contains
            // "/diagapscan/vehicle/eobd", so it gives "vehicle_eobd"; any other path gives "none".
            if (path.toLowerCase().contains("/diagapscan/vehicle/eobd")) {
                type = "vehicle_eobd";
            }
        }
        return type;
    }

    private static void applyType(DiagSwInfo carInfo, String path, boolean isNewDiag) {
        // For new diagnostics, DiagPaths derives the type from the path. Otherwise the special
        // type decides: vehicle_eobd gives 0 and any other value gives -1. An empty special type
        // leaves the type unchanged and is only logged.
        if (isNewDiag) {
            assignType(carInfo, path);
        } else {
            String type = carInfo.getSpecialType();
            if (TextUtils.isEmpty(type)) {
                Logger.error(TAG, "carInfo Special Type is null= " + carInfo);
            } else {
                if (type.equalsIgnoreCase("vehicle_eobd")) {
                    carInfo.setType(0);
                } else {
                    //除了以上,都设为错误类型
                    carInfo.setType(-1);
                }
                if (carInfo.getType() != -1) {

                }
            }
        }
    }

    private static void assignType(DiagSwInfo carInfo, String path) {
        int type = DiagPaths.getDiagType(path);
        carInfo.setType(type);
    }

    private static void applyArea(DiagSwInfo carInfo, String path, boolean isNewDiag) {
        if (isNewDiag) {
            // Area comes from the second-to-last path segment.
            // "/data/DiagApScan/Vehicle/Europe/VW" splits so that "Europe" sits just before "VW";
            // split drops a trailing empty field, so a trailing slash gives the same result.
            String[] result = path.split("/");
            String area = areaName(result[result.length - 2]);
            carInfo.setArea(area);
        }
    }

    /**
     * Maps a case-insensitive match to its canonical spelling, so "usa" becomes "USA"; unknown
     * names give "".
     */
    private static String areaName(String path) {
        String result = "";
        if (path.equalsIgnoreCase("Trucks")) {
            result = "Trucks";
        } else if (path.equalsIgnoreCase("Buses")) {
            result = "Buses";
        } else if (path.equalsIgnoreCase("Machines")) {
            result = "Machines";
        } else if (path.equalsIgnoreCase("Expert")) {
            result = "Expert";
        } else if (path.equalsIgnoreCase("Asia")) {
            result = "Asia";
        } else if (path.equalsIgnoreCase("Domestic")) {
            result = "Domestic";
        } else if (path.equalsIgnoreCase("Europe")) {
            result = "Europe";
        } else if (path.equalsIgnoreCase("USA")) {
            result = "USA";
        }
        return result;
    }

    /**
     * 检查路径下是否有 deleting_flag_file 文件, 根据此文件判断车型是否正在删除中.
     */
    private static void applyDeleteState(DiagSwInfo carInfo, String path) {
        // The marker file sets state 1; if it is absent the state is 0.
        if (FileUtils.exists(path + "/deleting_flag_file")) {
            carInfo.setDeleteState(1);
        } else {
            carInfo.setDeleteState(0);
        }
    }

    /**
     * 根据当前语言环境，返回正确的车型图片路径.
     */
    public static String getCarImagePath(String carPath) {
        String imgPath;
        //简体中文环境.
        if (LanguageManager.isSimplifiedChinese()) {
            imgPath = carPath + "/car.png";
        } else {
            imgPath = carPath + "/car_new.png";
            if (!FileUtils.exists(imgPath)) {
                imgPath = carPath + "/car.png";
            }
        }

        return imgPath;
    }

    /**
     * Lowercase segment (with surrounding slashes) to canonical segment. It is built together with
     * pathPattern on the first non-empty standardizePath call.
     */
    private static Map<String, String> pathReplacements;
    private static Pattern pathPattern;

    /**
     * 将车型路径标准化, 例如大小写敏感的车型路径，进行标准化
     *
     * @param path 等待标准化的车型路径
     * @return 标准化后的车型路径
     */
    public static String standardizePath(String path) {
        // A null or empty path returns null.
        if (TextUtils.isEmpty(path)) {
            path = null;
        } else {
            if (pathPattern == null) {
                pathReplacements = new HashMap<>();
                pathReplacements.put("/scan/", "/DiagApScan/");
                pathReplacements.put("/vehicle/", "/Vehicle/");
                pathReplacements.put("/service/", "/service/");
                pathReplacements.put("/usa/", "/USA/");
                pathReplacements.put("/asia/", "/Asia/");
                pathReplacements.put("/domestic/", "/Domestic/");
                pathReplacements.put("/europe/", "/Europe/");

                StringBuilder pattern = new StringBuilder();
                pattern.append("(");
                int i = 0;
                for (String key : pathReplacements.keySet()) {
                    // Each key loses its trailing slash, which is replaced by a lookahead, so a
                    // match consumes "/name" but leaves the next slash. That way adjacent segments
                    // such as "/scan/vehicle/" can both match. The alternation order follows
                    // HashMap iteration.
                    pattern.append(key, 0, key.length() - 1).append("(?=/)");
                    i++;
                    if (i != pathReplacements.keySet().size()) {
                        pattern.append("|");
                    }
                }
                pattern.append(")");
                pathPattern = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
            }
            Matcher matcher = pathPattern.matcher(path);
            StringBuffer carPathBuffer = new StringBuffer();
            while (matcher.find()) {
                String key = matcher.group(1);
                // The slash is added back to find the lowercase key, and it is stripped from the
                // replacement because it was not consumed. Example:
                // "/sdcard/scan/vehicle/usa/Ford" becomes "/sdcard/DiagApScan/Vehicle/USA/Ford".
                String replacement = pathReplacements.get(key.toLowerCase() + "/");
                matcher.appendReplacement(carPathBuffer, replacement.substring(0, replacement.length() - 1));
            }
            matcher.appendTail(carPathBuffer);
            String newPath = carPathBuffer.toString();
            // The rewritten path replaces the input only when it is non-empty; otherwise the
            // original is kept and the case is logged.
            if (TextUtils.isEmpty(newPath)) {
                Logger.error("Standard", path + " make standard path match error!");
            } else {
                assert (newPath.length() == path.length());
                Logger.debug("Standard", path + " --- [standard] ---> " + newPath);
                path = newPath;
            }
        }
        return path;
    }
}

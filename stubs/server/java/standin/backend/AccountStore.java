/*
 * Stand-in for the maker's backend server (not the real one): accounts, sign-in tokens and
 * e-mail codes.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Accounts are kept in memory, keyed by the lower-cased e-mail, and written to the JSON file
 * named by the system property {@code backend.data} when it is set (and read from it at start).
 * Tokens (one per sign-in) and e-mail codes live in memory only.
 * <p>
 * E-mail codes are "sent" by printing them and appending a line
 * {@code <time>\t<email>\ttype=<type>\tcode=<code>} to the mailbox file (system property
 * {@code backend.mailbox}, default target/backend-mailbox.txt).
 */
public class AccountStore {

    public static final String PROP_DATA = "backend.data";
    public static final String PROP_MAILBOX = "backend.mailbox";
    public static final String DEFAULT_MAILBOX = "target/backend-mailbox.txt";

    /** Code types of cmd 12101: 0 = registration, 1 = forgotten password. */
    public static final int CODE_REGISTER = 0;
    public static final int CODE_RESET = 1;

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** "type:email" to the code waiting to be used. */
    private final Map<String, String> codes = new HashMap<>();
    /** email to the last code sent to it, of any type. */
    private final Map<String, String> lastCodes = new HashMap<>();
    private final File dataFile;
    private final File mailbox;

    public AccountStore() {
        String data = System.getProperty(PROP_DATA);
        this.dataFile = data == null || data.trim().isEmpty() ? null : new File(data.trim());
        this.mailbox = new File(System.getProperty(PROP_MAILBOX, DEFAULT_MAILBOX));
        load();
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    public synchronized Account find(String email) {
        return accounts.get(key(email));
    }

    /** The account signed in with this token, or null. */
    public synchronized Account findByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String email = tokens.get(token);
        return email == null ? null : accounts.get(email);
    }

    /** The account that the VCI serial number is bound to, or null. */
    public synchronized Account findBySerial(String serialNo) {
        for (Account account : accounts.values()) {
            if (!account.serialNo.isEmpty() && account.serialNo.equals(serialNo)) {
                return account;
            }
        }
        return null;
    }

    /** The tokens handed out by sign-ins so far (for the bound ck of cmd 2504). */
    public synchronized List<String> activeTokens() {
        return new ArrayList<>(tokens.keySet());
    }

    /** Registers a new account; returns null when the e-mail is taken. */
    public synchronized Account create(String email, String pwd) {
        if (accounts.containsKey(key(email))) {
            return null;
        }
        Account account = new Account(email.trim(), pwd, String.format(Locale.ROOT, "ZA%06d", accounts.size() + 1));
        accounts.put(key(email), account);
        save();
        return account;
    }

    /** Starts a session for the account and returns its new token. */
    public synchronized String signIn(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        String token = sb.toString();
        tokens.put(token, key(account.zalrivoId));
        return token;
    }

    /** Runs a change on an account and saves the store. */
    public synchronized void update(Account account, Runnable change) {
        change.run();
        save();
    }

    /**
     * Makes a new 6-digit code for the e-mail and type, "sends" it and returns it. A newer code
     * replaces an older one of the same type.
     */
    public synchronized String issueCode(String email, int type) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(type + ":" + key(email), code);
        lastCodes.put(key(email), code);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        String line = time + "\t" + email.trim() + "\ttype=" + type + "\tcode=" + code;
        System.out.println("[backend] e-mail code " + line);
        File parent = mailbox.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(mailbox, true), StandardCharsets.UTF_8)) {
            out.write(line + System.lineSeparator());
        } catch (IOException e) {
            System.err.println("[backend] cannot write the mailbox " + mailbox + ": " + e);
        }
        return code;
    }

    /** Uses up the code when it matches the last one sent for this e-mail and type. */
    public synchronized boolean consumeCode(String email, int type, String code) {
        String expected = codes.get(type + ":" + key(email));
        if (expected == null || code == null || !expected.equals(code.trim())) {
            return false;
        }
        codes.remove(type + ":" + key(email));
        return true;
    }

    /** The last code sent to this e-mail (of any type), or null. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(key(email));
    }

    /** The mailbox file the codes are appended to. */
    public File getMailbox() {
        return mailbox;
    }

    private void load() {
        if (dataFile == null || !dataFile.isFile()) {
            return;
        }
        try {
            String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
            List<Account> list = gson.fromJson(text, new TypeToken<List<Account>>() {}.getType());
            if (list != null) {
                for (Account account : list) {
                    if (account != null && account.zalrivoId != null) {
                        accounts.put(key(account.zalrivoId), account);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[backend] cannot read " + dataFile + ": " + e);
        }
    }

    private void save() {
        if (dataFile == null) {
            return;
        }
        File parent = dataFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(dataFile), StandardCharsets.UTF_8)) {
            gson.toJson(new ArrayList<>(accounts.values()), out);
        } catch (IOException e) {
            System.err.println("[backend] cannot write " + dataFile + ": " + e);
        }
    }
}

/*
 * Stand-in for the maker's backend server (not the real one). It runs on 127.0.0.1 only and
 * answers the app's zalrivoService.php requests from memory; nothing is pre-registered.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP server on 127.0.0.1 that stands in for the maker's backend.
 * <p>
 * POST (or GET) {@code /zalrivoService.php} with the form field {@code rqbody}: the server
 * decodes it ({@link RqbodyCodec}), checks its {@code ck} and hands it to the handler registered
 * for its {@code cmd}; the reply is always HTTP 200 with the JSON of {@link Reply}. A request
 * that cannot be decoded, has a wrong ck or an unknown cmd gets {@code S9999}.
 * <p>
 * ck = md5hex(values in key order + "ZalrivoMall"), over every parameter but ck, as
 * remote/api/ApiSigner makes it. The app sends a null value as the text "null" but leaves it
 * out of the signature, so both readings are accepted. Commands marked with
 * {@link #allowTokenSignedCk(int)} (2504) may instead carry md5hex(that + token) for a token
 * this server handed out.
 * <p>
 * Other helpers add commands with {@link #register(int, CommandHandler)} and other paths (file
 * downloads) with {@link #addContext(String, HttpHandler)}.
 * <p>
 * The software shop (cmd 2504, {@link CatalogueCommand}), the update check (cmd 2502,
 * {@link AppUpdateCommand}) and the downloads they name ({@link Downloads}: /packages/ and
 * /files/) are answered from the files in stubs/server/data (system property
 * {@code backend.stubData} to read another folder); the packages are zipped at start.
 */
public class BackendServer {

    public static final String SERVICE_PATH = "/zalrivoService.php";
    public static final String SIGN_SUFFIX = "ZalrivoMall";
    /** The port of the app's res/xml/init.xml. */
    public static final int DEFAULT_PORT = 8086;
    public static final String PROP_STUB_DATA = "backend.stubData";
    public static final String DEFAULT_STUB_DATA = "stubs/server/data";

    private final Map<Integer, CommandHandler> handlers = new ConcurrentHashMap<>();
    private final Set<Integer> tokenSignedCmds = java.util.Collections.synchronizedSet(new HashSet<Integer>());
    private final Map<String, HttpHandler> extraContexts = new LinkedHashMap<>();
    private final AccountStore accounts;
    private final ServerInfoCommand serverInfo = new ServerInfoCommand();
    private final Downloads downloads;
    private final CatalogueCommand catalogue;
    private final AppUpdateCommand appUpdate;
    private final OrderCommands orders;

    private HttpServer server;
    private ExecutorService executor;
    private volatile int port = -1;

    public BackendServer() {
        this(new AccountStore());
    }

    public BackendServer(AccountStore accounts) {
        this.accounts = accounts;
        new AccountCommands(accounts).registerWith(this);
        register(12203, new VciBindCommand(accounts, new File(System.getProperty(PROP_STUB_DATA, DEFAULT_STUB_DATA), "vci-boxes.json")));
        register(2503, serverInfo);
        allowTokenSignedCk(2504);
        File data = new File(System.getProperty(PROP_STUB_DATA, DEFAULT_STUB_DATA));
        downloads = new Downloads(new File(data, "packages"));
        catalogue = new CatalogueCommand(new File(data, "catalogue.json"), downloads);
        appUpdate = new AppUpdateCommand(new File(data, "app-update.json"), downloads);
        downloads.setPackageGate(new Downloads.PackageGate() {
            @Override
            public boolean allows(String fileName, String serial) {
                return catalogue.isDownloadable(fileName, serial);
            }
        });
        register(2504, catalogue);
        register(2502, appUpdate);
        addContext(Downloads.PACKAGES_PATH, downloads);
        addContext(Downloads.FILES_PATH, downloads);
        orders = new OrderCommands(accounts, catalogue);
        orders.registerWith(this);
        addContext(Downloads.MD5_PATH, downloads);
    }

    /**
     * Starts listening on 127.0.0.1.
     *
     * @param port the port, or 0 for any free one
     * @return the port it listens on
     */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started on port " + this.port);
        }
        downloads.preparePackages();
        catalogue.checkPackages(downloads);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(SERVICE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleService(exchange);
            }
        });
        for (Map.Entry<String, HttpHandler> entry : extraContexts.entrySet()) {
            http.createContext(entry.getKey(), entry.getValue());
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-standin");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.start();
        server = http;
        this.port = http.getAddress().getPort();
        System.out.println("[backend] stand-in backend listening on " + getBaseUrl());
        return this.port;
    }

    /** Stops the server; it may be started again. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        port = -1;
    }

    /** The port it listens on, or -1 when stopped. */
    public int getPort() {
        return port;
    }

    /** "http://127.0.0.1:PORT/", the base URL the app's HTTP client takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Adds (or replaces) the handler of a cmd. */
    public void register(int cmd, CommandHandler handler) {
        handlers.put(cmd, handler);
    }

    /** Lets a cmd carry ck = md5hex(sign + token) (the bound form of cmd 2504). */
    public void allowTokenSignedCk(int cmd) {
        tokenSignedCmds.add(cmd);
    }

    /** Serves another path (for example file downloads); takes effect at once or at start. */
    public synchronized void addContext(String path, HttpHandler handler) {
        extraContexts.put(path, handler);
        if (server != null) {
            server.createContext(path, handler);
        }
    }

    /** Sets one entry of the cmd 2503 server-address map; null removes it. */
    public void setServerInfo(String key, String value) {
        serverInfo.set(key, value);
    }

    /** The cmd 2503 server-address map as it is answered now. */
    public Map<String, String> getServerInfo() {
        return serverInfo.map(getBaseUrl());
    }

    /** The cmd 2504 catalogue (its units can be changed by a test). */
    public CatalogueCommand getCatalogue() {
        return catalogue;
    }

    /** The cmd 2502 offers (setAppVersion, setFirmwareVersion, ...). */
    public AppUpdateCommand getAppUpdate() {
        return appUpdate;
    }

    /** The package, APK, firmware and logo downloads. */
    public Downloads getDownloads() {
        return downloads;
    }

    /** The orders (cmds 2301, 12304, 2302, 12301, 12302, 2307, 1302). */
    public OrderCommands getOrders() {
        return orders;
    }

    public AccountStore getAccounts() {
        return accounts;
    }

    /** The last e-mail code "sent" to this address (cmd 12101), or null. */
    public String lastCode(String email) {
        return accounts.lastCode(email);
    }

    private void handleService(HttpExchange exchange) throws IOException {
        Reply reply;
        int cmd = -1;
        try {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseForm(readBody(exchange.getRequestBody()), form);
            }
            String rqbody = form.get("rqbody");
            if (rqbody == null || rqbody.isEmpty()) {
                reply = Reply.error(Reply.GENERIC_ERROR);
            } else {
                Map<String, String> params = RqbodyCodec.parseQuery(RqbodyCodec.decodeToString(rqbody));
                cmd = Integer.parseInt(String.valueOf(params.get("cmd")).trim());
                CommandHandler handler = handlers.get(cmd);
                if (!checkCk(cmd, params)) {
                    reply = Reply.error(Reply.GENERIC_ERROR);
                    System.out.println("[backend] cmd=" + cmd + ": bad ck");
                } else if (handler == null) {
                    reply = Reply.error(Reply.GENERIC_ERROR);
                    System.out.println("[backend] cmd=" + cmd + ": no such command");
                } else {
                    reply = handler.handle(new ApiRequest(cmd, params, this));
                    if (reply == null) {
                        reply = Reply.error(Reply.GENERIC_ERROR);
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println("[backend] cmd=" + cmd + ": " + e);
            reply = Reply.error(Reply.GENERIC_ERROR);
        }
        System.out.println("[backend] cmd=" + cmd + " -> success=" + reply.isSuccess()
                + (reply.getErrcode().isEmpty() ? "" : " errcode=" + reply.getErrcode()));
        byte[] body = reply.toJson().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** True when the ck of params is one the app's signer makes for them. */
    boolean checkCk(int cmd, Map<String, String> params) {
        String ck = params.get("ck");
        if (ck == null || ck.isEmpty()) {
            return false;
        }
        List<String> signs = new ArrayList<>();
        signs.add(sign(params, true));
        signs.add(sign(params, false));
        for (String sign : signs) {
            if (ck.equalsIgnoreCase(sign)) {
                return true;
            }
        }
        if (tokenSignedCmds.contains(cmd)) {
            List<String> tokens = accounts.activeTokens();
            tokens.add("");
            for (String sign : signs) {
                for (String token : tokens) {
                    if (ck.equalsIgnoreCase(RqbodyCodec.md5Hex(sign + token))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * md5hex of the values of every parameter but ck, in key order, + "ZalrivoMall". With
     * skipNull the values "null" (a null on the app's side) are left out, as ApiSigner does.
     */
    static String sign(Map<String, String> params, boolean skipNull) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if ("ck".equals(key) || value == null || (skipNull && "null".equals(value))) {
                continue;
            }
            sb.append(value);
        }
        sb.append(SIGN_SUFFIX);
        return RqbodyCodec.md5Hex(sb.toString());
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Adds the fields of an application/x-www-form-urlencoded text to form. */
    private static void parseForm(String text, Map<String, String> form) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Starts the stand-in on port 8086 (or the port given as the first argument) until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final BackendServer backend = new BackendServer();
        backend.start(port);
        System.out.println("[backend] e-mail codes go to " + backend.getAccounts().getMailbox().getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                backend.stop();
            }
        }));
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                try {
                    forever.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}

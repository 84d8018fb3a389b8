/*
 * Stand-in for the maker's datalog support server (not the real one): the TCP link that the
 * engine's message client (ServerForJni, stubs/native/datalog.c) opens for the address of cmd 2503
 * key DataLoggingChat. It creates datalog records, takes the user's chat messages, answers queries
 * for support's replies and tells the server time. Listens on 127.0.0.1 only; keeps everything in
 * memory.
 */
package standin.chat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A frame is type, flag and body length (32-bit big-endian) and the body. Bodies are
 * {@code <root><param name="k" value="v"/>...</root>} with each value hex-encoded (the engine's
 * string encryption); a reply carries the request's type and flag.
 * <ul>
 * <li>264/0x70000001 creates a record: result true, id, guid (the same uuid again gives result
 * false, error 2 and the first record's id).</li>
 * <li>264/0x70000002 (id_i, time_i) answers with support's messages of those records from time_i
 * (seconds) on: content_k, create_time_k, server_id_k, msg_type_k, msgId_k.</li>
 * <li>264/0x70000003 (server_id, msg_type, content, chat_id, create_time) stores a message of the
 * user and confirms it: result true, chat_id.</li>
 * <li>257/2 answers server_datetime (seconds).</li>
 * </ul>
 */
public class ChatServer {

    public static final int DEFAULT_PORT = 8087;
    public static final int TYPE_RECORD = 264;
    public static final int TYPE_SYSTEM = 257;
    public static final int CREATE = 0x70000001;
    public static final int QUERY = 0x70000002;
    public static final int CHAT = 0x70000003;
    public static final int SERVER_TIME = 2;

    private static final Pattern PARAM = Pattern.compile("<param name=\"([^\"]*)\" value=\"([^\"]*)\"/>");

    /** A datalog record with its fields as sent and its chat. */
    public static class Record {
        public final int id;
        public final String guid;
        public final Map<String, String> fields;
        public final List<Message> messages = new ArrayList<>();

        Record(int id, String guid, Map<String, String> fields) {
            this.id = id;
            this.guid = guid;
            this.fields = fields;
        }
    }

    /** One chat message; msgType 1 is text, others carry a file path as content. */
    public static class Message {
        public final int id;
        public final boolean fromSupport;
        public final int msgType;
        public final String content;
        public final long createTime;

        Message(int id, boolean fromSupport, int msgType, String content, long createTime) {
            this.id = id;
            this.fromSupport = fromSupport;
            this.msgType = msgType;
            this.content = content;
            this.createTime = createTime;
        }
    }

    private final List<Record> records = new ArrayList<>();
    private int nextRecordId = 1001;
    private int nextMessageId = 5001;
    private ServerSocket socket;
    private final List<Socket> links = new ArrayList<>();

    /** Starts listening on 127.0.0.1 (port 0: any free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        socket = server;
        Thread accept = new Thread("chat-standin") {
            @Override
            public void run() {
                acceptLoop(server);
            }
        };
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /** Stops listening and drops the open links. */
    public synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        for (Socket link : links) {
            link.close();
        }
        links.clear();
    }

    /** "127.0.0.1,PORT", the form of cmd 2503 key DataLoggingChat. */
    public synchronized String address() {
        return "127.0.0.1," + socket.getLocalPort();
    }

    public synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    public synchronized Record getRecord(int id) {
        for (Record record : records) {
            if (record.id == id) {
                return record;
            }
        }
        return null;
    }

    /** Support answers in a record's chat; the next query of that record returns the message. */
    public synchronized Message reply(int recordId, int msgType, String content) {
        Message message = new Message(nextMessageId++, true, msgType, content, now());
        getRecord(recordId).messages.add(message);
        return message;
    }

    /** The engine's string encryption as this stand-in does it: hex of the UTF-8 bytes. */
    public static String encrypt(String plain) {
        StringBuilder sb = new StringBuilder();
        for (byte b : plain.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decrypt(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The params of a request body, values decrypted, in order. */
    public static Map<String, String> params(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        Matcher m = PARAM.matcher(body);
        while (m.find()) {
            params.put(m.group(1), decrypt(m.group(2)));
        }
        return params;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket link = server.accept();
                synchronized (this) {
                    links.add(link);
                }
                Thread t = new Thread("chat-standin-link") {
                    @Override
                    public void run() {
                        serve(link);
                    }
                };
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket link) {
        try (Socket s = link) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int type = in.readInt();
                int flag = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                String reply = answer(type, flag, new String(body, StandardCharsets.UTF_8));
                if (reply != null) {
                    write(out, type, flag, reply);
                }
            }
        } catch (IOException closed) {
            // the app closed the link
        }
        synchronized (this) {
            links.remove(link);
        }
    }

    private static void write(OutputStream out, int type, int flag, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(type);
        data.writeInt(flag);
        data.writeInt(bytes.length);
        data.write(bytes);
        data.flush();
    }

    synchronized String answer(int type, int flag, String body) {
        if (type == TYPE_SYSTEM && flag == SERVER_TIME) {
            return xml("server_datetime", String.valueOf(now()));
        }
        if (type != TYPE_RECORD) {
            return null;
        }
        Map<String, String> params = params(body);
        switch (flag) {
            case CREATE:
                return create(params);
            case QUERY:
                return query(params);
            case CHAT:
                return chat(params);
            default:
                return null;
        }
    }

    private String create(Map<String, String> params) {
        for (Record record : records) {
            if (record.fields.get("uuid") != null && record.fields.get("uuid").equals(params.get("uuid"))) {
                return xml("result", "false", "error", "2", "id", String.valueOf(record.id), "guid", record.guid);
            }
        }
        Record record = new Record(nextRecordId++, UUID.randomUUID().toString(), params);
        records.add(record);
        return xml("result", "true", "id", String.valueOf(record.id), "guid", record.guid);
    }

    private String query(Map<String, String> params) {
        List<String> pairs = new ArrayList<>();
        pairs.add("result");
        pairs.add("true");
        int k = 0;
        for (int i = 0; params.containsKey("id_" + i); i++) {
            Record record = getRecord(parseInt(params.get("id_" + i)));
            long since = parseInt(params.get("time_" + i));
            if (record == null) {
                continue;
            }
            for (Message message : record.messages) {
                if (message.fromSupport && message.createTime >= since) {
                    String[] group = {"content_", message.content, "create_time_", String.valueOf(message.createTime),
                            "server_id_", String.valueOf(record.id), "msg_type_", String.valueOf(message.msgType),
                            "msgId_", String.valueOf(message.id)};
                    for (int j = 0; j < group.length; j += 2) {
                        pairs.add(group[j] + k);
                        pairs.add(group[j + 1]);
                    }
                    k++;
                }
            }
        }
        return xml(pairs.toArray(new String[0]));
    }

    private String chat(Map<String, String> params) {
        Record record = getRecord(parseInt(params.get("server_id")));
        if (record == null) {
            return xml("result", "false", "error", "1");
        }
        record.messages.add(new Message(nextMessageId++, false, parseInt(params.get("msg_type")),
                params.get("content"), now()));
        return xml("result", "true", "chat_id", params.get("chat_id"));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A reply body of name/value pairs, values encrypted. */
    static String xml(String... pairs) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append("<param name=\"").append(pairs[i]).append("\" value=\"").append(encrypt(pairs[i + 1]))
                    .append("\"/>");
        }
        return sb.append("</root>").toString();
    }

    /** Runs the stand-in alone: java standin.chat.ChatServer [port]. */
    public static void main(String[] args) throws Exception {
        ChatServer server = new ChatServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[chat] stand-in chat server listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}

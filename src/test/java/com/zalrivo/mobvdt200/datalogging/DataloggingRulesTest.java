/*
 * Checks, under Robolectric, the datalogging rules these jobs rely on. These are building a
 * verified zip, the XML request bodies with encrypted param values, reading encrypted replies,
 * local time formatting after a server clock sync, and which stored records count as sent. Each
 * test starts on a booted application with the datalogging singletons cleared by
 * DataloggingProcess.start, so DAO rows and server time set in one test do not carry into the
 * next. Request bodies are read back with ChatServer.params, and replies are built with
 * ChatServer.encrypt through reply().
 */
package com.zalrivo.mobvdt200.datalogging;

import android.content.ContentValues;
import android.util.Pair;

import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.bean.DataLoggingMessage;
import com.zalrivo.mobvdt200.bean.DataloggingAttachmentBean;
import com.zalrivo.mobvdt200.bean.DataloggingBean;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.bean.QuestDataBean;
import com.zalrivo.mobvdt200.database.DataloggingDao;
import com.zalrivo.mobvdt200.datalogging.callback.DataLoggingServer;
import com.zalrivo.mobvdt200.datalogging.callback.DataloggingRequestBuilder;
import com.zalrivo.mobvdt200.datalogging.callback.DataloggingResponseParser;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingMedia;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingTimeHelper;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingUploader;
import com.zalrivo.mobvdt200.utils.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import standin.chat.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the datalogging jobs rest on: the verified zip, the XML bodies of the record and chat
 * link (values through the engine's string encryption), time formatting and the sent/unsent state.
 */
@RunWith(RobolectricTestRunner.class)
public class DataloggingRulesTest {

    /**
     * Gives each test its own directory for the files to be zipped, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before each test: it boots the app first, then drops the datalogging singletons that
     * the previous test filled.
     */
    @Before
    public void newProcess() throws Exception {
        AppScreens.bootApplication();
        DataloggingProcess.start();
    }

    @Test
    public void theZipIsVerifiedAgainstItsFiles() throws Exception {
        // The two source files sit in different folders, but the zip stores them by bare name, as
        // the lookup of EOBD_1.txt below shows.
        File log = file("a/EOBD_1.txt", "rpm 812");
        File voice = file("b/VID_1.amr", "#!AMR");
        File zip = new File(folder.getRoot(), "DATA_1.zip");
        assertTrue(DataloggingUploader.createVerifiedZip(zip.getPath(), Arrays.asList(log, voice)));
        try (ZipFile read = new ZipFile(zip)) {
            assertEquals(2, read.size());
            // 7 is the byte length of "rpm 812" in UTF-8, so the entry holds the whole file.
            assertEquals(7, read.getEntry("EOBD_1.txt").getSize());
        }

        File other = new File(folder.getRoot(), "DATA_2.zip");
        // One missing file makes the call return false, and the next assertion shows that no
        // partial zip is left at the target path.
        assertFalse("a missing file", DataloggingUploader.createVerifiedZip(other.getPath(),
                Arrays.asList(log, new File(folder.getRoot(), "gone.jpg"))));
        assertFalse(other.exists());
        assertFalse("nothing to pack", DataloggingUploader.createVerifiedZip(other.getPath(),
                Collections.<File>emptyList()));
        // Passing a directory among the files makes the call return false.
        assertFalse("a folder is stored as its files", DataloggingUploader.createVerifiedZip(other.getPath(),
                Arrays.asList(log, voice.getParentFile())));
        // Two files with the same bare name from different folders would give the same entry name,
        // and the call returns false.
        assertFalse("two files of one name", DataloggingUploader.createVerifiedZip(other.getPath(),
                Arrays.asList(log, file("c/EOBD_1.txt", "other"))));
    }

    @Test
    public void requestBodiesCarryEncryptedValues() {
        DataloggingBean bean = new DataloggingBean();
        // Every field is set, using empty strings where the value plays no part in the assertions
        // below.
        bean.setCarFolderName("");
        bean.setMake("Ford");
        bean.setTitle("it's cold");
        // Quotes, angle brackets and a non-ASCII sign check that the value passes through XML
        // building and encryption unchanged.
        bean.setContent("no \"start\" <below> 0°C");
        bean.setVin("WF0DXXGCDD1234567");
        bean.setShopName("");
        bean.setTel("");
        bean.setEmail("");
        bean.setStdVersion("");
        bean.setDiagVersion("V1.00");
        bean.setEngine("");
        bean.setModel("Focus");
        bean.setUuid("u-1");
        bean.setYear("2013");
        bean.setSendType("0");
        bean.setOpenCloseSataus("0");
        bean.setLanguage("en");
        bean.setDataloggingType("0");
        bean.setVciVersion("1.00 & 1.00 & 1.00");
        bean.setVciType("AP-CAP");
        bean.setVciConnectType("BlueTooth");
        bean.setDiagDataType("0");
        String xml = DataloggingRequestBuilder.buildCreationXml(bean, "datalog/EOBD/DATA_1.zip");
        // The plain make appears nowhere in the body, which shows the values are written
        // encrypted.
        assertFalse(xml.contains("Ford"));
        // params decrypts each param value and keys it by its name attribute.
        Map<String, String> params = ChatServer.params(xml);
        assertEquals("Ford", params.get("car"));
        // The apostrophe in "it's cold" comes back doubled as "it''s cold", while the content's
        // double quotes and brackets come back exactly as written.
        assertEquals("it''s cold", params.get("title"));
        assertEquals("no \"start\" <below> 0°C", params.get("content"));
        assertEquals("datalog/EOBD/DATA_1.zip", params.get("attach"));
        // p4 carries the default model from AppConfig, which is not a field of the bean.
        assertEquals(AppConfig.getDefaultModel(), params.get("p4"));

        QuestDataBean first = new QuestDataBean();
        first.setId(1001);
        first.setCreate_time(1700000000L);
        QuestDataBean second = new QuestDataBean();
        second.setId(1002);
        // Params keep the order in which the builder wrote them, and each name is suffixed with
        // the bean's list index. The second bean never had its create time set, so it is written
        // as 0.
        assertEquals("{id_0=1001, time_0=1700000000, id_1=1002, time_1=0}",
                ChatServer.params(DataloggingRequestBuilder.buildQuestDataXml(Arrays.asList(first, second))).toString());
        // A null list gives an empty root element rather than an exception.
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><root></root>",
                DataloggingRequestBuilder.buildQuestDataXml(null));

        DataLoggingMessage message = new DataLoggingMessage();
        message.setServer_id(1001);
        message.setMsg_type(1);
        message.setContent("Battery is new");
        message.setChat_id(7);
        message.setLast_reply_time(1700000000L);
        // The message's last_reply_time is sent under the name create_time, after chat_id.
        assertEquals("{server_id=1001, msg_type=1, content=Battery is new, chat_id=7, create_time=1700000000}",
                ChatServer.params(DataloggingRequestBuilder.buildChatMessageXml(message)).toString());
    }

    @Test
    public void repliesAreReadFromTheirParams() {
        // The parse method used here works on an instance obtained with a null argument.
        DataLoggingServer server = DataLoggingServer.getInstance(null);
        // When result is true, the reply's id and guid come back as the pair's first and second.
        Pair<String, String> created = server.parseCreationResponse(reply("result", "true", "id", "1001", "guid", "g-1"));
        assertEquals("1001", created.first);
        assertEquals("g-1", created.second);
        // With result false and error 2, the id is still returned.
        assertEquals("the record existed already", "1001",
                server.parseCreationResponse(reply("result", "false", "error", "2", "id", "1001", "guid", "g-1")).first);
        // With error 1 and no id, the result is null.
        assertNull(server.parseCreationResponse(reply("result", "false", "error", "1")));

        // Messages arrive as params suffixed _0, _1 and so on, and each index becomes one bean in
        // index order.
        List<DataloggingChatBean> replies = DataloggingResponseParser.getInstance().parseChatMessages(stream(reply(
                "result", "true",
                "content_0", "\n\nCheck the coil", "create_time_0", "1700000005", "server_id_0", "1001",
                "msg_type_0", "1", "msgId_0", "5001",
                "content_1", "datalog/x.jpg", "create_time_1", "1700000009", "server_id_1", "1001",
                "msg_type_1", "3", "msgId_1", "5002")));
        assertEquals(2, replies.size());
        // The two leading newlines of content_0 are removed.
        assertEquals("Check the coil", replies.get(0).getContent());
        // create_time is given in seconds, so 1700000005 becomes 1700000005000 milliseconds.
        assertEquals(1700000005000L, replies.get(0).getCreateTime());
        assertEquals(1001, replies.get(0).getServerID());
        // msgId_0 of 5001 shows as the server chat id. msg_type_0 of 1 is checked through the from
        // type, while msg_type_1 of 3 is checked through the message type.
        assertEquals(5001, replies.get(0).getMserverChatId());
        assertEquals(1, replies.get(0).getFromType());
        assertEquals(3, replies.get(1).getMsgType());
        assertEquals("datalog/x.jpg", replies.get(1).getContent());
        // A failed reply still yields a list, whose first bean carries the error code as a string.
        assertEquals("2", DataloggingResponseParser.getInstance().parseChatMessages(stream(
                reply("result", "false", "error", "2"))).get(0).getError());
    }

    @Test
    public void timesAreShownInLocalTime() {
        // A time of 0 formats to the empty string.
        assertEquals("", DataloggingMedia.formatCreateTime(0));
        // Rounded down to a whole minute because the expected format stops at minutes. For
        // example, 125000 ms becomes 2 × 60000 = 120000.
        long now = System.currentTimeMillis() / 60000 * 60000;
        String local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(now));
        DataloggingTimeHelper time = DataloggingTimeHelper.getInstance();
        // Before any server time is set, a stored time is shown as it is.
        assertEquals("not synced: as stored", local, DataloggingMedia.formatCreateTime(now));
        // the server's clock is an hour ahead: stored times are server times
        time.setServerTime(System.currentTimeMillis() + 3600000L, RuntimeEnvironment.getApplication());
        // toServerTime shifts the local time onto the server clock, and both formatters shift it
        // back so the same local minute is shown.
        long stored = time.toServerTime(now);
        assertEquals(local, DataloggingMedia.formatCreateTime(stored));
        assertEquals(local, DataloggingMedia.formatTime(stored));
        // 3725430 ms is 3600000 + 120000 + 5430, which is 1 h 2 min 5.43 s. With the flag true,
        // hours and hundredths are shown.
        assertEquals("01:02:05.43", DataloggingMedia.formatDuration(3725430, true));
        // 65000 ms is 1 min 5 s. With the flag false, the value is shown as minutes and seconds
        // only.
        assertEquals("01:05", DataloggingMedia.formatDuration(65000, false));
    }

    @Test
    public void aDatalogIsSentOnceTheServerCreatedItsRecord() {
        DataloggingDao dao = DataloggingDao.getInstance();
        // Three records: status 0 without a server id, status 1 without a server id, and status 0
        // with server id 1001.
        int draft = insert("draft", 0, 0);
        int interrupted = insert("upload done; record refused", 1, 0);
        int created = insert("created", 0, 1001);
        // After updateUnsent and then updateSent, only the record with a server id is listed as
        // sent, whatever status it was stored with. The status-1 record without one is listed with
        // the draft as unsent.
        dao.updateUnsent();
        dao.updateSent();
        assertEquals("[created]", titles(dao.listSent()));
        // Sorted because the order of the unsent list is not part of the rule.
        assertEquals(Arrays.asList("draft", "upload done; record refused").toString(), sorted(titles(dao.listUnsent())));

        DataloggingChatBean chat = new DataloggingChatBean();
        chat.setDataloggingId(draft);
        chat.setMsgType(1);
        chat.setContent("text");
        // A chat and an attachment on the draft, so the effect of markSent on them can be checked.
        dao.insertChat(chat, false);
        DataloggingAttachmentBean attachment = new DataloggingAttachmentBean();
        attachment.setDataloggingId(draft);
        attachment.setLocalPath("/x/DATA_1.zip");
        long attachmentId = dao.insertAttachment(attachment);
        // markSent returns true and sets the send status of the record's chat and attachment to 1,
        // and the attachment keeps the id it was inserted with.
        assertTrue(dao.markSent(draft));
        assertEquals(1, dao.listChats(draft).get(0).getSendStatus());
        assertEquals(1, dao.listAttachments(draft).get(0).getSendSatus());
        assertEquals(attachmentId, dao.listAttachments(draft).get(0).getId());
        // After the two updates, the server id decided each status: the refused upload is back at
        // 0 and the created record is at 1.
        assertTrue(dao.getDataloggingById(interrupted).getStatus() == 0 && dao.getDataloggingById(created).getStatus() == 1);
    }

    /**
     * Inserts a minimal record, then writes STATUS and SERVER_ID directly so each case starts in a
     * chosen send state. It returns the row id as an int.
     */
    private static int insert(String title, int status, int serverId) {
        DataloggingBean bean = new DataloggingBean();
        bean.setTitle(title);
        bean.setSendType("0");
        bean.setOpenCloseSataus("0");
        int id = (int) DataloggingDao.getInstance().insertDatalogging(bean);
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        values.put("SERVER_ID", serverId);
        DataloggingDao.getInstance().updateDatalogging(values, id);
        return id;
    }

    /**
     * Joins the titles as "[a, b]". The separator is added only once the builder holds more than
     * the opening bracket.
     */
    private static String titles(List<DataloggingBean> beans) {
        StringBuilder sb = new StringBuilder("[");
        for (DataloggingBean bean : beans) {
            sb.append(sb.length() > 1 ? ", " : "").append(bean.getTitle());
        }
        return sb.append("]").toString();
    }

    private static String sorted(String list) {
        String[] items = list.substring(1, list.length() - 1).split(", ");
        Arrays.sort(items);
        return Arrays.asList(items).toString();
    }

    /** A reply as the chat stand-in writes it. */
    private static String reply(String... pairs) {
        // pairs alternates name and value, so an odd count throws on the last name. Each value is
        // encrypted as the app expects to read it.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append("<param name=\"").append(pairs[i]).append("\" value=\"").append(ChatServer.encrypt(pairs[i + 1]))
                    .append("\"/>");
        }
        return sb.append("</root>").toString();
    }

    private static ByteArrayInputStream stream(String xml) {
        // UTF-8 matches the encoding declared in the XML header.
        return new ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private File file(String path, String content) throws IOException {
        File file = new File(folder.getRoot(), path);
        // Creates the parent folders, so relative paths such as a/EOBD_1.txt work inside the
        // temporary root.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }
}

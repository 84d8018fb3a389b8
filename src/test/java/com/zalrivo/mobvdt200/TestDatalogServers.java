package com.zalrivo.mobvdt200;

import java.io.File;

import standin.backend.BackendServer;
import standin.backend.FileMd5Check;
import standin.chat.ChatServer;
import standin.ftp.FtpStandin;

/**
 * The datalog servers for tests and the start command: the FTP stand-in (uploads under
 * target/ftp-standin), the chat stand-in and the backend's MD5 check of the uploads, one each per
 * JVM, named in the backend stand-in's cmd 2503 map.
 */
public final class TestDatalogServers {

    public static final String FTP_DIR = "datalog";

    private static FtpStandin ftp;
    private static ChatServer chat;

    private TestDatalogServers() {
    }

    /** Starts them (again, when a test stopped the FTP server) and points cmd 2503 at them. */
    public static synchronized void start() throws Exception {
        BackendServer backend = TestBackend.get();
        if (ftp == null) {
            File root = new File("target/ftp-standin");
            ftp = new FtpStandin(root, "datalog", "datalog-pw");
            chat = new ChatServer();
            chat.start(ChatServer.DEFAULT_PORT);
            backend.addContext("/datalogging-md5/", new FileMd5Check(root));
        }
        if (!ftp.isRunning()) {
            ftp.start(FtpStandin.DEFAULT_PORT);
        }
        backend.setServerInfo("DataLoggingFTP", ftp.address(FTP_DIR));
        backend.setServerInfo("DataLoggingChat", chat.address());
        backend.setServerInfo("DataLoggingFTPCheck", backend.getBaseUrl() + "datalogging-md5/");
    }

    public static FtpStandin ftp() {
        return ftp;
    }

    public static ChatServer chat() {
        return chat;
    }
}

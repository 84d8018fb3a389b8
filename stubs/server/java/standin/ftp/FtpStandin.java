/*
 * Stand-in for the maker's datalog FTP server (not the real one): hands on to Apache FtpServer,
 * with one account whose home is a local folder, listening on 127.0.0.1 only. Its address goes
 * into cmd 2503 key DataLoggingFTP as host:port:user:password:dir.
 */
package standin.ftp;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/** One FTP account (user, password) whose home folder is root; uploads land there. */
public class FtpStandin {

    public static final int DEFAULT_PORT = 2121;

    private final File root;
    private final String user;
    private final String password;
    private FtpServer server;
    private int port = -1;

    public FtpStandin(File root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
    }

    /** Starts listening on 127.0.0.1:port (passive data connections there too). */
    public synchronized void start(int port) throws FtpException {
        root.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        factory.setUserManager(users.createUserManager());
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(root.getAbsolutePath());
        account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(account);

        FtpServer started = factory.createServer();
        started.start();
        server = started;
        this.port = port;
    }

    /** Stops the server; it may be started again. */
    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public synchronized boolean isRunning() {
        return server != null && !server.isStopped();
    }

    /** The folder that the account's uploads go to. */
    public File getRoot() {
        return root;
    }

    /** The DataLoggingFTP value for uploads into dir: "127.0.0.1:port:user:password:dir". */
    public String address(String dir) {
        return "127.0.0.1:" + port + ":" + user + ":" + password + ":" + dir;
    }
}

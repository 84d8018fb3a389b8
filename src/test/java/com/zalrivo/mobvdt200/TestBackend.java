package com.zalrivo.mobvdt200;

import standin.backend.BackendServer;

/**
 * The backend stand-in for tests: one server per test JVM, in-process, on the port that the app's
 * res/xml/init.xml names (127.0.0.1:8086).
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() throws Exception {
        if (server == null) {
            server = new BackendServer();
            server.start(BackendServer.DEFAULT_PORT);
        }
        return server;
    }
}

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
            BackendServer started = new BackendServer();
            // another test JVM may still hold the port for a moment
            for (int attempt = 0; ; attempt++) {
                try {
                    started.start(BackendServer.DEFAULT_PORT);
                    break;
                } catch (java.net.BindException e) {
                    if (attempt == 120) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            server = started;
        }
        return server;
    }
}

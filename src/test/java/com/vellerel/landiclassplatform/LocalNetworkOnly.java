package com.vellerel.landiclassplatform;

import java.net.InetAddress;
import java.security.Permission;

/**
 * Keeps the tests' traffic on this machine. Screens name fixed hosts before a test can point them at the replacement
 * backend (LoginActivity.onCreate asks its fixed route for the background picture and the captcha; the settings'
 * route list pings the five fixed routes as it opens): their look-ups and connections are refused here, before
 * anything leaves. Only the loopback address and this machine's own name pass.
 */
final class LocalNetworkOnly extends SecurityManager {

    private final String localName;

    private LocalNetworkOnly(String localName) {
        this.localName = localName;
    }

    /** Installs the guard once for this JVM (where the JVM still lets a test install one). */
    static synchronized void install() {
        if (System.getSecurityManager() instanceof LocalNetworkOnly) {
            return;
        }
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            name = "localhost";
        }
        try {
            System.setSecurityManager(new LocalNetworkOnly(name));
        } catch (UnsupportedOperationException e) {
            // JDK 18+ without -Djava.security.manager=allow: no guard.
        }
    }

    @Override
    public void checkConnect(String host, int port) {
        if (!isLocal(host)) {
            throw new SecurityException("tests keep traffic on this machine: " + host + (port < 0 ? "" : ":" + port));
        }
    }

    @Override
    public void checkConnect(String host, int port, Object context) {
        checkConnect(host, port);
    }

    private boolean isLocal(String host) {
        String h = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
        return h.equals("localhost") || h.equals(localName) || h.startsWith("127.") || h.equals("::1")
                || h.equals("0:0:0:0:0:0:0:1");
    }

    @Override
    public void checkPermission(Permission perm) {
        // Everything else is allowed.
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
        // Everything else is allowed.
    }
}

// Small replacement of the AndroidNetworkTools library com.stealthcopter.networktools (not served
// here), written from the app's calls: pings an address on a background thread. Each try asks
// InetAddress.isReachable and, when that gets no answer, times a TCP connect to port 80 (a refused
// connection also counts as an answer). Results go to the listener on that thread.
// Runs here set the system property networktools.ping.host (the pom: 127.0.0.1): every ping then
// measures that host instead of the one named, so no ping and no name lookup leaves this machine
// (the app's route list names hosts and an IP address of its servers).
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Ping {

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);
    }

    private static final int TCP_PORT = 80;
    /** 设置后所有 ping 都测这台主机（见文件头） */
    private static final String HOST_PROPERTY = "networktools.ping.host";
    /** 两次 ping 之间的间隔 */
    private static final long DELAY_BETWEEN_PINGS_MILLIS = 1000;

    private final InetAddress address;
    private int timeOutMillis = 1000;
    private int times = 1;
    private volatile boolean cancelled;
    private Thread thread;

    private Ping(InetAddress address) {
        this.address = address;
    }

    /**
     * @param address host name or IP text; resolved here
     * @throws UnknownHostException when the name does not resolve
     */
    public static Ping onAddress(String address) throws UnknownHostException {
        String host = System.getProperty(HOST_PROPERTY);
        return new Ping(InetAddress.getByName(host != null && !host.isEmpty() ? host : address));
    }

    public static Ping onAddress(InetAddress address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        if (timeOutMillis < 0) {
            throw new IllegalArgumentException("Timeout cannot be less than 0");
        }
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    /** @param times number of tries; 0 pings until {@link #cancel()} */
    public Ping setTimes(int times) {
        if (times < 0) {
            throw new IllegalArgumentException("Times cannot be less than 0");
        }
        this.times = times;
        return this;
    }

    public void cancel() {
        cancelled = true;
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }

    public Ping doPing(final PingListener listener) {
        cancelled = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long noPings = 0;
                long packetsLost = 0;
                float total = 0;
                float min = -1;
                float max = -1;
                while (!cancelled && (times == 0 || noPings < times)) {
                    if (noPings > 0) {
                        try {
                            Thread.sleep(DELAY_BETWEEN_PINGS_MILLIS);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    PingResult result = pingOnce();
                    noPings++;
                    if (result.isReachable) {
                        total += result.timeTaken;
                        min = min < 0 ? result.timeTaken : Math.min(min, result.timeTaken);
                        max = Math.max(max, result.timeTaken);
                    } else {
                        packetsLost++;
                    }
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
                if (listener != null) {
                    listener.onFinished(new PingStats(address, noPings, packetsLost, total, min, max));
                }
            }
        }, "Ping-" + address.getHostAddress());
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    private PingResult pingOnce() {
        long start = System.nanoTime();
        boolean reachable;
        try {
            reachable = address.isReachable(timeOutMillis);
        } catch (IOException e) {
            reachable = false;
        }
        if (!reachable && !cancelled) {
            start = System.nanoTime();
            reachable = tcpAnswers();
        }
        float timeTaken = (System.nanoTime() - start) / 1000000f;
        return new PingResult(address, reachable, timeTaken);
    }

    private boolean tcpAnswers() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, TCP_PORT), timeOutMillis);
            return true;
        } catch (ConnectException e) {
            // 连接被拒绝：主机在线，只是端口没开
            String message = e.getMessage();
            return message != null && message.contains("refused");
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

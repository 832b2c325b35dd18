package com.garrevo.common.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Live asset socket of the fleet server. The connection is a plain TCP socket that carries one
 * JSON object per line both ways: the app sends {"subscribe":["34ABC12",...]} for the plates it
 * follows, the server pushes the changed values of those assets, e.g.
 * {"Asset$identity":{"value":"34ABC12"},"LATITUDE":{"value":41.01},...}.
 * <p>
 * The server address is read from the system property "opet.socket.url" (default
 * tcp://fleet.example:9000). Each message is handed, on the main thread, to handleMessage and,
 * when that does not handle it, to the callback's onMessage.
 */
public class VSocketAsset {

    public static final String SOCKET_URL_PROPERTY = "opet.socket.url";
    public static final String DEFAULT_SOCKET_URL = "tcp://fleet.example:9000";
    /**
     * Bounds only the TCP connect. Reads have no timeout and block until a line arrives or the
     * socket closes.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;

    protected final Context context;
    protected volatile VSocketCallback socketCallback;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> plates = new ArrayList<>();
    /**
     * The current connection's thread. A reader whose thread no longer matches is stale and must
     * drop its socket and messages.
     */
    private volatile Thread readerThread;
    private Socket socket;
    private Writer writer;

    public VSocketAsset(Context context) {
        this.context = context;
    }

    public void setCallback(VSocketCallback callback) {
        this.socketCallback = callback;
    }

    /**
     * Opens the connection on a background thread; subscriptions made before it is up are sent
     * once it is. Does nothing while a connection is open or opening.
     */
    public synchronized void connect() {
        if (readerThread != null && readerThread.isAlive()) {
            return;
        }
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                read(Thread.currentThread());
            }
        }, "VSocketAsset");
        readerThread.setDaemon(true);
        readerThread.start();
    }

    /**
     * Follows the given plates from now on, also across a later connect().
     */
    public synchronized void subscribe(final String[] plates) {
        // Plates are kept after sending, so each reconnect resubscribes all of them. A repeated
        // plate is stored twice.
        this.plates.addAll(Arrays.asList(plates));
        if (writer != null) {
            // Sockets may not be written on the main thread.
            final Writer out = writer;
            Thread sender = new Thread(new Runnable() {
                @Override
                public void run() {
                    send(out, plates);
                }
            }, "VSocketAsset-send");
            sender.setDaemon(true);
            sender.start();
        }
    }

    /**
     * Closes the connection; messages not yet delivered are dropped.
     */
    public synchronized void disconnect() {
        // Clearing readerThread first makes the running reader stale. Closing the socket then ends
        // its readLine, and deliver drops its queued messages.
        readerThread = null;
        closeSocket();
    }

    /**
     * Drops the callback, so nothing more reaches it.
     */
    public void release() {
        this.socketCallback = null;
    }

    /**
     * Called on the main thread for each message.
     *
     * @return true when the message was handled here and the callback need not get it
     */
    public boolean handleMessage(String message) {
        return false;
    }

    private void read(Thread self) {
        Socket s = new Socket();
        try {
            // The address is read on each connect. A URL without a port gives getPort() -1, which
            // InetSocketAddress rejects.
            URI uri = URI.create(System.getProperty(SOCKET_URL_PROPERTY, DEFAULT_SOCKET_URL));
            s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), CONNECT_TIMEOUT_MILLIS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));

            // A disconnect or newer connect since this thread started wins, and this fresh socket
            // is closed unused.
            synchronized (this) {
                if (readerThread != self) {
                    s.close();
                    return;
                }
                socket = s;
                writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                // Subscriptions made while connecting are sent here under the lock, so none is
                // lost or sent twice.
                if (!plates.isEmpty()) {
                    send(writer, plates.toArray(new String[0]));
                }
            }

            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    deliver(self, line);
                }
            }
        } catch (IOException e) {
            // An exception after a disconnect is the expected end of reading. Only a live
            // connection's loss is logged.
            if (readerThread == self) {
                Timber.w(e, "Asset socket closed");
            }
        } finally {
            synchronized (this) {
                // Only the current reader clears the shared fields. A stale reader would close a
                // newer connection's socket.
                if (readerThread == self) {
                    closeSocket();
                }
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void deliver(final Thread self, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, so messages queued before a disconnect are
                // dropped.
                if (readerThread != self) {
                    return;
                }
                try {
                    VSocketCallback callback = socketCallback;
                    // The callback is read once, so a release() between the check and the call
                    // cannot null it.
                    if (!handleMessage(message) && callback != null) {
                        callback.onMessage(message);
                    }
                } catch (RuntimeException e) {
                    Timber.e(e, "Asset socket message not handled: %s", message);
                }
            }
        });
    }

    private void send(Writer out, String[] plates) {
        try {
            // One JSON object per line, e.g. {"subscribe":["34ABC12"]}. The newline ends the
            // message.
            out.write(new Gson().toJson(Collections.singletonMap("subscribe", plates)) + "\n");
            out.flush();
        } catch (IOException e) {
            Timber.w(e, "Asset socket subscribe failed");
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        writer = null;
    }
}

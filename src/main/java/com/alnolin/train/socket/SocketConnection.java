/*
 * connect() rewrites the room URL and starts an OkHttp WebSocket whose inner Listener receives the
 * callbacks. Shared state (open, attempts, the current socket) is changed under the instance lock,
 * and listener calls are posted to the main looper. onOpen, onMessage and onFailure ignore any
 * socket that is no longer the current one. A failure either schedules connect() again after
 * RECONNECT_DELAY or reports -1. disconnect() marks the close as the user's and drops queued
 * posts.
 */
package com.alnolin.train.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrolor.projectframe.FrameConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The long-lived room socket (/server/onlineSocket/{room}/{ticket}) on OkHttp's WebSocket. Build it
 * with a Builder; state changes and text frames reach the listener on the main thread. With
 * reconnect on, a link that fails is opened again after a pause until disconnect() is called.
 */
public class SocketConnection {
    private static final String TAG = "SocketConnection";
    /**
     * Pause in milliseconds between a failure and the next connect() attempt.
     */
    private static final long RECONNECT_DELAY = 3000L;
    /**
     * With 5, failures while attempts is 0 to 4 retry, so the sixth failure in a row reports -1.
     * Only onOpen resets attempts; connect() does not.
     */
    private static final int MAX_RECONNECT = 5;

    private final OkHttpClient client;
    private final boolean reconnect;
    private final MessageListener listener;
    private final String url;
    /**
     * Listener callbacks and retries all go through this handler, which lets disconnect() cancel
     * them in one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The socket made by the latest connect(); callbacks compare against it to ignore earlier
     * sockets.
     */
    private WebSocket webSocket;
    private boolean open;
    private boolean closedByUser;
    private int attempts;

    public SocketConnection(Builder builder) {
        // A null client means each connection builds its own default OkHttpClient.
        this.client = builder.client != null ? builder.client : new OkHttpClient();
        this.reconnect = builder.reconnect;
        this.listener = builder.listener;
        this.url = builder.url;
    }

    public synchronized void connect() {
        // Clears the user-close flag so a later failure may retry again.
        closedByUser = false;
        // A null URL or one HttpUrl cannot parse gives target null; then -1 is posted and no
        // socket is made.
        HttpUrl target = toServerUrl(url);
        if (target == null) {
            notifyState(-1);
            return;
        }
        Request request = new Request.Builder().url(target).build();
        // newWebSocket returns at once and the handshake runs in the background. The result
        // arrives in Listener, and open stays false until then.
        webSocket = client.newWebSocket(request, new Listener());
    }

    public synchronized void disconnect() {
        closedByUser = true;
        // Drops pending reconnects and any state or message posts not yet delivered.
        mainHandler.removeCallbacksAndMessages(null);
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code; onClosed will later post state 0.
            webSocket.close(1000, "bye");
            webSocket = null;
        }
        open = false;
    }

    /**
     * Sends one text frame; false while the link is not open.
     */
    public synchronized boolean send(String text) {
        // open is set only in onOpen, so sends during the handshake or after a failure return
        // false instead of queuing.
        return webSocket != null && open && webSocket.send(text);
    }

    /**
     * The room URL with the scheme, host and port of the configured backend (ws for http, wss for
     * https); path kept.
     */
    private static HttpUrl toServerUrl(String url) {
        if (url == null) {
            return null;
        }
        String http = url.replaceFirst("^(?i)ws:", "http:").replaceFirst("^(?i)wss:", "https:");
        return HttpUrl.parse(FrameConfig.toServerUrl(http));
    }

    private void notifyState(final int state) {
        if (listener != null) {
            // Posting keeps every listener call on the main thread, whatever OkHttp thread
            // reported it.
            mainHandler.post(() -> listener.onConnectionStateChanged(state));
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (SocketConnection.this) {
                // An earlier socket that opens late must not mark the current link open.
                if (socket != webSocket) {
                    return;
                }
                open = true;
                // A successful open starts the retry budget again from zero.
                attempts = 0;
            }
            notifyState(1);
        }

        @Override
        public void onMessage(WebSocket socket, final String text) {
            if (listener != null && socket == webSocket) {
                mainHandler.post(() -> listener.onMessageResponse(text));
            }
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            synchronized (SocketConnection.this) {
                // A close, whether from the server or from disconnect(), only reports 0; reconnect
                // is attempted only on failures.
                open = false;
            }
            notifyState(0);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            Log.e(TAG, "socket failure: " + t);
            boolean retry;
            synchronized (SocketConnection.this) {
                if (socket != webSocket) {
                    return;
                }
                open = false;
                // Decided under the lock from the current flags; attempts still grows when no
                // retry is made.
                retry = reconnect && !closedByUser && attempts < MAX_RECONNECT;
                attempts++;
            }
            if (retry) {
                mainHandler.postDelayed(() -> {
                    // Checked again when the pause ends, in case disconnect() ran during the wait.
                    if (!closedByUser) {
                        connect();
                    }
                }, RECONNECT_DELAY);
            } else {
                // Reached when reconnect is off, the user closed the link, or the budget is used
                // up.
                notifyState(-1);
            }
        }
    }

    /**
     * Settings of a SocketConnection.
     */
    public static class Builder {
        private final Context context;
        private OkHttpClient client;
        private boolean reconnect;
        private MessageListener listener;
        private String url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder setReconnect(boolean reconnect) {
            this.reconnect = reconnect;
            return this;
        }

        public Builder setListener(MessageListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}

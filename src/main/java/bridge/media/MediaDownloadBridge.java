/*
 * Fetches a media URL over HTTP on a one-thread executor and checks its status, type and size. It
 * then passes the bytes and the bare MIME type to MediaSaveBridge.save and replies through the
 * MethodResult with the returned content URI as a string. Every failure becomes a
 * BridgeStateException code: an exception already of that type keeps its code, a
 * SocketTimeoutException becomes media_timeout and anything else becomes media_download_failed.
 * The reply and the failure task are both posted to the main looper.
 */
package bridge.media;

import bridge.notifications.BridgeStateException;
import bridge.notifications.MediaSaveFailureTask;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import channel.MethodResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads media on its own executor and hands the bytes to MediaSaveBridge; the reply always
 * comes on the main thread.
 */
public final class MediaDownloadBridge {
    /**
     * 200 MiB, that is 209,715,200 bytes, checked against both the declared length and the bytes
     * actually read.
     */
    public static final long MAX_BYTES = 200L * 1024 * 1024;

    public final Context context;
    /**
     * Each later download uses this value for both its connect timeout and its read timeout.
     */
    public int timeoutMs = 30_000;
    public final MediaSaveBridge saveBridge;
    /**
     * One core and one maximum thread with an unbounded queue, so queued saves run strictly one
     * after another in call order.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediaDownloadBridge(Context context, MediaSaveBridge saveBridge) {
        this.context = context;
        this.saveBridge = saveBridge;
    }

    public final void save(String url, MethodResult result) {
        this.executor.execute(() -> {
            try {
                String uri = download(url).toString();
                this.mainHandler.post(() -> result.success(uri));
            } catch (Exception e) {
                BridgeStateException failure = e instanceof BridgeStateException ? (BridgeStateException) e
                        : new BridgeStateException(e instanceof SocketTimeoutException ? "media_timeout" : "media_download_failed");
                this.mainHandler.post(() -> new MediaSaveFailureTask(result, this, failure).call());
            }
        });
    }

    private Uri download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(this.timeoutMs);
        connection.setReadTimeout(this.timeoutMs);
        try {
            // Integer division keeps only 2xx codes: 204 gives 2 and passes, 304 gives 3 and
            // fails.
            if (connection.getResponseCode() / 100 != 2) {
                throw new BridgeStateException("media_download_failed");
            }
            String type = connection.getContentType();
            if (type == null || !(type.startsWith("image/") || type.startsWith("video/"))) {
                throw new BridgeStateException("media_type_unsupported");
            }
            // This is -1 when the server sends no length, so only a positive value takes part in
            // the size and truncation checks.
            long expected = connection.getContentLengthLong();
            if (expected > MAX_BYTES) {
                throw new BridgeStateException("media_too_large");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[64 * 1024];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, read);
                    // The size is checked after each write, so at most one 64 KiB buffer past the
                    // limit is held before the download aborts.
                    if (bytes.size() > MAX_BYTES) {
                        throw new BridgeStateException("media_too_large");
                    }
                }
            }
            if (bytes.size() == 0) {
                throw new BridgeStateException("media_empty");
            }
            if (expected > 0 && bytes.size() < expected) {
                throw new BridgeStateException("media_truncated");
            }
            // Parameters are dropped, so a type of image/png; q=1 is saved as image/png.
            return this.saveBridge.save(bytes.toByteArray(), type.split(";")[0].trim());
        } finally {
            connection.disconnect();
        }
    }
}

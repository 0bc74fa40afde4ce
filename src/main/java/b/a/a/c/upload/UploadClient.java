/*
 * Sends events to a server over HTTP in one of three ways: synchronously, on the host's background
 * runner with a callback, or by saving them to a key-value store queue and starting a service.
 * Each request wraps the event with an id, the device key, the app version name and the stored
 * install id. The request is then serialized with BufferValueWriter and posted to a URL chosen by
 * event type. Before a direct send, priority requests need connected Wi-Fi and others need any
 * connected network. onCreate2 loads the messages, device key and version name that requests use,
 * and these stay null until it runs.
 */
package b.a.a.c.upload;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import app.core.AppActivity;
import app.core.Lifecycle;
import digital.homelife.powerdoodle.R;
import app.core.ResultCallback;
import b.a.a.c.cache.CacheResult;

import app.net.message.EventData;
import app.net.message.QueuedUpload;

import app.message.OneOfPayload;
import app.message.UploadRequest;
import app.message.UploadResponse;

import com.elrilin.service.OvUploadService;

import app.util.EncodedPayload;
import app.util.IoUtil;
import app.util.Utf8Codec;

import app.proto.wire.BufferValueWriter;
import app.proto.wire.StreamValueReader;
import app.proto.wire.Writable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

public class UploadClient implements Lifecycle {

    private static final String PREFS_NAME = "main_prefs";
    private static final String INSTALL_ID_KEY = "install_id";
    private static final String DEFAULT_PATH = "droid";

    private static final int READ_TIMEOUT_MS = 10000;
    private static final int CONNECT_TIMEOUT_MS = 15000;

    private static final String PRIORITY_QUEUE_TAG = "queue.send.prio";
    private static final String WIFI_QUEUE_TAG = "queue.send.wifi";

    /**
     * Volatile because onCreate2 sets these fields while runnables on background threads read
     * them.
     */
    private volatile String noNetworkMessage;
    private volatile String noWifiMessage;
    private volatile String networkErrorMessage;
    private volatile String serverErrorMessage;
    private volatile String deviceKey;
    private volatile String appVersionName;
    private volatile int appVersionCode;

    /**
     * Used only for the random suffix of queued upload entry ids.
     */
    @SuppressLint("TrulyRandom")
    private final SecureRandom random = new SecureRandom();

    private final AppActivity host;

    /**
     * Static, so every instance draws from one counter; the synchronized accessor gives concurrent
     * sends distinct ids, starting at 0 and wrapping to negative values after Integer.MAX_VALUE.
     */
    private static int requestCounter;

    private static synchronized int nextRequestId() {
        return requestCounter++;
    }

    public UploadClient(AppActivity host) {
        this.host = host;
    }

    private UploadResponse readResponse(HttpURLConnection con) throws IOException {
        InputStream in = null;
        try {
            in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
            StreamValueReader input = new StreamValueReader(in);
            UploadResponse resp = input.readMessage(UploadResponse.class);
            return resp;
        }
        finally {
            IoUtil.closeQuietly(in);
        }
    }

    /** Write payload to a buffer and post it, blocking */
    private HttpURLConnection postObject(String url, Writable payload) throws IOException {
        // The whole payload is serialized in memory first, so its exact size is known for the
        // fixed-length streaming mode in postBytes.
        BufferValueWriter buffer = new BufferValueWriter();
        buffer.writeRoot(payload);
        EncodedPayload request = buffer.getBuffer();
        return postBytes(url, request.buffer(), 0, request.size());
    }

    /**
     * Only opens the connection and writes the body; the caller's later getResponseCode call is
     * what waits for the reply.
     */
    private HttpURLConnection postBytes(String url, byte[] bytes, int offset, int length) throws IOException {
        URL url2 = new URL(url);
        HttpURLConnection con = (HttpURLConnection) url2.openConnection();
        con.setReadTimeout(READ_TIMEOUT_MS);
        con.setConnectTimeout(CONNECT_TIMEOUT_MS);
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Content-Length", Integer.toString(length));
        // Fixed-length mode requires exactly length bytes to be written, which the write below
        // does from the given offset.
        con.setFixedLengthStreamingMode(length);
        OutputStream out = con.getOutputStream();
        out.write(bytes, offset, length);
        out.flush();
        return con;
    }

    private void applyHeaders(UploadRequest payload) {
        payload.text = deviceKey;
        payload.label = appVersionName;
        SharedPreferences prefs = host.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The install id is read fresh on each request; when no id is stored, data (the install id) is null.
        String id = prefs.getString(INSTALL_ID_KEY, null);
        if (id != null) {
            // The stored id is Base64 text and is decoded into bytes for the data field.
            payload.data = Utf8Codec.decodeBase64((CharSequence) id);
        } else {
            payload.data = null;
        }
    }

    private String buildUrl(EventData event) {
        String baseUrl = host.getAppConfig().getServerUrl();
        if (event != null) {
            // Event types 2 to 5 each get their own path; for example, type 4 posts to baseUrl +
            // "droid/session". A null event or any other type falls back to baseUrl + "droid". The
            // paths are appended directly, so the configured base URL must end with a separator.
            switch (event.getType()) {
            case 2: return baseUrl + "droid/echo";
            case 4: return baseUrl + "droid/session";
            case 3: return baseUrl + "droid/install";
            case 5: return baseUrl + "droid/upgrade";
            }
        }
        return baseUrl + DEFAULT_PATH;
    }

    public CacheResult<UploadResponse> send(
            EventData event, boolean priority) {
        // Priority sends require a connected Wi-Fi network; non-priority sends accept any
        // connected active network.
        if (priority) {
            if (!isWifiAvailable()) {
                return new CacheResult<UploadResponse>(CacheResult.STATUS_NO_WIFI, noWifiMessage, noWifiMessage);
            }
        }
        else {
            if (!isNetworkAvailable()) {
                return new CacheResult<UploadResponse>(CacheResult.STATUS_NO_NETWORK, noNetworkMessage, noNetworkMessage);
            }
        }
        UploadRequest payload = new UploadRequest(nextRequestId(), new OneOfPayload(event));
        applyHeaders(payload);
        String url = buildUrl(event);
        try {
            HttpURLConnection con = postObject(url, payload);
            // Any code below 500, including 4xx, counts as OK and its body is decoded; a 5xx code
            // becomes a server error without reading the body. An exception from connecting,
            // writing or decoding becomes a network error.
            if (con.getResponseCode() < 500) {
                return new CacheResult<UploadResponse>(readResponse(con));
            }
            else {
                return new CacheResult<UploadResponse>(CacheResult.STATUS_SERVER_ERROR, serverErrorMessage, serverErrorMessage);
            }
        }
        catch (Exception ex) {
            Log.e("OV", "send error", ex);
            return new CacheResult<UploadResponse>(CacheResult.STATUS_NETWORK_ERROR, networkErrorMessage, networkErrorMessage);
        }
    }

    /**
     * The connectivity check, id and payload are handled on the caller's thread and only the post
     * runs in the background; a failed check still reports through the callback rather than
     * returning a value.
     */
    public void sendAsync(final EventData event, boolean priority, final ResultCallback<UploadResponse> callback) {
        if (priority) {
            if (!isWifiAvailable()) {
                host.postResult(callback, null, CacheResult.STATUS_NO_WIFI, noWifiMessage);
                return;
            }
        } else {
            if (!isNetworkAvailable()) {
                host.postResult(callback, null, CacheResult.STATUS_NO_NETWORK, noNetworkMessage);
                return;
            }

        }
        final UploadRequest payload = new UploadRequest(nextRequestId(), new OneOfPayload(event));
        applyHeaders(payload);
        final String url = buildUrl(event);
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = postObject(url, payload);
                    if (con.getResponseCode() < 500) {
                        host.postResult(
                                callback, readResponse(con), CacheResult.STATUS_OK, null);
                    }
                    else {
                        host.postResult(callback,
                                null,
                                CacheResult.STATUS_SERVER_ERROR, serverErrorMessage);
                    }
                }
                catch (Exception ex) {
                    Log.e("OV", "send error", ex);
                    host.postResult(callback, null,
                            CacheResult.STATUS_NETWORK_ERROR, networkErrorMessage);
                }
            }
        });
    }

    /**
     * Builds the request now with id 0, so its headers reflect current state, and stores it with
     * its URL under the Wi-Fi queue tag without checking connectivity. The entry id is the current
     * milliseconds, a dot and a random 0 to 999998. A successful insert starts the upload service
     * by explicit component, while a failed insert is only logged.
     */
    public void queueWifiUpload(EventData event) {
        final UploadRequest payload = new UploadRequest(0, new OneOfPayload(event));
        applyHeaders(payload);
        String url = buildUrl(event);
        QueuedUpload toSave = new QueuedUpload(payload, url);
        String id = Long.toString(System.currentTimeMillis()) + "." + random.nextInt(999999);
        host.getKeyValueStore().insertAsync(WIFI_QUEUE_TAG, id, toSave,
                new ResultCallback<Long>() {
                    @Override
                    public void onFailure(int status, String message) {
                    Log.e("OV", "Error scheduling upload: " + status + ": " + message);
                    }
                    @Override
                    public void onSuccess(Long result) {
                    ComponentName name = new ComponentName(host,
                            OvUploadService.class);
                    Intent serviceIntent = new Intent();
                    serviceIntent.setComponent(name);
                    host.startService(serviceIntent);
                    }
                });
    }

    /**
     * Same flow as queueWifiUpload, but the entry goes under the priority queue tag.
     */
    public void queuePriorityUpload(EventData event) {
        final UploadRequest payload = new UploadRequest(0, new OneOfPayload(event));
        applyHeaders(payload);
        String url = buildUrl(event);
        QueuedUpload toSave = new QueuedUpload(payload, url);
        String id = Long.toString(System.currentTimeMillis()) + "." + random.nextInt(999999);
        host.getKeyValueStore().insertAsync(PRIORITY_QUEUE_TAG, id, toSave,
                new ResultCallback<Long>() {
                    @Override
                    public void onFailure(int status, String message) {
                        Log.e("OV", "Error scheduling upload: " + status + ": " + message);
                    }
                    @Override
                    public void onSuccess(Long result) {
                        ComponentName name = new ComponentName(host,
                                OvUploadService.class);
                        Intent serviceIntent = new Intent();
                        serviceIntent.setComponent(name);
                        host.startService(serviceIntent);
                    }
                });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // no network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks about the Wi-Fi network specifically, whichever network is currently active.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    @Override
    public void onCreate2(Bundle extras) {
        Resources res = host.getResources();
        this.noNetworkMessage = res.getString(
                R.string.err_no_network);
        this.noWifiMessage = res.getString(
                R.string.err_no_wifi);
        this.networkErrorMessage = res.getString(
                R.string.err_network_error);
        this.serverErrorMessage = res.getString(
                R.string.err_server_error);
        this.deviceKey = host.getAppConfig().getDeviceKey();
        // If the package lookup throws, the version name and code keep their current values (null
        // and 0 on the first run), so requests then carry a null label.
        try {
            PackageManager pm = host.getPackageManager();
            PackageInfo info = pm.getPackageInfo(host.getPackageName(), 0);
            appVersionName = info.versionName;
            appVersionCode = info.versionCode;
        }
        catch (Exception ex) {

        }
    }

    /**
     * This and the remaining lifecycle hooks do nothing; the client keeps no connection or stream
     * open between requests.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

}

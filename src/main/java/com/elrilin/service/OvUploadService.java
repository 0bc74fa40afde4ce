/*
 * Drains two persistent queues of upload requests, posting each serialized request over HTTP and
 * deleting it from the store once it is handled. The priority queue is sent whenever any network
 * is up, and the second queue only on wifi. The store is opened in onCreate and closed in
 * onDestroy, and onHandleIntent runs between the two. After each run the restart receiver stays
 * enabled while entries remain and is disabled once both queues are empty.
 */
package com.elrilin.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import app.util.EncodedPayload;
import app.util.IoUtil;
import app.proto.wire.BufferValueWriter;
import app.proto.wire.StreamValueReader;
import app.proto.wire.Writable;
import digital.homelife.powerdoodle.R;
import b.a.a.c.cache.CacheResult;
import app.storage.KeyValueStore;
import app.message.UploadRequest;
import app.message.UploadResponse;
import app.net.message.QueuedUpload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class OvUploadService extends IntentService {
	private volatile String noNetworkError, networkError, serverError, noWifiError;
	private volatile KeyValueStore messageStore;
	private static final String PRIORITY_QUEUE = "queue.send.prio";
	private static final String WIFI_QUEUE = "queue.send.wifi";
	private static int sequenceCounter;
	private static final int CONNECT_TIMEOUT_MS=15000;
	private static final int READ_TIMEOUT_MS =10000;

	public OvUploadService() {
		super("OVUL");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		messageStore = new KeyValueStore(this);
		messageStore.onCreate2(new Bundle());
		Resources res = getResources();
		noNetworkError = res.getString(R.string.err_no_network);
		noWifiError = res.getString(R.string.err_no_wifi);
		networkError = res.getString(R.string.err_network_error);
		serverError = res.getString(R.string.err_server_error);
	}
	@Override
	public void onDestroy() {
		messageStore.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// When offline nothing is attempted, and enabling the receiver lets a later broadcast
		// start the service again.
		if (!isOnline()) {
			enableReceiver();
			return;
		}
		// send high priority messages first, then the wifi queue when on wifi

		CacheResult<List<String>> ls = messageStore.listKeys(PRIORITY_QUEUE, null, 999);
		if (ls.isOk()) {
			for (String k : ls.value) {
				// Connectivity is rechecked before each entry, so a lost connection ends the loop
				// early; at most 999 keys are read per queue in one run.
				if (!isOnline()) break;
				sendQueued(PRIORITY_QUEUE, k);
			}
		}
		if (isWifiConnected()) {
			ls = messageStore.listKeys(WIFI_QUEUE, null, 999);
			if (ls.isOk()) {
				for (String k : ls.value) {
					if (!isWifiConnected()) break;
					sendQueued(WIFI_QUEUE, k);
				}
			}
		}
		// keep the receiver enabled while messages remain queued, else disable it
		CacheResult<List<String>> pending = messageStore.listKeys(PRIORITY_QUEUE, null, 1);
		// A limit of 1 is enough to learn whether a queue is empty, and the second queue is
		// checked only when the first holds nothing.
		boolean hasPending = pending.isOk() && !pending.value.isEmpty();
		if (!hasPending) {
			pending = messageStore.listKeys(WIFI_QUEUE, null, 1);
			hasPending = pending.isOk() && !pending.value.isEmpty();
		}
		if (hasPending) {
			enableReceiver();
		}
		else {
			disableReceiver();
		}
	}
	private void sendQueued(String queue, String id) {
		boolean wifi = WIFI_QUEUE.equals(queue);
		// Without wifi, a wifi-queue entry is left in place so a later run can send it.
		if (wifi && !isWifiConnected()) {
			return;
		}
		CacheResult<QueuedUpload> res = messageStore.getByKey(queue, id, QueuedUpload.class);
		if (res.isOk()) {
			QueuedUpload queuedUpload = res.value;
			if (queuedUpload != null) {
				UploadRequest req = queuedUpload.request;
				// Each attempt stamps the request with a new sequence value, so a retried entry
				// gets a different number than its earlier attempt.
				req.kind = nextSequence();
				CacheResult<UploadResponse> send = sendMessage(req, queuedUpload.url, wifi);
				// A failed send returns before the delete, which keeps the entry for the next run.
				if (!send.isOk()) return;
			}
		}
		else if (res.status == 1) return;
		else {
			// invalid message, discard it
			Log.e("US", "queued message invalid: " + queue + '/' + id);
		}
		// Reached after a successful send, when the stored value is null, or when the read failed
		// with a status other than 1; in each case the entry is removed.
		messageStore.deleteByKey(queue, id);
	}

	private void disableReceiver() {
		// disable the receiver that restarts this service
		ComponentName cn = new ComponentName(this, OvUploadBroadcastReceiver.class);
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
	private void enableReceiver() {
		// enable the receiver so it can restart this service
		ComponentName cn = new ComponentName(this, OvUploadBroadcastReceiver.class);
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager)
				getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		return net != null && net.isConnected();
	}
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager)
				getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return net != null && net.isConnected();
	}

	private CacheResult<UploadResponse> sendMessage(
			UploadRequest msg, String url, boolean retriesEnabled) {
		// The flag is true for wifi-queue entries, which need wifi; other entries need any active
		// network. Codes 8 and 7 mark these two missing-network cases.
		if (retriesEnabled) {
			if (!isWifiConnected())
				return new CacheResult<UploadResponse>(8,
						noWifiError, noWifiError);
		} else if (!isOnline()) {
			return new CacheResult<UploadResponse>(7,
					noNetworkError, noNetworkError);
		}

		try {
			HttpURLConnection c = openRequest(url, msg);
			// A status of 500 or above gives code 10, and any lower status, 4xx included, is
			// parsed as a response and counts as sent.
			if (c.getResponseCode() >= 500) {
				return new CacheResult<UploadResponse>(10,
						serverError, serverError);
			}
			return new CacheResult<UploadResponse>(readResponse(c));
		}
		catch (Exception e) {
			// Any exception from connecting, writing or parsing becomes code 9 with the network
			// error text.
			Log.e("OV", "send error", e);
			return new CacheResult<UploadResponse>(9,
					networkError, networkError);
		}
	}
	private UploadResponse readResponse(HttpURLConnection urlConnection) throws IOException {
		InputStream in = null;
		// For statuses of 400 and up the body comes from the error stream, because getInputStream
		// throws for them; the stream is closed even when parsing fails.
		try {
			in = urlConnection.getResponseCode() >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
			return new StreamValueReader(in).readMessage(UploadResponse.class);
		}
		finally {
			IoUtil.closeQuietly(in);
		}
	}
	private HttpURLConnection openRequest(String Url, Writable msg) throws IOException {
		BufferValueWriter ww = new BufferValueWriter();
		ww.writeRoot(msg);
		EncodedPayload buf = ww.getBuffer();

		return openPost(Url, buf.buffer(), 0, buf.size());
	}
	private HttpURLConnection openPost(String Url, byte[] payload, int offset, int length)
			throws IOException {
		URL reqUrl = new URL(Url);
		HttpURLConnection urlConnection = (HttpURLConnection) reqUrl.openConnection();
		urlConnection.setReadTimeout(READ_TIMEOUT_MS);
		urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setRequestProperty("Content-Type", "application/json");
		urlConnection.setRequestProperty("Content-Length",
				Integer.toString(length));
		// Fixed-length mode streams the body without buffering it and requires exactly length
		// bytes to be written.
		urlConnection.setFixedLengthStreamingMode(length);
		OutputStream oos = urlConnection.getOutputStream();
		oos.write(payload, offset, length);

		oos.flush();
		// The response is not read here; the caller's getResponseCode call waits for it.
		return urlConnection;
	}
	/** Returns the next value of the process-wide sequence counter */
	private static synchronized int nextSequence() {
		// Post-increment, so the first value in each process is 0; after Integer.MAX_VALUE the
		// counter wraps to Integer.MIN_VALUE.
		return sequenceCounter++;
	}
}

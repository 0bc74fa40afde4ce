package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import app.StartTest;
import app.message.UploadRequest;
import app.net.message.Event;
import app.net.message.EventData;
import app.net.message.Session;
import app.session.SessionTracker;
import app.stub.Analytics;
import app.stub.ModuleLifecycle;
import app.stub.LifecycleCallbacks;
import app.stub.PermissionPlugin;
import app.stub.SplashListener;
import app.stub.ValueHandler;
import app.ui.toolbar.CanvasChooser;
import b.a.a.c.upload.UploadModule;
import com.elrilin.service.OvUploadBroadcastReceiver;
import com.elrilin.service.OvUploadService;
import common.data.proto.util.StringTable;
import lib.doodle.ui.core.AppFactories;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import upload.UploadServer;

/**
 * The upload job: the usage session of the running app, kept when the app is left and queued by
 * its UploadClient when the app comes back more than five minutes later, is posted by
 * OvUploadService to the upload server (stubs/), which StringTable slot 10 points at. The queue's
 * error paths run on a shell activity with the same upload parts.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {

	/** The shell activity with MainActivity's upload parts and upload URL. */
	public static class UploadingActivity extends StartupChainTest.ShellActivity {
		/**
		 * The upload URL is StringTable slot 10, which start() points at the local server through
		 * the "stringtable.10" property.
		 */
		@Override public AppConfig getStrings() {
			return new StartupChainTest.Config() {
				private final StringTable table = new StringTable();
				@Override public String getUploadUrl() { return table.get(10); }
			};
		}
		@Override protected AppFactories getFactories() {
			// The shell's parts are kept, except SessionTracker and UploadModule, which give this
			// activity MainActivity's upload path.
			final AppFactories shell = super.getFactories();
			// Inside the anonymous factory, "this" is the factory, so the activity is captured
			// here.
			final UploadingActivity a = this;
			return new AppFactories() {
				@Override public ValueHandler createActivityHandler() { return shell.createActivityHandler(); }
				@Override public PermissionPlugin createToolbarView() { return shell.createToolbarView(); }
				@Override public LifecycleCallbacks createToolbarSettings() { return shell.createToolbarSettings(); }
				@Override public SplashListener createUndoStack() { return shell.createUndoStack(); }
				@Override public AppController createShareAction() { return shell.createShareAction(); }
				@Override public Analytics createBrushTool() { return new SessionTracker(a); }
				@Override public ImageProcessor createColorPicker() { return shell.createColorPicker(); }
				@Override public ModuleLifecycle createExportTask() { return new UploadModule(a); }
			};
		}
	}

	/**
	 * The key prefix of the wifi upload queue in the activity's key-value store; queued() counts
	 * the keys under it.
	 */
	private static final String WIFI_QUEUE = "queue.send.wifi";

	private UploadServer server;
	private ActivityController<? extends AppActivity> controller;
	private AppActivity activity;

	@Before
	public void start() throws Exception {
		server = new UploadServer();
		// This runs before any test builds its activity, so the activity already reads the
		// server's URL from slot 10.
		System.setProperty("stringtable.10", server.getBaseUrl());
	}

	private void startShell() {
		controller = Robolectric.buildActivity(UploadingActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		// Every test must set controller, through startShell or StartTest.start; otherwise this
		// line throws.
		controller.pause().stop().destroy();
		// The property is cleared so that a later test does not post to this server, which is
		// stopped on the next line.
		System.clearProperty("stringtable.10");
		server.stop();
	}

	private static void setWifi(Context context, boolean on) {
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		// Wifi is reported as connected or disconnected and as available in both cases.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
						: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// With wifi off there is no active network at all, which is what the service treats as
		// offline.
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
	}

	/** Runs the UI thread's posts until a service start shows, and returns its intent. */
	private Intent nextStartedService() throws InterruptedException {
		Intent started = null;
		// This waits up to 1000 rounds of about 10 ms, roughly 10 s. If no service starts, started
		// stays null and the assertion below throws.
		for (int i = 0; i < 1000 && started == null; i++) {
			// idle runs the posts already on the main looper; the sleep gives background threads
			// time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedService();
			Thread.sleep(10);
		}
		assertEquals(OvUploadService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Queues a finished session as SessionTracker reports it; returns the service start it makes. */
	private Intent queueSession() throws InterruptedException {
		Session session = new Session();
		// The session began a minute ago and lasts 60000 ms, with one "rz" event at 40000 ms.
		session.startTime = System.currentTimeMillis() - 60000;
		session.getEvents().add(new Event(40000, "rz"));
		session.duration = 60000;
		activity.getUploadModule().getDelegate().queueWifiUpload(new EventData(session));
		Intent started = nextStartedService();
		assertEquals(1, queued());
		return started;
	}

	private int queued() {
		// listKeys is asked for at most 10 keys, so counts above 10 read as 10.
		return activity.getKeyValueStore().listKeys(WIFI_QUEUE, null, 10).value.size();
	}

	/** Runs the service on the started intent until it has set its receiver; returns that state. */
	private int runService(Intent started, boolean wifi) throws InterruptedException {
		PackageManager pm = activity.getPackageManager();
		ComponentName receiver = new ComponentName(activity, OvUploadBroadcastReceiver.class);
		// The receiver's setting before the run; the service signals its outcome by changing it:
		// DISABLED after a post, ENABLED while something stays queued.
		int before = pm.getComponentEnabledSetting(receiver);
		ServiceController<OvUploadService> service =
				Robolectric.buildService(OvUploadService.class, started).create();
		// The network state is set on the service's context before startCommand, so the service
		// sees it when it runs.
		setWifi(service.get(), wifi);
		service.startCommand(0, 1);
		int state = before;
		// This polls for about 10 s. If the setting never changes, the old value is returned and
		// the caller's assertion fails.
		for (int i = 0; i < 1000 && state == before; i++) {
			Thread.sleep(10);
			state = pm.getComponentEnabledSetting(receiver);
		}
		service.destroy();
		return state;
	}

	/** SessionTracker (app.session) instrumented, so that it reads Robolectric's clock. */
	@Test
	@Config(instrumentedPackages = "app.session")
	public void sessionOfTheAppIsPostedWhenTheAppComesBackAfterAGap() throws InterruptedException {
		controller = StartTest.start();
		activity = controller.get();
		// the user starts a sketch on the first canvas size, stays 40 s and leaves: the session is kept
		((ViewGroup) StartTest.find(activity.getWindow().getDecorView(), CanvasChooser.class)).getChildAt(0)
				.performClick();
		// idleFor moves Robolectric's clock 40 s; SessionTracker sees this only because
		// app.session is instrumented.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		controller.pause().stop();
		// and comes back six minutes later: the kept session is reported
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		// the editor finishes when resumed within a second (its own clock) of its stop
		Thread.sleep(1000);
		controller.restart().resume();
		// DISABLED means the service posted the session and turned its retry receiver off.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, runService(nextStartedService(), true));

		List<UploadServer.Received> got = server.getReceived();
		assertEquals(1, got.size());
		assertEquals("/droid/session", got.get(0).path);
		UploadRequest request = got.get(0).request;
		assertEquals(activity.getAppConfig().getDeviceKey(), request.text);
		assertEquals(16, request.data.length);
		Session sent = request.detail.getReplyMu().getPageBlock();
		// The user stayed 40 s on the sketch, so the session lasts at least 40000 ms.
		assertTrue(sent.duration >= 40000);
		Event started = sent.getEvents().get(0);
		assertEquals("startsk", started.label);
		assertEquals(2, started.getParams().size());
		Event paused = sent.getEvents().get(sent.getEvents().size() - 1);
		assertEquals("pz", paused.label);
		// the session ends at its pause; the six minutes away are not in it
		assertEquals(paused.time, sent.duration);
		// A successful post removes the entry from the wifi queue.
		assertEquals(0, queued());
	}

	@Test
	public void refusedUploadStaysQueuedWithTheReceiverOn() throws InterruptedException {
		startShell();
		server.setRefusing(true);
		// The refusing server still receives the request, but the entry stays queued and the
		// receiver stays on for a retry.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, runService(queueSession(), true));

		assertEquals(1, server.getReceived().size());
		assertEquals(1, queued());
	}

	@Test
	public void offlineKeepsItQueuedUntilTheReceiverRestartsTheService() throws InterruptedException {
		startShell();
		// Offline, nothing reaches the server and the receiver is enabled to wait for
		// connectivity.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, runService(queueSession(), false));
		assertTrue(server.getReceived().isEmpty());
		assertEquals(1, queued());

		// the connectivity broadcast, as Android hands it to the enabled receiver
		new OvUploadBroadcastReceiver().onReceive(activity.getApplicationContext(),
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast started the service again; with wifi back on, it posts and disables the
		// receiver.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, runService(nextStartedService(), true));
		assertEquals(1, server.getReceived().size());
		assertEquals(0, queued());
	}
}

/*
 * Tests the OVX engine's first setup in a process and the notifications it keeps. Before each
 * test, reflection clears the static engine and active-session fields, so the next call builds the
 * engine again. The first test removes the files the app copies, places a voice-only call, then
 * checks the copied files, the loaded libraries, the animation paths, the configuration and the
 * in-call notification. The second test drives Engine's show, refresh and cancel methods directly
 * and counts the notifications that remain.
 */
package com.sydalia.ovx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.sydalia.stack.NgnApplication;
import com.sydalia.stack.NgnEngine;
import com.sydalia.stack.sip.NgnAVSession;
import com.sydalia.stack.utils.NgnConfigurationEntry;
import com.sydalia.tinyWRAP.tdav_codec_id_t;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNotificationManager;

import host.LiveBoardTestRunner;

/** Job 21: the Engine, set up afresh (as on the app's first call in a process) and its notifications. */
@RunWith(LiveBoardTestRunner.class)
public class EngineTest {
	/**
	 * The app's data directory on the device; the copied files are expected here and nowhere else.
	 */
	private static final File APP = new File("/data/data/com.sydalia.liveboard");
	private static final int ICON = android.R.drawable.sym_action_call;
	private CallRecorder app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = new CallRecorder();
		// a fresh process: no engine yet, and no call left over from another test
		for (Field field : new Field[] { NgnEngine.class.getDeclaredField("sInstance"),
				NgnAVSession.class.getDeclaredField("sActiveSession") }) {
			// Both fields are private and static, so access is opened first and set(null, null)
			// clears them without an instance.
			field.setAccessible(true);
			field.set(null, null);
		}
		// The shadow of the activity's NotificationManager records every notify and cancel, which
		// the tests query by id.
		notifications = shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		app.close();
		// The voice profile narrows the static codec mask to PCMU; setting it back to ~0 (every
		// bit set) keeps that narrowing out of later tests.
		NgnConfigurationEntry.DEFAULT_MEDIA_CODECS = ~0;
	}

	@Test
	public void firstVoiceCallSetsTheStackUp() throws Exception {
		// The files are deleted before the call, so the later length > 0 check shows the call
		// copied them again.
		String[] copied = { "libutils_armv5te.so", "libtinyWRAP_armv5te.so", "libtinyWRAP_armv7-a.so",
				"ovx_countdown.gif", "ovx_countdown_static.png" };
		for (String name : copied)
			new File(APP, name).delete();
		app.ovx.setVoiceProfile(true);
		assertTrue(app.call("key-engine", "ovx-engine"));
		for (String name : copied)
			assertTrue(name, new File(APP, name).length() > 0);
		// /proc/self/maps lists the files mapped into this process, so finding the paths there
		// shows the libraries were loaded from the app directory.
		String maps = new String(Files.readAllBytes(Paths.get("/proc/self/maps")), "UTF-8");
		assertTrue(maps.contains(APP + "/libutils_armv5te.so"));
		// On a CPU with NEON the armv7-a wrapper library is the one expected to be loaded;
		// otherwise it is the armv5te one.
		assertTrue(maps.contains(APP + (NgnApplication.isCpuNeon() ? "/libtinyWRAP_armv7-a.so" : "/libtinyWRAP_armv5te.so")));
		assertEquals(APP + "/ovx_countdown_static.png", OVXView.remote_animURL);
		assertEquals(APP + "/ovx_countdown.gif", OVXView.countdown_animURL);
		assertTrue(NgnEngine.getInstance().getConfigurationService().getBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, false));
		assertEquals(tdav_codec_id_t.tdav_codec_id_pcmu.swigValue(), NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);
		assertTrue(app.ovx.isVideoMuteOn()); // audio only
		assertNotNull(notifications.getNotification(19833892)); // in call
		app.ovx.exitCall();
		// Hanging up must produce callEnded and also remove the in-call notification, which the
		// next line checks.
		assertEquals("callEnded", app.await("call"));
		assertNull(notifications.getNotification(19833892));
	}

	@Test
	public void notificationsFollowTheSessions() {
		Engine engine = (Engine) Engine.getInstance();
		engine.showAppNotif(ICON, "LiveBoard");
		// Before start(), showAppNotif must post nothing.
		assertNull(notifications.getNotification(19833894)); // not started yet
		engine.start();
		engine.showAppNotif(ICON, "LiveBoard");
		engine.showContentShareNotif(ICON, "Sharing");
		engine.showContentChatNotif(ICON, "Chat");
		engine.showAVCallNotif(ICON, "Call");
		// After start(), each of the four show calls posts its own notification.
		assertEquals(4, notifications.size());
		engine.refreshContentShareNotif(ICON); // no content or chat session: cancelled
		engine.cancelChatNotif();
		engine.refreshAVCallNotif(ICON); // no call
		// The two refreshes and the cancel remove three notifications, which leaves only the app
		// notification.
		assertEquals(1, notifications.size());
		assertNotNull(notifications.getNotification(19833894));
	}
}

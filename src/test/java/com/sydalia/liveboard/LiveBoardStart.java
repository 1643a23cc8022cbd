/*
 * Runs the app's launch path as a program rather than a check: SplashScreen is built from a
 * launcher intent, 2 s of main-looper time pass, and LiveBoard is built from the intent
 * SplashScreen started. The screen and link system properties set the device qualifiers and turn
 * that intent into a VIEW of the link. The visible view tree is then printed and the decor view is
 * drawn into a PNG under target. Nothing is asserted; the run fails only if a step throws.
 */
package com.sydalia.liveboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import host.LiveBoardTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs LiveBoard in its host (Robolectric) the way a user opens it, from the launcher's
 * SplashScreen, prints what the LiveBoard screen shows and writes a screenshot.
 * Run it with the README's start command; -Dlink=ovxwrtc://ovx.me/... opens that link,
 * -Dscreen=large-land gives a tablet in landscape.
 */
@RunWith(LiveBoardTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveBoardStart {

	@Test
	public void start() throws Exception {
		Device.prepare();
		// Set before any activity is built, so both activities get this configuration.
		if (System.getProperty("screen") != null)
			RuntimeEnvironment.setQualifiers(System.getProperty("screen"));
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Moves the main-looper clock 2000 ms ahead, so SplashScreen's delayed start of the next
		// activity has run before it is read.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (System.getProperty("link") != null)
			next.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("link")));
		LiveBoard board = Robolectric.buildActivity(LiveBoard.class, next).setup().get();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		View root = board.getWindow().getDecorView();
		System.out.println("== " + board.getClass().getSimpleName() + " (" + RuntimeEnvironment.getQualifiers() + ")");
		print(root, "");
		// Sized to the laid-out decor view; with native graphics mode the draw below produces real
		// pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/liveboard.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Depth-first, two more spaces per level; an invisible or gone view is skipped together with
	 * its whole subtree.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Only ids in the app's own resource package (top byte 0x7f) have an entry name here;
		// framework ids and generated ids are left unnamed.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		// A WebView prints the URL last loaded into it.
		if (view instanceof WebView)
			line.append(" -> ").append(shadowOf((WebView) view).getLastLoadedUrl());
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}

/*
 * Called before each test through Share.prepare. It starts StandInServer, then replaces any
 * databases entry in the app folder with a fresh symbolic link, retrying until the link is made.
 */
package com.sydalia.liveboard;

import java.io.File;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * This machine's stand-in of the device: the app's folder /data/data/com.sydalia.liveboard that
 * Engine, RemoteVideoLayout and ATDatabaseAdapter write to, its databases/ folder being the one
 * the host gives the app, and the stand-in server for the outside hosts.
 */
public final class Device {

	public static void prepare() throws Exception {
		StandInServer.start();
		File app = new File("/data/data/com.sydalia.liveboard");
		app.mkdirs();
		File databases = new File(app, "databases");
		// Found through AddThisDB's path as the application reports it, and created if missing so
		// the link has a target.
		File hostDatabases = RuntimeEnvironment.getApplication().getDatabasePath("AddThisDB").getParentFile();
		hostDatabases.mkdirs();
		while (true) {
			// Removes an old link or an empty folder, so the link made next points to this test's
			// database folder.
			Files.deleteIfExists(databases.toPath());
			try {
				// If something appears between the delete and this call,
				// FileAlreadyExistsException sends the loop back to delete and try again.
				Files.createSymbolicLink(databases.toPath(), hostDatabases.toPath());
				return;
			} catch (FileAlreadyExistsException e) {
				// a thread left over from an earlier test made it meanwhile: make it again
			}
		}
	}
}

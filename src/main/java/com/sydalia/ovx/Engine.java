/*
 * Prepares and owns the native SIP/media engine and its status-bar notifications. On first use,
 * getInstance copies the bundled native libraries from the class path into the app's data
 * directory and loads them. It then extracts image assets, creates the single Engine, applies
 * media defaults and, when asked, switches to an audio-only codec. getCopyLoadFilesTask runs the
 * same copy and load steps on a timer thread. The notification helpers use one fixed id per kind
 * (app, call, content share, chat, SMS), so show, cancel and refresh calls for the same kind all
 * act on the same notification.
 */
package com.sydalia.ovx;

import android.app.Notification;
import android.util.Log;

import com.sydalia.stack.NgnApplication;
import com.sydalia.stack.NgnEngine;
import com.sydalia.stack.OVXLog;
import com.sydalia.stack.media.NgnMediaType;
import com.sydalia.stack.sip.NgnAVSession;
import com.sydalia.stack.sip.NgnMsrpSession;
import com.sydalia.stack.utils.NgnConfigurationEntry;
import com.sydalia.stack.utils.NgnPredicate;
import com.sydalia.tinyWRAP.SipStack;
import com.sydalia.tinyWRAP.tdav_codec_id_t;
import com.sydalia.utils.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

import unnamed.RemoteVideoLayout;

public class Engine extends NgnEngine {

	private static final String TAG = Engine.class.getCanonicalName();

	/**
	 * Libraries are loaded from this directory, while copySoFilesToData writes under the
	 * activity's package name. Both must name the same directory, or System.load will not find the
	 * copied files.
	 */
	private static final String dataDirPath = String.format("/data/data/%s",
			com.sydalia.ovx.OVXView.package_name);
	private static final String libDirPath = String.format("%s",
			dataDirPath);

	protected static boolean initialized = false;

	/**
	 * Loads the utility library first, then one of the two wrapper builds depending on NEON
	 * support, and only then calls NgnEngine.initialize. The files must already be on disk;
	 * System.load throws if one is missing.
	 */
	public static void loadFiles() {

		System.load(String.format("%s/%s", libDirPath, "libutils_armv5te.so"));

		OVXLog.d(TAG, "CPU_Feature=" + AndroidUtils.getCpuFeatures());
		if (NgnApplication.isCpuNeon()) {
			OVXLog.d(TAG, "isCpuNeon()=YES");
			System.load(String.format("%s/%s", libDirPath,
					"libtinyWRAP_armv7-a.so"));
		} else {
			OVXLog.d(TAG, "isCpuNeon()=NO");
			System.load(String.format("%s/%s", libDirPath,
					"libtinyWRAP_armv5te.so"));
		}
		

		// Initialize core engine
		NgnEngine.initialize();
	}

	public static TimerTask getCopyLoadFilesTask(){
		return new TimerTask() {		
				@Override
				public void run() {
					copySoFilesToData();
					loadFiles();					
				}
			};
	}

	/**
	 * Copies each of the three libraries only if its target file is absent, so later calls do no
	 * I/O for files already present. Any exception, including a null stream for a missing
	 * resource, ends the loop and is only logged, so the remaining libraries are not copied in
	 * that call.
	 */
	public static void copySoFilesToData() {
		// this is where we do the extraction of the resource
		OVXLog.d("INDUS", "copying so files ");
		try {
			int BUFFER = 1024*1024; // extract in one megabyte chunks.
			String[] sharedLibs = {"libtinyWRAP_armv5te","libtinyWRAP_armv7-a","libutils_armv5te"};
			for (int libIndex = 0; libIndex < sharedLibs.length; libIndex++) {
				
				// OVXView.activity must be set before this runs.
				final File so_file = new File("/data/data/"
						+ OVXView.activity.getPackageName().toString()
						+ "/" + sharedLibs[libIndex] + ".so");
				if (!so_file.exists()) {

					// The class-path resource is named without the .so suffix that the target file
					// gets.
					final InputStream localInputStream = OVXView.class
							.getClassLoader()
							.getResourceAsStream(
									"com/sydalia/ovx/"
											+ sharedLibs[libIndex]);
					// copied under another name first: only a whole copy takes the library's name
					final File part = new File(so_file.getPath() + ".part");
					final OutputStream localOutputStream = new FileOutputStream(
							part);

					// Transfer bytes from the resource to the output file
					byte[] buffer = new byte[BUFFER];
					int count = -1;
					try {
						// With a 1 MB buffer, read never returns 0, so the loop ends only at end
						// of stream (-1).
						while ((count = localInputStream.read(buffer)) > 0) {
							localOutputStream.write(buffer, 0, count);
						}
					} finally {
						// Close the streams
						localOutputStream.close();
						localInputStream.close();
					}
					part.renameTo(so_file);
					OVXLog.d("INDUS", "referenced resource:::"
							+ so_file.getAbsoluteFile().toString()
							+ "  size of file:::" + so_file.length());
				}
			}
		} catch (Exception e) {
			Log.e("INDUS", "EXCEPTION on retrieveing resource" + e);
		}
	}
	
	/**
	 * The first call does all setup in order: the libraries are copied and loaded before the
	 * Engine is constructed. sInstance is assigned before applyAudioOnlyCodec, which reads
	 * configuration through NgnEngine.getInstance(). Later calls only log and return the same
	 * instance.
	 */
	public static NgnEngine getInstance() {
		OVXLog.d("INDUS", "inside getInstance()");
		if (sInstance == null) {
			OVXLog.d("INDUS", "getInstance()");
			copySoFilesToData();
			OVXLog.d("INDUS", "in getInstance() -- copySoFilesToData();");
			loadFiles();
			OVXLog.d("INDUS", "in getInstance() -- loadFiles();;");
			unnamed.RemoteVideoLayout.extractAnimImage();
			OVXView.extractCountdownGif();
			sInstance = new Engine();
			OVXView.configureMediaDefaults(true);
			initialized = true;
			
			// Setting Audio profile
			if(OVXView.ovx_instance.voiceProfile){
				applyAudioOnlyCodec();
				OVXLog.d("INDUS", " setting audio only codec ");
			}
			
		}
		else{
			OVXLog.d("INDUS", "in getInstance() sInstance already initialized");
		}	
			
		
		return sInstance;
	}
	
	/**
	 * Sets the default codec to PCMU alone, then passes the configured MEDIA_CODECS value to the
	 * SIP stack. A value already stored in configuration wins over this default.
	 */
	static void applyAudioOnlyCodec(){
		
		NgnConfigurationEntry.DEFAULT_MEDIA_CODECS = tdav_codec_id_t.tdav_codec_id_pcmu.swigValue();
		SipStack.setCodecs_2(NgnEngine.getInstance().getConfigurationService().getInt(NgnConfigurationEntry.MEDIA_CODECS,
				NgnConfigurationEntry.DEFAULT_MEDIA_CODECS));
	}

	
	@Override
	public boolean start() {
		return super.start();
	}

	@Override
	public boolean stop() {
		return super.stop();
	}

	/**
	 * Posts only after the engine has started (mStarted); otherwise the call does nothing. Posting
	 * again with the same id replaces the notification already shown.
	 */
	private final void showNotification(int id, int drawableId, String ticker){
		if(mStarted){
			final Notification notif = new Notification(drawableId, ticker, System.currentTimeMillis());
		    mNotifManager.notify(id, notif);
		}
	}

	public void showAppNotif(int drawableId, String ticker){
		OVXLog.d(TAG, "showAppNotif");
		showNotification(19833894, drawableId, ticker);
	}
	
	public void showAVCallNotif(int drawableId, String ticker){
		showNotification(19833892, drawableId, ticker);
	}
	
	/**
	 * Checks for any active audio/video session; while one is running, the call notification
	 * stays.
	 */
	public void cancelAVCallNotif(){
		// Cancel only if there is no active session
		if(!NgnAVSession.hasActiveSession()){
			mNotifManager.cancel(19833892);
		}
	}
	
	public void refreshAVCallNotif(int drawableId){
		// Cancel only if there is no active session
		if(!NgnAVSession.hasActiveSession()){
			mNotifManager.cancel(19833892);
		}
		else{
			// With a session active, the call notification is posted again with the fixed "In
			// Call" ticker and the given icon.
			showNotification(19833892, drawableId, "In Call");
		}
	}
	
	public void showContentShareNotif(int drawableId, String ticker){
		showNotification(19833895, drawableId, ticker);
	}
	
	/**
	 * Only MSRP sessions whose media type is a file transfer count as active here, so chat
	 * sessions do not keep this notification.
	 */
	public void cancelContentShareNotif(){
		// Cancel only if there is no active session
		if(!NgnMsrpSession.hasActiveSession(new NgnPredicate<NgnMsrpSession>(){
			@Override
			public boolean apply(NgnMsrpSession session) {
				return  (session != null && NgnMediaType.isFileTransfer(session.getMediaType()));
			}	
		})){
			mNotifManager.cancel(19833895);
		}
	}
	
	public void refreshContentShareNotif(int drawableId){
		// Cancel only if there is no active session
		if(!NgnMsrpSession.hasActiveSession(new NgnPredicate<NgnMsrpSession>(){
			@Override
			public boolean apply(NgnMsrpSession session) {
				return  (session != null &&  NgnMediaType.isFileTransfer(session.getMediaType()));
			}	
		})){
			mNotifManager.cancel(19833895);
		}
		else{
			showNotification(19833895, drawableId, "Content sharing");
		}
	}
	
	public void showContentChatNotif(int drawableId, String ticker){
		showNotification(19833896, drawableId, ticker);
	}
	
	/**
	 * Same rule as the content-share pair, but only chat sessions are counted.
	 */
	public void cancelChatNotif(){
		// Cancel only if there is no active session
		if(!NgnMsrpSession.hasActiveSession(new NgnPredicate<NgnMsrpSession>(){
			@Override
			public boolean apply(NgnMsrpSession session) {
				return  (session != null && NgnMediaType.isChat(session.getMediaType()));
			}	
		})){
			mNotifManager.cancel(19833896);
		}
	}
	
	public void refreshChatNotif(int drawableId){
		// Cancel only if there is no active session
		if(!NgnMsrpSession.hasActiveSession(new NgnPredicate<NgnMsrpSession>(){
			@Override
			public boolean apply(NgnMsrpSession session) {
				return  (session != null && NgnMediaType.isChat(session.getMediaType()));
			}	
		})){
			mNotifManager.cancel(19833896);
		}
		else{
			showNotification(19833896, drawableId, "Chat");
		}
	}
	
	public void showSMSNotif(int drawableId, String ticker){
		showNotification(19833893, drawableId, ticker);
	}
}

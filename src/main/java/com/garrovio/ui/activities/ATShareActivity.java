/*
 * Runs inside ATActivityGroup and takes its service and item from the group. onCreate picks one of
 * three paths from the service code. OExchange services get a web page, "mailto" opens an e-mail
 * chooser and then ends, and twitter or tumblr get an ATSharer. That sharer calls back into
 * showShareView, the progress methods and didCompleteShare. Action bar clicks arrive in
 * actionItemClicked, as 0, 1 or the logout button's id.
 */
package com.garrovio.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrovio.core.sharer.ATSharer;
import com.garrovio.core.sharer.ATTumblr;
import com.garrovio.core.sharer.ATTwitter;
import com.garrovio.error.ATSharerException;
import com.garrovio.models.ATService;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.views.ATActionBar;
import com.garrovio.ui.views.ATActionBarListener;
import com.garrovio.utils.ATUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the group's item to the group's service: OExchange services in a web view, the others
 * through their sharer (twitter, tumblr) or an e-mail intent (mailto).
 */
public class ATShareActivity extends Activity implements ATActionBarListener {

	/* Ids of the action bar buttons: the left one, the right one (share or browser), logout */
	private static final int DISMISS_ITEM = 0;
	private static final int SHARE_ITEM = 1;
	private static final int LOGOUT_ITEM = 2;

	private ATActionBar actionBar;
	private ViewGroup placeholder;
	private ATService service;
	private ATShareItem item;
	private ATSharer sharer;
	private WebView webView = null;
	private EditText titleEditText;
	private EditText descEditText;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ATUtil.getResourseIdByName(this, "layout", "atshareactivity"));

		// Both values come from the parent group, so this activity only works when started inside
		// ATActivityGroup.
		ATActivityGroup parent = (ATActivityGroup) getParent();
		service = parent.getService();
		item = parent.getItem();

		actionBar = (ATActionBar) findViewById(ATUtil.getResourseIdByName(this, "id", "actionbar"));
		actionBar.setupActionItems(2);
		actionBar.setActionBarTitle(service.getName());
		actionBar.setActionBarOnClickListener(this);
		placeholder = (ViewGroup) findViewById(ATUtil.getResourseIdByName(this, "id", "placeholderView"));

		String code = service.getCode();
		// Every code that is not on the non-OExchange list is shared through the service's web
		// page, built from the item and the code.
		if (!ATUtil.isNonOExchange(code)) {
			showWebView(ATUtil.buildUrl(item, code, true));
		} else if (code.equalsIgnoreCase("mailto")) {
			sendEmail();
		} else {
			/* twitter (with OAuth) or tumblr */
			if (code.equalsIgnoreCase("twitter"))
				sharer = new ATTwitter(service, item, this);
			else
				sharer = new ATTumblr(service, item, this);

			// The sharer signs in if needed and then calls showShareView; a failure is reported
			// after the view has been shown.
			try {
				sharer.share();
			} catch (ATSharerException e) {
				e.printStackTrace();
				completeWhenShown(getString(ATUtil.getResourseIdByName(this, "string", "an_error_occured")));
			}
		}
	}

	private void showWebView(String url) {
		// The web view's layout is inflated straight into the placeholder, so the web view is
		// looked up inside the placeholder.
		getLayoutInflater().inflate(ATUtil.getResourseIdByName(this, "layout", "atoexchangewebview"), placeholder);
		webView = (WebView) placeholder.findViewById(ATUtil.getResourseIdByName(this, "id", "webview"));
		// JavaScript is enabled for the share page, and a plain WebViewClient keeps link
		// navigation inside this web view instead of the browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		// With webView set, the right button later opens the current page in the browser (see
		// actionItemClicked).
		actionBar.setWebShareBtn(this);
	}

	/**
	 * Shows the fields of the message to share, filled from the item, with the share and logout
	 * buttons
	 */
	public void showShareView() {
		// Clears whatever the placeholder held before, so calling this again does not stack two
		// share views.
		placeholder.removeAllViews();
		getLayoutInflater().inflate(ATUtil.getResourseIdByName(this, "layout", "atshareview"), placeholder);

		// The title and the url are joined with a space and trimmed: title "News" and url
		// "site/page" give "News site/page"; a null title gives just the url.
		String text = item.getTitle() == null ? "" : item.getTitle();
		if (item.getUrl() != null)
			text = (text + " " + item.getUrl()).trim();
		titleEditText = (EditText) placeholder.findViewById(ATUtil.getResourseIdByName(this, "id", "titleEditText"));
		titleEditText.setText(text);
		descEditText = (EditText) placeholder.findViewById(ATUtil.getResourseIdByName(this, "id", "descEditText"));
		descEditText.setText(item.getDescription());

		LinearLayout imageLayout = (LinearLayout) placeholder.findViewById(ATUtil.getResourseIdByName(this, "id",
				"image_layout"));
		// Without a bitmap the image area is hidden instead of being left empty.
		if (item.doesContainBitmapImage()) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(item.getImage());
			imageLayout.addView(imageView);
		} else {
			imageLayout.setVisibility(View.GONE);
		}

		// The bar's right side takes the logout button beside the share button
		actionBar.setLogoutBtn(this);
		// The logout button that setLogoutBtn placed first among the right items is held on to,
		// the share buttons are set up, and then it is put back at index 0 with the LOGOUT_ITEM id
		// so that actionItemClicked can tell it apart.
		ViewGroup rightItems = (ViewGroup) actionBar.findViewById(ATUtil.getResourseIdByName(this, "id", "rightItem"));
		View logoutButton = rightItems.getChildAt(0);
		actionBar.showShareView(this);
		logoutButton.setId(LOGOUT_ITEM);
		rightItems.addView(logoutButton, 0);
	}

	/**
	 * Opens the e-mail application with the item, the image attached when there is one
	 */
	private void sendEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
		// The description is followed by the url on a new line and trimmed, so a null description
		// leaves just the url.
		String body = item.getDescription() == null ? "" : item.getDescription();
		if (item.getUrl() != null)
			body = (body + "\n" + item.getUrl()).trim();
		intent.putExtra(Intent.EXTRA_TEXT, body);

		if (item.doesContainBitmapImage()) {
			// Null when the app's external storage is not available; the user is told, and the
			// mail is sent without the image.
			File dir = getExternalFilesDir(null);
			if (dir == null) {
				ATUtil.showNotificationToast(getString(ATUtil.getResourseIdByName(this, "string",
						"external_memory_for_image")), this);
			} else {
				try {
					// The same file name is used every time, so each share overwrites the previous
					// image.
					File file = new File(dir, "image.png");
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality argument 0 is ignored.
					item.getImage().compress(Bitmap.CompressFormat.PNG, 0, out);
					out.close();
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		startActivity(Intent.createChooser(intent, getString(ATUtil.getResourseIdByName(this, "string",
				"send_email"))));
		// There is no message to show; the view just goes back once the chooser has been started.
		completeWhenShown(null);
	}

	/**
	 * Ends the share once the group has shown this view, so that going back pops this view
	 */
	private void completeWhenShown(final String message) {
		// A Handler made here posts to this thread's looper, so the runnable runs only after
		// onCreate has returned.
		new Handler().post(new Runnable() {
			public void run() {
				didCompleteShare(message);
			}
		});
	}

	@Override
	public void actionItemClicked(ATActionBar inActionBar, int itemIndex) {
		ATActivityGroup parent = (ATActivityGroup) getParent();

		if (itemIndex == DISMISS_ITEM) {
			parent.back();
		} else if (itemIndex == SHARE_ITEM) {
			// webView is set only on the OExchange path; every other path reached showShareView,
			// which filled the two text fields.
			if (webView != null) {
				/* Open the share page in the browser */
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
			} else {
				// The keys match what ATSharer.shareMessage expects.
				Bundle values = new Bundle();
				values.putString("sharetitle", titleEditText.getText().toString());
				values.putString("sharedesc", descEditText.getText().toString());
				sharer.shareMessage(values);
			}
		} else if (itemIndex == LOGOUT_ITEM) {
			// The toast is shown before the sharer forgets its saved sign-in.
			ATUtil.showNotificationToast(getString(ATUtil.getResourseIdByName(this, "string", "loging_out")), this);
			sharer.logoutSharer();
		}
	}

	public void showProgressDialog(int resId) {
		// Any dialog already showing is closed first, so at most one progress dialog is open at a
		// time.
		stopProgressDialog();
		progressDialog = ProgressDialog.show(this, "", getString(resId));
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared so that later calls, such as the one in onDestroy, do nothing.
			progressDialog = null;
		}
	}

	/**
	 * Ends the share: shows the message, if any, and goes back to the previous view
	 */
	public void didCompleteShare(String message) {
		// The progress dialog is closed before going back, so it does not stay over the previous
		// view.
		stopProgressDialog();
		if (message != null)
			ATUtil.showNotificationToast(message, this);
		((ATActivityGroup) getParent()).back();
	}

	/**
	 * Back goes through the group, which decides which view comes next, instead of finishing this
	 * activity alone.
	 */
	@Override
	public void onBackPressed() {
		((ATActivityGroup) getParent()).back();
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog so that none outlives the activity.
		stopProgressDialog();
		super.onDestroy();
	}
}

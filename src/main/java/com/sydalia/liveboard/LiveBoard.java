/*
 * Runs one activity that combines a page browser, a side menu with the OVX video call surface, a
 * chat web view and a sketch panel that can capture, draw on and send images into a call. onCreate
 * sizes every panel from the screen size and a tablet or phone split, wires the click handlers,
 * configures OVXView, and then passes the launch intent to handleWebIntent. onNewIntent also calls
 * handleWebIntent, and that method can take a Uri directly as well as read one from an intent.
 * Most state lives in shared fields: media_visibility says whether the menu and the attached video
 * are shown, direct_api makes updateViewOnStatusChange follow channel event strings, and tinyUrl
 * must be set before any share can go out. resetConfig chooses or keeps the group id and talks to
 * the page through injected JavaScript, and the page reports back through alerts and ovxwrtc
 * links.
 */
package com.sydalia.liveboard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovio.core.AddThis;
import com.garrovio.core.Config;
import com.garrovio.error.ATDatabaseException;
import com.garrovio.error.ATSharerException;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.doubleclick.DfpAdView;
import com.sydalia.ovx.OVXClickListener;
import com.sydalia.ovx.OVXException;
import com.sydalia.ovx.OVXView;
import com.sydalia.readcontacts.ContactReadActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.SpeedCheckInterface;

/**
 * Keeps nearly all state in fields shared by the listeners created in onCreate. Those listeners,
 * the OVX callbacks and the intent handlers all read and flip the same flags, so a change to what
 * one flag means has to be followed through every toggle method below.
 */
public class LiveBoard extends Activity
{
    /**	View containing web view */
    RelativeLayout webLayout;
    /**
     * Side panel that holds the video frame, the share icons and the chat. On API 11 and later it
     * is shown by moving its X to screenWidth - getMenuWidth() and hidden by moving it to
     * screenWidth. Older versions slide it with a TranslateAnimation instead.
     */
    RelativeLayout menuLayout;
    /**
     * Chat panel. onCreate gives it the menu width and a height of displayHeight minus chatOffset,
     * so it fills the space under the video frame.
     */
    RelativeLayout chatInclude;

    public static final String mShareTitle = "LiveBoard";
    /**
     * Sentence placed in front of tinyUrl in shared invitations. launchSMSIntent and the mail
     * methods build the same wording from their own literals, so a change to the wording has to be
     * made in those places too.
     */
    public static final String mShareDescription = "You are invited to join LiveBoard\n To join click the shared link: ";
    /**
     * Within this class it only feeds the log lines in fb_fun and twit_fun; the text that is
     * actually shared is tinyUrl.
     */
    public static final String mUrl = "http://panel.example/panelw?app=ovxwrtc&url=";
    /**
     * Set to true by the remote view's onPointerUp callback and never cleared in this class.
     */
    private boolean remoteTouched;

    protected RelativeLayout ttl;
    protected RelativeLayout rel_icons;
    RelativeLayout drawingPanel;
    protected RelativeLayout rel_iconsinside;
    protected RelativeLayout voice_call_image;
    /**
     * Display size, read once in onCreate; the chat height is derived from displayHeight.
     */
    private int displayHeight;
    private int displayWidth;
    /**
     * Width of R.id.ll, refreshed in onConfigurationChanged.
     */
    private int layoutWidth;

    private LinearLayout navBar;
    /**
     * Numbers returned by the contact picker (request code 2) and walked by dialout(). Null until
     * a pick succeeds.
     */
    protected String[] msisdns;
    private ImageView actionButton;
    private ImageView dummyMenuButton;
    private ImageView tabletMenuButton;
    private ImageView phoneMenuButton;
    private ImageView smsButton;
    private ImageView fbButton;
    private ImageView twitterButton;
    private ImageView emailButton;
    protected ImageView wapp;
    ImageView progressIcon;
    /**
     * True while the side menu is open and the video is attached inside it. False while the menu
     * is off-screen and the video floats as a detached window. Every toggle flips it first and
     * then animates toward the new value. onCreate flips the default false to true, and
     * handleWebIntent sets it back to false on the first intent a phone handles.
     */
    protected boolean media_visibility;
    protected RelativeLayout images;
    /**
     * Chooses which options menu items updateOptionsMenu shows. True gives the sketch, link-share,
     * home and cancel set; false gives the SMS and messaging set. Each caller sets it just before
     * openOptionsMenu.
     */
    private boolean shareMenuMode;
    /**
     * Raised before each Go Live. setLocalPreview or a status1 event lowers it, so while it is
     * raised a call has started but its local preview has not yet been placed.
     */
    protected boolean startGoLive;
    // set while the page is asked to answer a Go Live the user chose (see LiveWebChromeClient)
    boolean goLiveAsked;
    protected boolean voice_callback;
    private RelativeLayout shareControls;
    private RelativeLayout overlayControls;
    /**
     * Page function named by an addressbook link. onActivityResult calls it once per picked
     * number, but only if the name matches the plain-name pattern checked there.
     */
    private String callbackFunction;
    protected FrameLayout frame;
    /**
     * Read only in the status1 branch of updateViewOnStatusChange, where it turns isComposite on.
     */
    public boolean status2;
    /**
     * Pixels taken off the display height above the chat panel; see the tablet and phone formulas
     * in onCreate.
     */
    private int chatOffset;

    protected int screenWidth;
    /**
     * Layout params owned by menuLayout and created in initMenuLayout. updateMenuLayout and the
     * banner padding task change them in place and then reapply them.
     */
    private RelativeLayout.LayoutParams menuParams;
    private RelativeLayout.LayoutParams overlayParams;
    private RelativeLayout.LayoutParams drawingParams;
    private RelativeLayout.LayoutParams shareParams;
    protected ViewGroup.LayoutParams webParams;
    private ViewGroup.LayoutParams iconsParams;
    private ViewGroup.LayoutParams iconsInsideParams;
    private ViewGroup.LayoutParams chatParams;
    protected int slider_menu_width;
    /**
     * True from onPause until onResume finishes. While it is set, showDialog, showCallDialog and
     * the speed-probe page hook do nothing, so no dialog is built for a hidden activity.
     */
    public boolean minimized;
    /**
     * Used only on versions before API 11. There the menu moves by a view animation with
     * fill-after, so the panel stays at its end offset.
     */
    private TranslateAnimation menuAnimation;
    private List<String> itemList;
    protected ImageView gif_anim;
    /**
     * onCreate creates only one of these two listeners, chosen by API level to match the kind of
     * animation used on that level. onDestroy clears both.
     */
    Animation.AnimationListener menuAnimListener;
    Animator.AnimatorListener menuAnimatorListener;
    /**
     * Set in onCreate and onNewIntent. On a phone, the first handleWebIntent call uses it up and
     * closes the menu once for that launch.
     */
    private boolean firstLaunch;

    protected ImageView voiceonlydisplay;
    protected FrameLayout live_menu_button;
    protected LinearLayout shrsktch;
    protected LinearLayout banner_layout;

    protected boolean video_mute_on;
    protected boolean video_mute_off;

    protected TextView start;
    protected TextView frnds;
    protected LinearLayout black_layout;
    protected LinearLayout end_call;
    protected ImageView audio_icon;
    protected ImageView video_icon;

    public Activity currentActivity;
    private Activity hostActivity;

    /**
     * Notification posted by launchNtfctn under NOTIFY_ME_ID and cancelled through notmgr in
     * onDestroy.
     */
    protected Notification noti;
    protected NotificationManager notmgr;
    /**
     * Base64 form of the page address that gets shared. setUrl takes it from the link's url
     * parameter, and resetConfig fills it from display_nav_url if it is still null.
     */
    String encodedNavUrl;

    String pendingTitle;
    String sessionHost = "";
    /**
     * A single id, so each launchNtfctn replaces the previous notification and onDestroy can
     * cancel it.
     */
    protected static final int NOTIFY_ME_ID = 200;

    public static boolean contact_intent;

    /**
     * Request code for the gallery pick. The contact picker uses the literal 2, and
     * onActivityResult tells the two apart by these values.
     */
    private static int requestCodePick = 1;
    /**
     * Latest channelEvents payload from a link. updateViewOnStatusChange applies it and then sets
     * it back to null.
     */
    String channelEventsData;
    public String ovx_display_url;
    protected String bookmark_app_title;
    /**
     * Address sent as a 'link' message when sharing, and pushed onto homeUrls when set as home.
     * resetConfig fills it with display_nav_url while encodedNavUrl is still null.
     */
    public String nav_url;
    protected String bookmark_app_url;
    protected boolean isInviteGroupidSet;
    protected boolean tinyWebLoaded;
    /**
     * Invite link that the page reports through an invitelink action. While it is null, the mail
     * methods and the onClicked* handlers show a page error dialog instead of sharing.
     */
    public String tinyUrl;

    private FrameLayout frameLayout;
    public boolean isComposite;

    private WebSettings mainWebSettings;
    protected WebView web_lay;

    /**
     * Start page. It loads at launch when no link is handled, and setUrl uses it whenever the
     * link's address is missing or is not http or https.
     */
    public static String display_nav_url = "http://chat.example/liveboardapp";
    /**
     * Last channel event string that was applied. updateViewOnStatusChange reapplies it when
     * called without a fresh event, for example after a menu toggle.
     */
    String currentStatus;

    protected Drawable bookmark_app_img;

    public String username;

    protected FrameLayout video_window;
    protected ViewGroup.LayoutParams window_params;

    /**
     * Bandwidth figures held as text and parsed with Float.parseFloat by getStatsForCall. Both
     * must hold numbers before that call, or parsing throws.
     */
    public String upspeed = null;
    public String downspeed = null;
    boolean pendingResume;

    String callGroupId;
    boolean callStarted = false;
    public WebView mWebView;
    WebView hiddenWebView;
    boolean audioOnlyCall;
    List<RowItem> rowItems;
    List<String> sessionList = new ArrayList<String>();
    ArrayList<String> stashedUrls = new ArrayList<String>();
    /**
     * Home addresses, newest first. The set-home actions insert at index 0 and the home button
     * always loads index 0, so earlier choices stay behind it; the button does nothing until one
     * is set.
     */
    ArrayList<String> homeUrls = new ArrayList<String>();
    EditText urlBar;
    private ScrollView scroller;
    ViewGroup rootLayout;
    private int screenHeight;
    private Custom rowAdapter;
    /**
     * OVX call surface shared by every handler. It is obtained once in onCreate and unregistered
     * in onDestroy.
     */
    OVXView ovxView;
    WebView imageWebView;
    WebView chatWebView;
    /**
     * Sketch surface. The pen options dialog sets its colorIndex and widthIndex fields.
     */
    DrawingView drawingView;
    protected Bitmap bmpSource;
    protected EditText ovx_text;
    /**
     * Gates setLocalPreview and the direct-mode layout. It is true by default, and a directcall
     * link can set it from its localview parameter.
     */
    boolean localPreviewEnabled = true;
    String callStartTime;
    private AnimationDrawable gifAnimation;
    /**
     * Set by a directcall link. It makes updateViewOnStatusChange follow channel event strings
     * instead of only refreshing orientation, and it stops chat text from being sent.
     */
    protected boolean direct_api;

    protected ObjectAnimator object_anim;

    public boolean callInvoked;
    public boolean checkWebSdk;

    private AdView bannerAd;
    public boolean finishedLoading;
    private String shareMode;
    /**
     * Number of messages sent from the chat box. From the fifth message on (the count is above 3
     * before the increment), each send also scrolls the chat view.
     */
    int chatSentCount = 0;

    /**
     * Gives every image the HTML parser asks for the same line drawable at its intrinsic size. The
     * source string is never read, so any img tag renders as that line.
     */
    public Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = getResources().getDrawable(R.drawable.line);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    /**
     * Reads the new width of R.id.ll into layoutWidth after the framework has applied the change.
     * The orientation calls before it only read values, and any exception leaves layoutWidth as it
     * was.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onConfigurationChanged(Configuration newConfig) {
        if(!isTablet(getApplicationContext())){
            getRequestedOrientation();
        }else{
            getRequestedOrientation();
        }
        try
        {
            LiveLog.d("INDUS", "onConfigurationChanged() Called");
            super.onConfigurationChanged(newConfig);
            LiveBoard.this.getWindowManager().getDefaultDisplay().getHeight();
            layoutWidth = ((RelativeLayout) findViewById(R.id.ll)).getLayoutParams().width;
        }catch(Exception e)
        {

        }
    }
    /**
     * Counts large and xlarge screen layouts as tablets. XLARGE (4) is above LARGE (3), so the
     * second test already covers both; a normal phone layout (2) gives false.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
    /**
     * Menu width in pixels: a quarter of the screen on tablets and on phones in landscape, the
     * whole width on a phone in portrait. A 1280-wide tablet gives 320; a 720x1280 phone gives
     * 720. The division is done in integers before the result becomes a float, and before onCreate
     * sets the screen sizes the result is 0.
     */
    public float getMenuWidth() {
        return isTablet(this) == true ? screenWidth / 4 : screenWidth < screenHeight ? screenWidth : screenWidth / 4;
    }


    /**
     * Builds the whole screen in one pass: the layout by device class, sizes derived from
     * getMenuWidth, click handlers, web view setup, OVXView setup, and then the launch intent.
     * Everything sits inside one try, so the first exception skips all later setup and is only
     * printed.
     */
    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window features must be requested before setContentView, which is why this comes
            // first.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            firstLaunch = true;
            // Tablets use the landscape layout and phones the portrait one. The orientation is
            // fixed, so the sizes read next hold for the whole session.
            if (isTablet(this) == true) {
                setContentView(R.layout.activity_main);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setContentView(R.layout.activity_phone);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

            Display display = getWindowManager().getDefaultDisplay();
            displayHeight = display.getHeight();
            displayWidth = display.getWidth();

            LiveLog.d("INDUS", "height and width ::" + displayHeight + ":" + displayWidth);

            findViewById(R.id.progressBar1).clearAnimation();
            // Opens the page icon store in the app's private icons directory before any page
            // loads.
            WebIconDatabase.getInstance().open(getDir("icons" , Context.MODE_PRIVATE).getPath());

            // Property animators arrived in API 11. Older versions get a view animation listener
            // and newer ones an animator listener; the toggles below choose their path with the
            // same test.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                menuAnimListener = new MenuAnimationListener(this);
            } else {
                menuAnimatorListener = new MenuAnimatorListener(this);
            }

            itemList = new ArrayList<String>();
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            shrsktch = (LinearLayout) findViewById(R.id.shrsktch);
            navBar = (LinearLayout) findViewById(R.id.nav_bar);
            progressIcon = (ImageView) findViewById(R.id.progressBar1);
            progressIcon.clearAnimation();
            LiveLog.d("INDUS", "anim off set::" + layoutWidth);
            rootLayout = (RelativeLayout) findViewById(R.id.relative);
            webLayout = (RelativeLayout) findViewById(R.id.nweb_layout);
            // Turns the default false into true, so the menu starts open.
            media_visibility = !media_visibility;
            // Has to run before the slide-in below, which animates menuLayout.
            initMenuLayout();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Starts one menu width to the right and slides to 0 in 100 ms; fill-after keeps
                // the panel at the end position.
                menuAnimation = new TranslateAnimation(getMenuWidth(), 0, 0, 0);

                LiveLog.d("INDUS", "getMenuWidth() - animoffset" + getMenuWidth());

                menuAnimation.setAnimationListener(menuAnimListener);

                menuAnimation.setDuration(100);
                menuAnimation.setFillEnabled(true);
                menuAnimation.setFillAfter(true);
                menuLayout.startAnimation(menuAnimation);
                menuLayout.setVisibility(View.VISIBLE);
            }
            minimized = false;
            currentActivity = this;

            scroller = (ScrollView) findViewById(R.id.scroller);
            ttl = (RelativeLayout) findViewById(R.id.ttl);
            rel_icons = (RelativeLayout) findViewById(R.id.rel_icons);
            iconsParams = rel_icons.getLayoutParams();
            // The icon row takes the full menu width so that each of its five icons can get a
            // fifth.
            iconsParams.width = (int) (getMenuWidth());
            rel_icons.setLayoutParams(iconsParams);
            rel_icons.setBackgroundColor(Color.BLACK);
            rel_iconsinside = (RelativeLayout) findViewById(R.id.rel_iconsinside);
            iconsInsideParams = rel_iconsinside.getLayoutParams();
            iconsInsideParams.width = (int) (getMenuWidth());
            rel_iconsinside.setLayoutParams(iconsInsideParams);

            chatInclude = (RelativeLayout) findViewById(R.id.chat_include);
            chatParams = chatInclude.getLayoutParams();
            chatParams.width = (int) (getMenuWidth());
            // Tablet: the video frame height (0.75 of the menu width), plus an eighth of the menu
            // width, plus the nav bar. With a 320 menu and a 48-pixel bar that is 240 + 40 + 48 =
            // 328, so the chat gets displayHeight - 328.
            if(isTablet(currentActivity)){
                chatOffset = (int) ((getMenuWidth()*0.75) + (getMenuWidth()*0.125) + navBar.getLayoutParams().height);
                chatParams.height = displayHeight - chatOffset;
            }else{
                // Phone: the 4:3 video window (0.75 of the width) plus 40. A 720 width gives 40 +
                // 540 = 580.
                chatOffset = 40 + (int) ((getMenuWidth()*0.75));
                chatParams.height = displayHeight - chatOffset;
                LiveLog.d("INDUS", "chat::" + chatOffset);
            }
            chatInclude.setLayoutParams(chatParams);
            LiveLog.d("INDUS", "chat height::" + chatParams.height);
            // Both icon rows hold the same ids. Tablets use rel_icons and phones the inner row,
            // and the row not in use is hidden further down.
            if (isTablet(currentActivity) == true) {
                smsButton = (ImageView) rel_icons.findViewById(R.id.sms);
            } else {
                smsButton = (ImageView) rel_iconsinside.findViewById(R.id.sms);
            }
            ViewGroup.LayoutParams smsparams = smsButton.getLayoutParams();
            // Each icon gets a fifth of the menu width, for example 64 pixels for a 320 menu, so
            // five icons fill the row.
            smsparams.width = (int) (getMenuWidth()/5);
            smsButton.setLayoutParams(smsparams);

            if (isTablet(currentActivity) == true) {
                fbButton = (ImageView) rel_icons.findViewById(R.id.fb);
            } else {
                fbButton = (ImageView) rel_iconsinside.findViewById(R.id.fb);
            }
            ViewGroup.LayoutParams fbparams = fbButton.getLayoutParams();
            fbparams.width = (int) (getMenuWidth()/5);
            fbButton.setLayoutParams(fbparams);

            if (isTablet(currentActivity) == true) {
                twitterButton = (ImageView) rel_icons.findViewById(R.id.twitter);
            } else {
                twitterButton = (ImageView) rel_iconsinside.findViewById(R.id.twitter);
            }
            ViewGroup.LayoutParams twitterparams = twitterButton.getLayoutParams();
            twitterparams.width = (int) (getMenuWidth()/5);
            twitterButton.setLayoutParams(twitterparams);

            if (isTablet(currentActivity) == true) {
                emailButton = (ImageView) rel_icons.findViewById(R.id.email);
            } else {
                emailButton = (ImageView) rel_iconsinside.findViewById(R.id.email);
            }
            ViewGroup.LayoutParams emailparams = emailButton.getLayoutParams();
            emailparams.width = (int) (getMenuWidth()/5);
            emailButton.setLayoutParams(emailparams);

            if (isTablet(currentActivity) == true) {
                wapp = (ImageView) rel_icons.findViewById(R.id.wapp);
            } else {
                wapp = (ImageView) rel_iconsinside.findViewById(R.id.wapp);
            }

            ViewGroup.LayoutParams wappparams = wapp.getLayoutParams();
            wappparams.width = (int) (getMenuWidth()/5);
            wapp.setLayoutParams(wappparams);

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Two thirds of each screen dimension. When that shape is taller than wide, the two
            // values are swapped so the panel stays landscape-shaped: 1080x1920 gives 720x1280,
            // used as 1280 wide and 720 high. In that case the panel is also aligned with the top
            // of the web layout.
            int panelHeight = (metrics.heightPixels * 2)/3;
            int panelWidth = (metrics.widthPixels * 2)/3;
            drawingPanel = (RelativeLayout) findViewById(R.id.drawing_panel);

            if(panelWidth<panelHeight){
                drawingParams = new RelativeLayout.LayoutParams(panelHeight, panelWidth);
                drawingParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nweb_layout);
            }
            else{
                drawingParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
            }

            // Centred in the parent in both directions.
            drawingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            drawingParams.addRule(RelativeLayout.CENTER_VERTICAL);
            drawingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            drawingPanel.setLayoutParams(drawingParams);
            // Starts hidden; the sketch button and the menu actions toggle it. It is raised above
            // the web layout so it covers the page when shown.
            drawingPanel.setVisibility(View.GONE);
            rootLayout.bringChildToFront(drawingPanel);
            drawingPanel.bringToFront();

            // Background behind the drawing. It shows a picked or captured image, and loading
            // about:blank clears it.
            imageWebView = (WebView) findViewById(R.id.wb);
            imageWebView.getSettings().setJavaScriptEnabled(true);

            // Initial scale of 100 until scaleImageToFit sets one fitted to the image.
            imageWebView.setInitialScale(100);
            WebSettings webSettings = imageWebView.getSettings();

            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            imageWebView.setVerticalScrollBarEnabled(false);
            imageWebView.setHorizontalScrollBarEnabled(false);

            drawingView = (DrawingView) findViewById(R.id.drawingView1);
            drawingView.setActivity(currentActivity);

            ImageView clear = (ImageView) findViewById(R.id.clear);
            // Clears the strokes, the background image and the stroke buffer together, so nothing
            // from the old sketch survives.
            clear.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    drawingView.clear();
                    imageWebView.loadUrl("about:blank");
                    drawingView.clearBuffer();
                }});

            ImageView eraser = (ImageView) findViewById(R.id.choose_paint);
            eraser.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    loadDrawingViewOptionsInLayout();
                }
            });

            ImageView save = (ImageView) findViewById(R.id.saveFile);
            // Saves the canvas as it is drawn now. The drawing cache is enabled so that
            // getDrawingCache returns its pixels, and LiveBoardUtil does the saving as an async
            // task.
            save.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    drawingPanel.findViewById(R.id.drawing_canvas).setDrawingCacheEnabled(
                            true);
                    // The cache stays enabled after this read.
                    bmpSource = drawingPanel.findViewById(R.id.drawing_canvas).getDrawingCache();

                    new LiveBoardUtil(bmpSource, currentActivity).execute();
                }});

            ImageView pick = (ImageView) findViewById(R.id.pick);
            // The picked image comes back in onActivityResult under requestCodePick.
            pick.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, requestCodePick);
                }});

            ImageView capture = (ImageView) findViewById(R.id.capture);
            capture.setOnClickListener(new OnClickListener(){
                // Captures the current page into the sketch. It clears the old sketch, takes a
                // snapshot of the web view while its drawing cache is enabled, and hands the
                // bitmap to LiveBoardUtil along with the canvas size, height passed first.
                public void onClick(View v) {
                    mWebView =  (WebView) findViewById(R.id.nweb);
                    mWebView.setDrawingCacheEnabled(true);
                    drawingView.clear();
                    imageWebView.loadUrl("about:blank");
                    drawingView.clearBuffer();
                    Bitmap b = Bitmap.createBitmap(mWebView.getDrawingCache());
                    mWebView.setDrawingCacheEnabled(false);
                    LiveBoardUtil captureTask = new LiveBoardUtil(currentActivity, b, imageWebView);
                    int width = drawingPanel.findViewById(R.id.drawing_canvas).getMeasuredWidth();
                    int height = drawingPanel.findViewById(R.id.drawing_canvas).getMeasuredHeight();
                    captureTask.setMeasuredWH(height, width);
                    captureTask.execute();
                }});

            ImageView send = (ImageView) findViewById(R.id.send);
            // During a call, copies the canvas bitmap before the cache is destroyed, so the task
            // keeps its own pixels. Without a call, a dialog offers to Go Live first.
            send.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    if (ovxView.isCallOn()) {
                        LiveLog.d("INDUS",
                                "LiveBoardUtil.bmpSourcefilePath:" + LiveBoardUtil.savedPath);
                        drawingPanel.findViewById(R.id.drawing_canvas).setDrawingCacheEnabled(true);
                        Bitmap b = drawingPanel.findViewById(R.id.drawing_canvas).getDrawingCache();
                        Bitmap scaleBitmap = b.copy(b.getConfig(), false);
                        // Sends the copy into the call as an async task.
                        new LiveBoardUtil(currentActivity, scaleBitmap, ovxView).execute();
                        drawingPanel.findViewById(R.id.drawing_canvas).destroyDrawingCache();
                    }
                    else{
                        LiveLog.d("INDUS", "showing dialog");
                        CharSequence[] charSeq = new CharSequence[1];
                        charSeq[0] = "Go Live! Before Sharing";
                        showCallDialog("LiveBoard", charSeq);
                    }
                }});

            ImageView done = (ImageView) findViewById(R.id.done);
            // Hides the panel and attaches its slide-out animation as it goes.
            done.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    drawingPanel.setVisibility(View.GONE);
                    drawingPanel.setAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_right));
                }});

            if (!isTablet(currentActivity)) {
                // On phones the menu opens through this duplicate button, via expanded_menu.
                ImageView phoneDummyMenuButton = (ImageView) findViewById(R.id.nav_avmenu_btn_dummy_dupl);
                phoneDummyMenuButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expanded_menu();
                    }
                });
            }
            RelativeLayout relativevoice = (RelativeLayout) findViewById(R.id.relvideo);
            voice_call_image = (RelativeLayout) findViewById(R.id.ttl);
            start = (TextView) findViewById(R.id.sttext);
            frnds = (TextView) findViewById(R.id.frnds);
            gif_anim = (ImageView) findViewById(R.id.image);
            // Frame animation taken from resources. The start is posted so it runs after the view
            // is attached, because an AnimationDrawable started before that does not run.
            gif_anim.setBackgroundResource(R.anim.animation);
            gifAnimation = (AnimationDrawable) gif_anim.getBackground();
            gif_anim.post(new Runnable() {
                public void run() {
                    gifAnimation.start();
                }
            });
            // Go Live: leaves voice-only mode, has the video attached when the call starts, and
            // places the local preview. Then resetConfig(true, true) makes a new group and asks
            // the page to start the session. After that the menu, and an open sketch panel, are
            // raised to stay above the video.
            gif_anim.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ovxView.setVoiceProfile(false);
                    try {
                        ovxView.setShowOVXMenuOnTap(false);
                        if (!isTablet(currentActivity)) {
                            ovxView.attachVideoToParentOnCallStart(
                                    video_window, window_params);
                        } else {
                            ovxView.attachVideoToParentOnCallStart(frame, webParams);
                        }
                        updateViewOnStatusChange();
                        setLocalPreview();
                        resetConfig(true, true);
                        LiveLog.d("INDUS", "ttl setting");
                        menuLayout.bringToFront();
                        // Raised after setLocalPreview has run, so it stays true here even when
                        // the preview was placed.
                        startGoLive = true;
                        if(drawingPanel.getVisibility() == View.VISIBLE){
                            drawingPanel.bringToFront();
                            rootLayout.bringChildToFront(drawingPanel);
                        }
                    } catch (OVXException e) {
                        e.printStackTrace();
                    }
                }
            });

            ImageView shareButton = (ImageView) menuLayout.findViewById(R.id.share);
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a call runs, the current address goes to the other side as a
                    // URL-encoded 'link' message. Otherwise a dialog offers to Go Live first.
                    if (ovxView != null && ovxView.isCallOn()) {
                        try {
                            // URLEncoder.encode without a charset argument uses the platform
                            // default encoding.
                            ovxView.sendData("link",
                                    URLEncoder.encode(nav_url));
                        } catch (OVXException e) {
                            e.printStackTrace();
                        }
                        Toast toast = Toast.makeText(currentActivity,
                                " Sharing link ... ", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                    else{
                        LiveLog.d("INDUS", "showing dialog");
                        CharSequence[] charSeq = new CharSequence[1];
                        charSeq[0] = "Go Live! Before Sharing";
                        showCallDialog("LiveBoard", charSeq);
                    }
                }
            });
            frameLayout = (FrameLayout) findViewById(R.id.frm_lay);
            actionButton = (ImageView) findViewById(R.id.nav_action_btn);
            voiceonlydisplay = (ImageView) findViewById(R.id.videomute);
            ImageView drawing = (ImageView) findViewById(R.id.sketch);
            // Sketch works on tablets only: tablets toggle the panel with slide animations, and
            // phones get a warning dialog.
            drawing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isTablet(hostActivity)){
                        if(drawingPanel.getVisibility() == View.VISIBLE){
                            drawingPanel.setVisibility(View.GONE);
                            drawingPanel.setAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_right));
                        }
                        else{
                            drawingPanel.setVisibility(View.VISIBLE);
                            drawingPanel.setAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_left));
                            drawingPanel.bringToFront();
                            rootLayout.bringChildToFront(drawingPanel);
                        }
                        LiveLog.d("INDUS", "drawing panel visibility:" + drawingPanel.getVisibility());
                    }else{
                        LiveLog.d("INDUS", "showing sketch dialog");
                        CharSequence[] charSeq1 = new CharSequence[1];
                        charSeq1[0] = "Sketch is enabled only for android tabs";
                        showDialog("Warning", charSeq1);
                    }
                }
            });

            // Assigned after the listeners that use it are built but before any of them can fire,
            // since clicks only arrive after onCreate returns.
            hostActivity = this;

            // Off-screen web view for the bandwidth probe that checkSpeedBeforeCall starts.
            hiddenWebView = new WebView(this);

            LiveLog.d("INDUS", "WIDTH:::"+ getWindowManager().getDefaultDisplay().getWidth() + "  HEIGHT:::"+getWindowManager().getDefaultDisplay().getHeight());
            // username is set to the device's ANDROID_ID.
            username = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            mWebView =  (WebView) findViewById(R.id.nweb);
            mainWebSettings = mWebView.getSettings();

            mainWebSettings.setJavaScriptEnabled(true);

            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // These extra settings apply only on API 12 and later, since the test is strictly
            // above API 11.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                mainWebSettings.setAllowContentAccess(true);
                mainWebSettings.setPluginState(WebSettings.PluginState.ON);
                mainWebSettings.setAppCacheEnabled(true);
                mainWebSettings.setDatabaseEnabled(true);
                mainWebSettings.setDomStorageEnabled(true);
                mainWebSettings.setBuiltInZoomControls(true);
                mainWebSettings.setNeedInitialFocus(false);
                mainWebSettings.setLoadWithOverviewMode(true);
                mainWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                mainWebSettings.setLoadsImagesAutomatically(true);
            }
            // Each launch starts the main page with no saved form data, history or cache.
            mWebView.clearFormData();
            mWebView.clearHistory();
            mWebView.clearCache(true);

            // Appends the app's suffix string from resources to the default user agent.
            mainWebSettings.setUserAgentString(mainWebSettings.getUserAgentString() + " " + getString(R.string.user_agent_suffix));
            findViewById(R.id.nav_refresh_btn).setVisibility(View.GONE);
            // Spinner on and refresh hidden while loading; the URL bar and refresh actions repeat
            // the same swap.
            progressIcon.setVisibility(View.VISIBLE);
            progressIcon.startAnimation(AnimationUtils.loadAnimation(currentActivity, R.anim.rotate));
            ImageButton nav_back = (ImageButton) navBar.findViewById(R.id.nav_back_btn);
            ImageButton nav_fwd = (ImageButton) navBar.findViewById(R.id.nav_forward_btn);
            ImageButton nav_refresh = (ImageButton) navBar.findViewById(R.id.nav_refresh_btn);
            ImageButton nav_disp_url = (ImageButton) navBar.findViewById(R.id.nav_sketch);
            if (!isTablet(currentActivity)) {
                nav_disp_url.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareMenuMode = true;
                        openOptionsMenu();
                    }
                });
            }
            ImageButton nav_home = (ImageButton) navBar.findViewById(R.id.nav_home_btn);
            nav_home.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until a home page has been set.
                    if (homeUrls.size() != 0) {
                        mWebView.loadUrl(homeUrls.get(0));
                    }
                }
            });

            if (isTablet(currentActivity)) {
                tabletMenuButton = (ImageView) menuLayout.findViewById(R.id.nav_avmenu_btn);
            }
            urlBar = (EditText) navBar.findViewById(R.id.nav_url);
            urlBar.setHorizontallyScrolling(true);
            mWebView.requestFocus(View.FOCUS_DOWN);
            // Takes focus on touch so that fields inside the page get keyboard input. It returns
            // false so the web view still handles the touch itself.
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
            mWebView.setWebChromeClient(new LiveWebChromeClient(currentActivity));
            mWebView.setWebViewClient(new LiveWebViewClient(currentActivity));

            // When the probe page finishes and the activity is visible, this waits 5 seconds and
            // then runs the page's result script. That script hands 'down:up' to the sc object
            // registered by checkSpeedBeforeCall. The timer cancels itself on its single run so
            // its thread does not linger.
            hiddenWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    LiveLog.i("LiveBoard", "Finished loading URL: " +url);
                    if(!minimized)
                    {
                        Timer timObj = new Timer();
                        timObj.schedule(new TimerTask(){
                            public void run(){
                                timObj.cancel();
                                // The TimerTask runs on the timer's own thread, and WebView calls
                                // must run on the UI thread.
                                hostActivity.runOnUiThread(new Runnable() 
                                {
                                    @Override
                                    public void run() 
                                    {
                                        try{
                                            hiddenWebView.loadUrl("javascript:( function () { var resultSrc = downspeed+\":\"+upspeed; window.sc.speedCheck(resultSrc); } ) ()");
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }

                                    }

                                });
                            }
                        }, 5000);
                    }
                }
            });

            if(isTablet(currentActivity)){
                // Tablet search box: the query is URI-encoded and loaded in the main view as a web
                // search.
                final EditText search_text = (EditText) findViewById(R.id.search);
                search_text.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The action id is tested first; event is only read when neither IME case
                        // matches.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_NULL
                                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            hideKeyBoard();
                            String query = search_text.getText().toString();
                            mWebView.loadUrl("http://www.google.co.in/#hl=eng&output=search&q="+Uri.encode(query));
                        }
                        return false;
                    }
                });
            }

            urlBar.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    findViewById(R.id.nav_refresh_btn).setVisibility(
                            View.GONE);
                    progressIcon.setVisibility(View.VISIBLE);
                    progressIcon.startAnimation(AnimationUtils.loadAnimation(
                            currentActivity, R.anim.rotate));
                    urlBar.setText(urlBar.getText().toString().trim());
                    LiveLog.d("INDUS",
                            "setOnEditorActionListener ===== onEditorAction:" + urlBar.getText().toString().trim());
                    if(!(urlBar.getText().toString().trim().startsWith("http")) && !(urlBar.getText().toString().trim().startsWith("file")))
                    {
                        urlBar.setText("http://" + urlBar.getText().toString());
                    }
                    if (actionId == EditorInfo.IME_ACTION_GO
                            || actionId == EditorInfo.IME_NULL
                            || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        LiveLog.d("INDUS", "loading url:" + urlBar.getText().toString());
                        mWebView.loadUrl(urlBar.getText().toString());
                    }
                    return true;
                }
            });
            // Back and forward use the page's own history; forward is wired on tablets only.
            nav_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.goBack();
                }
            });
            if(isTablet(currentActivity)){
                nav_fwd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWebView.goForward();
                    }
                });
            }
            // Shows the spinner, hides the refresh button, and then reloads.
            nav_refresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.nav_refresh_btn).setVisibility(
                            View.GONE);
                    progressIcon.setVisibility(View.VISIBLE);
                    progressIcon.startAnimation(AnimationUtils.loadAnimation(
                            currentActivity, R.anim.rotate));
                    mWebView.reload();
                }
            });

            if (isTablet(currentActivity)) {
                // Tablet menu button: flips media_visibility and moves the menu. Before API 11,
                // opening reattaches the video in the menu frame. Closing, in either path, parks
                // the remote view at 320x240 near the bottom right and detaches it as a floating
                // window.
                tabletMenuButton.setOnClickListener(new OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(View v) {
                        LiveLog.d("INDUS", "Nav button clicked ");
                        media_visibility = !media_visibility;
                        LiveLog.d("INDUS", "media::" + media_visibility);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            if (!media_visibility) {
                                menuAnimation = new TranslateAnimation(0,
                                        getMenuWidth(), 0, 0);
                                menuAnimation.setDuration(100);
                                menuAnimation.setFillEnabled(true);
                                menuAnimation.setFillAfter(true);
                                menuAnimation
                                        .setAnimationListener(menuAnimListener);
                                menuLayout.startAnimation(menuAnimation);
                                menuLayout.setVisibility(View.VISIBLE);
                                if (ovxView != null) {
                                    if (ovxView.isCallOn()) {
                                        start.setVisibility(View.INVISIBLE);
                                        frnds.setVisibility(View.INVISIBLE);
                                    }
                                    try {
                                        // Floating size and position: 320x240 at (screenWidth -
                                        // 480, screenHeight - 320), so on a 1280x800 screen it
                                        // sits at (800, 480).
                                        ovxView.setRemoteViewWidth(320);
                                        ovxView.setRemoteViewHeight(240);
                                        ovxView.setRemoteViewX(screenWidth - 480);
                                        ovxView.setRemoteViewY(screenHeight - 320);
                                        ovxView.setShowOVXMenuOnTap(false);
                                        ovxView.detachVideoWindow();
                                        updateViewOnStatusChange();
                                    } catch (OVXException e) {
                                        e.printStackTrace();
                                    }
                                }
                                LiveLog.d("INDUS", "media set1::");
                            } else {
                                menuAnimation = new TranslateAnimation(
                                        getMenuWidth(), 0, 0, 0);
                                menuAnimation.setDuration(100);
                                menuAnimation.setFillEnabled(true);
                                menuAnimation.setFillAfter(true);
                                menuAnimation
                                        .setAnimationListener(menuAnimListener);
                                menuLayout.bringToFront();
                                menuLayout.startAnimation(menuAnimation);
                                menuLayout.setVisibility(View.VISIBLE);
                                if (ovxView.isCallOn()) {
                                    start.setVisibility(View.INVISIBLE);
                                    frnds.setVisibility(View.INVISIBLE);
                                }
                                try {
                                    if (!isTablet(currentActivity)) {
                                        ovxView.attachVideoToParent(
                                                video_window, window_params);
                                    } else {
                                        ovxView.attachVideoToParent(frame, webParams);
                                    }
                                    updateViewOnStatusChange();
                                    ovxView.setShowOVXMenuOnTap(false);
                                } catch (OVXException e) {
                                    e.printStackTrace();
                                }
                                LiveLog.d("INDUS", "media set2::");
                            }
                        } else {
                            if (media_visibility) {
                                if(!isTablet(currentActivity)) {
                                    if (screenWidth < screenHeight) {
                                        object_anim = ObjectAnimator
                                                .ofFloat(
                                                        menuLayout,
                                                        "X",
                                                        menuLayout.getX(),
                                                        screenWidth);
                                    } else {
                                        object_anim = ObjectAnimator
                                                .ofFloat(
                                                        menuLayout,
                                                        "X",
                                                        menuLayout.getX(),
                                                        screenWidth);
                                    }
                                } else {
                                    object_anim = ObjectAnimator
                                            .ofFloat(
                                                    menuLayout,
                                                    "X",
                                                    menuLayout.getX(),
                                                    screenWidth);
                                }
                            } else {
                                object_anim = ObjectAnimator.ofFloat(menuLayout,
                                        "X", menuLayout.getX(), screenWidth);
                                if (ovxView.isCallOn()) {
                                    start.setVisibility(View.INVISIBLE);
                                    frnds.setVisibility(View.INVISIBLE);
                                }
                                try {
                                    ovxView.setRemoteViewWidth(320);
                                    ovxView.setRemoteViewHeight(240);
                                    ovxView.setRemoteViewX(screenWidth - 480);
                                    ovxView.setRemoteViewY(screenHeight - 320);
                                    ovxView.setShowOVXMenuOnTap(false);
                                    ovxView.detachVideoWindow();
                                    ovxView.setRemoteViewX(screenWidth - 480);
                                    ovxView.setRemoteViewY(screenHeight - 320);
                                    updateViewOnStatusChange();
                                } catch (OVXException e) {
                                    e.printStackTrace();
                                }

                            }
                            // Each step of the 100 ms move asks for a new layout, so the children
                            // follow the changing X.
                            object_anim.setDuration(100);
                            object_anim.addListener(menuAnimatorListener);
                            LiveLog.d("INDUS", "animator ::");
                            object_anim
                                    .addUpdateListener(new AnimatorUpdateListener() {

                                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                                        @Override
                                        public void onAnimationUpdate(
                                                ValueAnimator animation) {

                                            menuLayout.requestLayout();
                                        }
                                    });
                            object_anim.start();
                        }

                    }
                });
            }

            if (isTablet(currentActivity)) {
                // Dummy tablet button: the same toggle, but on API 11 and later opening moves the
                // menu to screenWidth - getMenuWidth() and reattaches the video, while closing
                // moves it to screenWidth and detaches the video.
                dummyMenuButton = (ImageView) findViewById(R.id.nav_avmenu_btn_dummy);
                dummyMenuButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiveLog.d("INDUS", "Nav Dummy button clicked ");
                        media_visibility = !media_visibility;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            if (!media_visibility) {
                                LiveLog.d("INDUS", "Attachment::" + media_visibility);
                                menuAnimation = new TranslateAnimation(0,
                                        getMenuWidth(), 0, 0);
                                menuAnimation.setDuration(100);
                                menuAnimation.setFillEnabled(true);
                                menuAnimation.setFillAfter(true);
                                menuAnimation
                                        .setAnimationListener(menuAnimListener);
                                menuLayout.startAnimation(menuAnimation);
                                menuLayout.setVisibility(View.VISIBLE);
                                LiveLog.d("INDUS", "media1 set1::");
                            } else {
                                LiveLog.d("INDUS", "Attachment1::" + media_visibility);
                                menuAnimation = new TranslateAnimation(
                                        getMenuWidth(), 0, 0, 0);
                                menuAnimation.setDuration(100);
                                menuAnimation.setFillEnabled(true);
                                menuAnimation.setFillAfter(true);
                                menuAnimation
                                        .setAnimationListener(menuAnimListener);
                                menuLayout.bringToFront();
                                menuLayout.startAnimation(menuAnimation);
                                menuLayout.setVisibility(View.VISIBLE);
                                if (ovxView.isCallOn()) {
                                    start.setVisibility(View.INVISIBLE);
                                    frnds.setVisibility(View.INVISIBLE);
                                }
                                try {
                                    if (!isTablet(currentActivity)) {
                                        ovxView.attachVideoToParent(
                                                video_window, window_params);
                                    } else {
                                        ovxView.attachVideoToParent(frame, webParams);
                                    }
                                    updateViewOnStatusChange();
                                    ovxView.setShowOVXMenuOnTap(false);
                                } catch (OVXException e) {
                                    e.printStackTrace();
                                }
                                LiveLog.d("INDUS", "media1 set2::");
                            }
                        } else {
                            if (media_visibility) {
                                if(!isTablet(currentActivity)) {
                                    if (screenWidth < screenHeight) {
                                        object_anim = ObjectAnimator
                                                .ofFloat(
                                                        menuLayout,
                                                        "X",
                                                        menuLayout.getX(),
                                                        screenWidth - getMenuWidth());
                                    } else {
                                        object_anim = ObjectAnimator
                                                .ofFloat(
                                                        menuLayout,
                                                        "X",
                                                        menuLayout.getX(),
                                                        screenWidth - getMenuWidth());
                                    }
                                }else{
                                    object_anim = ObjectAnimator
                                            .ofFloat(
                                                    menuLayout,
                                                    "X",
                                                    menuLayout.getX(),
                                                    screenWidth - getMenuWidth());
                                }
                                try {
                                    if (!isTablet(currentActivity)) {
                                        ovxView.attachVideoToParent(
                                                video_window, window_params);
                                    } else {
                                        ovxView.attachVideoToParent(frame, webParams);
                                    }
                                    updateViewOnStatusChange();
                                    ovxView.setShowOVXMenuOnTap(false);
                                } catch (OVXException e) {
                                    e.printStackTrace();
                                }
                                LiveLog.d("INDUS", "media clicked" + media_visibility);

                            } else {
                                object_anim = ObjectAnimator.ofFloat(
                                        menuLayout, "X", menuLayout.getX(),
                                        screenWidth);
                                try {
                                    ovxView.setRemoteViewWidth(320);
                                    ovxView.setRemoteViewHeight(240);
                                    ovxView.setRemoteViewX(screenWidth - 480);
                                    ovxView.setRemoteViewY(screenHeight - 320);
                                    ovxView.setShowOVXMenuOnTap(false);
                                    ovxView.detachVideoWindow();
                                    updateViewOnStatusChange();
                                } catch (OVXException e) {
                                    e.printStackTrace();
                                }
                            }
                            object_anim.setDuration(100);
                            object_anim.addListener(menuAnimatorListener);
                            object_anim
                                    .addUpdateListener(new AnimatorUpdateListener() {
                                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                                        @Override
                                        public void onAnimationUpdate(
                                                ValueAnimator animation) {
                                            menuLayout.requestLayout();
                                        }
                                    });
                            object_anim.start();
                        }
                    }
                });
            }

            if (isTablet(currentActivity) && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                // Tablets on API 12 and later start with a 100 ms move to screenWidth - 320, which
                // matches getMenuWidth() when the screen is 1280 wide.
                object_anim = ObjectAnimator.ofFloat(menuLayout, "X", menuLayout.getX(), screenWidth - 320);
                object_anim.setDuration(100);
                object_anim.addListener(menuAnimatorListener);
                object_anim.addUpdateListener(new AnimatorUpdateListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        menuLayout.requestLayout();
                    }
                });
                object_anim.start();
            }
            ovx_text = (EditText) chatInclude.findViewById(R.id.chat_text);
            // Chat send: only non-blank text goes out, only while a call runs and direct mode is
            // off. The text is sent as JSON, echoed locally under 'Me', and the box is then
            // cleared.
            ovx_text.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_NULL
                            || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        hideKeyBoard();
                        LiveLog.d("INDUS", "sending text:" + ovx_text.getText().toString());
                        if(!ovx_text.getText().toString().trim().equals("") && ovxView.isCallOn() && !direct_api)
                        {
                            LiveLog.d("INDUS", "sending text:" + ovx_text.getText().toString());
                            try {
                                // JSONObject.quote on both values keeps quotes or backslashes in
                                // the text from breaking the JSON.
                                ovxView.sendData("chat", " {\"id\" : " + JSONObject.quote(ovxView.getOvxUserId()) + ", \"msg\" : "
                                        + JSONObject.quote(ovx_text.getText().toString()) + "}");
                            } catch (OVXException e) {
                                e.printStackTrace();
                            }
                            LiveLog.d("INDUS", " Before send message" + chatSentCount);
                            // escape the text so it stays inside the JavaScript string literal
                            chatWebView.loadUrl("javascript:updateselfchat('Me','"
                                    + ovx_text.getText().toString().replace("\\", "\\\\").replace("'", "\\'") + "');");
                            LiveLog.d("INDUS", "send message" + chatSentCount);
                            // The count starts at 0, so this scrolls from the fifth message on.
                            if(chatSentCount > 3){
                                focusOnText();
                            }
                            chatSentCount++;
                            ovx_text.setText("");

                        }
                        return true;
                    }
                    return false;
                }
            });
            // The input box starts hidden.
            ovx_text.setVisibility(View.GONE);

            chatWebView = (WebView) chatInclude.findViewById(R.id.chat_text_box);
            chatWebView.setSelected(true);
            chatWebView.setFocusable(true);
            // Stops the enclosing scroll container from taking over the chat's touch gestures, so
            // the chat scrolls on its own. Returning false lets the web view still handle the
            // touch.
            chatWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            // The AddThis settings must be in place before any share call below.
            Config.configObject().setShouldUseTwitterOAuth(false);
            Config.configObject().setAddThisAppId("YOUR_ADDTHIS_APP_ID");
            Config.configObject().setAddThisPubId("YOUR_ADDTHIS_PUB_ID");
            Config.configObject().setTwitterViaText("liveboard_app");

            // Auto-update with a 10000 ms interval is turned on only before API 11.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Config.configObject().setAutoUpdate(true);
                Config.configObject().setAutoUpdateInterval(10000L);
            }
            // A failure to set the favourite services is only printed, and other exceptions are
            // dropped, so setup continues.
            try {
                AddThis.setFavoriteMenuServices(this, "facebook", "twitter", "google");
            } catch (ATDatabaseException e) {
                e.printStackTrace();
            }
            catch(Exception e){

            }
            // Obtains the OVX view for this activity and sets the call defaults: dial-out on, its
            // own handler off, the floating remote view 320x240 at the bottom right, and debug
            // off. resetConfig reapplies the same remote view geometry.
            ovxView = OVXView.getOVXContext(LiveBoard.this);
            this.ovxView.setParameter("ovx-dialout", "enable");
            ovxView.setApiKey("YOUR_OVX_API_KEY");
            ovxView.setShowOVXMenuOnTap(false);
            ovxView.useSdkHandler(false);
            ovxView.setRemoteViewWidth(320);
            ovxView.setRemoteViewHeight(240);
            ovxView.setRemoteViewX(screenWidth - 480);
            ovxView.setRemoteViewY(screenHeight - 320);
            ovxView.setShowOVXMenuOnTap(false);
            this.ovxView.setParameter("ovx-debug", "disable");
            ovxView.setCallListener(new LiveOvxCallListener(currentActivity));
            ovxView.setClickListener(new OVXClickListener()
            {

                @Override
                public void onDoubleClick()
                {

                }

                @Override
                public void onMove()
                {
                    LiveLog.d("INDUS", "onmove remote view");
                }

                @Override
                public void onPointerUp()
                {
                    LiveLog.d("INDUS", "onPointerUp remote view");
                    // A tap on the remote video shows the call controls, plus the share controls
                    // on phones or when the tablet menu is closed. The pending hide is removed
                    // first, so each tap restarts the 10 second timer instead of adding a second
                    // one.
                    remoteTouched = true;
                    uiHandler.removeCallbacks(removeOverlayTask);
                    addCallControls();
                    if (!isTablet(currentActivity)) {
                        addShareControls();
                    }
                    if (isTablet(currentActivity) && !media_visibility) {
                        addShareControls();
                        LiveLog.d("INDUS", "Adding share controls in loadincallView");
                    }
                    // Hides the overlays again 10 seconds after the last tap.
                    uiHandler.postDelayed(removeOverlayTask, 10000);
                }

                @Override
                public void onScale()
                {
                    LiveLog.d("INDUS", "onscale remote view");
                }
            });

            if (!isTablet(currentActivity)) {
                // Phones: the video window is full width and 4:3, so 720 wide gives 540 high.
                video_window = (FrameLayout) findViewById(R.id.video);
                window_params = video_window.getLayoutParams();
                window_params.width = screenWidth;
                window_params.height = (screenWidth * 3) / 4;
                video_window.setLayoutParams(window_params);
                LiveLog.d("INDUS", "rel_icons.getHeight()::" + 40);
            } else {
                // Tablets: the video frame is menu-width and 4:3, so 320 gives 240. Its params are
                // kept in webParams for the attach calls.
                frame = (FrameLayout) findViewById(R.id.video);
                webParams = frame.getLayoutParams();
                webParams.width = (int) getMenuWidth();
                webParams.height = ((int) getMenuWidth() * 3) / 4;
                frame.setLayoutParams(webParams);
            }

            try {
                // When the launch intent is an OVX link, it is handled and the group is kept.
                // Otherwise the start page loads, and a new group is made only if the intent
                // carries no data.
                if (handleWebIntent(this, null, true, getIntent())) {
                    resetConfig(false, false);
                    LiveLog.d("INDUS", "web intent called");
                } else {
                    resetConfig(getIntent().getData() == null, false);
                    // Start page goes into both the view and the URL bar.
                    mWebView.loadUrl(display_nav_url);
                    urlBar.setText(display_nav_url);
                    LiveLog.d("INDUS", "resetConfig ovxuri not null");
                }
            } catch (OVXException e1) {
                e1.printStackTrace();
            }
            live_menu_button = (FrameLayout) findViewById(R.id.live_menu_button);
            banner_layout = (LinearLayout) findViewById(R.id.banner_layout);
            black_layout = (LinearLayout) live_menu_button.findViewById(R.id.black_layout);
            images = (RelativeLayout) findViewById(R.id.images);

            // Each device class hides the controls of the other layout; phones open the menu
            // through phoneMenuButton.
            if(isTablet(currentActivity)){
                rel_iconsinside.setVisibility(View.GONE);
            }
            if (!isTablet(currentActivity)) {
                phoneMenuButton = (ImageView) ttl.findViewById(R.id.nav_avmenu_btn_dupl);
                phoneMenuButton.setVisibility(View.VISIBLE);
                live_menu_button.setVisibility(View.GONE);
                rel_icons.setVisibility(View.GONE);
                black_layout.setVisibility(View.INVISIBLE);
                shrsktch.setVisibility(View.GONE);
                images.setVisibility(View.GONE);
                phoneMenuButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleNavMenu();
                    }
                });
                LiveLog.d("INDUS", "scrn width and height::" + screenWidth + ":" + screenWidth * 3 / 4);
            }

            // JavaScript is needed for updateselfchat, and file access for the bubble page loaded
            // from assets.
            chatWebView.getSettings().setJavaScriptEnabled(true);
            chatWebView.getSettings().setSupportZoom(false);
            chatWebView.getSettings().setAllowFileAccess(true);
            WebSettings chatWebViewSettings=chatWebView.getSettings();
            chatWebView.getSettings().setAllowFileAccess(true);
            chatWebViewSettings.setTextSize(WebSettings.TextSize.NORMAL);
            chatWebView.loadUrl("file:///android_asset/bubble.html");

            // Places the menu at once on API 12 and later; earlier versions were animated above.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                setMenuPosition();
            }

            LiveLog.d("INDUS", "Set Menu Positon :: " + media_visibility);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when local preview is enabled. It shows the local camera at (0,0) at the remote
     * view's current size and clears startGoLive. When preview is disabled nothing changes, and
     * startGoLive stays raised.
     */
    public void setLocalPreview(){
        if(localPreviewEnabled){
            ovxView.setLocalPreview(true);
            ovxView.setLocalViewX(0);
            ovxView.setLocalViewY(0);
            ovxView.setLocalViewWidth(ovxView.getRemoteViewWidth());
            ovxView.setLocalViewHeight(ovxView.getRemoteViewHeight());
            startGoLive = false;
        }
    }
    /**
     * Popup with the same three actions as the share-mode options menu: toggle the sketch, share
     * the address in the call, and set the current address as home.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pop_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_one:
                        if(drawingPanel.getVisibility() == View.VISIBLE){
                            drawingPanel.setVisibility(View.GONE);
                            drawingPanel.setAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_right));
                        }
                        else{
                            drawingPanel.setVisibility(View.VISIBLE);
                            drawingPanel.setAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_left));
                            drawingPanel.bringToFront();
                            rootLayout.bringChildToFront(drawingPanel);
                        }
                        break;
                    case R.id.action_two:
                        if (ovxView != null && ovxView.isCallOn()) {
                            try {
                                ovxView.sendData("link",
                                        URLEncoder.encode(nav_url));
                            } catch (OVXException e) {
                                e.printStackTrace();
                            }
                            Toast toast = Toast.makeText(currentActivity,
                                    " Sharing link ... ", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                        else{
                            LiveLog.d("INDUS", "showing dialog");
                            CharSequence[] charSeq = new CharSequence[1];
                            charSeq[0] = "Go Live! Before Sharing";
                            showCallDialog("LiveBoard", charSeq);
                        }
                        break;
                    case R.id.action_three:
                        // The newest home goes first.
                        homeUrls.add(0, nav_url);
                        break;
                }
                return true;
            }
        });
    }
    /**
     * Hides the overlays that onPointerUp added, under the same device and menu conditions, so
     * only what was shown gets removed.
     */
    Runnable removeOverlayTask = new Runnable() {
        @Override
        public void run() {
            LiveLog.d("INDUS", "removing overlay");
            ovxView.removeOverlay(overlayControls);
            if (!isTablet(currentActivity)) {
                ovxView.removeOverlay(shareControls);
            }
            if (isTablet(currentActivity) && !media_visibility) {
                ovxView.removeOverlay(shareControls);
            }
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so the tasks posted to it run
     * there.
     */
    final Handler uiHandler = new Handler();

    /**
     * One second after the window regains focus, a message refreshes the video orientation. A new
     * handler is made on the UI thread for each focus gain.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && currentActivity != null) {
            final Handler handler = delayUpdate();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendMessage(Message.obtain());
                }
            }, 1000);
            LiveLog.d("INDUS", "onWindowFocusChanged---updateVideo");
        }
    }

    /**
     * Checks for the messaging app by package name; a NameNotFoundException means it is not
     * installed.
     */
    public boolean isWhatsAppInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getApplicationInfo("com.whatsapp", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Places the menu from media_visibility without animation. Closed puts X at screenWidth and
     * detaches the video; open puts X at screenWidth - getMenuWidth(). Tablets then narrow the
     * page beside the menu, and the menu width is reapplied.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setMenuPosition() {
        if (!media_visibility) {
            if (!isTablet(currentActivity)) {
                if (screenWidth < screenHeight) {
                    menuLayout.setX(screenWidth);
                } else {
                    menuLayout.setX(screenWidth);
                }
            } else {
                menuLayout.setX(screenWidth);
            }

            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.bringToFront();
            try {
                ovxView.detachVideoWindow();
                updateViewOnStatusChange();
            } catch (OVXException e) {
                e.printStackTrace();
            }
        } else {
            menuLayout.setX(screenWidth - getMenuWidth());
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.bringToFront();
        }

        if (isTablet(currentActivity)) {
            resizeWeb("shrinkweb");
        }

        updateMenuLayout();
    }

    protected void hideKeyBoard() {
        // Uses toggleSoftInput, so the result depends on whether the keyboard is up when this is
        // called.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Replaces the row at index with a new one holding the given text and image. Removing and then
     * inserting at the same index keeps the other rows in order.
     */
    protected void replaceItem(int imageId, String menuText, int index) {

        RowItem item = rowAdapter.getItem(index);
        rowAdapter.remove(item);
        item = new RowItem(menuText, imageId);
        rowAdapter.insert(item, index);
    }
    protected void resizeWeb(String mode) {
        // shrinkweb (tablets only) makes the page screenWidth - getMenuWidth() wide, for example
        // 1280 - 320 = 960; expandweb restores full width. In either case the page and then the
        // sketch panel are raised, so the panel stays on top. Any other mode string only does the
        // raising.
        RelativeLayout.LayoutParams webPara = null;
        if (mode.equals("shrinkweb")) {
            if (isTablet(currentActivity)) {
                webPara = (RelativeLayout.LayoutParams) webLayout
                        .getLayoutParams();
                webPara.width = screenWidth - (int) (getMenuWidth());
                webLayout.setLayoutParams(webPara);
            }
        } else if (mode.equals("expandweb")) {
            webPara = (RelativeLayout.LayoutParams) webLayout.getLayoutParams();
            if (!isTablet(currentActivity)) {
                if (screenWidth < screenHeight) {
                    webPara.width = screenWidth;
                } else {
                    webPara.width = screenWidth;
                }
            } else {
                webPara.width = screenWidth;
            }
            webLayout.setLayoutParams(webPara);
        }

        webLayout.bringChildToFront(findViewById(R.id.nweb));
        rootLayout.bringChildToFront(drawingPanel);
    }
    /**
     * Handles two results. A gallery image becomes the sketch background, and a contact pick calls
     * the page's callback for each number during a call. Any exception in either case shows an
     * image warning dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        try
        {
            if (requestCode == requestCodePick && resultCode == RESULT_OK && null != intent)
            {
                // Let's read picked image data - its URI
                drawingView.clear();
                imageWebView.loadUrl("about:blank");
                drawingView.clearBuffer();
                Uri pickedImage = intent.getData();

                // Let's read picked image path using content resolver
                String[] filePath = { MediaStore.Images.Media.DATA };
                // Turns the content URI into a file path through the DATA column; the cursor is
                // closed right after the one read.
                Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
                cursor.moveToFirst();
                // Only the first row is read.
                String picturePath = cursor.getString(cursor.getColumnIndex(filePath[0]));

                cursor.close();

                // Decoded only for its size. If decoding fails, the size stays at 100x100 and a
                // warning is shown, but the page is still built from the path.
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                int imageHeight = 100, imageWidth = 100;
                if(bitmap != null)
                {
                    imageHeight = bitmap.getHeight();
                    imageWidth = bitmap.getWidth();
                }
                else
                {
                    CharSequence[] charSeq1 = new CharSequence[1];
                    charSeq1[0] = "Failed to pick image.";
                    showDialog("Warning.", charSeq1);
                }

                // Runs even after a failed decode, in that case fitting the 100x100 default.
                scaleImageToFit(imageHeight, imageWidth);

                StringBuilder html = new StringBuilder();
                imageWebView.getSettings().setJavaScriptEnabled(true);

                // A small page that stretches the image to fill the view; scaleImageToFit has
                // already set its scale.
                html.append("<html>" + "<head>" + "<title>Example</title>" + "<meta name='viewport'/>" + "</head>");
                html.append("<body ><center><img width='100%' height='100%' src='file://"+ picturePath + "' /></center></body>" + "</html>");
                LiveLog.d("INDUS", "file being saved--- html:" + html.toString());
                LiveLog.d("INDUS", "picturepath:" + picturePath);

                // Blank first, so the old image is gone before the new page loads.
                imageWebView.loadUrl("about:blank");
                imageWebView.loadDataWithBaseURL("file", html.toString(), "text/html", "UTF-8", null);

                LiveLog.d("INDUS", "picturepath:" + picturePath);
            }
            else if (requestCode == 2 && resultCode == Activity.RESULT_OK && intent != null)
            {
                // Contact results only count during a call. Each number goes to the page callback,
                // and then a voice call notification is shown.
                if(ovxView.isCallOn())
                {
                    shareMode = "voice";
                    msisdns = intent.getStringArrayExtra("msisdns");
                    if (msisdns != null && msisdns.length != 0) 
                    {
                        for (int k = 0; k < msisdns.length; k++) 
                        {
                            // the link's callback runs only when it is a plain function name
                            if (msisdns[k] != null && callbackFunction != null && callbackFunction.matches("[A-Za-z_$][\\w$.]*"))
                            {
                                // Each number is passed to the callback as a quoted string
                                // argument.
                                mWebView.loadUrl("javascript:(function(){" + callbackFunction+ "(\"" + msisdns[k]+ "\");})()");
                            }
                        }
                    }
                    launchNtfctn();
                    LiveLog.d("INDUS", "video call on sending  dial out request ");
                }
            }
        }catch (Exception e) {
            CharSequence[] charSeq1 = new CharSequence[1];
            charSeq1[0] = "Failed to load image.";
            showDialog("Warning", charSeq1);

            e.printStackTrace();
        }
    }
    /**
     * Reads the image over the network on the calling thread and uses it only for its size, to set
     * the scale of the sketch background.
     */
    void scaleImageFromUrl(String urlImg)
    {
        try{
            URL url = new URL(urlImg);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());
            connection.disconnect();
            LiveLog.d("INDUS", "bmp:" + bmp);
            if(bmp != null)
            {
                int imageHeight = bmp.getHeight();
                int imageWidth = bmp.getWidth();
                LiveLog.d("INDUS", "image height:" + imageHeight + ";; imageWidth:" + imageWidth);
                scaleImageToFit(imageHeight, imageWidth);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets the initial scale of the sketch background, in percent, so the image fits the board;
     * iMW and iMH are the percentages that fit width and height. A 600x400 board with a 1200x1000
     * image gives 50 and 40, so 40. With a 300x800 image the width fits and the height does not,
     * so iMH gives 50. An image that matches the board on either axis hits no case and leaves 0,
     * which the web view treats as its default scale.
     */
    private void scaleImageToFit(int imageHeight, int imageWidth) {
        int drawingWidth = drawingPanel.findViewById(R.id.drawing_board).getMeasuredWidth();
        int drawingHeight = drawingPanel.findViewById(R.id.drawing_board).getMeasuredHeight();
        int initialScale = 0;
        int iMW = (int) (((float)drawingWidth/(float)imageWidth)*100);
        int iMH = (int) (((float)drawingHeight/(float)imageHeight)*100);

        if(drawingWidth < imageWidth && drawingHeight < imageHeight){
            initialScale = iMW < iMH ? iMW : iMH;
        }
        if(drawingWidth < imageWidth && drawingHeight > imageHeight){
            initialScale = iMW;
        }
        if(drawingWidth > imageWidth && drawingHeight < imageHeight){
            initialScale = iMH;
        }
        if(drawingWidth > imageWidth && drawingHeight > imageHeight){
            initialScale = iMW < iMH ? iMW : iMH;
        }

        LiveLog.d("INDUS", "image scale:" + initialScale + " iMW:" + drawingWidth + "  imageWidth:" + imageWidth + " iMH:" + drawingHeight + " imageHeight" + imageHeight);
        imageWebView.setInitialScale(initialScale);
    }

    /**
     * Scrolls the chat to the newest message: two page-downs on API 16 and later, otherwise a
     * scroll by the view's bottom offset. The sizes read first only go to the log.
     */
    @SuppressLint("NewApi")
    public void focusOnText()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            int sbSize = chatWebView.getScrollBarSize();
            int message_height = (int) Math.floor(chatWebView.getContentHeight() * chatWebView.getScale());
            LiveLog.d("INDUS", "ScrollBar size:" + sbSize + " chat_box height:" + chatWebView.getHeight() +
                    " message_height:" + chatWebView.getContentHeight() + "  chat_box.getBottom():" + chatWebView.getBottom());
            for(int i = 0; i < 2; i++)
            {
                chatWebView.pageDown(true);
            }
        }
        else
        {
            chatWebView.scrollBy(0, chatWebView.getBottom());
        }
    }

    //Check Network Speed
    public void getStatsForCall(boolean placeCall) {

        hostActivity.runOnUiThread(new Runnable() { 
            @Override
            public void run() 
            {   
            }   
        });

        // Places the call with a profile chosen from the measured speed. Parsing throws unless the
        // probe has set both strings. Video is used only when the up and down speeds both strictly
        // exceed the limits in resources; the group id in use is then kept in callGroupId.
        final float upSpeed  = Float.parseFloat(upspeed);
        final float downSpeed = Float.parseFloat(downspeed);
        final float computedUpLimit = Float.parseFloat(getString(R.string.up_limit));
        final float computedDownLimit = Float.parseFloat(getString(R.string.down_limit));
        if( upSpeed > computedUpLimit && downSpeed > computedDownLimit)
        {
            try {
                callGroupId = ovxView.getOvxGroupId();
                ovxView.setVoiceProfile(false);
                ovxView.call();
            } catch (OVXException e) {
                e.printStackTrace();

            }
        }
        else
        {
            // Below either limit, the user is told, and the call is placed with the voice profile,
            // which makes it audio only; audioOnlyCall records that.
            CharSequence[] charSeq1 = new CharSequence[1];
            charSeq1[0] = "Your device doesn't have enough Internet connection speed (at least 200 Kbps recommended).Joining room using with Audio Only.";
            showDialog("Insufficient Internet speed.", charSeq1);
            try {
                audioOnlyCall = true;
                ovxView.setVoiceProfile(true);
                ovxView.call();
            } catch (OVXException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts the bandwidth probe. The result object is registered as 'sc' before the page load,
     * because objects added this way only appear to pages loaded afterwards. The finish hook set
     * in onCreate reads the result 5 seconds after the load.
     */
    public void checkSpeedBeforeCall(boolean placecall)
    {
        Toast toast = Toast.makeText(LiveBoard.this, "  Probing bandwidth ...  ", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

        hiddenWebView.setVisibility(View.GONE);
        hiddenWebView.getSettings().setJavaScriptEnabled(true);

        SpeedCheckInterface speedTest = new SpeedCheckInterface(placecall, currentActivity);
        hiddenWebView.addJavascriptInterface(speedTest, "sc");
        hiddenWebView.loadUrl("http://chat.example/jsbw/speed.html");
    }
    public void createTinyUrl(String full_nav_url){
        // Shortens the address in a TinyUtil async task; the cast needs currentActivity to be this
        // LiveBoard.
        new TinyUtil((LiveBoard) currentActivity).execute(full_nav_url);
    }

    /**
     * Raises firstLaunch again so a phone closes its menu for the new link, handles the link, and
     * keeps the group when one was handled. Phones then place the menu again.
     */
    @Override
    protected void onNewIntent(Intent intent) 
    {
        LiveLog.d("INDUS", "onNewIntent");
        firstLaunch = true;
        try {
            if (handleWebIntent(this, null, true, intent)) {
                resetConfig(false, false);
                LiveLog.d("INDUS", "web intent called");
            }
        } catch (OVXException e1) {
            e1.printStackTrace();
        }
        if (!isTablet(this)) {
            setMenuPosition();
        }
    }

    /**
     * Reads an OVX link from ovxuri or, if that is null, from the intent's data, and acts on its
     * action parameter. Only the ovxwrtc scheme is handled, and only host ovx.me has its
     * parameters and actions read. It returns false when there is no link, for other schemes and
     * for 'call'; every other ovxwrtc link returns true, which callers use to keep the current
     * group.
     */
    boolean handleWebIntent(final Activity ac, Uri ovxuri, boolean restrict,
                            Intent i) throws OVXException 
    {
        LiveLog.d("INDUS", "handleWebIntent ovxuri:" + ovxuri);
        boolean isIntentViewed = false;
        if(ovxuri == null)
        {
            // An intent without data gives null here, and the method returns false below.
            ovxuri = i.getData();
            LiveLog.d("INDUS", "handleWebIntent:" + ovxuri);
        }
        else{
            LiveLog.d("INDUS", "handleWebIntent for within liveboard:" + ovxuri);
        }
        if (ovxuri == null) 
        {
            return false;
        } 
        else 
        {
            // Phones close the menu on the first link after each launch or new intent.
            if(!isTablet(this)){
                if(firstLaunch){
                    this.media_visibility = false;
                    firstLaunch = false;
                }
            }
            if (ovxuri.getScheme().equals("ovxwrtc")) 
            {
                if (ovxuri.getHost().equals("ovx.me")) 
                {
                    // Each parameter overrides the OVX setting only when present; missing ones
                    // leave earlier values in place.
                    String groupIdParam = ovxuri.getQueryParameter("groupid");
                    String userIdParam = ovxuri.getQueryParameter("userid");
                    String userNameParam = ovxuri.getQueryParameter("username");
                    String baseUrl = ovxuri.getQueryParameter("sdkserver");
                    String sdkHandler = ovxuri.getQueryParameter("sdkhandler");
                    String apiKey = ovxuri.getQueryParameter("apikey");
                    String roomName = ovxuri.getQueryParameter("roomName");
                    String mood = ovxuri.getQueryParameter("mood");
                    String title = ovxuri.getQueryParameter("title");
                    String codec = ovxuri.getQueryParameter("codec");
                    String url = ovxuri.getQueryParameter("url");
                    String action = ovxuri.getQueryParameter("action");
                    // A missing action becomes empty, which matches no branch.
                    if (action == null)
                        action = "";
                    if (groupIdParam != null)
                        ovxView.setOvxGroupId(groupIdParam);
                    if (userIdParam != null)
                        ovxView.setOvxUserId(userIdParam);
                    if (userNameParam != null)
                        ovxView.setOvxUserName(userNameParam);
                    if (baseUrl != null)
                        ovxView.setBaseUrl(baseUrl);
                    if (sdkHandler != null)
                        ovxView.setSdkHandler(sdkHandler);
                    if (apiKey != null)
                        ovxView.setApiKey(apiKey);
                    if (roomName != null)
                        ovxView.setOvxRoomName(roomName);
                    if (mood != null)
                        ovxView.setOvxMood(mood);
                    if (title != null)
                        ovxView.setTitle(title);
                    if (codec != null)
                        ovxView.setVideoCodec(codec);

                    // 'call' needs groupid, userid, username, mood and title; apikey is optional
                    // here. A missing sdkserver or sdkhandler turns the SDK handler off.
                    if (action.equals("call")) 
                    {
                        LiveLog.d("INDUS", "in action call");
                        if (baseUrl == null || sdkHandler == null) 
                            ovxView.useSdkHandler(false);

                        if (groupIdParam == null || userIdParam == null || userNameParam == null ||  mood == null || title ==null)
                        {
                            LiveLog.d("INDUS", "not enough parameters");
                            CharSequence[] charSeq = new CharSequence[1];
                            charSeq[0] = "Not enough parameters to start call";
                            showDialog("OVXError", charSeq);
                            return false;
                        } else 
                        {
                            LiveLog.d("INDUS", "before n/w check ");
                            // When offline, this only loads the error page; the call setup below
                            // still runs.
                            if (!isNetworkOnline()) 
                            {
                                showNetworkAlert();
                            }
                            LiveLog.d("INDUS", "placing call");
                            // Starts only when no call is on. It attaches the video if the menu is
                            // open, places the preview, and then resetConfig(false, true) keeps
                            // the link's group and asks the page to start. Page loading stops, and
                            // the spinner gives way to the refresh button.
                            if (!ovxView.isCallOn()) {
                                if (media_visibility) {
                                    if (!isTablet(currentActivity)) {
                                        ovxView.attachVideoToParentOnCallStart(video_window,
                                                window_params);
                                    } else {
                                        ovxView.attachVideoToParentOnCallStart(frame, webParams);
                                    }
                                    updateViewOnStatusChange();
                                }
                                startGoLive = true;
                                setLocalPreview();
                                resetConfig(false, true);
                                callStarted = false;
                                mWebView.stopLoading();
                                progressIcon.clearAnimation();
                                progressIcon.setVisibility(View.INVISIBLE);
                                findViewById(R.id.nav_refresh_btn).setVisibility(View.VISIBLE);
                                ovxView.setShowOVXMenuOnTap(false);
                                callStarted = true;
                                LiveLog.d("INDUS", "Call initiated");
                            } else {
                                LiveLog.d("INDUS", "Call is already on");
                            }
                            LiveLog.d("INDUS", "Action call in web-intent");
                            return false;
                        }
                    } else if (action.equals("display")) {
                        // 'display' only opens the link's address.
                        setUrl(ovxuri, action);
                        LiveLog.d("INDUS", "Action display in web-intent");
                        isIntentViewed = true;
                    }
                    else if (action.equals("launchWithParams")) {
                        // 'launchWithParams' loads the address first and then checks its
                        // parameters, which now include apikey. If any are missing it shows an
                        // error, but the page stays loaded.
                        if (baseUrl == null || sdkHandler == null) {
                            ovxView.useSdkHandler(false);
                        }
                        setUrl(ovxuri, action);

                        if (groupIdParam == null || userIdParam == null
                                || userNameParam == null || apiKey == null
                                || mood == null || title ==null) {
                            LiveLog.d("INDUS", "not enough parameters");
                            CharSequence[] charSeq = new CharSequence[1];
                            charSeq[0] = "Not enough parameters to start call";
                            showDialog("OVXError", charSeq);
                            isIntentViewed = true;
                        } else {
                            if (!ovxView.isCallOn()) {
                                if (media_visibility) {
                                    if (!isTablet(currentActivity)) {
                                        ovxView.attachVideoToParentOnCallStart(
                                                video_window, window_params);
                                    } else {
                                        ovxView.attachVideoToParentOnCallStart(frame, webParams);
                                    }
                                    updateViewOnStatusChange();
                                }
                                startGoLive = true;
                                setLocalPreview();
                                resetConfig(false, true);
                                ovxView.setShowOVXMenuOnTap(false);
                            }
                            LiveLog.d("INDUS", "Action launchWithParams in web-intent");
                        }
                    } else if (action.equals("launch")) {
                        // 'launch' loads the address and starts the way Go Live does, without
                        // checking parameters.
                        setUrl(ovxuri, action);
                        if (!ovxView.isCallOn()) {
                            if (media_visibility) {
                                if (!isTablet(currentActivity)) {
                                    ovxView.attachVideoToParentOnCallStart(
                                            video_window, window_params);
                                } else {
                                    ovxView.attachVideoToParentOnCallStart(frame, webParams);
                                }
                                updateViewOnStatusChange();
                            }
                            startGoLive = true;
                            setLocalPreview();
                            resetConfig(false, true);
                            ovxView.setShowOVXMenuOnTap(false);
                        }
                        LiveLog.d("INDUS", "Action launch in web-intent");
                        isIntentViewed = true;
                    } else if (action.equals("set")) {
                        // 'set' adjusts media while the call keeps running. Boolean.parseBoolean
                        // accepts 'true' in any case and reads everything else as false, so
                        // audioMute=yes unmutes. videoPause pauses only for exactly 'true' and
                        // resumes otherwise, and audioPause drives the same audio mute.
                        LiveLog.d("INDUS", "action set");
                        String audio_mute = ovxuri.getQueryParameter("audioMute");
                        if (audio_mute != null && !audio_mute.trim().equals("")) {
                            ovxView.setAudioMute(Boolean.parseBoolean(audio_mute));
                        }
                        String video_mute = ovxuri.getQueryParameter("videoMute");
                        if (video_mute != null && !video_mute.trim().equals("")) {
                            ovxView.setVideoMute(Boolean.parseBoolean(video_mute));
                        }
                        String video_pause = ovxuri.getQueryParameter("videoPause");
                        if (video_pause != null) {
                            if (video_pause.equals("true")) {
                                ovxView.setVideoPause();
                            } else {
                                ovxView.setVideoResume();
                            }
                        }
                        String audio_pause = ovxuri.getQueryParameter("audioPause");
                        if (audio_pause != null && !audio_pause.trim().equals("")) {
                            ovxView.setAudioMute(Boolean.parseBoolean(audio_pause));
                        }
                    } else if (action.equals("show")) {
                        // 'show' switches to the named layer when one is given.
                        String show_layer = ovxuri.getQueryParameter("layer");
                        if (show_layer != null && !show_layer.trim().equals("")) {
                            ovxView.switchLayer(show_layer);
                        }
                    } else if (action.equals("send")) {
                        // 'send' forwards data of the given type during a call; a blank type or
                        // blank data is only logged.
                        String data_type = ovxuri.getQueryParameter("type");
                        String data = ovxuri.getQueryParameter("data");
                        if (data_type == null || data_type.trim().equals("")
                                || data == null || data.trim().equals("")) {
                            LiveLog.d("INDUS", "either data or type param is null");
                        } else {
                            if (ovxView.isCallOn()) {
                                ovxView.sendData(data_type, data);
                            }
                        }
                    } else if (action.equals("endcall")) {
                        // 'endcall' exits the call if one is on and brings back the refresh
                        // button.
                        if (ovxView.isCallOn()) {
                            ovxView.exitCall();
                            progressIcon.clearAnimation();
                            progressIcon.setVisibility(View.INVISIBLE);
                            findViewById(R.id.nav_refresh_btn).setVisibility(View.VISIBLE);
                        }
                    } else if (action.equals("add")) {
                        // memberId is read as 'TEL:' followed by the number, and only the part
                        // after the prefix is dialled, so 'TEL:5551234' dials 5551234. A value
                        // without the prefix splits into one piece, and the index then throws.
                        String msisdn = ovxuri.getQueryParameter("memberId");
                        msisdn = msisdn.split("TEL:")[1];
                        LiveLog.d("INDUS", "add request in handleWebIntent:" + msisdn);
                        ovxView.addOtherUserToGroupChat("voice", "TEL", msisdn);
                        progressIcon.clearAnimation();
                        progressIcon.setVisibility(View.INVISIBLE);
                        findViewById(R.id.nav_refresh_btn).setVisibility(View.VISIBLE);
                    } else if (action.equals("rendervideo")) {
                        // 'rendervideo' places the remote view at left and top with the given
                        // size, all parsed as floats. Position 'locked' turns gestures off; any
                        // other value turns them on.
                        String top = ovxuri.getQueryParameter("top");
                        String left = ovxuri.getQueryParameter("left");
                        String width = ovxuri.getQueryParameter("width");
                        String height = ovxuri.getQueryParameter("height");
                        String position = ovxuri.getQueryParameter("position");

                        ovxView.setRemoteViewX(Float.parseFloat(left));
                        ovxView.setRemoteViewY(Float.parseFloat(top));
                        ovxView.setRemoteViewHeight(Float.parseFloat(height));
                        ovxView.setRemoteViewWidth(Float.parseFloat(width));

                        if (position.equals("locked")) {
                            ovxView.enableRemoteGesture(false);
                        } else {
                            ovxView.enableRemoteGesture(true);
                        }
                        ovxView.updateVideoOrientation();
                    } else if (action.equals("addressbook")) {
                        // 'addressbook' stores the callback name and opens ContactReadActivity
                        // with request code 2; the numbers come back in onActivityResult.
                        callbackFunction = ovxuri.getQueryParameter("callback");

                        LiveLog.d("INDUS", "Address book action called");
                        Intent addressBookIntent = new Intent(this,ContactReadActivity.class);
                        startActivityForResult(addressBookIntent,2);
                    }
                    else if (action.equals("directcall")) {
                        // 'directcall' puts OVX and this activity into direct mode, applies
                        // sessionId and localview, attaches the video if the menu is open, and
                        // dials dialUrl. The parsed localview value only governs the
                        // setLocalPreview call; after that the flag is set back to true and the
                        // preview is turned on.
                        ovxView.setDirectApi(true);
                        String sessionId = ovxuri.getQueryParameter("sessionId");
                        String dial_url = ovxuri.getQueryParameter("dialUrl");
                        String localview = ovxuri.getQueryParameter("localview");
                        if (localview != null) {
                            localPreviewEnabled = Boolean.parseBoolean(localview);
                        } else {
                            localPreviewEnabled = true;
                        }
                        LiveLog.d("INDUS", "---- action:directcall ----  dial_url:" + dial_url +
                                " sessionId:" + sessionId);
                        ovxView.setSessionId(sessionId);
                        if(media_visibility) {
                            LiveLog.d("INDUS", "in DirectCall attachVideoToParentOnCallStart");
                            if(!isTablet(currentActivity)){
                                ovxView.attachVideoToParentOnCallStart(video_window, window_params);
                            }
                            else{
                                ovxView.attachVideoToParentOnCallStart(frame, webParams);
                            }
                        }
                        updateViewOnStatusChange();
                        startGoLive = true;
                        setLocalPreview();
                        localPreviewEnabled = true;
                        direct_api = true;
                        ovxView.startDirectCall(dial_url);
                        ovxView.setLocalPreview(true);
                        // Keeps the link's group. resetConfig(false, false) only resets the view
                        // settings and asks for invite links.
                        resetConfig(false, false);
                    } else if (action.equals("channelEvents")) {

                        // channelEvents only matter in direct mode, where the event string drives
                        // the layout.
                        if( direct_api )
                        {
                            channelEventsData = ovxuri.getQueryParameter("data");
                            LiveLog.d("INDUS", "data_type::" + channelEventsData);
                            updateViewOnStatusChange();
                        }
                    } else if(action.equals("invitelink")) {
                        // 'invitelink' stores the page's invite link, and with it set, sharing can
                        // proceed.
                        tinyUrl = ovxuri.getQueryParameter("url");
                        LiveLog.d("INDUS", "Invite Link from js:" + tinyUrl);
                    }

                }
                // Any ovxwrtc link counts as handled, even one with another host.
                isIntentViewed = true;
            }
            return isIntentViewed;
        }
    }
    /**
     * Fits the video layout to the call state. Outside direct mode it only refreshes the
     * orientation. In direct mode, during a call with local preview enabled, it applies the
     * pending channel event, or else replays currentStatus, and then stores that string as
     * currentStatus.
     */
    void updateViewOnStatusChange() throws OVXException
    {
        if( !direct_api )
        {
            ovxView.updateVideoOrientation();
        }
        else
        {
            if( ovxView.isCallOn() && localPreviewEnabled )
            {
                if( channelEventsData == null )
                    channelEventsData = currentStatus;

                if( channelEventsData!=null )
                {
                    String selfLayerId = ovxView.getLayerId();
                    LiveLog.d("INDUS", "in updateViewOnStatusChange() --channelEventsDataType:" + channelEventsData +
                            "  --currentstatus:" + currentStatus);
                    LiveLog.d("INDUS", "in updateViewOnStatusChange() call status:"+ovxView.isCallOn()+"  channelEventsDataType:"+
                            channelEventsData+" selfLayerId:"+selfLayerId);
                    // Runs for every event, so each one must contain ' - ' followed by
                    // space-separated fields. 'status2 - A B C' gives [A, B, C].
                    String[] layerDetails = channelEventsData.split(" - ")[1].split(" ");
                    // status1: the local camera takes the remote view's size and the remote view
                    // is hidden.
                    if( channelEventsData.startsWith("status1") )
                    {
                        LiveLog.d("INDUS", "in status1");
                        // A status1 that arrives after status2 has been seen marks the layout as
                        // composite.
                        if( status2 )
                            isComposite = true;

                        ovxView.setLocalPreview(true);
                        ovxView.setLocalViewX(0);
                        ovxView.setLocalViewY(0);
                        ovxView.setLocalViewWidth(ovxView.getRemoteViewWidth());
                        ovxView.setLocalViewHeight(ovxView.getRemoteViewHeight());
                        ovxView.updateVideoOrientation();
                        ovxView.setRemoteVisibility(false);
                        startGoLive = false;
                        menuLayout.requestLayout();
                    }
                    else if( channelEventsData.startsWith("status2") )
                    {
                        // status2: the local preview shrinks to a quarter-size inset at (10,10),
                        // for example 80x60 on a 320x240 remote view. The view then switches to
                        // whichever of fields 1 and 2 is not this user's own layer: with own layer
                        // B it shows C, otherwise B.
                        LiveLog.d("INDUS", "in status2");
                        ovxView.setLocalPreview(true);
                        ovxView.setLocalViewX(10);
                        ovxView.setLocalViewY(10);
                        ovxView.setLocalViewWidth((int) (ovxView.getRemoteViewWidth() * 0.25));
                        ovxView.setLocalViewHeight((int) (ovxView.getRemoteViewHeight() * 0.25));
                        LiveLog.d("INDUS", "ovxView.setLocalViewWidth("+(int)(ovxView.getRemoteViewWidth() * 0.25)+"));");
                        LiveLog.d("INDUS", "ovxView.setLocalViewHeight("+(int)(ovxView.getRemoteViewHeight() * 0.25)+"));");

                        if( ovxView.getLayerId().equals(layerDetails[1]) )
                        {
                            ovxView.switchLayer(layerDetails[2]);
                            LiveLog.d("INDUS", "ovxView.switchLayer(" + layerDetails[2] + ");");
                        }
                        else
                        {
                            ovxView.switchLayer(layerDetails[1]);
                            LiveLog.d("INDUS", "ovxView.switchLayer(" + layerDetails[1] + ");");
                        }

                        ovxView.updateVideoOrientation();
                        ovxView.setRemoteVisibility(true);
                    }
                    else if( channelEventsData.contains("P2P") )
                    {
                        // P2P: a quarter-size inset on phones, a fixed 80x60 on tablets, and the
                        // remote view back at 320x240.
                        ovxView.setLocalPreview(true);
                        ovxView.setLocalViewX(10);
                        ovxView.setLocalViewY(10);
                        if(!isTablet(currentActivity))
                        {
                            ovxView.setLocalViewWidth((int)(ovxView.getRemoteViewWidth()*0.25));
                            ovxView.setLocalViewHeight((int)(ovxView.getRemoteViewHeight()*0.25));
                        }
                        else{
                            ovxView.setLocalViewWidth(80);
                            ovxView.setLocalViewHeight(60);
                        }
                        ovxView.setRemoteViewWidth(320);
                        ovxView.setRemoteViewHeight(240);
                        ovxView.updateVideoOrientation();
                        ovxView.setRemoteVisibility(true);
                    }
                    else
                    {
                        // Any other event: no local preview, and layer '0'.
                        ovxView.setLocalPreview(false);
                        ovxView.switchLayer("0");
                        ovxView.updateVideoOrientation();
                        ovxView.setRemoteVisibility(true);
                    }
                    currentStatus = channelEventsData;
                    channelEventsData = null;
                }
            }
        }
    }
    /**
     * Posts a one-button dialog to the UI thread, so it can be called from any thread. Only
     * charSeq[0] is shown, and nothing is shown while minimized.
     */
    public void showDialog( final String title,final CharSequence charSeq[]) 
    {
        if(!minimized)
        {
            runOnUiThread(new Runnable()
            {
                public void run() 
                {   
                    AlertDialog.Builder info = new AlertDialog.Builder(currentActivity);

                    final AlertDialog alert = info.create();

                    info.setTitle(title);
                    info.setMessage(charSeq[0]);
                    info.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alert.dismiss();   
                        }
                    });
                    info.show();
                }
            });
        }
    }
    /**
     * Like showDialog, but the Call button runs the Go Live sequence with the video profile, and
     * Cancel only closes the dialog.
     */
    public void showCallDialog(final String title, final CharSequence charSeq[]) 
    {
        if(!minimized)
        {
            runOnUiThread(new Runnable()
            {
                public void run() 
                {   
                    AlertDialog.Builder info = new AlertDialog.Builder(currentActivity);

                    final AlertDialog alert = info.create();

                    info.setTitle(title);
                    info.setMessage(charSeq[0]);
                    info.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (ovxView != null) {
                                    LiveLog.d("INDUS", "in showcalldialog mediavisibility:" + media_visibility);
                                    if(media_visibility) {
                                        LiveLog.d("INDUS", "in showcalldialog attachVideoToParentOnCallStart");
                                        if(!isTablet(currentActivity)){
                                            ovxView.attachVideoToParentOnCallStart(
                                                    video_window, window_params);
                                        }
                                        else{
                                            ovxView.attachVideoToParentOnCallStart(frame, webParams);
                                        }
                                    }
                                    updateViewOnStatusChange();
                                    startGoLive = true;
                                    setLocalPreview();
                                    ovxView.setVoiceProfile(false);
                                    ovxView.setShowOVXMenuOnTap(false);
                                    // A new group, and the page is asked to start the session.
                                    resetConfig(true, true);
                                }

                            } catch (OVXException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    info.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
                            {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            dialog.cancel();
                        }
                            });
                    info.show();
                }
            });
        }
    }


    /**
     * Adds every picked number to the call as a voice member. A 10-digit number gets '91' in
     * front, so 0123456789 becomes 910123456789, and the array is changed in place. Null entries
     * are skipped, but msisdns itself must not be null.
     */
    public void dialout() {
        try {
            for (int i = 0; i < msisdns.length; i++) {
                LiveLog.d("INDUS", "Intent data :" + msisdns[i]);
                if (msisdns[i] != null) {
                    if(msisdns[i].length() ==10){
                        msisdns[i] = "91" + msisdns[i];
                    }
                    LiveLog.d("INDUS", "Calling  addOtherUserToGroupChat :"
                            + msisdns[i]);
                    ovxView.addOtherUserToGroupChat("voice", "TEL", msisdns[i]);
                }
            }
        } catch (OVXException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Dials one number into the call after checking that it parses as a long (digits with an
     * optional sign). Input such as '555 123' fails that check and shows a warning instead. A
     * successful dial also shows the voice call notification.
     */
    public void dialout(String msisdn) 
    {
        if (msisdn != null) 
        {
            LiveLog.d("INDUS", "Calling  addOtherUserToGroupChat :" + msisdn);
            try
            {
                Long.parseLong(msisdn);
                ovxView.addOtherUserToGroupChat("voice", "TEL", msisdn);
                launchNtfctn();
                LiveLog.d("INDUS", "Launching Dial-out Notification ");
            }
            catch(NumberFormatException e)
            {
                CharSequence[] charSeq = new CharSequence[1];
                charSeq[0] = "Please Enter the correct number to make call";
                showDialog("Warning", charSeq);
                LiveLog.d("INDUS", "msisdn number::" + msisdn);
            }
            catch (OVXException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Prompts for a number and passes the trimmed text to dialout(String); empty input shows a
     * warning.
     */
    protected void dialout_dialog()
    {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.shr, null);

        final EditText input = (EditText) promptsView.findViewById(R.id.edt);
        input.setText("", TextView.BufferType.EDITABLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Telephone Number:").setView(promptsView);

        builder.setPositiveButton("Dial-Out",new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog,int whichButton) 
                {
                    String msisdn = input.getText().toString().trim();
                    if(msisdn!=null && !msisdn.equals(""))
                    {
                        try
                        {
                            dialout(msisdn);
                            LiveLog.d("INDUS", "msisdn number::" + msisdn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        CharSequence[] charSeq = new CharSequence[1];
                        charSeq[0] = "Please Enter the correct number to make call";
                        showDialog("Warning", charSeq);
                        LiveLog.d("INDUS", "msisdn number::" + msisdn);
                    }
                }
            }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                    dialog.cancel();
                }
            });
        builder.show();
    }


    /**
     * Posts the voice call notification after a vibration. The pattern is 0 ms off, 100 on, 600
     * off, 100 on, 700 off, and -1 means no repeat. Tapping the notification reopens LiveBoard,
     * and its text is the 'incoming' value from SMS_Pref, empty if that is unset.
     */
    public void launchNtfctn() {

        notmgr = (NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(currentActivity, LiveBoard.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

        Vibrator vib = (Vibrator) currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = { 0, 100, 600, 100, 700 };
        vib.vibrate(pattern, -1);
        noti = new Notification(R.drawable.phoneicon, "Voice Call ....",
                System.currentTimeMillis());

        SharedPreferences Pref = getSharedPreferences("SMS_Pref", Context.MODE_PRIVATE);
        String inc_number = Pref.getString("incoming", "");
        noti.setLatestEventInfo(getApplicationContext(), "OVX Voice Call",
                inc_number, pi);
        // A new notification starts at 0, so the count shows 5.
        noti.number += 5;
        noti.flags |= Notification.FLAG_SHOW_LIGHTS;

        notmgr.notify(NOTIFY_ME_ID, noti);
    }

    /**
     * Each *_fun share method first requires a running call, and otherwise offers Go Live.
     */
    public void sms_fun() {
        if(ovxView.isCallOn()){
            launchSMSIntent();
        }
        else{
            LiveLog.d("INDUS", "showing dialog");
            CharSequence[] charSeq = new CharSequence[1];
            charSeq[0] = "Go Live! Before Sharing";
            showCallDialog("LiveBoard", charSeq);
        }
    }

    public void email_fun() {
        if (ovxView.isCallOn()) {
            launchMailto();
        } else {
            LiveLog.d("INDUS", "showing dialog");
            CharSequence[] charSeq = new CharSequence[1];
            charSeq[0] = "Go Live! Before Sharing";
            showCallDialog("LiveBoard", charSeq);
        }
    }

    public void fb_fun() {
        if (ovxView.isCallOn()) {
            try {
                // Shares tinyUrl with the fixed title and description; errors are only logged.
                AddThis.shareItem(currentActivity, "facebook", tinyUrl,
                        mShareTitle, mShareDescription);
                LiveLog.d("INDUS", "nav_url"+mUrl+URLEncoder.encode(encodedNavUrl.trim())+"&groupid="+ovxView.getOvxGroupId());
            } catch(Exception e){
                LiveLog.e("INDUS", "error:" + e);
            }
        } else {
            LiveLog.d("INDUS", "showing dialog");
            CharSequence[] charSeq = new CharSequence[1];
            charSeq[0] = "Go Live! Before Sharing";
            showCallDialog("LiveBoard", charSeq);
        }
    }

    public void twit_fun() {
        if (ovxView.isCallOn()) {
            try {
                AddThis.shareItem(currentActivity, "twitter", tinyUrl,
                        mShareTitle, mShareDescription);
                LiveLog.d("INDUS", "nav_url"+mUrl+URLEncoder.encode(encodedNavUrl.trim()));
            }
            catch(Exception e){
                LiveLog.e("INDUS", "error:" + e);
            }
        } else {
            LiveLog.d("INDUS", "showing dialog");
            CharSequence[] charSeq = new CharSequence[1];
            charSeq[0] = "Go Live! Before Sharing";
            showCallDialog("LiveBoard", charSeq);
        }
    }

    public void whatsapp_fun() {

        if (ovxView.isCallOn()) {
            if (isWhatsAppInstalled()) {
                // Sends the invitation text to the messaging app through a chooser, or shows a
                // warning if the app is not installed.
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setPackage("com.whatsapp");
                waIntent.setType("text/plain");
                waIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.title_activity_main) + " Invitation");
                waIntent.putExtra(Intent.EXTRA_TEXT, mShareDescription + tinyUrl);
                startActivity(Intent.createChooser(waIntent, "Share with"));
            } else {
                CharSequence[] charSeq1 = new CharSequence[1];
                charSeq1[0] = "WhatsApp is not installed";
                showDialog("Warning", charSeq1);
            }
        } else {
            LiveLog.d("INDUS", "showing dialog");
            CharSequence[] charSeq = new CharSequence[1];
            charSeq[0] = "Go Live! Before Sharing";
            showCallDialog("LiveBoard", charSeq);
        }
    }

    /**
     * Pen options dialog. Rows 0 to 4 set the colour index (blue, green, yellow, red, eraser), and
     * rows 5 to 7 set width index 0 to 2. Each choice closes the dialog.
     */
    protected void loadDrawingViewOptionsInLayout(){
        final Dialog colorDialog = new Dialog(this);

        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.setContentView(R.layout.col);

        colorDialog.setCancelable(false);
        colorDialog.setCanceledOnTouchOutside(true);

        final ListView listV = (ListView) colorDialog.findViewById(R.id.lv);

        String[] itemname = { "Blue", "Green", "Yellow", "Red", "Eraser", "Small", "Medium", "Large"
        };

        // The images come in the same order as the names, so the two arrays must stay the same
        // length.
        Integer[] imgid = { R.drawable.bluepen, R.drawable.greenpen,
                R.drawable.yellowpen, R.drawable.redpen, R.drawable.eraser, R.drawable.pensizesmall, R.drawable.pensizemedium, R.drawable.pensizelarge};

        rowItems = new ArrayList<RowItem>();
        for (int i = 0; i < itemname.length; i++)
        {
            RowItem item = new RowItem(itemname[i], imgid[i]);
            rowItems.add(item);
            Custom adapter = new Custom(this, R.layout.listitem, rowItems);
            if(listV == null){
                LiveLog.d("INDUS", "listview is null");
            }
            listV.setAdapter(adapter);

            listV.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
                    switch(index){
                        case 0:
                            if(drawingView != null){
                                drawingView.colorIndex = 0;
                            }
                            colorDialog.dismiss();
                            break;
                        case 1:
                            drawingView.colorIndex = 1;
                            colorDialog.dismiss();
                            break;
                        case 2:
                            drawingView.colorIndex = 2;
                            colorDialog.dismiss();
                            break;
                        case 3:
                            drawingView.colorIndex = 3;
                            colorDialog.dismiss();
                            break;
                        case 4:
                            drawingView.colorIndex = 4;
                            colorDialog.dismiss();
                            break;
                        case 5:
                            drawingView.widthIndex = 0;
                            colorDialog.dismiss();
                            break;
                        case 6:
                            drawingView.widthIndex = 1;
                            colorDialog.dismiss();
                            break;
                        case 7:
                            drawingView.widthIndex = 2;
                            colorDialog.dismiss();
                            break;
                    }
                }
            });
            colorDialog.show();
        }
    }
    
    public void launchSMSIntent(){
        // Uses an SMS app when one answers an sms: URI, putting the invitation with tinyUrl into
        // sms_body; otherwise it falls back to mail.
        if(isUriAvailable(this, "sms:?body=You are invited to join LiveBoard\n To join click the shared link: "+tinyUrl)){
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.putExtra("sms_body",
                    "You are invited to join LiveBoard\n To join click the shared link: "+tinyUrl);
            smsIntent.setType("vnd.android-dir/mms-sms");
            startActivity(smsIntent);
        }
        else{
            launchMailto();
        }
    }
    /**
     * True when some activity would answer a VIEW intent for the URI.
     */
    public static boolean isUriAvailable(Context ctx, String uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo resolveInfo = ctx.getPackageManager().resolveActivity(intent, 0);
        return resolveInfo != null;
    }

    /**
     * Tries one specific mail compose activity by class name; if starting it throws, launch_mailto
     * offers a chooser instead. Both paths need tinyUrl.
     */
    public void launchMailto()
    {
        if(tinyUrl==null)
        {
            showDialog("Page Error", new CharSequence[]{"Share option not intialized yet. Please try after few seconds"});
        }
        else
        {
            try {
                Intent mailIntent = new Intent(Intent.ACTION_VIEW);
                mailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                mailIntent.setType("text/plain");
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_activity_main)+" Invitation");
                mailIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder().append("You are invited to join LiveBoard\n To join click the shared link: ").append(
                        tinyUrl).append("\n").toString());

                startActivity(mailIntent);
            } catch (Exception e) {
                LiveLog.e("INDUS", "exception sending mail:" + e);

                launch_mailto();
            }
        }
    }

    /**
     * Chooser fallback for mail. If no client can take the intent, an error dialog says so.
     */
    public void launch_mailto(){
        try{
            if(tinyUrl==null)
            {
                showDialog("Page Error", new CharSequence[]{"Share option not intialized yet. Please try after few seconds"});
            }
            else
            {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.title_activity_main)+" Invitation");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, new StringBuilder().append("You are invited to join LiveBoard\n To join click the shared link: ").append(
                        tinyUrl).toString());
                startActivity(Intent.createChooser(emailIntent, "Choose an email client"));
            }
        }catch(Exception e){
            LiveLog.e("INDUS", "exception sending mail:" + e);
            showDialog("Error", new CharSequence[]{"No email clients configured"});
        }
    }

    /**
     * Prepares a session. newGroup makes a fresh id from a random UUID with its dashes removed (32
     * hex characters); otherwise the current id is kept. The remote view geometry is reset, the
     * group id is set, and then scripts ask the page to start (when startCall is set) and to
     * report its invite links.
     */
    public void resetConfig(boolean newGroup, boolean startCall)
    {
        this.ovxView.useSdkHandler(false);
        String groupId;
        if(newGroup)
        {
            groupId = UUID.randomUUID().toString().replaceAll("-",  "");
        }
        else{
            groupId = ovxView.getOvxGroupId();
        }
        ovxView.setShowOVXMenuOnTap(false);
        ovxView.setRemoteViewWidth(320);
        ovxView.setRemoteViewHeight(240);
        ovxView.setRemoteViewX(screenWidth - 480);
        ovxView.setRemoteViewY(screenHeight - 320);
        ovxView.setShowOVXMenuOnTap(false);
        try
        {
            if(encodedNavUrl==null)
            {
                nav_url=display_nav_url;
                // Base64.DEFAULT wraps lines and ends with a newline, which is why the readers of
                // encodedNavUrl trim it.
                encodedNavUrl = android.util.Base64.encodeToString(nav_url.trim().getBytes(), Base64.DEFAULT);
            }

            LiveLog.d("INDUS", "In reset config normal log" );

            ovxView.setOvxGroupId(groupId);
            if(startCall)
            {
                goLiveAsked = true;
                // The script posts OVXSESSIONSTART to the ovxframe iframe, or to the window when
                // the session lives in the page itself. When neither works it raises the alert
                // 'startCall'.
                mWebView.loadUrl("javascript:( function () { try{ var msg='';  document.getElementById('ovxframe').contentWindow.postMessage('OVXSESSIONSTART','*');  }catch(e){ try { OVX.Session.getId(); window.postMessage('OVXSESSIONSTART','*');  }catch(e){ alert('startCall'); } } } ) ()");
            }
            // Asks for the invite links; the answer comes back as an alert that starts with
            // 'checkLink;'. A value of 'NA' also sends the request on into the iframe, and a
            // failure raises 'creatNativeUrl'.
            mWebView.loadUrl("javascript:(function() { try{ var msg='';if(OVX.Session.getInviteLinks()!==null)  msg+=OVX.Session.getInviteLinks();if(msg==='NA'){document.getElementById('ovxframe').contentWindow.postMessage('OVX.Session.getInviteLinks()','*'); }alert('checkLink;'+msg);}catch(e){ try { var msg=document.getElementById('ovxframe').contentWindow.postMessage('OVX.Session.getInviteLinks()','*');  }catch(e){alert('creatNativeUrl');}}}) () ");
        } catch (OVXException e) {
            e.printStackTrace();
        }

    }
    public void setUrl(Uri ovxuri, String action)
    {
        String url = ovxuri.getQueryParameter("url");
        // Raised on every call, whatever the parameter holds.
        isInviteGroupidSet = true;
        if (url == null || url.trim().equals("")) 
        {
            mWebView.loadUrl(display_nav_url);
        } else {
            LiveLog.d("INDUS", "Action display of web-intent");
            // Kept in its encoded form for later sharing.
            encodedNavUrl = url;
            String decode_url = URLDecoder.decode(encodedNavUrl);
            LiveLog.d("INDUS", "webintent url::" + decode_url);
            byte[] burl = Base64.decode(decode_url, Base64.DEFAULT);
            LiveLog.d("INDUS", "webintent-params burl ::" + burl[0]);
            // The bytes become text again with the platform default charset.
            String decoded_url = new String(burl);
            // a link opens web addresses only; anything else opens the start page
            if (!decoded_url.matches("(?i)https?://.*"))
                decoded_url = display_nav_url;
            // The URL bar shows the decoded address, or the start page when the address was
            // rejected.
            urlBar.setText(decoded_url);
            LiveLog.d("INDUS", "webintent-params ::" + decoded_url);
            if (mWebView != null) {
                mWebView.loadUrl(decoded_url);
            } else {
                LiveLog.d("INDUS", "webview is null");
            }
        }

    }

    private TimerTask paddingTask;

    /**
     * Builds a task that, on the UI thread, raises the page layout and the menu by the banner's
     * height so the banner at the bottom does not cover them. Each call replaces paddingTask.
     * Errors, such as the case where no banner exists yet, are logged.
     */
    public TimerTask getPaddingForPhoneTask() 
    {
        paddingTask = new TimerTask() {
            @Override
            public void run() {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int height = bannerAd.getHeight();
                            LiveLog.d("INDUS", "banner-height:" + height);
                            RelativeLayout layout = (RelativeLayout) findViewById(R.id.nweb_layout);
                            RelativeLayout.LayoutParams layoutpara = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                            layoutpara.bottomMargin = height;
                            layout.setLayoutParams(layoutpara);

                            // The menu gets the same margin, so both clear the banner.
                            menuParams.bottomMargin = height;
                            menuLayout.setLayoutParams(menuParams);
                        } catch (Exception e) {
                            LiveLog.e("INDUS", "error:" + e);
                        }
                    }
                });

            }
        };
        return paddingTask;
    }
    /**
     * Removes the page layout's bottom margin only; the menu keeps its margin.
     */
    public void removePaddingForBanner()
    {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.nweb_layout);
        RelativeLayout.LayoutParams layoutpara = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layoutpara.bottomMargin = 0;
        layout.setLayoutParams(layoutpara);
    }
    /**
     * Replaces any earlier banner with a new smart banner at the bottom of the root layout, full
     * width with wrapped height. It then requests an ad, with AdMobListener attached.
     */
    public void setAdmobBanner()
    {
        if( bannerAd != null )
        {
            // Only one banner stays in the layout at a time.
            rootLayout.removeView(bannerAd);
        }
        bannerAd = new DfpAdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");

        rootLayout = (RelativeLayout) findViewById(R.id.relative);
        rootLayout.addView(bannerAd);
        RelativeLayout.LayoutParams bannerpara;
        bannerpara = (RelativeLayout.LayoutParams) bannerAd.getLayoutParams();
        bannerpara.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        bannerpara.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        bannerpara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bannerAd.setLayoutParams(bannerpara);

        AdRequest bannerrequest = new AdRequest();
        bannerAd.setAdListener(new AdMobListener(currentActivity));
        bannerAd.loadAd(bannerrequest);
    }

    /**
     * Online means a connected mobile or Wi-Fi network. Other network types are not checked, and
     * any exception counts as offline.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try 
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Mobile is checked first; Wi-Fi is checked only when mobile is not connected.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) 
            {
                status = true;
            }
            else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status = true;
                else
                    status = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        LiveLog.d("INDUS", "online STATUS::" + status);
        return status;

    }

    /**
     * The menu is rebuilt every time it opens, so its items follow shareMenuMode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        updateOptionsMenu(menu);
        return true;
    }
    /**
     * Clears and re-inflates the menu, then shows one of two item sets. Share mode has sketch,
     * link share, home and cancel; the other mode has SMS and the messaging app.
     */
    private void updateOptionsMenu(Menu menu) 
    {
        menu.clear();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_options, menu);
        if (shareMenuMode) 
        {
            menu.findItem(R.id.m_sms).setVisible(false);
            menu.findItem(R.id.m_whatsapp).setVisible(false);
            menu.findItem(R.id.sktch).setVisible(true);
            menu.findItem(R.id.web_share).setVisible(true);
            menu.findItem(R.id.hme_page).setVisible(true);
            menu.findItem(R.id.ccl).setVisible(true);
        } else {
            menu.findItem(R.id.m_sms).setVisible(true);
            menu.findItem(R.id.m_whatsapp).setVisible(true);
            menu.findItem(R.id.sktch).setVisible(false);
            menu.findItem(R.id.web_share).setVisible(false);
            menu.findItem(R.id.hme_page).setVisible(false);
            menu.findItem(R.id.ccl).setVisible(false);
        }
    }


    /**
     * Handles the items of both sets; any other item goes to the framework.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean result = true;
        switch (item.getItemId()) 
        {
            case R.id.m_sms:
                sms_fun();
                break;
            case R.id.m_whatsapp:
                whatsapp_fun();
                break;
            case R.id.web_share:
                if (ovxView != null && ovxView.isCallOn()) {
                    try {
                        try {
                            ovxView.sendData("link",
                                    URLEncoder.encode(nav_url));
                        } catch (OVXException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast toast = Toast.makeText(currentActivity,
                            " Sharing link ... ", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                } else {
                    LiveLog.d("INDUS", "showing dialog");
                    CharSequence[] charSeq = new CharSequence[1];
                    charSeq[0] = "Go Live! Before Sharing";
                    showCallDialog("LiveBoard", charSeq);
                }
                break;
            case R.id.sktch:
                if(drawingPanel.getVisibility() == View.VISIBLE){
                    drawingPanel.setVisibility(View.GONE);
                    drawingPanel.setAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_right));
                }
                else{
                    drawingPanel.setVisibility(View.VISIBLE);
                    drawingPanel.setAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_left));
                    drawingPanel.bringToFront();
                    rootLayout.bringChildToFront(drawingPanel);
                }
                break;
            case R.id.hme_page:
                homeUrls.add(0, nav_url);
                break;
            case R.id.ccl:
                closeOptionsMenu();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    /**
     * Adds the call controls as an overlay across the top of the remote view, as wide as that view
     * and 30% of its height (72 pixels on a 240-high view). The layout is inflated once and
     * reused.
     */
    void addCallControls() {
        if (overlayControls == null) 
        {
            overlayControls = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.callcontrol_dupl, null);
        }
        video_icon = (ImageView) overlayControls.findViewById(R.id.videoopt_overlay);
        audio_icon = (ImageView) overlayControls.findViewById(R.id.audio_overlay);
        overlayParams = new RelativeLayout.LayoutParams((int) ovxView.getRemoteViewWidth(),
                (int) (ovxView.getRemoteViewHeight() * 0.3));
        overlayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        overlayControls.setPadding(1, 4, 3, 0);
        LiveLog.d("INDUS", "addCallControls remotewidth:" + ovxView.getRemoteViewWidth() + "remoteViewHeight: " + ovxView.getRemoteViewHeight() * 0.2);
        ovxView.addOverlay(overlayControls, overlayParams);
        overlayControls.bringToFront();
    }

    /**
     * Adds the share controls along the bottom of the remote view, sized by the same rule as the
     * call controls.
     */
    void addShareControls() 
    {
        if (shareControls == null) 
        {
            shareControls = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.sharecontrol_dupl, null);
        }
        shareParams = new RelativeLayout.LayoutParams((int) ovxView.getRemoteViewWidth(),
                (int) (ovxView.getRemoteViewHeight() * 0.3));
        shareControls.setPadding(1, 0, 3, 8);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LiveLog.d("INDUS", "shareControls remotewidth:" + ovxView.getRemoteViewWidth() + "remoteViewHeight: " + ovxView.getRemoteViewHeight() * 0.15);
        ovxView.addOverlay(shareControls, shareParams);
        shareControls.bringToFront();
    }


    /**
     * Scales each listed image's drawable from its minimum size (48x48 at 1.5 becomes 72x72) and
     * moves it from the image to the background.
     */
    public void adjustImageViewDrawableBounds( float scalefactor ,int[] arr_iv_ids, ViewGroup parent )
    {
        LiveLog.d("INDUS", "adjustImageViewDrawableBounds: --- scalefactor---:"+scalefactor);
        for (int j = 0; j < arr_iv_ids.length; j++)
        {
            ImageView img_view = (ImageView) parent.findViewById(arr_iv_ids[j]);
            Drawable imdraw = img_view.getDrawable();
            int h = imdraw.getMinimumHeight();
            int w = imdraw.getMinimumWidth();
            imdraw.setBounds(0, 0, (int)(w*scalefactor), (int)(  h*scalefactor ));
            img_view.setImageResource(0);
            img_view.setBackgroundDrawable(imdraw);
        }
    }

    /**
     * Shows the bundled error page in the main view and always returns true.
     */
    public boolean showNetworkAlert() 
    {
        mWebView.loadUrl("file:///android_asset/zkychaterror.html");
        return true;
    }

    /**
     * Opens the share-mode options menu, but only once tinyUrl is known.
     */
    public void onClickedCustomButton(View v) 
    {
        if(tinyUrl==null)
        {
            showDialog("Page Error", new CharSequence[]{"Share option not intialized yet. Please try after few seconds"});
        }
        else
        {
            shareMenuMode = true;
            openOptionsMenu();
        }
    }

    /**
     * Shares tinyUrl through AddThis and then sets the favourite services again; errors are only
     * printed.
     */
    public void onClickedFacebook(View v) 
    {
        if(tinyUrl==null)
        {
            showDialog("Page Error", new CharSequence[]{"Share option not intialized yet. Please try after few seconds"});
        }
        else
        {
            try {
                LiveLog.d("INDUS", "Clicked to share on facebook ::::: View object" + v);
                AddThis.shareItem(this, "facebook", tinyUrl,
                        mShareTitle, mShareDescription);
                AddThis.setFavoriteMenuServices(this, "facebook", "twitter", "google");

            } catch (ATDatabaseException e) {
                e.printStackTrace();
            } catch (ATSharerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as onClickedFacebook, but through the email service.
     */
    public void onClickedEmail(View v) {
        if(tinyUrl==null)
        {
            showDialog("Page Error", new CharSequence[]{"Share option not intialized yet. Please try after few seconds"});
        }
        else
        {
            try {
                AddThis.shareItem(this, "email", tinyUrl,
                        mShareTitle, mShareDescription);
                AddThis.setFavoriteMenuServices(this, "facebook", "twitter", "google");

            } catch (ATDatabaseException e) {
                e.printStackTrace();
            } catch (ATSharerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Menu icon clicks. wapp prompts for a number to dial during a call, sms opens the options
     * menu outside share mode, and the other icons go to the *_fun share methods.
     */
    public void onRelicons(View v) {
        switch(v.getId()){
            case R.id.wapp:
                if (!(ovxView.isCallOn())) {
                    CharSequence[] charSeq = new CharSequence[1];
                    charSeq[0] = "Go Live! Before Sharing";
                    showCallDialog("LiveBoard", charSeq);
                }
                else{
                    dialout_dialog();
                }
                break;
            case R.id.email:
                email_fun();
                break;
            case R.id.sms:
                shareMenuMode = false;
                openOptionsMenu();
                break;
            case R.id.fb:
                fb_fun();
                break;
            case R.id.twitter:
                twit_fun();
                break;
        }
    }

    /**
     * Overlay control clicks. The mute and video buttons read the current state, flip it and swap
     * the icon to match. End call first asks the page to end its session, through the iframe or
     * the page itself, and then exits natively.
     */
    public void onClickGeneric(View v) {
        if (v.getId() == R.id.webicon_overlay) {
            toggleNavMenu();
        } else if (v.getId() == R.id.audio_overlay) {
            if (!(ovxView.isAudioMuteOn())) {
                ovxView.setAudioMute(true);
                ((ImageView) v).setImageResource(R.drawable.micoff);
            } else {
                ovxView.setAudioMute(false);
                ((ImageView) v).setImageResource(R.drawable.micon);
            }
        } else if (v.getId() == R.id.camera_overlay) {
            ovxView.switchCamera();
        } else if (v.getId() == R.id.videoopt_overlay) {
            if (!(ovxView.isVideoMuteOn())) {
                try {
                    LiveLog.d("INDUS", "ovxView.setVideoMute(true);");
                    ovxView.setVideoMute(true);
                } catch (OVXException e) {
                    e.printStackTrace();
                }
                ((ImageView) v).setImageResource(R.drawable.videooff);
            } else {
                try {
                    LiveLog.d("INDUS", "ovxView.setVideoMute(false);");
                    ovxView.setVideoMute(false);
                } catch (OVXException e) {
                    e.printStackTrace();
                }
                ((ImageView) v).setImageResource(R.drawable.videoon);
            }
        } else if (v.getId() == R.id.ecall_overlay) {
            LiveLog.d("INDUS", "end call invoked");
            mWebView.loadUrl("javascript:( function () { try{ document.getElementById('ovxframe').contentWindow.postMessage('OVX.Session.end()','*');  }catch(e){  try{ OVX.Session.getId(); window.postMessage('OVX.Session.end()','*');  }catch(ex){ alert('exitcall');} } } ) ()");
            ovxView.exitCall();
            
        }
    }

    /**
     * Phone menu toggle, with the same flip-and-move as the tablet button. On API 11 and later,
     * opening moves X to screenWidth - getMenuWidth() and reattaches the video. Closing moves it
     * to screenWidth and detaches the video as a floating 320x240 window.
     */
    @SuppressLint("NewApi")
    private void toggleNavMenu() {
        LiveLog.d("INDUS", "Nav button clicked ");
        media_visibility = !media_visibility;
        LiveLog.d("INDUS", "media::" + media_visibility);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (!media_visibility) {
                menuAnimation = new TranslateAnimation(0, getMenuWidth(), 0, 0);
                menuAnimation.setDuration(100);
                menuAnimation.setFillEnabled(true);
                menuAnimation.setFillAfter(true);
                menuAnimation.setAnimationListener(menuAnimListener);
                menuLayout.startAnimation(menuAnimation);
                menuLayout.setVisibility(View.VISIBLE);
                if (ovxView != null) {
                    if (ovxView.isCallOn()) {
                        start.setVisibility(View.INVISIBLE);
                        frnds.setVisibility(View.INVISIBLE);
                    }
                    try {
                        ovxView.setRemoteViewWidth(320);
                        ovxView.setRemoteViewHeight(240);
                        ovxView.setRemoteViewX(screenWidth - 480);
                        ovxView.setRemoteViewY(screenHeight - 320);
                        ovxView.setShowOVXMenuOnTap(false);
                        ovxView.detachVideoWindow();
                        updateViewOnStatusChange();
                    } catch (OVXException e) {
                        e.printStackTrace();
                    }
                }
                LiveLog.d("INDUS", "media set1::");
            } else {
                menuAnimation = new TranslateAnimation(getMenuWidth(), 0, 0, 0);
                menuAnimation.setDuration(100);
                menuAnimation.setFillEnabled(true);
                menuAnimation.setFillAfter(true);
                menuAnimation.setAnimationListener(menuAnimListener);
                menuLayout.bringToFront();
                menuLayout.startAnimation(menuAnimation);
                menuLayout.setVisibility(View.VISIBLE);
                if (ovxView.isCallOn()) {
                    start.setVisibility(View.INVISIBLE);
                    frnds.setVisibility(View.INVISIBLE);
                }
                try {
                    if (!isTablet(currentActivity)) {
                        ovxView.attachVideoToParent(video_window, window_params);
                    } else {
                        ovxView.attachVideoToParent(frame, webParams);
                    }
                    ovxView.setShowOVXMenuOnTap(false);
                    updateViewOnStatusChange();
                } catch (OVXException e) {
                    e.printStackTrace();
                }
                LiveLog.d("INDUS", "media set2::");
            }
        } else {
            if (media_visibility) {
                if(!isTablet(currentActivity)) {
                    if (screenWidth < screenHeight) {
                        object_anim = ObjectAnimator.ofFloat(menuLayout, "X", menuLayout.getX(), screenWidth - getMenuWidth());
                    } else {
                        object_anim = ObjectAnimator.ofFloat(menuLayout, "X", menuLayout.getX(), screenWidth - getMenuWidth());
                    }
                }else{
                    object_anim = ObjectAnimator.ofFloat(menuLayout, "X", menuLayout.getX(), screenWidth - getMenuWidth());
                }
                if(!isTablet(currentActivity)) {
                    try {
                        ovxView.attachVideoToParent(video_window, window_params);
                        updateViewOnStatusChange();
                    } catch (OVXException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    try {
                        ovxView.attachVideoToParent(frame, webParams);
                        updateViewOnStatusChange();
                    } catch(OVXException e){
                        e.printStackTrace();
                    }
                }
            } else {
                object_anim = ObjectAnimator.ofFloat(menuLayout, "X",
                        menuLayout.getX(), screenWidth);
                if (ovxView.isCallOn()) {
                    start.setVisibility(View.INVISIBLE);
                    frnds.setVisibility(View.INVISIBLE);
                }
                try {
                    ovxView.setRemoteViewWidth(320);
                    ovxView.setRemoteViewHeight(240);
                    ovxView.setRemoteViewX(screenWidth - 480);
                    ovxView.setRemoteViewY(screenHeight - 320);
                    ovxView.detachVideoWindow();
                    updateViewOnStatusChange();
                } catch (OVXException e) {
                    e.printStackTrace();
                }

            }
            object_anim.setDuration(100);
            object_anim.addListener(menuAnimatorListener);
            LiveLog.d("INDUS", "animator ::");
            object_anim
                    .addUpdateListener(new AnimatorUpdateListener() {

                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onAnimationUpdate(
                                ValueAnimator animation) {
                            menuLayout.requestLayout();
                        }
                    });
            object_anim.start();
        }
    }
    /**
     * Toggle for the phone dummy button. It matches toggleNavMenu, except that each branch also
     * keeps the on-tap OVX menu off.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void expanded_menu()
    {
        LiveLog.d("INDUS", "Nav Dummy button clicked ");
        media_visibility = !media_visibility;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (!media_visibility) {
                LiveLog.d("INDUS", "Attachment::" + media_visibility);
                menuAnimation = new TranslateAnimation(0,
                        getMenuWidth(), 0, 0);
                menuAnimation.setDuration(100);
                menuAnimation.setFillEnabled(true);
                menuAnimation.setFillAfter(true);
                menuAnimation
                        .setAnimationListener(menuAnimListener);
                menuLayout.startAnimation(menuAnimation);
                menuLayout.setVisibility(View.VISIBLE);
                try {
                    ovxView.setRemoteViewWidth(320);
                    ovxView.setRemoteViewHeight(240);
                    ovxView.setShowOVXMenuOnTap(false);
                    ovxView.setRemoteViewX(screenWidth - 480);
                    ovxView.setRemoteViewY(screenHeight - 320);
                    ovxView.detachVideoWindow();
                    updateViewOnStatusChange();
                } catch (OVXException e) {
                    e.printStackTrace();
                }
                LiveLog.d("INDUS", "media1 set1::");
            } else {
                LiveLog.d("INDUS", "Attachment1::" + media_visibility);
                menuAnimation = new TranslateAnimation(
                        getMenuWidth(), 0, 0, 0);
                menuAnimation.setDuration(100);
                menuAnimation.setFillEnabled(true);
                menuAnimation.setFillAfter(true);
                menuAnimation
                        .setAnimationListener(menuAnimListener);
                menuLayout.bringToFront();
                menuLayout.startAnimation(menuAnimation);
                menuLayout.setVisibility(View.VISIBLE);
                if (ovxView.isCallOn()) {
                    start.setVisibility(View.INVISIBLE);
                    frnds.setVisibility(View.INVISIBLE);
                }
                try {
                    if (!isTablet(currentActivity)) {
                        ovxView.attachVideoToParent(video_window, window_params);
                    } else {
                        ovxView.attachVideoToParent(frame, webParams);
                    }
                    updateViewOnStatusChange();
                    ovxView.setShowOVXMenuOnTap(false);
                } catch (OVXException e) {
                    e.printStackTrace();
                }
                LiveLog.d("INDUS", "media1 set2::");
            }
        } else {
            if (media_visibility) {
                if(!isTablet(currentActivity)) {
                    if (screenWidth < screenHeight) {
                        object_anim = ObjectAnimator
                                .ofFloat(
                                        menuLayout,
                                        "X",
                                        menuLayout.getX(),
                                        screenWidth - getMenuWidth());
                    } else {
                        object_anim = ObjectAnimator
                                .ofFloat(
                                        menuLayout,
                                        "X",
                                        menuLayout.getX(),
                                        screenWidth - getMenuWidth());
                    }
                }else{
                    object_anim = ObjectAnimator
                            .ofFloat(
                                    menuLayout,
                                    "X",
                                    menuLayout.getX(),
                                    screenWidth - getMenuWidth());
                }
                try {
                    if (!isTablet(currentActivity)) {
                        ovxView.attachVideoToParent(video_window, window_params);
                    } else {
                        ovxView.attachVideoToParent(frame, webParams);
                    }
                    updateViewOnStatusChange();
                    ovxView.setShowOVXMenuOnTap(false);
                } catch (OVXException e) {
                    e.printStackTrace();
                }
            } else {
                object_anim = ObjectAnimator.ofFloat(
                        menuLayout, "X", menuLayout.getX(),
                        screenWidth);
                try {
                    ovxView.setRemoteViewWidth(320);
                    ovxView.setRemoteViewHeight(240);
                    ovxView.setShowOVXMenuOnTap(false);
                    ovxView.setRemoteViewX(screenWidth - 480);
                    ovxView.setRemoteViewY(screenHeight - 320);
                    ovxView.detachVideoWindow();
                    updateViewOnStatusChange();
                } catch (OVXException e) {
                    e.printStackTrace();
                }
            }
            object_anim.setDuration(100);
            object_anim.addListener(menuAnimatorListener);
            object_anim
                    .addUpdateListener(new AnimatorUpdateListener() {

                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onAnimationUpdate(
                                ValueAnimator animation) {
                            menuLayout.requestLayout();
                        }
                    });
            object_anim.start();
        }

    }
    /**
     * Share overlay clicks, mapped to the same actions as the menu icons; the wapp overlay goes
     * straight to the number prompt.
     */
    public void onClickShare(View v) {
        switch (v.getId()) {

            case R.id.email_overlay:
                email_fun();
                break;
            case R.id.wapp_overlay:
                dialout_dialog();
                break;
            case R.id.fb_overlay:
                fb_fun();
                break;
            case R.id.twitter_overlay:
                twit_fun();
                break;
            case R.id.sms_overlay:
                shareMenuMode = false;
                openOptionsMenu();
                break;
        }
    }

    /**
     * Same as onClickedFacebook, but through the digg service.
     */
    public void onClickedDigg(View v) 
    {
        if(tinyUrl==null)
        {
            showDialog("Page Error",new CharSequence[]{"Share option not intialized yet. Please try after few seconds"});
        }
        else
        {
            try{
                AddThis.shareItem(this, "digg", tinyUrl,
                        mShareTitle, mShareDescription);
                AddThis.setFavoriteMenuServices(this, "facebook", "twitter", "google");
            }catch (ATDatabaseException e) {
                e.printStackTrace();
            } catch (ATSharerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as onClickedFacebook, but through the twitter service.
     */
    public void onClickedTwitter(View v) {
        if(tinyUrl==null)
        {
            showDialog("Page Error", new CharSequence[]{"Share option not intialized yet. Please try after few seconds"});
        }
        else
        {
            try {
                AddThis.shareItem(this, "twitter", tinyUrl,
                        mShareTitle, mShareDescription);
                AddThis.setFavoriteMenuServices(this, "facebook", "twitter", "google");
            } catch (ATDatabaseException e) {
                e.printStackTrace();
            } catch (ATSharerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Back asks before closing. Yes finishes the activity, and No only closes the dialog.
     */
    @Override
    public void onBackPressed()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("Exit Application?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                finish();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {

            }
        });
        builder.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The back key is routed to onBackPressed here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            LiveLog.d("INDUS", "on key down");
            this.onBackPressed();
            // taken here, so the key's up stroke does not press back a second time
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the activity as hidden, so dialogs are not shown.
     */
    @Override
    public void onPause() 
    {    
        super.onPause();
        minimized = true;
    }
    /**
     * Tears everything down: cancels the notification, ends a running session in the page,
     * unregisters OVX, drops the listeners and clears the web views. killProcess then ends the
     * whole app process, so nothing queued after this runs.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if( notmgr!=null )
            notmgr.cancel(NOTIFY_ME_ID);
        if(ovxView != null && ovxView.isCallOn())
        {
            // Lets the page end its session too before the process goes away.
            mWebView.loadUrl("javascript:( function () { try{ OVX.Session.end();  }catch(e){ alert('exitcall'); } } ) ()");
        }
        ovxView.unregister();
        if( bannerAd!=null )
        {
            bannerAd = null;
        }
        menuAnimListener = null; 
        menuAnimatorListener = null;
        clearWebView(hiddenWebView);
        clearWebView(mWebView);
        clearWebView(imageWebView);
        menuAnimation = null;
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Refreshes the video orientation, raises the overlays during a call, and clears minimized.
     * Exceptions are dropped without a log.
     */
    @Override
    public void onResume() 
    {
        try
        {
            super.onResume();
            if(!direct_api)
                updateViewOnStatusChange();
            ovxView.updateVideoOrientation();
            LiveLog.d("INDUS", "onResume ---updateVideo");
            if(ovxView.isCallOn())
            {
                overlayControls.bringToFront();
                // tablets get the share controls only once the remote view is tapped
                if (shareControls != null)
                    shareControls.bringToFront();
            }
            minimized = false;
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Handler bound to the calling thread's looper; each message it handles refreshes the video
     * orientation.
     */
    public Handler delayUpdate(){
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ovxView.updateVideoOrientation();
                LiveLog.d("INDUS", "delayUpdate  ---updateVideo");
            }
        };
    }

    /**
     * Recomputes the panel as two thirds of each dimension. The values are swapped only when the
     * result is taller than wide and under 500 wide: 720x1280 gives 480x853, used as 853 wide and
     * 480 high. Visibility is saved before the params change and restored after.
     */
    public void resizeDrawingView() {
        int visibility = drawingPanel.getVisibility();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int panelHeight = (metrics.heightPixels * 2)/3;
        int panelWidth = (metrics.widthPixels * 2)/3;

        if(panelWidth<panelHeight && panelWidth < 500){
            drawingParams.width = panelHeight;
            drawingParams.height = panelWidth;
        }
        else{
            drawingParams.width = panelWidth;
            drawingParams.height = panelHeight;
        }

        drawingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        drawingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        drawingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        drawingPanel.setLayoutParams(drawingParams);
        drawingPanel.setVisibility(visibility);
    }

    /**
     * Reapplies the menu width from getMenuWidth, at full height.
     */
    void updateMenuLayout() {
        int menuWidth = (int) getMenuWidth();
        menuParams.width = menuWidth;
        menuParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        menuLayout.setLayoutParams(menuParams);
    }

    /**
     * Stops loading and frees a web view's state and caches; it does not destroy the view.
     */
    private void clearWebView(WebView web){
        web.stopLoading();
        web.clearFormData();
        web.clearAnimation();
        web.clearDisappearingChildren();
        web.clearView();
        web.clearHistory();
        web.destroyDrawingCache();
        web.freeMemory();
    }
    /**
     * Creates the menu's params at menu width and full height. The right-edge rule applies only
     * before API 11, where the panel is placed by layout; later versions place it with setX.
     */
    private void initMenuLayout() {
        menuLayout = (RelativeLayout) findViewById(R.id.trans);
        int menuWidth = (int) getMenuWidth();
        menuParams = new RelativeLayout.LayoutParams(menuWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        menuLayout.setLayoutParams(menuParams);
    }
}

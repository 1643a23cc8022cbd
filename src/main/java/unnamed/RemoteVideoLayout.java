/*
 * Shows the remote video as a movable, pinch-scalable window. While a gesture is in progress only
 * a placeholder image is drawn, and the live video is put back when the gesture ends. Touch
 * handling and ScaleListener update offsetX, offsetY and scaleFactor. onDraw paints the
 * placeholder at that offset and scale, and showRemoteVideo moves videoContainer into this layout
 * with the same size and position and publishes the geometry to OVXView.ovx_instance. Dragging or
 * pinching hides the live container, and releasing after such a gesture rebuilds it. Two taps
 * within 1100 ms either fit the window to the screen or open the menu, depending on the
 * constructor flags. offsetX, offsetY and remoteView are static, so every instance shares them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sydalia.ovx.OVXView;
import com.sydalia.stack.OVXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RemoteVideoLayout extends FrameLayout{
	/**
	 * Sentinel for no tracked finger; ACTION_UP and ACTION_CANCEL reset activePointerId to it.
	 */
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Static, so all instances share one window position; drag deltas are added to it and onDraw
	 * translates by it.
	 */
	public static float offsetX;
	public static float offsetY;
	/**
	 * Placeholder drawn by onDraw; its bounds of baseWidth by baseHeight, multiplied by
	 * scaleFactor, give the size of the video window.
	 */
	private Drawable gestureDrawable;
	private ScaleGestureDetector scaleDetector;
	private int baseWidth;
	private int activePointerId = INVALID_POINTER_ID;
	private float lastX;
	private float lastY;
	private float downX,downY;
	/**
	 * isParentOriginal stays true until videoContainer is first taken out of its original parent,
	 * after which parentLayout refers to this layout.
	 */
	private boolean hasMoved, isParentOriginal, isParentAttached;
	private Activity hostActivity;
	protected RelativeLayout videoContainer;
	private FrameLayout.LayoutParams containerParams;
	private RelativeLayout.LayoutParams remoteParams, localParams;
	private FrameLayout parentLayout;
	private FrameLayout container;
	/**
	 * Double tap fits to screen only when doubleTapAction is set and menuAction is not; it opens
	 * the menu only in the opposite combination.
	 */
	private boolean doubleTapAction, menuAction;
	/**
	 * Static and replaced with a fresh view from the session every time showRemoteVideo runs.
	 */
	public static View remoteView;
	public View localPreview;
	private int scaledHeight;
	private int scaledWidth;
	private int baseHeight;
	/**
	 * Zoom relative to the base size; ScaleListener clamps it and fitToScreen recomputes it.
	 */
	public float scaleFactor = 1.f;
    private boolean isReady = false;
    /**
     * Set on ACTION_DOWN and cleared once the finger travels more than 20 px or a pinch starts;
     * ACTION_UP uses it to tell a tap from a drag.
     */
    private boolean isClickPending;

    // tap detection
	long lastTapTime;
	final Handler tapHandler = new Handler();
	/**
	 * Shows the video at the last computed scaled size; moves, releases and double taps remove it
	 * from tapHandler.
	 */
	Runnable tapRunnable = new Runnable() {
	   @Override public void run() {
	      OVXLog.d("INDUS", "recreatevideo on single tap ");
	      showRemoteVideo(scaledWidth, scaledHeight);
	   }
	};
	/**
	 * Counts taps while a click is pending: 1 after the first tap, and it is reset to 0 or 1 after
	 * the second.
	 */
	int tapCount = 0;

	public RemoteVideoLayout(Context context, float screenWidth, float screenHeight, float offsetX, float offsetY,
			View videoContainer, View localPreview, View mainCommunicationView, boolean doubleTapAction, boolean menuAction) 
	{
		// The context must be an Activity because it is cast to one and later used for display
		// metrics and the window manager.
		super(context);
		// A FrameLayout skips onDraw by default, so without this line the placeholder would never
		// be painted.
		this.setWillNotDraw(false);
		this.hostActivity = (Activity) context;
		if(OVXView.remote_animURL!=null)
			OVXLog.d("INDUS", "Creating drawable from image:"+OVXView.remote_animURL);
		this.baseHeight = (int)screenHeight;
		this.baseWidth = (int)screenWidth;
		this.doubleTapAction = doubleTapAction;
		this.menuAction = menuAction;
		// Writes the static field, which moves the window for every instance.
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// The drag path points parentLayout at this alias once the container leaves its original
		// parent.
		this.container = this;
		//initialize videolayout parameters.
		prepareDrawable();
		this.videoContainer = (RelativeLayout) videoContainer;
		this.parentLayout = (FrameLayout) mainCommunicationView;
		this.isParentAttached = true;
		this.isParentOriginal =true;
		this.localPreview = localPreview;
	}// end of constructor

    private Bitmap createRoundedBitmap(Bitmap bitmap, int color, float radius, float borderStroke, Context ctx) {
        // Output has the source's pixel size, so the result can replace the source bitmap
        // directly.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int strokeColor = color;
        // Converts dp to pixels and truncates to whole pixels; for example 5 dp at a density of 2
        // gives a 10 px stroke.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderStroke, ctx.getResources().getDisplayMetrics());
        strokeWidth = (int) strokeWidth;
        float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, ctx.getResources().getDisplayMetrics());
        roundPx = (int) roundPx;
        Paint paint = new Paint();
        Rect min = new Rect(0, 0,bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(min);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Style.FILL);
        // Starts from fully transparent pixels, so anything outside the rounded rectangle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, which clips the
        // image to its shape.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, min, min, paint);
        paint.setColor(strokeColor);
        // The border is stroked over the clipped image with the same radius, so it follows the
        // rounded edge.
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // draw the border
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return result;
    }
    
	public static void extractAnimImage()
	{
		try
		{	String path = "/data/data/" + OVXView.activity.getPackageName().toString()+"/ovx_countdown_static.png";
			File imageFile = new File(path);
			if(!imageFile.exists())
			{
				InputStream inputStream =OVXView.class.getClassLoader().getResourceAsStream("com/sydalia/ovx/ovx_countdown_static.png");
				File part = new File(path + ".part"); // only a whole copy takes the image's name
				OutputStream out = new FileOutputStream(part);
				// Copies in 1 MiB chunks; the loop ends when read returns -1 at the end of the
				// stream.
				byte[] buf = new byte[1024*1024];
				int len;
				try {
					while((len=inputStream.read(buf))>0){
					    out.write(buf,0,len);
					}
				} finally {
					out.close();
					inputStream.close();
				}
				// The rename makes the image appear under its final name only after the full copy
				// is written, so the exists check on later calls never sees a partial file.
				part.renameTo(imageFile);
				OVXLog.d("INDUS","referenced resource:::"+ imageFile.getAbsoluteFile().toString() +"  size of file:::"+imageFile.length());
				OVXView.remote_animURL=imageFile.getAbsoluteFile().toString();
				imageFile.getAbsoluteFile().canExecute();
				imageFile.getAbsoluteFile().canRead();
				imageFile.getAbsoluteFile().canWrite();
				OVXLog.d("INDUS","Image Loaded");
			}
			else
			{
				OVXView.remote_animURL=imageFile.getAbsoluteFile().toString();
			}
		}catch(Exception e)
		{
			OVXLog.e("INDUS","EXCEPTION on retrieveing resource"+e);
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// The detector sees every event first, so isInProgress is up to date when ACTION_MOVE
		// decides between dragging and scaling.
		scaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		//We get the original bitmap, so we can calculate the scaled width and height this ways
		Rect originalBitmapBounds = new Rect();
		if(gestureDrawable!=null)
		gestureDrawable.copyBounds(originalBitmapBounds);
		final int scaledVideoHeight = (int)(originalBitmapBounds.height()*scaleFactor);
		final int scaledVideoWidth = (int)(originalBitmapBounds.width()*scaleFactor);
		scaledHeight = scaledVideoHeight;
		scaledWidth = scaledVideoWidth;
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {		
				// These fields are updated before the hit test, so a touch that misses still
				// resets the click state.
				isParentAttached = false;
				isClickPending = true;
				final float x = ev.getX();
				final float y = ev.getY();
				downX = x;
				downY = y;
				// Remember where we started
				lastX = x;
				lastY = y;
				// Save the ID of this pointer
				activePointerId = ev.getPointerId(0);		
				// Hit test with 30 px of slack; with offsetX 100 and width 480, x from 70 to 610
				// is accepted. Returning false on a down means this view gets no more events from
				// that gesture.
				if(x<offsetX-30 || x>offsetX+scaledVideoWidth+30)
					return false;
				if(y<offsetY-30 || y>offsetY+scaledVideoHeight+30)
					return false;
				return true; // must return some value. Return true as a drag can happen	
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Find the index of the active pointer and fetch its position
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);
				
				if(!scaleDetector.isInProgress()) {
					// Calculate the distance moved
					tapHandler.removeCallbacks(tapRunnable);	
					final float dx = x - lastX;
					final float dy = y - lastY;
					
					hasMoved = true;
					
					// The placeholder moves by the finger's delta since the previous event, and
					// onDraw picks up the new offset.
					offsetX += dx;
					offsetY += dy;
					// a move beyond the threshold cancels the pending click
					if((Math.abs(ev.getX() - downX) + Math.abs(ev.getY() - downY) >20) && isClickPending)
					{

						// The container is pulled out of its original parent only once; after that
						// parentLayout is this layout, where showRemoteVideo will add it back.
						if(isParentOriginal)
						{
							videoContainer.removeAllViews();
							parentLayout.removeView(videoContainer);
						    isParentOriginal = false;
						    parentLayout = container;
						}
						// While dragging, only the placeholder is visible, because the local
						// preview and the live container are hidden.
						if(localPreview!=null && OVXView.ovx_instance.islocalPreview)
							localPreview.setVisibility(View.INVISIBLE);
						if(videoContainer!=null)
							videoContainer.setVisibility(View.GONE);
						OVXLog.d("INDUS","setting click_flag to false --- condition1");
						isClickPending = false;
					}
					invalidate();
					if(OVXView.ovx_instance.clickListener!=null)
					OVXView.ovx_instance.clickListener.onMove();
				}
					else {
						// A pinch cancels the click and hides the live video immediately, whatever
						// distance was moved.
						hasMoved = true;
						if (isParentOriginal) {
							videoContainer
									.removeAllViews();
							parentLayout.removeView(videoContainer);
							isParentOriginal = false;
							parentLayout = container;
						}
						if (localPreview != null && OVXView.ovx_instance.islocalPreview)
							localPreview.setVisibility(View.INVISIBLE);
						if (videoContainer != null)
							videoContainer.setVisibility(View.GONE);
						OVXLog.d("INDUS",
								"setting click_flag to false --- condition2");
						isClickPending = false;
						if (OVXView.ovx_instance.clickListener != null)
							OVXView.ovx_instance.clickListener.onScale();
					}
				// Remember this touch position for the next move event
				lastX = x;
				lastY = y;
				break;
			}
			case MotionEvent.ACTION_UP: {
				// A pending click means a tap; otherwise this release ends a drag or pinch.
				if(isClickPending){
					tapCount++;
					// The first tap records its time and notifies the listener, and it breaks
					// without resetting activePointerId.
					if (tapCount==1) {
				      lastTapTime = System.currentTimeMillis();
				      OVXLog.d("INDUS","in remoteview ---  single tap gesture ");
				      //fire the pointer-up listener
				      if(OVXView.ovx_instance.clickListener!=null)
				    	  OVXView.ovx_instance.clickListener.onPointerUp();
				      break;
				    } else if (tapCount==2) {
				      long lastDoubleTapTime = System.currentTimeMillis();
				      // Example: taps 800 ms apart count as a double tap, while 1500 ms apart
				      // restart counting as a new first tap.
				      long difference = lastDoubleTapTime - lastTapTime;
				      OVXLog.d("INDUS","in remoteview ---  second click on tap  duration:"+difference);
				      if(difference>1100){// double tap too late.
					      OVXLog.d("INDUS","in remoteview ---  double tap gesture too late");
						  if(OVXView.ovx_instance.clickListener!=null)
							  OVXView.ovx_instance.clickListener.onPointerUp();
				    	    tapCount=1;
							lastTapTime = System.currentTimeMillis();
							break;
				      }else{// double tap
				    	OVXLog.d("INDUS","in remoteview ---  double tap gesture ");
				    	// fitToScreen rebuilds the video at full-screen geometry, and the count
				    	// resets so a third tap starts fresh.
				    	if(isClickPending && !menuAction && doubleTapAction)
				    	{
				    		tapHandler.removeCallbacks(tapRunnable);
				    		fitToScreen();
				    		if(OVXView.ovx_instance.clickListener!=null)
				    			OVXView.ovx_instance.clickListener.onDoubleClick();
				    		tapCount = 0;
				    		break;
				    	}
				    	else if(isClickPending && !doubleTapAction && menuAction)
				    	{
				    		OVXView.ovx_instance.showOVXMenu();
				    	}
				    	// Also reached when neither action flag combination applies, so the second
				    	// tap is simply consumed.
				    	tapCount = 0;
					  }
				    }
				}
				else{
					//fireclick
					tapHandler.removeCallbacks(tapRunnable);	
					// Rebuilds the live video at the size computed at the top of this event, using
					// the offset the drag left behind.
					showRemoteVideo(scaledVideoWidth, scaledVideoHeight);					
				}
				activePointerId = INVALID_POINTER_ID;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				activePointerId = INVALID_POINTER_ID;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				// The pointer index is packed into the action bits and is recovered by masking and
				// shifting.
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastX = ev.getX(newPointerIndex);
					lastY = ev.getY(newPointerIndex);
					activePointerId = ev.getPointerId(newPointerIndex);
				}
				break;
			}
		}
		
		return true; // we have consumed all the events at this level. On single tap, drag release events also get eaten up
		
	}

    @Override
    public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.save();
      int screenWidth = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
      int screenHeight = hostActivity.getWindowManager().getDefaultDisplay().getHeight();

      // Translating before scaling puts the drawable's origin at the offset while its size grows
      // by scaleFactor; save and restore keep the transform from leaking into later drawing.
      canvas.translate(offsetX,offsetY);
      canvas.scale(scaleFactor,scaleFactor);
      gestureDrawable.draw(canvas);
      canvas.restore();
    }
	
	/**
	 * Synchronized so that two calls cannot rebuild the container at the same time; while video is
	 * paused nothing happens.
	 */
	private synchronized void showRemoteVideo(int scaledVideoWidth, int scaledVideoHeight){
		if(OVXView.ovx_instance.video_pause)
		    return;
		if(isParentOriginal)
		{
			videoContainer.removeAllViews();
			parentLayout.removeView(videoContainer);
		    isParentOriginal = false;
		    parentLayout = this;
		}
		// The old remote view and local preview are removed so that fresh ones from the session
		// can be added below.
		if (videoContainer!=null)
		{
			videoContainer.setVisibility(View.VISIBLE);
			videoContainer.removeView(remoteView);
			if(localPreview!=null)
			{
				videoContainer.removeView(localPreview);
			}

		}
		
		// Detaches the container from its current parent before it is added again with new layout
		// parameters.
		parentLayout.removeView(videoContainer);
		remoteView = OVXView.avSession.startVideoConsumerPreview();
		containerParams = new FrameLayout.LayoutParams(scaledVideoWidth,scaledVideoHeight);
		// The remote view is 5 px smaller than the container and centred in it, so the container
		// background shows as a frame; 480x360 gives 475x355.
		remoteParams = new RelativeLayout.LayoutParams(scaledVideoWidth-5,scaledVideoHeight-5);
		remoteParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		remoteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		remoteParams.addRule(RelativeLayout.CENTER_VERTICAL);

		
		// Top-left gravity plus margins place the container exactly at the placeholder's offset.
		containerParams.setMargins((int)offsetX,(int)offsetY, 0, 0);
		containerParams.gravity =  Gravity.TOP | Gravity.LEFT;
		
		// The local preview is added only when it is enabled and isPacketTimerSet is false.
		if(OVXView.ovx_instance.islocalPreview && !OVXView.ovx_instance.isPacketTimerSet)
		{
			localPreview = OVXView.avSession.startVideoProducerPreview();
			OVXLog.d("INDUS","in remoteview adding localScaleX and localScaleY:"+remoteParams.width+":"+remoteParams.height+":"+(remoteParams.width*OVXView.ovx_instance.localScaleX)+":"+(remoteParams.height*OVXView.ovx_instance.localScaleY));
			localParams = new RelativeLayout.LayoutParams((int) OVXView.ovx_instance.getLocalViewWidth(), (int) OVXView.ovx_instance.getLocalViewHeight());
		    // Past 80% of the container width, the margins get 3 px of padding before scaling; for
		    // example localX 10 at scale 2 gives a left margin of 26 instead of 20.
		    if(OVXView.ovx_instance.getLocalViewWidth()>0.8*scaledVideoWidth)// give padding
		    {
		    	OVXLog.d("INDUS","recreatevideo localview with padding");
			    localParams.leftMargin = (int) ((OVXView.ovx_instance.localX+3)*scaleFactor);
			    localParams.topMargin = (int) ((OVXView.ovx_instance.localY+3)*scaleFactor); 
			    localParams.rightMargin = 3; 
			    localParams.bottomMargin = 3;
		    	
		    }
		    else
		    {
		    	OVXLog.d("INDUS","recreatevideo localview without padding");
			    localParams.leftMargin = (int) ((OVXView.ovx_instance.localX)*scaleFactor);
			    localParams.topMargin = (int) ((OVXView.ovx_instance.localY)*scaleFactor); 
			    localParams.rightMargin = 0; 
			    localParams.bottomMargin = 0;
		    }		    
			// A view can have only one parent, and adding it while it is still attached elsewhere
			// throws, so it is detached first.
			if(localPreview.getParent()!=null)
			{	
				((ViewManager)localPreview.getParent()).removeView(localPreview);
			}	
			videoContainer.addView(localPreview,localParams);
			// Brought in front of the remote view, which is added after it.
			videoContainer.bringChildToFront(localPreview);
		}
		if(remoteView.getParent() != null)
			((ViewManager)remoteView.getParent()).removeView(remoteView);
		videoContainer.addView(remoteView,remoteParams);
		parentLayout.addView(videoContainer,containerParams);
		videoContainer.requestLayout();
		videoContainer.bringToFront();

		// Zero radii give the background square corners.
		float[] outer = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		RoundRectShape rr = new RoundRectShape(outer, null, null);
		RoundedBorderDrawable backgroundDrawable = new RoundedBorderDrawable(rr,0,Color.LTGRAY,6);
		videoContainer.setBackgroundDrawable(backgroundDrawable);
		// Publishes the window's position and size so other code in OVXView can read them.
		OVXView.ovx_instance.remoteX = offsetX;
		OVXView.ovx_instance.remoteY = offsetY;
		OVXView.ovx_instance.remoteHeight =scaledVideoHeight;
		OVXView.ovx_instance.remoteWidth = scaledVideoWidth;
		if(OVXView.ovx_instance.clickListener!=null)
			OVXView.ovx_instance.clickListener.onPointerUp(); // error if clicklistener is null
		OVXLog.d("INDUS","remotewidth:"+OVXView.ovx_instance.remoteWidth + "-- remoteHeight:"+OVXView.ovx_instance.remoteHeight);
	}

    /**
     * Multiplies scaleFactor by each pinch step and clamps it to 0.1 through 10, then limits it
     * against the screen. In portrait the height may not reach screen height plus 100 px, and in
     * landscape the width may not. In both orientations a height below 200 px resets the factor so
     * the height is exactly 200. Example: 240 px bounds on a 1920 px portrait screen cap the
     * factor at 2020/240, about 8.42, and set a floor of 200/240, about 0.83.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private Matrix matrix = new Matrix();

        @Override
		public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
      	  	scaleFactor = Math.max(.1f, Math.min(scaleFactor, 10.0f));
      	  	//now we can work out the scaled width and height if we have it ready 
      		  if(gestureDrawable!=null){
      		  Rect originalBitmapBounds = new Rect();
      		  gestureDrawable.copyBounds(originalBitmapBounds);
      		  final int scaledVideoHeight = (int)(originalBitmapBounds.height()*scaleFactor);
      		  final int scaledVideoWidth = (int)(originalBitmapBounds.width()*scaleFactor);
      		  final int minHeightSize = 200;
      		  final int minWidthSize = 200;
      		  final int leeway = 100;
      		  if(OVXView.ovx_instance.getScreenHeight()> OVXView.ovx_instance.getScreenWidth()) //in portrait mode
      		  {
	      		  if(scaledVideoHeight>= OVXView.ovx_instance.getScreenHeight()+ leeway){
	      			  scaleFactor = (float)(OVXView.ovx_instance.getScreenHeight()+ leeway)/originalBitmapBounds.height(); 
	      		  }else if(scaledVideoHeight<minHeightSize){
	      		 	scaleFactor = (float)(minHeightSize)/(float)originalBitmapBounds.height();
	      		  }
      		  }
      		  else// landscape
      		  {
          		  if(scaledVideoWidth>= OVXView.ovx_instance.getScreenWidth()+ leeway){
          			  scaleFactor = (float)(OVXView.ovx_instance.getScreenWidth()+ leeway)/originalBitmapBounds.width(); 
          		  }else if(scaledVideoHeight<minWidthSize){
          		 	scaleFactor = (float)(minHeightSize)/(float)originalBitmapBounds.height();
          		  }
      		  }
      		 }

            invalidate();
            // Returning true marks the step as handled, so the next getScaleFactor is measured
            // from this point rather than accumulated.
            return true;
        }
    }

    public void prepareDrawable(){
	    	// The bitmap is built only once; later calls just reset its bounds.
	    	if(gestureDrawable==null){
	    		OVXLog.d("INDUS"," ovx_instance:"+OVXView.ovx_instance);
	    		Bitmap bmpSource = null;
	    		bmpSource = BitmapFactory.decodeFile(OVXView.remote_animURL);
	    		// When decoding fails, a transparent bitmap of the base size is used instead.
	    		if (bmpSource == null) {
	    			bmpSource = Bitmap.createBitmap(baseWidth, baseHeight, Config.ARGB_8888);
		        }
	    		// Applies square corners and a 5 dp light grey border.
	    		bmpSource = createRoundedBitmap(bmpSource, Color.LTGRAY, 0, 5, hostActivity);
	    		gestureDrawable = new BitmapDrawable(getResources(),  bmpSource);
	          	OVXLog.d("INDUS","Using image for gesture --- animurl:"+OVXView.remote_animURL+ "bmpSource in remoteView:"+bmpSource);
	    	}
    	// Bounds always go back to the base size, so the image is stretched to baseWidth by
    	// baseHeight and scaling is relative to that size.
    	gestureDrawable.setBounds(0, 0, baseWidth, baseHeight);
    }

    public Drawable createGestureDrawable(){
    	// Builds the same bordered bitmap as prepareDrawable but returns a new drawable on every
    	// call, without storing it or setting its bounds.
    	Bitmap bmpSource = null;
    	bmpSource = BitmapFactory.decodeFile(OVXView.remote_animURL);
		if (bmpSource == null) {
			bmpSource = Bitmap.createBitmap(baseWidth, baseHeight, Config.ARGB_8888);
        }
		bmpSource = createRoundedBitmap(bmpSource, Color.LTGRAY, 0, 5, hostActivity);
    	Drawable gestureDrawable = new BitmapDrawable(getResources(),  bmpSource);
      	OVXLog.d("INDUS","Using image for gesture --- animurl:"+OVXView.remote_animURL+ "bmpSource in remoteView:"+bmpSource);
    	return gestureDrawable;
    }

	public void addExternalView(View v,  ViewGroup.LayoutParams params)
	{
		// Detaches the view from any current parent, since a view cannot be added while it has
		// one.
		if(v.getParent()!=null)
			((ViewGroup)v.getParent()).removeView(v);
		OVXLog.d("INDUS", "adding external view in remoteView");
		videoContainer.addView(v,params);
		videoContainer.requestLayout();
	}

	
	void fitToScreen()
		{
			int screenWidth = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight = hostActivity.getWindowManager().getDefaultDisplay().getHeight();
			// Example: on a 1080x1920 portrait screen the width ratio is 3.375, giving a height of
			// 810, offsetY (1920 - 810) / 2 = 555 and offsetX 0.
			float variableWidthRatio = (float) screenWidth/320 ;  // scale ratios relative to a 320 x 240 reference size
			float variableHeightRatio = (float) screenHeight/240 ;
			OVXLog.d("INDUS","width variable ratio  :::"+ variableWidthRatio);		
			OVXLog.d("INDUS","height variable ratio  :::"+ variableHeightRatio);		
			if(hostActivity.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT)
			{
				scaledWidth = screenWidth;
				scaledHeight = (int) (240*variableWidthRatio);
				offsetY = (screenHeight - (int) (240*variableWidthRatio))/2;
				offsetX = 0;
			}
			else
			{
				// Example: on a 1920x1080 landscape screen the height ratio is 4.5, giving a width
				// of 1440, a height of 1069 and offsetX 240.
				scaledWidth = (int) (320*variableHeightRatio);
				scaledHeight = (int) (screenHeight*0.99);
				offsetX = (screenWidth - (int) (320*variableHeightRatio))/2;
				offsetY = 0;
			}
			// Derived from width only, so the placeholder's width matches scaledWidth and its
			// height follows the base aspect ratio.
			scaleFactor = (float) scaledWidth/baseWidth;
			invalidate();
			OVXLog.d("INDUS","mScaleFactor:"+scaleFactor);
			// The live video is rebuilt immediately at the new geometry, with no need to wait for
			// a touch.
			showRemoteVideo(scaledWidth, scaledHeight);
		}
}

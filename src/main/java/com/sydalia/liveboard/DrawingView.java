/*
 * Records finger strokes as Path objects, each with its own Paint, and draws them all in onDraw.
 * When a stroke ends, it copies the drawing_board layout into a bitmap buffer that setBitmap can
 * show in bufferView. setActivity must run before a touch ends and before clearBuffer or
 * setBitmap, because drawingBoard and bufferView are looked up from that activity. colorIndex and
 * widthIndex pick the color and width that the next touch-down uses.
 */
package com.sydalia.liveboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends ImageView{

    /**
     * Default stroke width
     */
    private static float defaultStrokeWidth = 20;
    /**
     * Half of the default stroke width
     */
    private static final float halfStrokeWidth = defaultStrokeWidth / 2;
    /**
     * Parallel lists: onDraw draws path i with paint i, so every add to paths is followed by an
     * add to paints.
     */
    private List<Path> paths = new ArrayList<Path>();
    private List<Paint> paints = new ArrayList<Paint>();
    /**
     * Holds the current gesture's path
     */
    private Path currentPath;
    private final RectF bounds = new RectF();
    private ImageView bufferView;
    public Activity parentactivity;
    private RelativeLayout drawingBoard;
    Paint paint = new Paint();
    private float lastX;
    private float lastY;

    private Bitmap buffer;
    private Bitmap drawingCache;
    /**
     * colorIndex indexes colors (0 to 4) and widthIndex indexes strokeWidths. For example,
     * widthIndex 1 gives a 13 px stroke, and any value outside 0 to 2 keeps the 20 px default.
     */
    int colorIndex, widthIndex;
    private int[] colors = new int[]{
            Color.BLUE,
            Color.GREEN,
            Color.YELLOW,
            Color.RED,
            Color.WHITE
    };

    private int[] strokeWidths = new int[]{
            5,
            13,
            20
    };

    /**
     * Starts both lists with one empty path and a default paint, so they begin paired.
     */
    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentPath = new Path();
        paths.add(currentPath);
        paint = new Paint();
        paints.add(paint);
    }

    /**
     * Clears all the drawn paths
     */
    public void clear() {
        // Each path is reset but kept in the list, so both lists keep their entries and stay
        // paired by index.
        for (Path path : paths) {
            path.reset();
        }

        invalidate();
    }

    public void clearBuffer() {
        buffer = null;
        bufferView.setImageBitmap(buffer);
    }

    public void setActivity(Activity act) {
        parentactivity = act;
        bufferView = (ImageView) parentactivity.findViewById(R.id.bufferView);
        drawingBoard = (RelativeLayout) parentactivity
                .findViewById(R.id.drawing_board);
        bufferView.setAdjustViewBounds(true);
    }

    /**
     * Clears the live strokes and shows the captured buffer, but only after an ACTION_UP has
     * fetched a drawing cache.
     */
    public void setBitmap(){
        clear();
        if(drawingCache!=null){
            bufferView.setImageBitmap(buffer);
            LiveLog.d("INDUS","Image is not null setting buffer bitmap in view");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int i = 0;
        for (Path path : paths) {
            canvas.drawPath(path, paints.get(i));
            i++;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        final float eventX = motionEvent.getX();
        final float eventY = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                paths.add(currentPath);
                paint = new Paint();
                paints.add(paint);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(defaultStrokeWidth);
                paint.setColor(colors[colorIndex]);
                // For widthIndex 0, 1 or 2, a second path and paint become current, with the width
                // taken from strokeWidths. The first pair stays empty in the lists. Example:
                // widthIndex 0 with colorIndex 0 draws a blue 5 px stroke.
                if(widthIndex==0||widthIndex==1||widthIndex==2){
                    currentPath = new Path();
                    paths.add(currentPath);
                    paint = new Paint();
                    paints.add(paint);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeWidth(strokeWidths[widthIndex]);
                    paint.setColor(colors[colorIndex]);
                }
                currentPath.moveTo(eventX, eventY);

                lastX = eventX;
                lastY = eventY;
                currentPath.moveTo(eventX, eventY);

                // Returning true on down is what lets this view receive the move and up events
                // that follow.
                return true;

            case MotionEvent.ACTION_UP:
                // Batched samples are added first so the path follows the finger in time order
                // before reaching the final point.
                storePathHistory(motionEvent);
                currentPath.lineTo(eventX, eventY);

                // The cache must be enabled for getDrawingCache to render the board. The copy is
                // taken as a mutable ARGB_8888 bitmap before destroyDrawingCache releases the
                // cached one.
                drawingBoard.setDrawingCacheEnabled(true);

                // Copy the drawing board into the buffer bitmap
                drawingCache = drawingBoard.getDrawingCache();
                if(drawingCache!=null && !drawingCache.isRecycled()){
                    buffer = drawingCache.copy(Bitmap.Config.ARGB_8888, true);
                    drawingBoard.setDrawingCacheEnabled(false);
                    drawingBoard.destroyDrawingCache();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                storePathHistory(motionEvent);
                currentPath.lineTo(eventX, eventY);

                break;
            // Other actions, such as cancel, are not handled and cause no redraw.
            default:
                return false;

        }

        invalidate();

        // Save the current x, y
        lastX = eventX;
        lastY = eventY;
        return true;


    }

    /**
     * getHistorySize counts the samples batched into this event, oldest first. Each one becomes a
     * lineTo on the current path.
     */
    public void storePathHistory(MotionEvent motionEvent) {
        final int historySize = motionEvent.getHistorySize();
        // Store change history
        for (int i = 0; i < historySize; ++i) {
            final float historicalX = motionEvent.getHistoricalX(i);
            final float historicalY = motionEvent.getHistoricalY(i);
            currentPath.lineTo(historicalX, historicalY);

        }
    }


}

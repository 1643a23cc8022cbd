/*
 * Draws its shape twice, first filled and then outlined, with two paints built once in the
 * constructor from the drawable's own paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A shape filled with one colour and outlined with another.
 */
public class RoundedBorderDrawable extends ShapeDrawable {
	private final Paint fillPaint;
	private final Paint strokePaint;

	public RoundedBorderDrawable(Shape shape, int fillColor, int strokeColor, int strokeWidth) {
		super(shape);
		fillPaint = new Paint(getPaint());
		fillPaint.setColor(fillColor);
		// The stroke paint starts as a copy of the fill paint, then its style, width and colour
		// are overridden.
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		// The fill is drawn first so the outline stays on top, and the paint passed in is not
		// used.
		shape.draw(canvas, fillPaint);
		shape.draw(canvas, strokePaint);
	}
}

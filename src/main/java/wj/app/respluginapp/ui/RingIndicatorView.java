/*
 * Draws a square ring progress indicator: a full background circle, then a secondary arc and a
 * primary arc, both starting at the top and sweeping clockwise by a percentage. init builds three
 * stroke paints from colour resources. setPercents stores the values and invalidates, and
 * onMeasure squares the view and recomputes the arc bounds that onDraw uses.
 */
package wj.app.respluginapp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import wj.app.main.R;

public class RingIndicatorView extends View
{
	public RingIndicatorView(Context context)
	{
		super(context);
		init();
	}
	public RingIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	public RingIndicatorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	private void init()
	{
		setWillNotDraw(false);
		Resources resources = getResources();
		int background = resources.getColor(R.color.ring_indicator_background);
		int percents = resources.getColor(R.color.ring_indicator_percents);
		int secondaryPercents = resources.getColor(R.color.ring_indicator_secondary_percents);
		// Fixed stroke width in pixels; onMeasure also uses it as the inset of the arc bounds.
		stroke = 40f;
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(stroke);
		backgroundPaint.setColor(background);
		// Copying the background paint gives both percent paints the same anti-aliasing, stroke
		// style and width, so only the colour differs.
		percentsPaint = new Paint(backgroundPaint);
		percentsPaint.setColor(percents);
		secondaryPercentsPaint = new Paint(backgroundPaint);
		secondaryPercentsPaint.setColor(secondaryPercents);
		// Empty bounds until the first measure pass, so nothing visible is drawn before layout.
		rectF = new RectF();
	}
	
	public void setPercents(float percents)
	{
		this.percents = percents;
		// The one-argument form clears the secondary arc so a stale value is not left drawn.
		this.secondaryPercents = 0f;
		invalidate();
	}
	
	public void setPercents(float percents, float secondaryPercents)
	{
		this.percents = percents;
		this.secondaryPercents = secondaryPercents;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawArc(rectF, 0f, 360f, false, backgroundPaint);
		// Sweep is percents/100*360, e.g. 25 gives 90 degrees; -90 starts at the top, and the
		// primary arc is drawn after the secondary so it covers it where they overlap.
		canvas.drawArc(rectF, -90f, secondaryPercents/100f*360f, false, secondaryPercentsPaint);
		canvas.drawArc(rectF, -90f, percents/100f*360f, false, percentsPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth(),
				height = getMeasuredHeight(),
				side = width>height ? height : width;
		// Uses the smaller measured side for both dimensions, e.g. 300x200 becomes 200x200.
		setMeasuredDimension(side+0, side+0);
		// Insets by the full stroke on each side; the stroke is centred on the path, so half of it
		// still fits inside the view.
		rectF = new RectF(0f+stroke, 0f+stroke, side-stroke, side-stroke);
	}

	
	private float stroke, percents, secondaryPercents;
	private Paint backgroundPaint, percentsPaint, secondaryPercentsPaint;
	private RectF rectF;
}

// Stand-in for the third-party ProgressWheel view: a rim, an arc of the progress (0 to 360
// degrees) and a text in its centre.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;
	private String text = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 12 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(Color.rgb(0, 150, 0));
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(3 * width);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		// Also sets the content description, which the tests read; the real ProgressWheel only
		// stores the text for drawing.
		setContentDescription(text);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = rimPaint.getStrokeWidth();
		RectF bounds = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		canvas.drawText(text, getWidth() / 2f,
				(getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
	}
}

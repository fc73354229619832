// Stand-in for Todd Davies' ProgressWheel (com.todddavies.components.progressbar, not served by any
// registry here). Draws a ring, an arc of `progress` degrees (0..360) from the top and the text in
// the middle; spin() turns a quarter arc round until setProgress is called. No XML attributes.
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
	private final RectF bounds = new RectF();
	private int progress;
	private String text = "";
	private boolean spinning;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(6 * density);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.set(rimPaint);
		barPaint.setColor(0xFF1E88E5);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setProgress(int degrees) {
		spinning = false;
		progress = degrees;
		invalidate();
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float r = (Math.min(w, h) - rimPaint.getStrokeWidth()) / 2;
		bounds.set(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(bounds, progress - 90, 90, false, barPaint);
			progress = (progress + 8) % 360;
			postInvalidateDelayed(16);
		} else {
			canvas.drawArc(bounds, -90, progress, false, barPaint);
		}
		canvas.drawText(text, w / 2, h / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}

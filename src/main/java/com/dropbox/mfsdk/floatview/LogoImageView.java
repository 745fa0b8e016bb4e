package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The float button's logo. It can show a red dot, drawn at the top corner away from the screen
 * edge the button is docked on.
 */
public class LogoImageView extends ImageView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showDot;
    private boolean dockedRight;

    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The color is set once; the dock and dot setters invalidate so that onDraw runs again.
        dotPaint.setColor(Color.RED);
    }

    public void dockLeft() {
        dockedRight = false;
        invalidate();
    }

    public void dockRight() {
        dockedRight = true;
        invalidate();
    }

    public void setIsShowDot(boolean isShowDot) {
        showDot = isShowDot;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            // An eighth of the width: a 96px logo gives radius 12, with the circle centred 12px in
            // from each edge so it stays inside the view.
            float radius = getWidth() / 8f;
            // Docked right puts the dot at the top left. The default, docked left, puts it at the
            // top right.
            canvas.drawCircle(dockedRight ? radius : getWidth() - radius, radius, radius, dotPaint);
        }
    }
}

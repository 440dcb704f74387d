// Stand-in for zcw's ToggleButton, which no registry serves: a switch that a tap turns on or
// off, drawn as a track with its knob, and that reports each change.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void toggle() {
        if (toggleOn) {
            setToggleOff();
        } else {
            setToggleOn();
        }
    }

    public void setToggleOn() {
        set(true);
    }

    public void setToggleOff() {
        set(false);
    }

    private void set(boolean on) {
        toggleOn = on;
        invalidate();
        if (listener != null) {
            listener.onToggle(on);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        // The colors are fixed and the knob jumps straight to its new side, whereas zcw's widget
        // reads its colors from XML attributes and animates the knob across.
        paint.setColor(toggleOn ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
        canvas.drawRoundRect(0, 0, getWidth(), h, h / 2f, h / 2f, paint);
        paint.setColor(Color.WHITE);
        float cx = toggleOn ? getWidth() - h / 2f : h / 2f;
        canvas.drawCircle(cx, h / 2f, h / 2f - 2, paint);
    }
}

// Stand-in for SpinKit, which no registry serves: five bars of the sprite's colour.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Wave extends Sprite {

    private static final int BARS = 5;

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float left = bounds.left + i * 2 * width;
            canvas.drawRect(left, bounds.top, left + width, bounds.bottom, paint);
        }
    }
}

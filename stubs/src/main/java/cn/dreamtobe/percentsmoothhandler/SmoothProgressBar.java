// Stand-in for SmoothProgressBar, which no registry serves: a horizontal bar that takes its
// progress as a fraction from 0 to 1.
package cn.dreamtobe.percentsmoothhandler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setSmoothPercent(float percent) {
        setProgress(Math.round(Math.min(1f, Math.max(0f, percent)) * getMax()));
    }
}

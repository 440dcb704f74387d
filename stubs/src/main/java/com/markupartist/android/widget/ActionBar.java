// Stand-in for the markupartist ActionBar widget (the app's own copy of it was never published to
// a registry): a bar with a home button, a logo and a title. A tap on the home button runs the
// home action, or the close listener.
package com.markupartist.android.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    public static class IntentAction implements Action {
        private final Context context;
        private final Intent intent;
        private final int drawable;

        public IntentAction(Context context, Intent intent, int drawable) {
            this.context = context;
            this.intent = intent;
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }

        @Override
        public void performAction(View view) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private final ImageButton homeButton;
    private final ImageView logo;
    private final TextView title;
    private boolean homeAsUp;
    private boolean hasHomeAction;

    /**
     * The bar is put together in code from three plain views and reads no custom attributes from
     * attrs; the markupartist widget instead inflates its own layout, with a home area, a title
     * and a row of action items.
     */
    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        homeButton = new ImageButton(context);
        homeButton.setVisibility(GONE);
        logo = new ImageView(context);
        logo.setVisibility(GONE);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(16, 0, 16, 0);
        addView(homeButton);
        addView(logo);
        addView(title);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        homeAsUp = show;
        // Here the home button shows only when home-as-up is on and a home action or close
        // listener has been set, in whichever order the two calls come.
        homeButton.setVisibility(homeAsUp && hasHomeAction ? VISIBLE : GONE);
    }

    public void setHomeLogo(int resId) {
        logo.setImageResource(resId);
        logo.setVisibility(VISIBLE);
    }

    public void setHomeAction(final Action action) {
        setHome(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        }, action.getDrawable());
    }

    public void setHomeClose(OnClickListener listener, int drawable) {
        setHome(listener, drawable);
    }

    private void setHome(OnClickListener listener, int drawable) {
        homeButton.setImageResource(drawable);
        homeButton.setOnClickListener(listener);
        hasHomeAction = true;
        setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** The home button, as a user taps it. */
    public View getHomeButton() {
        return homeButton;
    }
}

package com.ralvenor.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The SDK's button. Built in code it takes its size in px, and may dim while pressed so a press
 * is seen.
 */
public class MyButton extends Button {

    private boolean pressEffect;

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyButton(Context context, int width, int height, boolean pressEffect) {
        super(context);
        this.pressEffect = pressEffect;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressEffect) {
            setAlpha(isPressed() ? 0.6f : 1f);
        }
    }
}

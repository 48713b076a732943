/*
 * Shows a string on a TextView one character at a time by posting a Runnable to a main-thread
 * Handler every mDelay milliseconds. animateText resets the index and restarts the chain.
 */
package com.vksindia.typewritter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that shows its text one character at a time. */
public class Typewriter extends TextView {
    private CharSequence mText = "";
    private int mIndex;
    private long mDelay = 150;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // The post-increment ends the prefix at the old index, so the first tick shows
            // nothing. With "abc" at 150 ms, the view shows "", "a", "ab" and "abc" at 150, 300,
            // 450 and 600 ms, and then the chain stops.
            setText(mText.subSequence(0, mIndex++));
            if (mIndex <= mText.length())
                mHandler.postDelayed(characterAdder, mDelay);
        }
    };

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
        setText("");
        // Dropping pending posts first stops a second call from running two chains at once.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }
}

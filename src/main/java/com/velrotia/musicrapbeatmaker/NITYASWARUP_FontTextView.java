/*
 * A TextView that draws its text in the Poppins-Regular_0.ttf font from the app's assets. Each of
 * the three constructors, for creation in code, from XML, and from XML with a default style, loads
 * that font and applies it after the superclass setup, so the view ends up with that typeface
 * however it is built.
 */
package com.velrotia.musicrapbeatmaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NITYASWARUP_FontTextView extends TextView {

    public NITYASWARUP_FontTextView(Context context) {
        super(context);
        Typeface myfont = Typeface.createFromAsset(context.getAssets(),
                "Poppins-Regular_0.ttf");
        setTypeface(myfont);
    }

    public NITYASWARUP_FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface myfont = Typeface.createFromAsset(context.getAssets(),
                "Poppins-Regular_0.ttf");
        setTypeface(myfont);
    }

    public NITYASWARUP_FontTextView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        Typeface myfont = Typeface.createFromAsset(context.getAssets(),
                "Poppins-Regular_0.ttf");
        setTypeface(myfont);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}

package com.velrotia.musicrapbeatmaker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Sizes a view's existing layout params from a 1080x1920 design, through the scaling of
 * NITYASWARUP_Helper, so the rules and gravity the layout gave the view stay.
 */
public class NITYASWARUP_Utl {

    public static void SetUIRelative(Context context, View view, int w, int h) {
        NITYASWARUP_Helper.getheightandwidth(context);
        NITYASWARUP_Helper.setSize(view, w, h);
        view.requestLayout();
    }

    /**
     * Both sides scale by the width, so a square design stays square.
     */
    public static void SetUIRelativeVivo(Context context, View view, int w, int h) {
        NITYASWARUP_Helper.getheightandwidth(context);
        NITYASWARUP_Helper.setSize(view, w, h, true);
        view.requestLayout();
    }

    public static void SetUILinear(Context context, View view, int w, int h) {
        SetUIRelative(context, view, w, h);
    }

    /**
     * The left margin scales by the width and the top margin by the height, like the sides.
     */
    public static void SetUILinearTopMargin(Context context, View view, int w, int h, int left, int top) {
        SetUIRelative(context, view, w, h);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = NITYASWARUP_Helper.setWidth(left);
        params.topMargin = NITYASWARUP_Helper.setHeight(top);
    }
}

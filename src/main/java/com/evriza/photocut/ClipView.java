/*
 * Draws a crop overlay: a translucent black mask over the whole view except a centred square, plus
 * a 2-pixel white outline around that square. The square's side is the view width minus twice
 * BORDERDISTANCE, and it is centred vertically, so it suits portrait views taller than they are
 * wide.
 */
package com.evriza.photocut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

    /**
     * Horizontal gap in pixels between each side edge of the view and the crop square; the
     * square's left edge sits at this x and its right edge at width minus this.
     */
    public static final int BORDERDISTANCE = 50;
    private Paint mPaint;

    public ClipView(Context context)
    {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mPaint = new Paint();
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // For example, with width 1080 and height 1920 the side is 980, so the square spans y 470
        // to 1450 and x 50 to 1030.
        int borderlength = width - BORDERDISTANCE *2;
        mPaint.setColor(0xaa000000);
        // Four rectangles tile the area around the square: full-width bands above and below it,
        // then side strips level with it.
        canvas.drawRect(0,0,width,(height- borderlength)/2,mPaint);

        canvas.drawRect(0,(height+ borderlength)/2,width,height,mPaint);

        canvas.drawRect(0,(height- borderlength)/2, BORDERDISTANCE,(height+ borderlength)/2,mPaint);

        // borderlength plus BORDERDISTANCE equals width minus BORDERDISTANCE, so the right strip
        // starts exactly at the square's right edge.
        canvas.drawRect(borderlength+ BORDERDISTANCE,(height- borderlength)/2,width,(height+ borderlength)/2,mPaint);

        // The outline is drawn after the mask so it lies on top of the darkened area.
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);

        canvas.drawLine(BORDERDISTANCE, (height- borderlength)/2,width- BORDERDISTANCE,(height- borderlength)/2,mPaint);

        canvas.drawLine(BORDERDISTANCE,(height+ borderlength)/2,width- BORDERDISTANCE,(height+ borderlength)/2,mPaint);

        canvas.drawLine(BORDERDISTANCE, (height- borderlength)/2, BORDERDISTANCE,(height+ borderlength)/2,mPaint);

        canvas.drawLine(width- BORDERDISTANCE,(height- borderlength)/2,width- BORDERDISTANCE,(height+ borderlength)/2,mPaint);
    }
}

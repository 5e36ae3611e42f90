package com.fenvevo.merchant.ui.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button drawn as one segment of a segmented control. It shows centred text, a left divider
 * unless it is the first segment, and a highlight bar while checked.
 */
public class ButtonSegment extends RadioButton
{
    private final String TAG = "ButtonSegment";

    /**************************************************
     *      Constants Highlight Bar
     *************************************************/
    private final int kHighlightBar_Height = 6;

    private final String kXML_Namespace = "http://schemas.android.com/apk/res/android";
    private final String kXML_Tag_TextSize = "textSize";
    private final String kXML_Tag_TextColor = "textColor";
    private final String kXML_Tag_BackgroundColor = "background";

    /**************************************************
     *      Defaults
     *************************************************/
    private final int kDef_TextSize = 12;
    private final int kDef_BackgroundColor = Color.rgb(233, 234, 234);
    private final int kDef_HighlightColor = Color.rgb(44, 184, 230);
    private final int kDef_TextColor = Color.rgb(102, 117, 133);

    /***************************************************
     *  Member Variables
     **************************************************/
    private int _highlightColor = kDef_HighlightColor;
    private int _index = 0;

    /***************************************************
     *  Construction
     **************************************************/
    public ButtonSegment(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Sets the values from the XML attributes, falling back to the defaults.
        int textSize = attrs.getAttributeIntValue(kXML_Namespace, kXML_Tag_TextSize, kDef_TextSize);
        // TextView.setTextSize(float) uses scaled pixels, so the default 12 means 12sp.
        setTextSize(textSize);

        int textColor = attrs.getAttributeIntValue(kXML_Namespace, kXML_Tag_TextColor, kDef_TextColor);
        setTextColor(textColor);

        int backgroundColor = attrs.getAttributeIntValue(kXML_Namespace, kXML_Tag_BackgroundColor, kDef_BackgroundColor);
        setBackgroundColor((backgroundColor));
    }
    public ButtonSegment(Context context) {
        super(context);

        //Sets the default values.
        setTextSize(kDef_TextSize);
        setTextColor(kDef_TextColor);
        setBackgroundColor(kDef_BackgroundColor);
    }

    /***************************************************
     *  Public Methods
     **************************************************/
    public void setIndex(int pIndex)
    {
        // Index 0 marks the first segment, which gets no divider.
        _index = pIndex;
    }
    public void setHighlightColour(int pColour)
    {
        _highlightColor = pColour;
    }

    /***************************************************
     *  Overridden Methods
     **************************************************/
    @Override
    public void onDraw(Canvas pCanvas)
    {
        String text = getText().toString();

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //Draws the background.
        getBackground().draw(pCanvas);

        //If the current index isnt the first then draw a divider.
        if(_index != 0)
        {
            paint.setColor(getCurrentTextColor());
            // The divider runs from y=7 to just above the highlight bar. With a height of 48 it
            // ends at 48 - 6 - 1 = 41.
            pCanvas.drawLine(0, 7, 0, this.getHeight() - kHighlightBar_Height - 1, paint);
        }

        //Get the bounds of the text, use width to scale its width centrally.
        Rect bounds = new Rect();
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        paint.getTextBounds(text, 0, text.length(), bounds);

        //Use the pre-calculated width and center in the parent center vertical aligned.
        int x = (getWidth() - bounds.width()) / 2;
        // The baseline is moved down by half the text height. Height 48 and text height 14 give 24
        // + 7 = 31.
        int y = getHeight() / 2;

        //Draws the text in the reference of the middle of the bounding area.
        pCanvas.drawText(text, x, y + bounds.height() / 2, paint);

        // The highlight bar is 6 px tall and is drawn only while this segment is checked.
        if(this.isChecked())
        {
            //Draw the item checked bar.
            paint.setColor(_highlightColor);
            pCanvas.drawRect(0, this.getHeight() - kHighlightBar_Height, this.getWidth(), this.getHeight(), paint);
        }
    }
}

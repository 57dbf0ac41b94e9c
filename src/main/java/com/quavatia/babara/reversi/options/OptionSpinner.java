/*
 * A tappable row with a label image and one value image beside it. Each release inside its box
 * advances to the next value, wrapping to the first, and getValue returns the tag of the value
 * shown. setLabel and every addValue must come before init, because init sizes the node and
 * attaches only the sprites present at that moment. All values start hidden, so nothing shows and
 * getValue returns -1 until setValue or a tap picks one. Small screens get a 0.8 scale.
 */
package com.quavatia.babara.reversi.options;

import android.view.MotionEvent;

import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.storage.ResourceCache;

import java.util.ArrayList;

import org.a.g.f;
import org.a.g.g;
import org.a.l.c;
import org.a.l.d;

public class OptionSpinner extends f
{
    /**
     * Only the initial list capacity; the difficulty spinner adds four values and the list grows
     * to hold them.
     */
    private final int maxValues = 3;

    private d cachedBoundingBox = null;

    private g labelSprite = null;
    private ArrayList<g> valueSprites = null;

    private int value = -1, index = 0;

    public OptionSpinner()
    {
        super();
        if (ScreenUtils.isSmallScreen())
            super.setScale(0.8f);
    }

    private float maxValueWidth()
    {
        float maxWidth = 0;
        if (valueSprites != null)
        {
            int size = valueSprites.size();
            for (int i = 0; i < size; i++)
            {
                g sprite = valueSprites.get(i);
                maxWidth = sprite.getContentSizeRef().a > maxWidth ? sprite.getContentSizeRef().a : maxWidth;
            }
        }
        return maxWidth;
    }

    public void addValue(String imagePath, int tag)
    {
        if (valueSprites == null)
        {
            valueSprites = new ArrayList<g>(maxValues);
        }
        g sprite = g.sprite(ResourceCache.getInstance().get(imagePath));
        sprite.setTag(tag);
        sprite.setVisible(false);
        valueSprites.add(sprite);
    }

    @Override
    public d getBoundingBox()
    {
        if (cachedBoundingBox == null)
            cachedBoundingBox = super.getBoundingBox();
        return cachedBoundingBox;
    }

    public int getValue()
    {
        return value;
    }

    public void init()
    {
        // setLabel must have run first. The content size adds the largest value from maxValueWidth
        // to the label's, so any value fits beside the label.
        float width = labelSprite.getContentSizeRef().a + maxValueWidth();
        super.setContentSize(width, labelSprite.getContentSizeRef().b);

        labelSprite.setAnchorPoint(1.0f, 0.0f);
        // The label's right edge and the values' left edge meet at the label's width, so the
        // right part is sized for the widest value.
        labelSprite.setPosition(labelSprite.getContentSizeRef().a, 0);
        super.addChild(labelSprite);

        if (valueSprites != null)
        {
            int size = valueSprites.size();
            for (int i = 0; i < size; i++)
            {
                g sprite = valueSprites.get(i);
                sprite.setAnchorPoint(0.0f, 0.0f);
                sprite.setPosition(labelSprite.getContentSizeRef().a, 0);
                super.addChild(sprite);
            }
        }
    }

    public void initBoundingBox()
    {
        cachedBoundingBox = null;
    }

    public boolean onProcessingTouchEvent(int action, c touchPoint)
    {
        boolean result = false;

        if ((valueSprites != null) && ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP)))
        {
            if (super.getVisible() && d.containsPoint(getBoundingBox(), touchPoint))
            {
                // Cycles through the values: with four, index goes 0, 1, 2, 3, then back to 0.
                // index starts at 0 before any value is shown, so the first tap on a spinner never
                // given setValue shows the second value.
                if (index >= (valueSprites.size() - 1))
                    index = 0;
                else if (index < (valueSprites.size() - 1))
                    index++;

                int size = valueSprites.size();
                for (int i = 0; i < size; i++)
                {
                    g sprite = valueSprites.get(i);
                    if (i == index)
                    {
                        sprite.setVisible(true);
                        value = sprite.getTag();
                    }
                    else
                        sprite.setVisible(false);
                }

                result = true;
            }
        }
        return result;
    }

    public void setLabel(String imagePath)
    {
        labelSprite = g.sprite(ResourceCache.getInstance().get(imagePath));
    }

    public void setValue(int value)
    {
        if (valueSprites != null)
        {
            int size = valueSprites.size();
            for (int i = 0; i < size; i++)
            {
                g sprite = valueSprites.get(i);
                // A tag that matches no value hides every value and leaves index and value
                // unchanged.
                if (sprite.getTag() == value)
                {
                    index = i;
                    this.value = sprite.getTag();
                    sprite.setVisible(true);
                }
                else
                    sprite.setVisible(false);
            }
        }
    }
}

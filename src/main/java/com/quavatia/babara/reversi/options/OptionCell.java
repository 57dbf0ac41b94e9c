/*
 * A selectable tile for the options screen: a background image with an AnimatedDisk centred on it
 * and a check image centred over both, hidden at first. Selecting it swaps the displayed frame
 * between the one loaded with the background and one taken from the selected image, and shows or
 * hides the check. The hit box is computed once and reused until initBoundingBox clears it.
 */
package com.quavatia.babara.reversi.options;

import com.quavatia.babara.reversi.statistics.view.AnimatedDisk;

import org.a.g.g;
import org.a.g.h;
import org.a.l.d;

public class OptionCell extends g
{
    private final float paddingX = 6, paddingY = 12;

    private AnimatedDisk cellView = null;

    private h normalFrame = null, selectedFrame = null;
    private g checkSprite = null;

    private d cachedBoundingBox = null;

    private boolean selected = false;

    public OptionCell(int type)
    {
        super("images/option_cell_bg.png");
        // Kept so that setSelected(false) can restore the unselected look after the frame has been
        // replaced.
        normalFrame = super.displayedFrame();
        selectedFrame = createSelectedFrame();

        cellView = new AnimatedDisk(type, paddingX, paddingY);
        cellView.setAnchorPoint(0.5f, 0.5f);
        cellView.setPosition(super.getContentSizeRef().a / 2, super.getContentSizeRef().b / 2);
        super.addChild(cellView);

        checkSprite = g.sprite("images/option_cell_check.png");
        checkSprite.setAnchorPoint(0.5f, 0.5f);
        checkSprite.setPosition(super.getContentSizeRef().a / 2, super.getContentSizeRef().b / 2);
        checkSprite.setVisible(false);
        super.addChild(checkSprite);
    }

    private h createSelectedFrame()
    {
        return g.sprite("images/option_cell_selected.png").displayedFrame();
    }

    @Override
    public d getBoundingBox()
    {
        // The box is computed on first use and then reused, so a cell moved after that keeps its
        // old hit area until initBoundingBox is called. OptionScene hit-tests touches against this
        // box.
        if (cachedBoundingBox == null)
            cachedBoundingBox = super.getBoundingBox();
        return cachedBoundingBox;
    }

    public int getType()
    {
        return cellView.getType();
    }

    public void initBoundingBox()
    {
        cachedBoundingBox = null;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        // Calls that repeat the current state do nothing, so frames and check visibility change
        // only on a real transition.
        if (this.selected != selected)
        {
            this.selected = selected;
            if (this.selected)
            {
                super.setDisplayFrame(selectedFrame);
                checkSprite.setVisible(true);
            }
            else
            {
                super.setDisplayFrame(normalFrame);
                checkSprite.setVisible(false);
            }
        }
    }

}

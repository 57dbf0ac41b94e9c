/*
 * Builds a strip at position (0, 0) as wide as the game and as high as the board's bottom offset,
 * holding four image buttons in a row, each with an icon. Each button is created with this toolbar
 * and the method name at its index. These pair in order with onMenuNew, onMenuUndo, onMenuRedo and
 * onMenuOption, which forward to MenuPaneListener and play a click. Touches come in through
 * onProcessingTouchEvent, which tracks press state per button in buttonStates and activates a
 * button released inside it. enableNewButton, setVisibleUndoRedo and updateUndoRedoButtons change
 * the New, Undo and Redo buttons.
 */
package com.quavatia.babara.reversi.statistics.view;

import android.view.MotionEvent;
import com.quavatia.babara.reversi.statistics.BoardLayout;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.util.ScreenUtils;

public class Toolbar extends org.a.g.f
{
    private final float bottomMarginDip              = 6F;                            
    private final int buttonCount                    = 4;                             
    private final int firstButtonIndex               = 0;                             
    private final int secondButtonIndex              = 1;                             
    /**
     * Index order ties these names, the icon paths, firstButtonIndex (New) and secondButtonIndex
     * (Undo, with Redo at the next index) together, so they must change together.
     */
    private final String[] buttonMethodNames         = new String[] { "onMenuNew", "onMenuUndo", "onMenuRedo",
                                                             "onMenuOption" };        
    private final String[] buttonIconPaths           = new String[] {
                                                             "images/icon_new.png",
                                                             "images/icon_undo.png",
                                                             "images/icon_redo.png",
                                                             "images/icon_setting.png" }; 
    /**
     * For each button, 0 is released and 1 is pressed.
     */
    protected int[] buttonStates                     = null;                          
    private org.a.f.a[] buttons                      = null;                          
    private SoundManager soundPlayer                 = null;                          
    private MenuPaneListener listener                = null;                          

    public Toolbar(MenuPaneListener listener)
    {
        this.listener = listener;
        soundPlayer = SoundManager.getInstance();
        BoardLayout boardLayout = BoardLayout.getInstance();
        super.setAnchorPoint(0F, 0F);
        super.setContentSize(ScreenUtils.getGameWidth(), boardLayout.getBoardOffsetBottom());
        super.setPosition(0F, 0F);
        createButtons();
    }

    private void createButtons()
    {
        BoardLayout boardLayout = BoardLayout.getInstance();
        float usableWidth = boardLayout.getBoardWidth();
        float topMargin = boardLayout.getBoardOffsetBottom();
        float leftMargin = boardLayout.getBoardOffsetLeft();
        org.a.g.g sampleSprite = org.a.g.g.sprite("images/board_menu_button.png");
        float buttonWidth = sampleSprite.getContentSizeRef().a;
        // Spreads the gaps so the first button starts at leftMargin and the last ends at
        // leftMargin plus usableWidth. For a 400 width and 70-pixel buttons the gap is (400 - 280)
        // / 3 = 40, and buttons start 0, 110, 220 and 330 from leftMargin.
        float horizontalSpacing = (usableWidth - (buttonWidth * buttonCount)) / (buttonCount - 1);
        // Buttons are anchored at their top edge, so their tops sit 6 dip below topMargin, the
        // toolbar's height.
        float verticalPosition = topMargin - ScreenUtils.dipToPixel(bottomMarginDip);
        buttons = new org.a.f.a[buttonCount];
        buttonStates = new int[buttonCount];

        for (int i = 0; i < buttonCount; i++)
        {
            buttonStates[i] = 0;
            buttons[i] = org.a.f.b.item("images/board_menu_button.png", "images/board_menu_button_on.png", "images/board_menu_button_disabled.png", this,
                    buttonMethodNames[i]);
            buttons[i].setAnchorPoint(0F, 1.0F);
            float xPosition = leftMargin + (i * (buttonWidth + horizontalSpacing));
            buttons[i].setPosition(xPosition, verticalPosition);

            org.a.g.g icon = org.a.g.g.sprite(buttonIconPaths[i]);
            icon.setAnchorPoint(0.5F, 0.5F);
            icon.setPosition(buttons[i].getContentSizeRef().a / 2F, buttons[i].getContentSizeRef().b / 2F);
            buttons[i].addChild(icon);

            super.addChild(buttons[i]);
        }

    }

    public void enableNewButton(boolean enabled)
    {
        buttons[firstButtonIndex].setIsEnabled(enabled);
    }

    public org.a.l.c getCenterPosition()
    {
        float centerX = ScreenUtils.getGameHalfWidth();
        // The vertical value is worked out from the first button only, so it follows that button's
        // row.
        float centerY = buttons[firstButtonIndex].getPositionRef().b_3 - (buttons[firstButtonIndex].getContentSizeRef().b / 2F);
        return org.a.l.c.make(centerX, centerY);
    }

    public void onMenuNew(Object sender)
    {
        // The click sound plays even when there is no listener.
        if (listener != null)
            listener.onMenuPaneNewClick();
        soundPlayer.playButtonClick();
    }

    public void onMenuOption(Object sender)
    {
        if (listener != null)
            listener.onMenuPaneOptionClick();
        soundPlayer.playButtonClick();
    }

    public void onMenuRedo(Object sender)
    {
        if (listener != null)
            listener.onMenuPaneRedoClick();
        soundPlayer.playButtonClick();
    }

    public void onMenuUndo(Object sender)
    {
        if (listener != null)
            listener.onMenuPaneUndoClick();
        soundPlayer.playButtonClick();
    }

    public boolean onProcessingTouchEvent(int action, org.a.l.c coord)
    {
        boolean processed = true;
        for (int i = 0; i < buttonCount; i++)
        {
            // Hidden or disabled buttons are skipped, and their stored state is left as it was.
            if (buttons[i].getVisible() && buttons[i].isEnabled())
            {
                // The first visible, enabled button under the point takes the event, and the
                // method returns true whatever the action; buttons after it are not visited.
                if (org.a.l.d.containsPoint(buttons[i].getBoundingBox(), coord))
                {
                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                            if (0 == buttonStates[i])
                            {
                                buttonStates[i] = 1;
                                buttons[i].selected();
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            if (1 == buttonStates[i])
                            {
                                buttonStates[i] = 0;
                                buttons[i].unselected();
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // A release activates only a button that is still marked pressed. A
                            // press that moved off the button was already reset by the branch
                            // below, so it is not activated.
                            if (1 == buttonStates[i])
                            {
                                buttonStates[i] = 0;
                                buttons[i].unselected();
                                buttons[i].activate();
                            }
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            if (1 == buttonStates[i])
                            {
                                buttonStates[i] = 0;
                                buttons[i].unselected();
                                buttons[i].activate();
                            }
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            if (0 == buttonStates[i])
                            {
                                buttonStates[i] = 1;
                                buttons[i].selected();
                            }
                            break;

                        // Moving inside a pressed button keeps it pressed.
                        case MotionEvent.ACTION_MOVE:
                            // empty
                            break;
                    }
                    return processed;
                }
                else if (1 == buttonStates[i])
                {
                    // The point is outside this pressed button, so it is released without
                    // activating; dragging off cancels the press.
                    buttonStates[i] = 0;
                    buttons[i].unselected();
                }
            }
        }

        // No visible, enabled button holds the point, and any pressed ones passed over have been
        // released.
        return false;
    }

    public void setVisibleUndoRedo(boolean visible)
    {
        // Undo and Redo sit at secondButtonIndex and the next index. Hidden buttons also stop
        // taking touches.
        buttons[secondButtonIndex].setVisible(visible);
        buttons[secondButtonIndex + 1].setVisible(visible);
    }

    public void updateUndoRedoButtons(int undoCount, int redoCount)
    {
        // A count of 0 or less disables the button.
        buttons[secondButtonIndex].setIsEnabled(undoCount > 0);
        buttons[secondButtonIndex + 1].setIsEnabled(redoCount > 0);
    }

    public static interface MenuPaneListener
    {
        void onMenuPaneNewClick();

        void onMenuPaneOptionClick();

        void onMenuPaneRedoClick();

        void onMenuPaneUndoClick();
    }

}

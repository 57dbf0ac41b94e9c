/*
 * Builds and runs the options screen. It always has a sound spinner, and flag bits add difficulty
 * and first-move spinners, grids of ten disk cells for each player, and apply and cancel buttons
 * below. The constructor lays everything out from the top down, starting from a height estimate,
 * and places the buttons at the bottom position that layout returns. Controls are reloaded from
 * Settings on entry. Touches drive the spinners, cells and buttons. Apply writes the chosen values
 * to Settings and notifies the listener, while cancel and back only notify it.
 */
package com.quavatia.babara.reversi.options;

import android.view.MotionEvent;

import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.reversi.statistics.Settings;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.reversi.ui.MenuButton;
import com.quavatia.babara.reversi.ui.TitleLayout;
import com.quavatia.babara.storage.ResourceCache;

import org.a.a.d.i;
import org.a.g.g;
import org.a.l.c;
import org.a.l.d;
import org.a.l.j;

public class OptionScene extends BaseScene
{
    /**
     * onApply and onCancel never hide the scene themselves; the implementation decides what
     * happens next.
     */
    public interface OptionSceneListener
    {
        public void onOptionSceneApply();
        public void onOptionSceneCancel();
    }

    private final int rowCount = 5;
    private final float padding = 6;
    private final int valueOff = 0, valueOn = 1;
    private final int[] diskIndices = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    private MenuButton applyButton = null, cancelButton = null;

    private OptionSpinner soundSpinner = null, difficultySpinner = null, firstMoveSpinner = null;

    private OptionCell[] player1Cells = null, player2Cells = null;

    private OptionSceneListener listener = null;

    // bit flags: 2 = shown over a dimmed layer, 4 = difficulty, 8 = first move, 0x10 = 1P disk, 0x20 = 2P disk
    private int flags = 60;

    /**
     * Backdrop created only when flag bit 2 is set. fadeIn runs toward 190 over 0.2, and dim sets
     * the opacity back to 90, the same number the constructor passes as its fourth value. This
     * makes each showing fade from the same level.
     */
    private class DimLayer extends org.a.e.a
    {
        private final int targetOpacity = 190;
        private final float fadeDuration = 0.2f;

        private DimLayer()
        {
            super(new j(0, 0, 0, 90));
            super.setAnchorPoint(0, 0);
            super.setPosition(0, 0);
        }

        private void fadeIn()
        {
            super.runAction(org.a.a.d.c.action(fadeDuration, targetOpacity));
        }

        private void dim()
        {
            super.setOpacity(90);
        }
    }

    private DimLayer dimLayer = null;

    public OptionScene(OptionSceneListener listener, int flags)
    {
        // Bit 2 selects both the dim layer and the base constructor argument. Later code places
        // the buttons directly when showActionType is 0 and slides them in otherwise.
        super((flags & 2) == 2 ? 0 : 2);

        if ((flags & 2) == 2)
        {
            dimLayer = new DimLayer();
            super.addChild(dimLayer);
        }

        // flags must be stored before layoutOptions runs, because it and measureOptionsHeight read
        // flags to choose which controls to build. The initial 60 is always replaced here.
        this.flags = flags;
        this.listener = listener;

        TitleLayout.setupMenuTitle(this, "button_options.png");

        float occupiedHeight = layoutOptions();

        layoutButtons(occupiedHeight);
    }

    /**
     * Adds one player's title image and two rows of five cells below it, and returns the y one
     * padding below the second row. Player 1 cells get types 0 to 9 and player 2 cells types 100
     * to 109. The cell whose type equals the stored disk type starts selected; if none matches, no
     * cell is.
     */
    private float layoutPlayerRow(float padding, float top, boolean player1)
    {
        // layout title
        String title = player1 ? "option_1p_character.png" : "option_2p_character.png";
        int diskType = player1 ? Settings.getInstance().getPlayer1DiskType() : Settings.getInstance()
                .getPlayer2DiskType();

        g sprite = g.sprite(ResourceCache.getInstance().get(title));
        sprite.setAnchorPoint(0.5f, 1.0f);
        sprite.setPosition(ScreenUtils.getDeviceHalfWidth(), top);
        super.addChild(sprite);

        top -= sprite.getContentScaledHeight() + padding;

        // layout cells
        OptionCell first = new OptionCell(diskIndices[0]);
        float cellW = first.getContentScaledWidth(), cellH = first.getContentScaledHeight();
        // The grid is five cells plus four gaps of half the padding. For example, cellW 40 and
        // padding 10 give 40*5 + 5*4 = 220, and startX centres that width on screen. The measuring
        // cell is never added to the scene.
        float totalWidth = cellW * (diskIndices.length / 2) + padding / 2 * (diskIndices.length / 2 - 1);
        float startX = (ScreenUtils.getDeviceWidth() - totalWidth) / 2;
        float firstRowY = top;
        int diskTypeOffset = player1 ? 0 : 100;

        OptionCell[] optionCells = new OptionCell[diskIndices.length];

        float x = startX;
        int size = diskIndices.length / 2;
        for (int i = 0; i < size; i++)
        {
            optionCells[i] = new OptionCell(diskIndices[i] + diskTypeOffset);
            optionCells[i].setAnchorPoint(0, 1.0f);
            optionCells[i].setPosition(x, firstRowY);
            optionCells[i].setSelected(diskType == optionCells[i].getType());
            super.addChild(optionCells[i]);
            x += optionCells[i].getContentScaledWidth() + padding / 2;
        }

        x = startX;
        float secondRowY = firstRowY - (cellH + padding / 2);
        for (int i = size; i < diskIndices.length; i++)
        {
            optionCells[i] = new OptionCell(diskIndices[i] + diskTypeOffset);
            optionCells[i].setAnchorPoint(0, 1.0f);
            optionCells[i].setPosition(x, secondRowY);
            optionCells[i].setSelected(diskType == optionCells[i].getType());
            super.addChild(optionCells[i]);
            x += optionCells[i].getContentScaledWidth() + padding / 2;
        }

        if (player1)
            player1Cells = optionCells;
        else
            player2Cells = optionCells;

        return secondRowY - cellH - padding;
    }

    // find out what is touched and update all cells' states
    // return touched item's type
    private int findTouchedCell(OptionCell[] cells, c touchPoint)
    {
        int touchedIndex = -1, result = -1;

        int size = cells.length;
        for (int i = 0; i < size; i++)
        {
            if (d.containsPoint(cells[i].getBoundingBox(), touchPoint))
            {
                touchedIndex = i;
                break;
            }
        }

        // A miss on every cell changes nothing and returns -1. A hit selects that cell alone, even
        // if it was already selected, so each grid holds a single choice.
        if (touchedIndex != -1)
            for (int i = 0; i < size; i++)
            {
                if (touchedIndex == i)
                {
                    cells[i].setSelected(true);
                    result = cells[i].getType();
                }
                else
                    cells[i].setSelected(false);
            }
        return result;
    }

    /**
     * Apply sits right of centre by its left edge and cancel left of centre by its right edge,
     * each 6 dip from the centre. Both tops sit half a button height below occupiedHeight. Tag 0
     * means not pressed.
     */
    private void layoutButtons(float occupiedHeight)
    {
        ResourceCache cache = ResourceCache.getInstance();
        applyButton = new MenuButton(cache.get("button_apply.png"), cache.get("button_apply_on.png"), this, "onApply");
        applyButton.setAnchorPoint(0, 1);
        applyButton.setTag(0);
        if (ScreenUtils.isSmallScreen())
            applyButton.setScale(0.8f);

        float gap = ScreenUtils.dipToPixel(6);
        float y = occupiedHeight - applyButton.getContentScaledHeight() / 2;
        if (showActionType == 0)
            applyButton.setInitPosition(ScreenUtils.getDeviceHalfWidth() + gap, y);
        else
        {
            // In slide mode, apply starts with its left edge at the right screen edge and gets a
            // destination next to the centre.
            applyButton.setInitPosition(ScreenUtils.getDeviceWidth(), y);
            applyButton.setDestPosition(ScreenUtils.getDeviceHalfWidth() + gap, y);
        }

        cancelButton = new MenuButton(cache.get("button_cancel.png"), cache.get("button_cancel_on.png"), this,
                "onCancel");
        cancelButton.setAnchorPoint(1, 1);
        cancelButton.setTag(0);
        if (ScreenUtils.isSmallScreen())
            cancelButton.setScale(0.8f);

        if (showActionType == 0)
            cancelButton.setInitPosition(ScreenUtils.getDeviceHalfWidth() - gap, y);
        else
        {
            // Cancel is anchored by its right edge, so it starts one extra width further out to
            // begin fully past the edge too.
            cancelButton.setInitPosition(ScreenUtils.getDeviceWidth() + cancelButton.getContentScaledWidth(), y);
            cancelButton.setDestPosition(ScreenUtils.getDeviceHalfWidth() - gap, y);
        }

        super.addChild(applyButton);
        super.addChild(cancelButton);
    }

    /**
     * The tag tracks a press: it is 1 after a down inside the button and 0 otherwise. activate
     * runs only on a release inside after a down inside. A cancel, or any event outside a pressed
     * button, clears the press without activating. Returns true whenever the point is inside,
     * whatever the action.
     */
    private boolean handleButtonTouch(MenuButton button, int action, c touchPoint)
    {
        boolean result = false;
        if (d.containsPoint(button.getBoundingBox(), touchPoint))
        {
            result = true;
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    if (button.getTag() == 0)
                    {
                        button.setTag(1);
                        button.selected();
                    }
                }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                {
                    if (button.getTag() == 1)
                    {
                        button.setTag(0);
                        button.unselected();
                        button.activate();
                    }
                }
                    break;

                case MotionEvent.ACTION_CANCEL:
                {
                    if (button.getTag() == 1)
                    {
                        button.setTag(0);
                        button.unselected();
                    }
                }
                    break;
            }
        }
        else
        {
            if (button.getTag() == 1)
            {
                button.setTag(0);
                button.unselected();
            }
        }
        return result;
    }

    /**
     * Estimates the block height with a throwaway spinner and cell, using the same padding rule as
     * layoutOptions. It starts at two spinner heights and adds one for each optional spinner. A
     * grid adds a title plus three row heights, but the player 2 grid adds only two rows when the
     * player 1 grid is also shown.
     */
    private float measureOptionsHeight()
    {
        float height = 0;

        OptionSpinner spinner = new OptionSpinner();
        spinner.setLabel("option_sound.png");
        spinner.init();

        float padding = spinner.getContentScaledHeight() / 5;
        float spinnerHeight = spinner.getContentScaledHeight() + padding;

        height += spinnerHeight * 2;

        if ((flags & 4) == 4)
            height += spinnerHeight;

        if ((flags & 8) == 8)
            height += spinnerHeight;

        OptionCell first = new OptionCell(diskIndices[0]);
        float rowHeight = first.getContentScaledHeight() + padding;
        float titleHeight = spinnerHeight;
        boolean displayRow = false;

        if ((flags & 0x10) == 0x10)
        {
            displayRow = true;
            height += titleHeight + rowHeight * 3;
        }

        if ((flags & 0x20) == 0x20)
        {
            height += titleHeight + rowHeight * (displayRow ? 2 : 3);
        }

        return height;
    }

    private float layoutOptions()
    {
        float x = ScreenUtils.getDeviceHalfWidth();
        // Starting half the estimate above the vertical centre centres the block. For example, an
        // estimate of 400 on an 800-high screen puts the sound spinner's top at 600, and y then
        // moves down as each control is placed.
        float y = ScreenUtils.getDeviceHalfHeight() + measureOptionsHeight() / 2;

        soundSpinner = new OptionSpinner();
        soundSpinner.setLabel("option_sound.png");
        soundSpinner.addValue("option_value_off.png", valueOff);
        soundSpinner.addValue("option_value_on.png", valueOn);
        soundSpinner.init();

        // A fifth of the spinner's scaled height; this local, not the field of the same name, is
        // what the grids receive.
        float padding = soundSpinner.getContentScaledHeight() / 5;
        float spinnerHeight = soundSpinner.getContentScaledHeight() + padding;

        soundSpinner.setAnchorPoint(0.5f, 1.0f);
        soundSpinner.setPosition(x, y);
        super.addChild(soundSpinner);

        if ((flags & 4) == 4)
        {
            y -= spinnerHeight;
            difficultySpinner = new OptionSpinner();
            difficultySpinner.setLabel("option_difficulty.png");
            difficultySpinner.addValue("option_value_easy.png", 0);
            difficultySpinner.addValue("option_value_normal.png", 1);
            difficultySpinner.addValue("option_value_hard.png", 2);
            difficultySpinner.addValue("option_value_extreme.png", 3);
            difficultySpinner.init();

            difficultySpinner.setAnchorPoint(0.5f, 1.0f);
            difficultySpinner.setPosition(x, y);
            super.addChild(difficultySpinner);
        }

        if ((flags & 8) == 8)
        {
            y -= spinnerHeight;
            firstMoveSpinner = new OptionSpinner();
            firstMoveSpinner.setLabel("option_first_move.png");
            // The first move tags are -1 and 1, passed on unchanged to Settings.
            firstMoveSpinner.addValue("option_value_1p.png", -1);
            firstMoveSpinner.addValue("option_value_2p.png", 1);
            firstMoveSpinner.init();

            firstMoveSpinner.setAnchorPoint(0.5f, 1.0f);
            firstMoveSpinner.setPosition(x, y);
            super.addChild(firstMoveSpinner);
        }

        boolean displayRow = false;

        if ((flags & 0x10) == 0x10)
        {
            displayRow = true;
            y = layoutPlayerRow(padding, y - spinnerHeight, true);
        }

        if ((flags & 0x20) == 0x20)
        {
            // Without a player 1 grid, this grid takes the one-spinner step below the spinners
            // itself; otherwise it starts where the player 1 grid ended.
            if (!displayRow)
                y -= spinnerHeight;

            y = layoutPlayerRow(padding, y, false);
        }

        return y;
    }

    private boolean isSoundOn()
    {
        // Reads the spinner's current value, which may not be applied yet; soundSpinner always
        // exists once the constructor has run.
        return (soundSpinner.getValue() == valueOn);
    }

    /**
     * Puts every created control back to the stored settings and skips the ones that are null. A
     * stored value that matches no spinner tag leaves all of that spinner's values hidden.
     */
    public void initValues()
    {
        Settings settings = Settings.getInstance();

        if (soundSpinner != null)
            soundSpinner.setValue(settings.getSfxEnabled());

        if (difficultySpinner != null)
            difficultySpinner.setValue(settings.getDifficulty());

        if (firstMoveSpinner != null)
            firstMoveSpinner.setValue(settings.getFirstMovePlayer());

        if (player1Cells != null)
        {
            int type = settings.getPlayer1DiskType();
            for (int i = 0; i < diskIndices.length; i++)
                player1Cells[i].setSelected(player1Cells[i].getType() == type);
        }

        if (player2Cells != null)
        {
            int type = settings.getPlayer2DiskType();
            for (int i = 0; i < diskIndices.length; i++)
                player2Cells[i].setSelected(player2Cells[i].getType() == type);
        }
    }

    public void lazyHide()
    {
        // Runs a two-step sequence on this scene: an action built with 0.1f, then a call to
        // onHide. Hiding therefore waits for the first step.
        super.runAction(i.actions(org.a.a.d.b.action(0.1f), org.a.a.c.a.action(this, "onHide")));
    }

    public void onApply(Object button)
    {
        // -10 stands for any option whose control is not shown, and is passed to Settings.update
        // unchanged. A grid with no selected cell also gives -10.
        int sound = -10, difficulty = -10, firstMove = -10, type1 = -10, type2 = -10;

        if (soundSpinner != null)
            sound = soundSpinner.getValue();
        if (difficultySpinner != null)
            difficulty = difficultySpinner.getValue();
        if (firstMoveSpinner != null)
            firstMove = firstMoveSpinner.getValue();

        if (player1Cells != null)
        {
            for (int i = 0; i < diskIndices.length; i++)
            {
                if (player1Cells[i].isSelected())
                {
                    type1 = player1Cells[i].getType();
                    break;
                }
            }
        }

        if (player2Cells != null)
        {
            for (int i = 0; i < diskIndices.length; i++)
            {
                if (player2Cells[i].isSelected())
                {
                    type2 = player2Cells[i].getType();
                    break;
                }
            }
        }

        Settings.getInstance().update(sound, difficulty, firstMove, type1, type2);

        if (listener != null)
            listener.onOptionSceneApply();

        SoundManager.getInstance().playButtonClick();
    }

    @Override
    public boolean onBackPressed()
    {
        onCancel(null);
        return true;
    }

    public void onCancel(Object button)
    {
        if (listener != null)
            listener.onOptionSceneCancel();

        SoundManager.getInstance().playButtonClick();
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Reloading on every entry drops choices left unapplied by an earlier cancel.
        initValues();
        if (dimLayer != null)
            dimLayer.fadeIn();
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // Buttons are re-initialised only in slide mode, the same case in which layoutButtons gave
        // them start and destination positions.
        if (showActionType != 0)
        {
            applyButton.init();
            cancelButton.init();
        }
    }

    public void onHide()
    {
        setVisible(false);
    }

    @Override
    public boolean onProcessingTouchEvent(int action, c touchPoint)
    {
        boolean result = false;

        if (super.getVisible())
        {
            // Spinners and cells react only to releases. The first spinner that takes the touch
            // returns true at once and skips the button checks. isSoundOn runs after the spinner
            // changed, so the click uses the new sound value.
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP))
            {
                if ((soundSpinner != null) && (soundSpinner.onProcessingTouchEvent(action, touchPoint)))
                {
                    SoundManager.getInstance().playButtonClick(isSoundOn());
                    return true;
                }
                else if ((difficultySpinner != null) && (difficultySpinner.onProcessingTouchEvent(action, touchPoint)))
                {
                    SoundManager.getInstance().playButtonClick(isSoundOn());
                    return true;
                }
                else if ((firstMoveSpinner != null) && (firstMoveSpinner.onProcessingTouchEvent(action, touchPoint)))
                {
                    SoundManager.getInstance().playButtonClick(isSoundOn());
                    return true;
                }
                else
                {
                    // Both grids are checked, and a cell hit does not stop processing. The touch
                    // still reaches the buttons, and a touch on a cell alone returns false.
                    if (player1Cells != null)
                    {
                        int type = findTouchedCell(player1Cells, touchPoint);
                        if (type != -1)
                            SoundManager.getInstance().playDisk(type, isSoundOn());
                    }
                    if (player2Cells != null)
                    {
                        int type = findTouchedCell(player2Cells, touchPoint);
                        if (type != -1)
                            SoundManager.getInstance().playDisk(type, isSoundOn());
                    }
                }
            }

            // Cancel is checked only when the touch is outside apply. The buttons get every action
            // type because handleButtonTouch needs the down events too.
            result = handleButtonTouch(applyButton, action, touchPoint)
                    || handleButtonTouch(cancelButton, action, touchPoint);
        }
        return result;
    }

    @Override
    public void onSceneShowActionCompleted()
    {
        super.onSceneShowActionCompleted();
        if (showActionType != 0)
        {
            applyButton.show();
            cancelButton.show();
        }
    }

    @Override
    public void onSceneShowActionStarted()
    {
        super.onSceneShowActionStarted();
        SoundManager.getInstance().playSliding();
    }

    @Override
    public void setVisible(boolean visible)
    {
        // With a dim layer, becoming visible reloads the values and fades the backdrop in, and
        // hiding resets its opacity. Without a dim layer, only the base visibility changes.
        super.setVisible(visible);
        if (dimLayer != null)
        {
            if (visible)
            {
                initValues();
                dimLayer.fadeIn();
            }
            else
                dimLayer.dim();
        }
    }

}

/*
 * Shows a 30-second countdown as a number label centred in a node that starts hidden. start resets
 * the count to 30 and either schedules this node's update at a 1.0F interval or resumes an
 * existing schedule. Each update takes off one second and, from 10 down, runs the warning scale
 * action and beeps; at 0 it pauses and calls TimerCallback.onLabelTimerTimesUp. The scheduled flag
 * records whether a schedule exists: pause keeps it so the next start resumes, and stop removes
 * it. The warning flag, shared by every method, stops a warning from being started while one is
 * running.
 */
package com.quavatia.babara.reversi.statistics.view;

import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.widget.ScaledLabel;
import org.a.a.d_2;

public class AnimationTimer extends org.a.g.f implements d_2
{
    private final float normalScale         = 1.0F;                  
    private final int totalSeconds          = 30;                    
    private final float warningScale        = 1.3F;                  
    private final float pulseDuration       = 0.5F;                  
    private final float pulseHoldDuration   = 0.2F;                  
    private final float settleDuration      = 0.2F;                  
    private final int warningSeconds        = 10;                    
    private int remainingSeconds            = totalSeconds;          
    private boolean scheduled               = false;                 
    /**
     * Built once in the constructor and reused by every warning; its last step names
     * onStopWarning.
     */
    private org.a.a.d.i warningAction       = null;                  
    private boolean warning                 = false;                 
    private org.a.g.e label                 = null;                  
    private SoundManager soundPlayer        = null;                  
    private TimerCallback listener          = null;                  

    public AnimationTimer(TimerCallback listener, org.a.l.c position)
    {
        super.setAnchorPoint(0.5F, 0.5F);
        super.setPosition(position);
        super.setVisible(false);

        label = ScaledLabel.label("0123456789", "images/number_64x64_blue.png", '.', 12, true);
        label.setString(String.valueOf(remainingSeconds));
        // The node takes the label's scaled size, so the node's centre anchor lines up with the
        // label's centre.
        super.setContentSize(label.getContentSizeRef().a * label.getScale(), label.getContentSizeRef().b * label.getScale());
        label.setAnchorPoint(0.5F, 0.5F);
        label.setPosition(super.getContentSizeRef().a / 2F, super.getContentSizeRef().b / 2F);
        super.addChild(label);

        this.listener = listener;
        soundPlayer = SoundManager.getInstance();

        warningAction = org.a.a.d.i.actions(org.a.a.d.h.action(pulseDuration, warningScale), org.a.a.d.b.action(pulseHoldDuration),
                org.a.a.d.h.action(settleDuration, normalScale), org.a.a.c.a.action(this, "onStopWarning"));
    }

    public void onStartWarning()
    {
        if (!warning)
        {
            warning = true;
            super.setScale(normalScale);
            super.runAction(warningAction);
        }

    }

    public void onStopWarning()
    {
        if (warning)
        {
            super.stopAction(warningAction);
            // Stopping part way can leave the node scaled up toward 1.3, so the scale is set back
            // to 1.0.
            super.setScale(normalScale);
            warning = false;
        }

    }

    public void pause()
    {
        super.pauseSchedulerAndActions();
        super.setVisible(false);
        onStopWarning();
    }

    public void start()
    {
        remainingSeconds = totalSeconds;
        label.setString(String.valueOf(remainingSeconds));
        super.setVisible(true);
        onStopWarning();
        // After pause the schedule still exists, so it is resumed rather than added a second time.
        if (scheduled)
        {
            super.resumeSchedulerAndActions();
        }
        else
        {
            scheduled = true;
            super.schedule(this, 1.0F);
        }
    }

    public void stop()
    {
        if (scheduled)
        {
            super.unschedule(this);
            super.setVisible(false);
            scheduled = false;
        }

        onStopWarning();
    }

    @Override
    public void update(float deltaTime)
    {
        // Each call takes off exactly one second whatever deltaTime is, so the count relies on the
        // 1.0F interval given to schedule. Starting from 30, the 20th call reaches 10 and starts
        // the warning.
        remainingSeconds -= 1;
        label.setString(String.valueOf(remainingSeconds));
        if (remainingSeconds <= 0)
        {
            // The label reads 0 here. pause hides the node and leaves scheduled true, so a later
            // start resumes the same schedule.
            pause();
            if (listener != null)
            {
                listener.onLabelTimerTimesUp();
            }

        }
        else if (remainingSeconds <= warningSeconds && !warning)
        {
            onStartWarning();
            soundPlayer.playTimerBeep();
        }

    }

    public static interface TimerCallback
    {
        void onLabelTimerTimesUp();
    }
}

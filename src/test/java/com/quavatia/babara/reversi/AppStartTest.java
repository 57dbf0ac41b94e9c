package com.quavatia.babara.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatia.babara.reversi.background.BackgroundScene;
import com.quavatia.babara.reversi.menu.main.MainMenuScene;
import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.widget.Menu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the README's start command runs this test and prints what is shown. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsMainMenuOverBackground() {
        ActivityController<MainActivity> app = AppDriver.launch();
        AppDriver.run(3000);
        BaseScene shown = AppDriver.shownLayer(app.get());
        Object scene = AppDriver.field(app.get(), "scene");
        List<org.a.g.f> rootChildren = AppDriver.children((org.a.g.f) scene);

        System.out.println("Shown layer: " + shown.getClass().getSimpleName()
                + " over " + rootChildren.get(0).getClass().getSimpleName());
        Menu menu = AppDriver.find(shown, Menu.class).get(0);
        for (org.a.g.f button : AppDriver.children(menu)) {
            float[] at = AppDriver.screenPoint(button, 0, 0);
            System.out.println("  button " + AppDriver.field(button, "selector") + " at " + (int) at[0] + "," + (int) at[1]);
        }

        assertTrue(shown instanceof MainMenuScene);
        assertTrue(rootChildren.get(0) instanceof BackgroundScene);
        assertEquals(9, menu.getChildCount());
    }
}

/*
 * Starts the app through its splash screen, advances Robolectric's main looper in 17 ms steps, and
 * reaches into engine objects by reflection. Every lookup goes through field(), which walks the
 * class chain by field name, and shownLayer, children and find build on it to locate widgets.
 * tap() converts a node's centre with screenPoint and sends a down and an up to the engine view.
 * launch() comes first, since the other methods work on the MainActivity it returns.
 */
package com.quavatia.babara.reversi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.quavatia.babara.widget.Menu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a player would: starts it from SplashActivity, runs the engine's main loop on
 * Robolectric's looper, and taps engine nodes through the engine view's touches.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Splash, its 1.6 s hand-over, then MainActivity until its first layer is shown. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onWindowFocusChanged(true);
        // Looper time is advanced by exactly the 1.6 s delay. The splash must then have started
        // the next activity and be finishing, or launch fails at once instead of building
        // MainActivity from a null intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null || !splash.get().isFinishing())
            throw new AssertionError("the splash did not hand over to MainActivity");
        // MainActivity is built from the splash's own intent, so whatever that intent carries
        // reaches the activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The wait is up to 20 s of real time, not looper time, so work off the main thread can
        // finish. The extra second of looper time afterwards lets the first layer settle.
        runUntil(() -> shownLayer(main.get()) != null, 20000);
        run(1000);
        return main;
    }

    /** Marks the first-start permission notice as answered, so that launch() shows none. */
    public static void skipPermissionNotice() {
        // commit() writes synchronously, so the flag is stored before launch() reads it; call this
        // before launch().
        RuntimeEnvironment.getApplication().getSharedPreferences("Permission", Context.MODE_PRIVATE).edit()
                .putBoolean("is_informed", true).commit();
    }

    /** The buttons of the shown layer's menu, in order. */
    public static List<org.a.g.f> menuButtons(MainActivity activity) {
        // Uses the first Menu found depth first under the shown layer; a layer with none makes
        // get(0) throw IndexOutOfBoundsException.
        return children(find(shownLayer(activity), Menu.class).get(0));
    }

    /** Runs the main loop for ms of looper time. */
    public static void run(long ms) {
        // The 17 ms steps round the total up: run(100) idles six steps (102 ms), and run(1000)
        // idles 59 steps (1003 ms).
        for (long t = 0; t < ms; t += 17)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Runs the main loop, letting background threads work, until the condition holds. */
    public static void runUntil(Callable<Boolean> condition, long realMs) {
        // The deadline is wall-clock time, so a condition that needs looper time keeps being
        // polled while each pass advances the looper 17 ms.
        long end = System.currentTimeMillis() + realMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
                // The short sleep yields to background threads whose results the condition may
                // wait for.
                Thread.sleep(2);
            }
        } catch (AssertionError e) {
            // A timeout is rethrown as it is; checked exceptions from the condition are wrapped so
            // that callers need not declare them.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The layer the root scene shows now. */
    public static com.quavatia.babara.scene.BaseScene shownLayer(MainActivity activity) {
        Object scene = field(activity, "scene");
        // Returns null until the activity has a scene, which is the state launch() polls through.
        return scene == null ? null : (com.quavatia.babara.scene.BaseScene) field(scene, "currentLayer");
    }

    /** A node's children, in order. */
    @SuppressWarnings("unchecked")
    public static List<org.a.g.f> children(org.a.g.f node) {
        // Copies the list read from field ar, so callers can iterate it while the original
        // changes.
        return new ArrayList<org.a.g.f>((List<org.a.g.f>) field(node, "ar"));
    }

    /** Every node below root (depth first) of the given class. */
    public static <T> List<T> find(org.a.g.f root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Preorder: a match is added before its own descendants, and matches nested inside matches
        // are returned too.
        for (org.a.g.f child : children(root)) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            found.addAll(find(child, type));
        }
        return found;
    }

    /** Taps the centre of a node: a down and an up on the engine view at its screen position. */
    public static void tap(MainActivity activity, org.a.g.f node) {
        // The point is half of each getContentSizeRef() component, taken in the node's own space.
        float[] p = screenPoint(node, node.getContentSizeRef().a / 2, node.getContentSizeRef().b / 2);
        touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(activity, MotionEvent.ACTION_UP, p[0], p[1]);
        // Looper time after the up lets the engine handle both touches before the caller checks
        // anything.
        run(100);
    }

    /** The engine view's coordinates of a point in a node's space. */
    public static float[] screenPoint(org.a.g.f node, float x, float y) {
        // The node's world-to-local map is affine: two samples give it, and its inverse.
        org.a.l.c o = new org.a.l.c();
        org.a.l.c u = new org.a.l.c();
        node.convertToNodeSpace(0, 0, o);
        node.convertToNodeSpace(1, 1, u);
        // Example: if (0,0) maps to o.a = -40 and (1,1) maps to u.a = -39, the scale is 1, so
        // local x 10 gives world x (10 + 40) / 1 = 50.
        float worldX = (x - o.a) / (u.a - o.a);
        float worldY = (y - o.b_3) / (u.b_3 - o.b_3);
        // The y value is mirrored against sharedDirector().winSize().b to give the view's
        // coordinate.
        return new float[] { worldX, org.a.g.c.sharedDirector().winSize().b - worldY };
    }

    /**
     * One event with equal down time and event time goes to the engine view. recycle() returns it
     * to the pool after dispatch, so the event must not be kept.
     */
    public static void touch(MainActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        engineView(activity).dispatchTouchEvent(event);
        event.recycle();
    }

    public static org.a.h.b engineView(MainActivity activity) {
        // Takes the first child of layout_view.
        return (org.a.h.b) ((ViewGroup) activity.findViewById(R.id.layout_view)).getChildAt(0);
    }

    /** Reads a field by name from the object's class or its superclasses. */
    public static Object field(Object target, String name) {
        // The subclass is searched first, so a field a subclass declares hides a superclass field
        // of the same name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when no class in the chain declares the name; the exception message is the
        // name.
        throw new IllegalArgumentException(name);
    }
}

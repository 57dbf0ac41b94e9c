// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): the engine view. Nothing is rendered.
package org.a.h;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The engine's view. It has no renderer and starts no GL thread; it only hands its touch events to
 * the touch dispatcher, on the UI thread.
 */
public class b extends GLSurfaceView {
	public b(Context context) {
		super(context);
		if (context instanceof Activity)
			org.a.g.c.a_4 = (Activity) context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		org.a.c.d.sharedDispatcher().touches(event);
		return true;
	}
}

// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): sequence.
package org.a.a.d;

/**
 * Runs actions one after another. Each is started, updated and, once its time is over, updated to
 * its end and stopped, so instant actions fire exactly once and in order, even when one step
 * crosses several of them.
 */
public class i extends d {
	private final org.a.a.a.b[] list;
	/** Actions finished so far; whether list[done] has been started. */
	private int done;
	private boolean busy;

	private i(org.a.a.a.b[] list) {
		this.list = list;
		for (org.a.a.a.b x : list)
			duration += x.getDuration();
	}

	public static i actions(org.a.a.a.b first, org.a.a.a.b... rest) {
		org.a.a.a.b[] list = new org.a.a.a.b[rest.length + 1];
		list[0] = first;
		System.arraycopy(rest, 0, list, 1, rest.length);
		return new i(list);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		done = 0;
		busy = false;
	}

	@Override
	public void stop() {
		if (busy)
			list[done].stop();
		busy = false;
		super.stop();
	}

	@Override
	public void update(float t) {
		int r = run;
		float time = t * duration, begin = 0;
		for (int k = 0; k < done; k++)
			begin += list[k].getDuration();
		while (done < list.length) {
			org.a.a.a.b x = list[done];
			if (!busy) {
				busy = true;
				x.start(target);
			}
			float end = begin + x.getDuration();
			if (t >= 1 || time >= end) {
				x.update(1);
				if (r != run)
					return;
				x.stop();
				busy = false;
				done++;
				begin = end;
			} else {
				x.update((time - begin) / x.getDuration());
				return;
			}
		}
	}
}

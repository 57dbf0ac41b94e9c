// Stand-in for the obfuscated 2D game engine (cocos2d-android style, org.a.*): spawn.
package org.a.a.d;

/** Runs actions at the same time; it lasts as long as the longest. */
public class j extends d {
	private final org.a.a.a.b[] list;
	private final boolean[] over;

	private j(org.a.a.a.b[] list) {
		this.list = list;
		over = new boolean[list.length];
		for (org.a.a.a.b x : list)
			duration = Math.max(duration, x.getDuration());
	}

	public static j actions(org.a.a.a.b first, org.a.a.a.b... rest) {
		org.a.a.a.b[] list = new org.a.a.a.b[rest.length + 1];
		list[0] = first;
		System.arraycopy(rest, 0, list, 1, rest.length);
		return new j(list);
	}

	@Override
	public void start(org.a.g.f node) {
		super.start(node);
		for (int k = 0; k < list.length; k++) {
			over[k] = false;
			list[k].start(node);
		}
	}

	@Override
	public void stop() {
		for (int k = 0; k < list.length; k++)
			if (!over[k])
				list[k].stop();
		super.stop();
	}

	@Override
	public void update(float t) {
		int r = run;
		float time = t * duration;
		for (int k = 0; k < list.length; k++) {
			if (over[k])
				continue;
			org.a.a.a.b x = list[k];
			float local = t >= 1 || x.getDuration() <= 0 ? 1 : Math.min(1, time / x.getDuration());
			x.update(local);
			if (r != run)
				return;
			if (local >= 1) {
				over[k] = true;
				x.stop();
			}
		}
	}
}

package com.quavatia.babara.widget;

/**
 * 모든 씬을 이 클래스를 상속받도록 하고, onEnter, onExit을 리스너를 통해 안드로이드에 이벤트 전달받는다.
 */
public abstract class BaseScene extends org.a.e.c {

	public interface SceneEventListener {
		void onCCSceneExEnter(String sceneName);

		void onCCSceneExExit(String sceneName);
	}

	protected SceneEventListener	listener	= null;

	protected BaseScene() {
		super.setAnchorPoint(0, 0);
		super.setPosition(0, 0);
	}

	/**
	 * 물리적인 Android Back 버튼이 눌러졌을 때, 각 씬별로 처리해야할 동작을 구현해야 한다.
	 * 
	 * @return: 이벤트를 처리했으면 true 리턴한다.
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onEnter() {
		// The base handler runs first; the listener then gets the subclass's simple name, so
		// renaming a scene class changes what listeners receive.
		super.onEnter();
		if (listener != null)
			listener.onCCSceneExEnter(this.getClass().getSimpleName());
	}

	@Override
	public void onExit() {
		super.onExit();
		if (listener != null)
			listener.onCCSceneExExit(this.getClass().getSimpleName());
	}

	/**
	 * 각 씬에서, 씬 show할 때마다 들어오는 진입점 코드
	 */
	public void run() {
		// Nothing is running before the first scene, which needs runWithScene; later calls replace
		// the running scene.
		if (org.a.g.c.sharedDirector().getRunningScene() == null) {
			org.a.g.c.sharedDirector().runWithScene(this);
		} else {
			org.a.g.c.sharedDirector().replaceScene(this);
		}
	}

	public void setOnCCSceneExEventListener(SceneEventListener listener) {
		this.listener = listener;
	}

}

/*
 * Holds a menu button's start and target positions. setInitPosition places the button at the start
 * at once. show runs an action built from destPosition and a value drawn between minDelay and
 * maxDelay, and init snaps the button back to the start.
 */
package com.quavatia.babara.reversi.ui;

import org.a.a.b.d;
import org.a.g.f;
import org.a.g.g;
import org.a.l.c;

/**
 * 화면 이동 등을 처리하는 버튼을 만들기 위해서 확장한 것.
 */
public class MenuButton extends org.a.f.b {

	private final float minDelay = 0.2f;
	private final float maxDelay = 0.4f;
	
   /** 최초 생성된 위치. */
   private c initPosition = null;
   /** 최종 이동될 위치. */
   private c destPosition = null;
   
   public MenuButton(String normal, String selected, f target, String selector) {
	   this(normal, selected, null, target, selector);
   }

   /**
    * When the disabled name is null, no disabled image is created and null is passed instead.
    */
   public MenuButton(String normal, String selected, String disabled, f target, String selector) {
	   super(g.sprite(normal),
			   g.sprite(selected),
			   ((disabled == null) ? null : g.sprite(disabled)),
			   target, selector);
   }

   public c getDestPosition() { return destPosition; }
   public c getInitPosition() { return initPosition; }

   public void init() { super.setPosition(initPosition); }
   public void setDestPosition(final float x, final float y) { destPosition = c.make(x, y); }
   public void setInitPosition(final float x, final float y) { initPosition = c.make(x, y);
      																	super.setPosition(initPosition); }
   
   /**
    * 초기 위치에서 설정된 위치까지 이동시키는 처리.
    */
   public void show() {
	   // Both positions must be set before show or init, because the stored values are passed as
	   // they are and stay null until set.
	   super.runAction(
			   d.action(
					   org.a.a.d.f.action(
							   org.a.m.b.a.random(minDelay, maxDelay),
							   destPosition)));
   }
}

/*
 * Computes the geometry of an 8x8 board once, from the content size of a sample BoardSquare and
 * the device screen size, and centres it on screen. The results are handed out through getters of
 * one lazily created shared instance, and purgeInstance makes the next getInstance recompute them.
 */
package com.quavatia.babara.reversi.statistics;

import com.quavatia.babara.reversi.statistics.view.BoardSquare;
import com.quavatia.babara.util.ScreenUtils;

public class BoardLayout {
/**
 * Field initializers below run before this body, so their 0 defaults do not overwrite the computed
 * values.
 */
protected BoardLayout() {
		
		BoardSquare sampleSquare = new BoardSquare();
		squareWidth = sampleSquare.getContentSizeRef().a;
		squareHeight = sampleSquare.getContentSizeRef().b;
		
		boardWidth = squareWidth * 8;
		boardHeight = squareHeight * 8;
		
		boardHalfWidth = boardWidth / 2;
		boardHalfHeight = boardHeight / 2;
		
		// Centres horizontally: with squares 60 wide the board is 480, and on a 720-wide screen
		// left is 120 and right is 600.
		boardOffsetLeft = (ScreenUtils.getDeviceWidth() - boardWidth) / 2;
		boardOffsetRight = boardOffsetLeft + boardWidth;
		boardOffsetBottom = (ScreenUtils.getDeviceHeight() - boardHeight) / 2;
		// Top is bottom plus height, so the y axis grows upward here.
		boardOffsetTop = boardOffsetBottom + boardHeight;
	}
	
	private static BoardLayout instance = null;
	public static BoardLayout getInstance() {
		if (instance == null) {
			synchronized (BoardLayout.class) {
				if (instance == null) {
					instance = new BoardLayout();
				}
			}
		}
		return instance;
	}
	
	public static void purgeInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	
	private float boardWidth = 0;
	private float boardHeight = 0;
	private float boardHalfWidth = 0;
	private float boardHalfHeight = 0;
	
	private float squareWidth = 0;
	private float squareHeight = 0;
	
	private float boardOffsetLeft = 0;
	private float boardOffsetRight = 0;
	private float boardOffsetTop = 0;
	private float boardOffsetBottom = 0;
	
	public float getBoardHalfHeight() {
		return boardHalfHeight;
	}
	
	public float getBoardHalfWidth() {
		return boardHalfWidth;
	}
	
	public float getBoardHeight() {
		return boardHeight;
	}
	
	public float getBoardOffsetBottom() {
		return boardOffsetBottom;
	}
	
	public float getBoardOffsetLeft() {
		return boardOffsetLeft;
	}
	
	public float getBoardOffsetRight() {
		return boardOffsetRight;
	}
	
	public float getBoardOffsetTop() {
		return boardOffsetTop;
	}
	
	public float getBoardWidth() {
		return boardWidth;
	}
	
	public float getSquareHeight() {
		return squareHeight;
	}
	
	public float getSquareWidth() {
		return squareWidth;
	}
}

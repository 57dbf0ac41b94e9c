/*
 * Runs the shared game flow of a reversi scene on an 8x8 grid: a touch on a square becomes a move
 * on a Board, the changed squares animate, and once no square is animating the turn passes to the
 * other side or the game ends. Players are coded as -1 for player 1 and 1 for player 2, and the
 * turn flips by multiplying by -1. An int state field gates which input is accepted, going from
 * player turn to animating to ending, then to whatever the subclass sets in onTurnStarted. When
 * the subclass allows it, snapshots of board, turn and move count feed undo and redo lists, which
 * serialize and deserialize also write and read.
 */
package com.quavatia.babara.reversi.game.modes;

import android.view.MotionEvent;

import com.quavatia.babara.scene.BaseScene;
import com.quavatia.babara.util.ScreenUtils;
import com.quavatia.babara.reversi.options.OptionScene;
import com.quavatia.babara.reversi.statistics.BoardLayout;
import com.quavatia.babara.reversi.statistics.Settings;
import com.quavatia.babara.reversi.statistics.SoundManager;
import com.quavatia.babara.reversi.statistics.StatisticsManager;
import com.quavatia.babara.reversi.statistics.view.Board;
import com.quavatia.babara.reversi.statistics.view.BoardSquare;
import com.quavatia.babara.reversi.statistics.view.PlayerPane;
import com.quavatia.babara.reversi.statistics.view.ResultBanner;
import com.quavatia.babara.reversi.statistics.view.StatisticsButton;
import com.quavatia.babara.reversi.statistics.view.StatisticsPanel;
import com.quavatia.babara.reversi.statistics.view.Toolbar;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

abstract public class BaseReversiScene extends BaseScene implements Toolbar.MenuPaneListener, StatisticsButton.StatisticsButtonListener, OptionScene.OptionSceneListener {

	/**
	 * Implemented by the owner of the scene; onBackPressed calls it with getExitCode() after
	 * onLeaveScene when no overlay is open.
	 */
	public static interface ExitListener {
		/** 백 버튼을 눌러서 게임 모드를 빠져나가고자 했을 때, 호출됨. */
		public void onReversiSceneExitGame(int exitCode);
	}	
	
	protected final int ACTION_NEW        = 0;
	protected final int ACTION_OPTION     = 1;
	protected final int ACTION_UNDO       = 2;
	protected final int ACTION_REDO       = 3;
	protected final int ACTION_STATISTICS = 4;
	protected final int ACTION_BACK       = 5;
	protected final int ACTION_EXIT       = 6;
	
	/**
	 * STATE_IDLE is the initial value and is also what restartGame sets before resumeOrStart;
	 * onMenuPaneNewClick ignores presses in this state.
	 */
	protected final int STATE_IDLE         = 0; // 대기중. 
	protected final int STATE_ANIMATING    = 1; // 애니메이션 작동중. 이 상태면 사용자의 입력(무르기, 놓기)은 무시함. 
	protected final int STATE_PLAYER_TURN  = 2; // 플레이어가 선택하기를 기다리고 있음. 
	protected final int STATE_WAITING      = 3; // 이 상태면 사용자의 입력(무르기, 다시놓기)은 무시함. 
	protected final int STATE_ENDING       = 4; // 애니메이션을 모두 종료하고 대기상태로 이동중. 이 상태면 사용자의 입력(무르기, 다시놓기, 놓기)은 모두 무시됨. 
	protected final int STATE_GAME_OVER    = 5; // 게임 끝났음. 새 판을 시작하기를 기다림. 

	/**
	 * Used only as the initial capacity of the undo and redo lists.
	 */
	protected final int HISTORY_LIMIT = 32;
	protected final int DIFFICULTY_LEVELS = 3;

	protected int firstPlayer = -1; // player who moves first in a new game. 
	protected int difficulty = 1;   // difficulty level. 
	/**
	 * Overwritten from Settings by loadGameSettings, which the constructor reaches through
	 * restoreSettings.
	 */
	protected int player1DiskType = -10;
	protected int player2DiskType = -10;
	/**
	 * applyOptions compares these against the reloaded values to decide whether disk images must
	 * be redrawn.
	 */
	protected int savedPlayer1DiskType = -10; // keep original value before showing the option pane. 
	protected int savedPlayer2DiskType = -10; // keep original value before showing the option pane. 
	
	protected Board board = null;
	/**
	 * Holds the board as it was before the latest move, so executeMove can find which squares
	 * changed.
	 */
	protected Board previousBoard = null; 
	protected PlayerPane player1Counter = null;
	protected PlayerPane player2Counter = null;
	protected Toolbar toolbar = null;
	protected StatisticsButton menuButton = null;
	protected StatisticsPanel statisticsPane = null;
	protected StatisticsManager statistics = null;
	protected ResultBanner resultPopup = null;
	protected org.a.g.g fadeSprite = null; // grey mask over the board when showing game-over / statistics. 

	/**
	 * Indexed [x][y] with both in 0..7, matching the coordinates passed to Board.
	 */
	protected BoardSquare[][] squares = null;
	protected int state = STATE_IDLE; 
	/**
	 * -1 when player 1 moves, 1 when player 2 moves; set by resumeOrStart on a new game or by
	 * deserialize.
	 */
	protected int currentTurn = 0; 
	/**
	 * Starts at 1, grows by one per executed move, is stored in each snapshot and is reset to 1 by
	 * restartGame.
	 */
	protected int moveCount = 1;
	protected BoardSquare lastSquare = null; // 이번수에 놓은 돌 표시하기 위한 것. 
	protected org.a.a.a.c animationCheckAction = null;  
	/**
	 * Both lists are null when supportsUndoRedo() is false; code checks only undoHistory for null
	 * and then uses redoHistory directly, so the two must always be created together.
	 */
	protected ArrayList<Snapshot> undoHistory = null; 
	protected ArrayList<Snapshot> redoHistory = null;
	protected SoundManager sound = null;
	protected ExitListener exitListener = null;
	protected OptionScene optionsPane = null;

	/**
	 * The init calls depend on their order: initResultPopup reads player1Counter's position,
	 * restoreSettings needs the squares and counters, clearHistory updates the toolbar, and
	 * initStatistics and initMenuButton read the counters' disk type and position.
	 * supportsUndoRedo and the other hooks run here before the subclass constructor body, so their
	 * results must not depend on subclass fields.
	 */
	public BaseReversiScene(ExitListener listener) {
		super(2);
		
		exitListener = listener;
		sound = SoundManager.getInstance();
		if(supportsUndoRedo()){
			undoHistory = new ArrayList<Snapshot>(HISTORY_LIMIT);
			redoHistory = new ArrayList<Snapshot>(HISTORY_LIMIT);
		}
		// Built once and reused: executeMove runs it whenever squares change, and
		// onAnimationCheckingCompletion stops it once no square is animating.
		animationCheckAction = org.a.a.a.c.action(org.a.a.d.i.actions(org.a.a.d.b.action(0.5f), org.a.a.c.a.action(this, "onAnimationCheckingCompletion")));
		
		initBoardSquares();
		initDiskCounters();
		initResultPopup();
		initToolbar();
		clearHistory();
		restoreSettings();
		initStatistics();
		initMenuButton();
	}
	/**
	 * Passing the list size makes stepHistory take the newest redo entry; advanceTurn then
	 * re-checks passes and game over for the restored position.
	 */
	protected void redoMove() {
		if(redoHistory != null){
			int index = redoHistory.size();
			if(index > 0) {
				stepHistory(false, index);
				advanceTurn(); 
			}
		}
	}
	
	/**
	 * Recomputes every square, so squares that are no longer valid lose their hint; does nothing
	 * outside the player's turn.
	 */
	protected void showHints() {
		if(state == STATE_PLAYER_TURN) {
			for(int x=0; x < 8; x++) {
				for(int y=0; y < 8; y++) {
					if(board.isValidMove(currentTurn, x, y)){
						squares[x][y].showHint(currentTurn);
					}
					else {
						squares[x][y].hideHint();
					}
				}
			}
		}
	}

	/**
	 * Also clears the new-disk marker on every square, not only the hints.
	 */
	protected void clearHints() {
		for(int x=0; x < 8; x++) {
			for(int y=0; y < 8; y++) {
				squares[x][y].hideHint();
				squares[x][y].setNew(false);
			}
		}
	}

	protected boolean isGameOver(){
		return (state == STATE_GAME_OVER);
	}

	/**
	 * With history enabled, a new-looking board counts as fresh only if both lists are empty, so
	 * undoing back to the start does not count; without history the board check alone decides.
	 */
	protected boolean isFreshGame() {
		/* 지금 막 시작한 게임인지 아니면, 하나도 안 놓은 상태로 재시작한 것인지 판단함. */
		return (board.isNewGame() && ((undoHistory == null) || 
				(undoHistory.size() == 0) && (redoHistory.size() == 0)) );
	}
	
	/**
	 * The returned code is handed to resultPopup.show by showGameOver.
	 */
	protected abstract int judgeWinner(int player1Score, int player2Score); 

	/**
	 * Applies one move either by placing a disk at (x, y) or, when board2Fill is given, by copying
	 * that board in; in both cases (x, y) marks the new disk. A snapshot is pushed only when the
	 * move is made during STATE_PLAYER_TURN, and any such move empties the redo list.
	 */
	protected void executeMove(int x, int y, Board board2Fill) {
		if(isGameOver()) {
			return;
		}
		if(state == STATE_PLAYER_TURN) {   
			if(undoHistory != null) {
				undoHistory.add(new Snapshot(board, currentTurn, moveCount));
				redoHistory.clear();
				toolbar.updateUndoRedoButtons(undoHistory.size(), redoHistory.size()); 
			}
		}

		// 현재 보드 내용을 previousBoard에 복사. board2Fill이 있으면 board2Fill을 board로 복사하고, 
		// 그렇지 않으면 (x, y)에 돌을 놓음.
		moveCount ++;
		clearHints();
		// Must be copied before board changes, since the loop below compares the two boards square
		// by square.
		previousBoard.copy(board);
		if(board2Fill != null) {
			board.copy(board2Fill);
		}
		else {
			board.makeMove(currentTurn, x, y);  
		}

		// 현재 보드의 돌 상태를 squares에 적용함. 만약 돌이 뒤집히면, changing 애니메이션 발생시킴. 
		int flipCount = 0;
		for(int i=0; i<8; i++){
			for(int j=0; j<8; j++) {
				// The placed square is set directly without the changing animation; every other
				// square animates only if its type differs from previousBoard.
				if(i == x && j == y)   {
					squares[i][j].setNew(true);
					squares[i][j].setType(currentTurn);
					lastSquare = squares[i][j];
					// The placement sound follows the disk type of the player who moved.
					if(currentTurn == -1)  {
						sound.playDisk(player1Counter.getDiskType());
					}
					else {
						sound.playDisk(player2Counter.getDiskType());
					}
				}
				else {
					if(board.getSquareType(i, j) != previousBoard.getSquareType(i, j)){ // 보드 상태가 변했을 경우
						squares[i][j].runChangingAnimation();
						// Every flip is counted but only the first three play a sound; a move
						// flipping 5 disks plays 3 change sounds.
						if (++flipCount <= 3) {
							sound.playDiskChange();	
						}
					}
				}
			}
		}
		
		if(flipCount > 0) { // 애니메이션이 수행됨. 애니메이션이 끝났는지 확인하기 위한 액션 수행함.
			// Blocks board touches and undo/redo until the check action finds every animation
			// finished and calls onEndMove.
			state = STATE_ANIMATING;
			super.runAction(animationCheckAction);
		}
	}

	/**
	 * Hiding is refused while the game is over or the statistics pane is visible, so closing one
	 * overlay keeps the mask when the other still needs it.
	 */
	protected void setFadeVisible(boolean visible) {
		if(visible) {
			if(!fadeSprite.getVisible()){
				fadeSprite.setVisible(true);
			}
		}
		else {
			if(fadeSprite.getVisible() && !isGameOver() && !isStatisticsShowing()){
				fadeSprite.setVisible(false);
			}
		}
	}

	/**
	 * Pushes the current state onto the opposite list and restores the snapshot at index - 1;
	 * callers pass the list size so the newest entry is taken. With 3 undo entries, an undo saves
	 * the current state to redo and restores undoHistory[2]. Squares are set without animation and
	 * previousBoard is left as it was.
	 */
	protected void stepHistory(boolean undo, int index) {
		if(undoHistory == null) { // 이 경우는 없어야. 
			return;
		}

		Snapshot snapshot = null; 
		if(undo) {
			redoHistory.add(new Snapshot(board, currentTurn, moveCount)); // redo를 위해서 지금 상태를 복사. 
			snapshot = undoHistory.remove(index - 1); 
		}
		else {
			undoHistory.add(new Snapshot(board, currentTurn, moveCount)); // undo를 위해서 지금 상태를 복사.
			snapshot = redoHistory.remove(index - 1);
		}
		
		toolbar.updateUndoRedoButtons(undoHistory.size(), redoHistory.size());  
		
		clearHints();
		board = new Board(snapshot.board);
		player1Counter.updateCount(board.getPlayer1Count());
		player2Counter.updateCount(board.getPlayer2Count());
		for(int x=0; x<8; x++){
			for(int y=0; y<8; y++){
				squares[x][y].setType(board.getSquareType(x, y));
			}
		}
		currentTurn = snapshot.turn;
		moveCount = snapshot.moveCount;
	}

	/**
	 * Any hit on a square consumes the touch, valid or not. Only up events act, and only during
	 * STATE_PLAYER_TURN.
	 */
	protected boolean handleBoardTouch(int eventCode, org.a.l.c event) {
		if(state == STATE_PLAYER_TURN && (eventCode == MotionEvent.ACTION_UP || eventCode == MotionEvent.ACTION_POINTER_UP)){
			for(int x=0; x < 8; x++) {
				for(int y=0; y < 8; y++) {
					// The first touched square decides; the scan stops there.
					if (squares[x][y].isTouched(event)) { 
						if(board.isValidMove(currentTurn, x, y)){
							selectSquare(x, y);
						}
						else {
							squares[x][y].showInvalid();
							sound.playInvalidMove();
						}
						return true;
					}
				}
			}
		}  
		return false;
	}
	
	
	/*****************************************************************************
	 * ABSTRACT METHODS that each Sub-class must implement. 
	 ****************************************************************************/

	protected abstract boolean canResume();

	/**
	 * Called at the end of loadGameSettings, after the shared settings are read.
	 */
	protected abstract void loadSettings();
	
	protected abstract int getOptionFlags();
	
	protected abstract int getExitCode();

	protected abstract boolean hasStatistics();

	/**
	 * Called from the base constructor; false leaves both history lists null and hides the
	 * undo/redo buttons.
	 */
	protected abstract boolean supportsUndoRedo();

	/**
	 * Called last in showGameOver with the final disk counts.
	 */
	protected abstract void updateScore(int player1Score, int player2Score);
	
	/**
	 * Called by advanceTurn after pass and game-over checks; the subclass decides the next state,
	 * such as STATE_PLAYER_TURN.
	 */
	protected abstract void onTurnStarted();
		
	/**
	 * Called by the base onBackPressed just before the exit listener.
	 */
	protected abstract void onLeaveScene();
	

	/*****************************************************************************
	 * PROTECTED METHODS that can be overridden by sub-classes. 
	 ****************************************************************************/

	protected void selectSquare(int x, int y) {
		executeMove(x, y, null);
	}

	/**
	 * Squares go in at z order 0 and the mask at 1, so the mask covers the board but stays below
	 * counters, toolbar and popups.
	 */
	protected void initBoardSquares() {
		previousBoard = new Board(); 
		board = new Board();
		squares = new BoardSquare[8][8];
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				squares[x][y] = new BoardSquare(x, y);
				super.addChild(squares[x][y], 0);
			}
		}
		BoardLayout bl = BoardLayout.getInstance(); 
		fadeSprite = org.a.g.g.sprite("images/bg_fade.png");
		fadeSprite.setAnchorPoint(0, 0);
		fadeSprite.setPosition(bl.getBoardOffsetLeft(), bl.getBoardOffsetBottom());
		fadeSprite.setScaleX(bl.getBoardWidth() / fadeSprite.getContentSizeRef().a );
		fadeSprite.setScaleY(bl.getBoardHeight() / fadeSprite.getContentSizeRef().b);
		// The mask starts hidden; setFadeVisible shows it for game over and statistics.
		fadeSprite.setVisible(false);
		super.addChild(fadeSprite, 1);
	}

	protected boolean isStatisticsShowing() {
		return (statisticsPane != null && statisticsPane.getVisible()); 
	}
	
	protected void initDiskCounters() {
		player1Counter = new PlayerPane(-1);
		super.addChild(player1Counter, 2);
		player2Counter = new PlayerPane(1);
		super.addChild(player2Counter, 2);
	}

	protected void initResultPopup() {
		// Places the banner against the top edge of player 1's pane, so initDiskCounters must run
		// first.
		float topEdge = player1Counter.getMovePositionY() + player1Counter.getContentSizeRef().b;
		resultPopup = new ResultBanner(topEdge);
		super.addChild(resultPopup, 4);
	}

	protected void initToolbar() {
		toolbar = new Toolbar(this);
		// Without history support the undo and redo buttons are hidden from the start.
		if(!supportsUndoRedo()) {
			toolbar.setVisibleUndoRedo(false);
		}
		super.addChild(toolbar, 2);
	}

	protected void initStatistics() {
		statistics = new StatisticsManager();
		statisticsPane = new StatisticsPanel(hasStatistics());
		// Reads the disk types the counters got in restoreSettings, so that must run before this.
		statisticsPane.updateDisk(player1Counter.getDiskType(), player2Counter.getDiskType());
		super.addChild(statisticsPane, 5);
	}
	
	/**
	 * Runs repeatedly while animationCheckAction is active; once no square reports an animation it
	 * stops the action and finishes the move. States other than STATE_ANIMATING are ignored.
	 */
	public void onAnimationCheckingCompletion() {
		if(state == STATE_ANIMATING) {
			boolean waiting = false;
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					if(squares[x][y].isInAnimation())  { //	애니매이션이 끝났는지 검사. 하나 이상의 애니매이션이 진행중이면 이번 action은 끝냄. 아래 if 구간 스킵하고, 다음 action을 실행할 것임.
						waiting = true;
						break;
					}
				}
			}	
			if(!waiting) {
				super.stopAction(animationCheckAction);
				onEndMove();
			}
		}
	}
	
	/**
	 * Closes the topmost overlay first, options then statistics; only when neither shows does it
	 * leave the scene. Always returns true, so the back press is consumed.
	 */
	@Override
	public boolean onBackPressed(){
		if(optionsPane != null && optionsPane.getVisible()) {
			optionsPane.setVisible(false);
		}
		else if(isStatisticsShowing()) {
			statisticsPane.hide();
			setFadeVisible(false);
		}
		else {
			onLeaveScene();
			if(exitListener != null) {
				exitListener.onReversiSceneExitGame(getExitCode());
			}
		}
		return true;
	}
	
	/**
	 * STATE_ENDING blocks all input until onTurnStarted sets a new state; the turn is handed over
	 * here and advanceTurn handles a pass or game over.
	 */
	public void onEndMove() {
		state = STATE_ENDING;

		if(lastSquare != null) {
			lastSquare.setNew(false);
			lastSquare = null; 
		}
		player1Counter.updateCount(board.getPlayer1Count());   
		player2Counter.updateCount(board.getPlayer2Count());
		currentTurn = currentTurn * -1;
		advanceTurn();
	}

	@Override
	public void onMenuPaneNewClick() {
		// Restarts only when the game is over or it is the player's turn; idle, animating, waiting
		// and ending states ignore the press.
		if(state != STATE_IDLE) {
			if(isGameOver()) {
				restartGame();
			}
			else if(state == STATE_PLAYER_TURN){
				restartGame();
			}
		}
	}

	@Override
	public void onMenuPaneOptionClick() {
		// set the current option value.
		Settings settings = Settings.getInstance();
		// Kept so applyOptions can tell whether the disk types changed while the pane was open.
		savedPlayer1DiskType = settings.getPlayer1DiskType();
		savedPlayer2DiskType = settings.getPlayer2DiskType();
		
		// Created on first use and reused afterwards; z order 6 puts it above every other child.
		if(optionsPane == null) {
			optionsPane = new OptionScene(this, this.getOptionFlags());
			optionsPane.setAnchorPoint(0, 0);
			optionsPane.setPosition(0, 0);
			super.addChild(optionsPane, 6); 
		}
		if(!optionsPane.getVisible()) {
			optionsPane.setVisible(true);
		}
	}

	@Override
	public void onMenuPaneRedoClick() {
		// Undo and redo act only on the player's turn, so never during animation or after game
		// over.
		if(state == STATE_PLAYER_TURN){
			redoMove();
		}
	}

	@Override
	public void onMenuPaneUndoClick() {
		if(state == STATE_PLAYER_TURN){
			undoMove();
		}
	}

	@Override
	public void onOptionSceneApply() {
		// Settings are applied before the pane starts hiding.
		applyOptions();
		if(optionsPane != null) {
			optionsPane.lazyHide();
		}
	}

	@Override
	public void onOptionSceneCancel() {
		if(optionsPane != null) {
			optionsPane.lazyHide();
		}
	}

	@Override
	public boolean onProcessingTouchEvent(int eventCode, org.a.l.c event) {
		// While options show, touches fall through to the final false.
		if (optionsPane != null && optionsPane.getVisible()) {
			// option창이 보여지고 있는 경우 여기서는 이벤트를 처리하지 않는다.
		}
		else if(isStatisticsShowing()) {
			// 처리안되면 통과 시킨다.
			if(statisticsPane != null) {
				if(statisticsPane.onProcessingTouchEvent(eventCode, event)){	
					return true;
				}
			}
			// 처리된 것이 없다면 통계 버튼을 누른 것으로 처리한다.
			if(eventCode == MotionEvent.ACTION_UP || eventCode == MotionEvent.ACTION_POINTER_UP){
				if(menuButton != null) {
					menuButton.onButtonClick(null);
				}
				return true;
			}
		}
		else {
			// Once the game is over the board takes no touches, but toolbar and menu button still
			// do.
			if( !isGameOver() && handleBoardTouch(eventCode, event)) {
				return true;
			}
			else {
				if(toolbar != null && toolbar.onProcessingTouchEvent(eventCode, event)) {
					return true;
				}
				if(menuButton != null && menuButton.onProcessingTouchEvent(eventCode, event))  {
					return true;
				}
			}
		}
		// 처리된게 없다면 false를 리턴한다. 
		return false;
	}
	
	@Override
	public void onSceneShowActionCompleted() {
		super.onSceneShowActionCompleted();
		
		// The game starts or resumes only after the scene's show animation has ended.
		resumeOrStart();
	}

	@Override
	public void onSceneShowActionStarted() {
		super.onSceneShowActionStarted();
		SoundManager.getInstance().playSliding();
	}
	
	@Override
	public void onStatisticsButtonClick() {
		if(statisticsPane.getVisible()){
			// The pane is hidden first, since setFadeVisible(false) keeps the mask while
			// statistics still show.
			statisticsPane.setVisible(false);
			setFadeVisible(false);
		}
		else {
			statisticsPane.setVisible(true);
			setFadeVisible(true);
		}
	}

	protected void initMenuButton() {
		// Placed 5 dip below a height taken from player 2's pane, horizontally at half the game
		// width.
		float buttonY = player2Counter.getPositionRef().b_3 + player2Counter.getDiskTopPosition() - ScreenUtils.dipToPixel(5.0f);
		menuButton = new StatisticsButton(ScreenUtils.getGameHalfWidth(), buttonY, this);
		super.addChild(menuButton, 3);
	}

	/**
	 * Reads shared settings into fields, then lets the subclass read its own.
	 */
	protected void loadGameSettings() {
		Settings settings = Settings.getInstance(); 
		firstPlayer = settings.getFirstMovePlayer();
		difficulty = settings.getDifficulty();
		player1DiskType = settings.getPlayer1DiskType();
		player2DiskType = settings.getPlayer2DiskType();
		loadSettings();
	}
	
	protected void restoreSettings() {
		loadGameSettings();
		player1Counter.updateDisk(player1DiskType);
		player2Counter.updateDisk(player2DiskType);
		for(int x=0; x < 8; x++) {
			for(int y=0; y < 8; y++) {
				// Uses loadDisk for the first setup, while applyOptions uses updateDisk for later
				// changes.
				squares[x][y].loadDisk(player1DiskType, player2DiskType);
			}
		}		
	}
	
	/**
	 * Disk images are redrawn only when a disk type differs from the value saved when the pane
	 * opened; hints are recomputed whenever it is the player's turn.
	 */
	protected void applyOptions() {
		loadGameSettings();

		// 플레이어 디스크 종류가 바뀌었는지 비교.
		if (savedPlayer1DiskType != player1DiskType || savedPlayer2DiskType != player2DiskType) {
			player1Counter.updateDisk(player1DiskType);
			player2Counter.updateDisk(player2DiskType);
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					squares[x][y].updateDisk(player1DiskType, player2DiskType);
				}
			}
			statisticsPane.updateDisk(player1Counter.getDiskType(), player2Counter.getDiskType());
		}
		
		// 만약 플레이어 차례에서는 Hint를 지우고 다시 계산해서 보여준다.
		if(state == STATE_PLAYER_TURN) {
			showHints();
		}
	}
	
	
	/*****************************************************************************
	 * PUBLIC METHODS
	 ****************************************************************************/
	@Override
	public void deserialize(ObjectInputStream in) throws IOException {
		// Reads in exactly the order serialize writes: version, state, currentTurn, board, then
		// undo and redo lists, each as a count followed by snapshots. The version is read to keep
		// the stream aligned. Count blocks exist only when history is enabled, so writer and
		// reader must agree on supportsUndoRedo. Snapshots are appended to the current lists.
		int version = in.readInt();
		state = in.readInt();
		currentTurn = in.readInt();

		board.deserialize(in);  
		if(undoHistory != null){
			int count = in.readInt();
			if(count > 0) {
				Snapshot snapshot;
				for(int c=0; c<count; c++){
					snapshot = new Snapshot();
					snapshot.readFrom(in);
					undoHistory.add(snapshot);
				}
			}
		}

		if(redoHistory != null){
			int count = in.readInt();
			if(count > 0) {
				Snapshot snapshot;
				for(int c=0; c<count; c++){
					snapshot = new Snapshot();
					snapshot.readFrom(in);
					redoHistory.add(snapshot);
				}
			}
		}
	}

	@Override
	public void serialize(ObjectOutputStream out) throws IOException {
		// Layout with 2 undo snapshots and none to redo: 1, state, turn, board, 2, snapshot,
		// snapshot, 0.
		int version = 1;
		out.writeInt(version);
		out.writeInt(state);
		out.writeInt(currentTurn);

		board.serialize(out);    

		int count;
		if(undoHistory != null){
			count = undoHistory.size();
			if(count > 0) {
				out.writeInt(count);
				for(int c=0; c<count; c++){
					Snapshot snapshot = undoHistory.get(c);
					snapshot.writeTo(out);
				}
			}
			else {
				// A zero count is still written so deserialize always finds a count when history
				// is enabled.
				out.writeInt(0);   
			}
		}

		if(redoHistory != null){
			count = redoHistory.size();
			if(count > 0) {
				out.writeInt(count);
				for(int c=0; c<count; c++){
					Snapshot snapshot = redoHistory.get(c);
					snapshot.writeTo(out);
				}
			}
			else {
				out.writeInt(0);   
			}
		}
	}

	/**
	 * Also resets the toolbar buttons to 0 undo and 0 redo.
	 */
	protected void clearHistory() {
		if(undoHistory != null) {  
			undoHistory.clear();
			redoHistory.clear();
			toolbar.updateUndoRedoButtons(0, 0);
		}
	}

	protected int getFirstMovePlayer() {
		return firstPlayer;
	}
	
	/**
	 * When canResume is true the board, turn and history already held (for example from
	 * deserialize) are kept; otherwise a new board and the first player's turn are set. Squares
	 * are set directly without animation, and a state saved mid-animation is finished through
	 * onEndMove, which hands the turn over as a completed move would.
	 */
	protected void resumeOrStart() {
		if (canResume()) {
			if(undoHistory != null) {
				toolbar.updateUndoRedoButtons(undoHistory.size(), redoHistory.size());
			}
		}
		else {  // 새 게임 시작할 때: 스냅샷 지우고, 보드 초기화 한 후 플레이어 차례 설정.
			clearHistory();
			board.setForNewGame();
			currentTurn = getFirstMovePlayer();
		}
		player1Counter.updateCount(board.getPlayer1Count());
		player2Counter.updateCount(board.getPlayer2Count());
		for(int x=0; x < 8; x++){ // 애니매이션으로 돌상태 업데이트 하지 않고, 곧바로 돌상태 업데이트함. 
			for(int y=0; y < 8; y++){
				squares[x][y].init(board.getSquareType(x, y));
			}
		}
		if (state == STATE_ANIMATING) {
			onEndMove();
		}
		else {
			advanceTurn();	
		}
	}

	protected void restartGame() {
		state = STATE_IDLE;
		// Must follow the state reset, because setFadeVisible keeps the mask while state is still
		// game over.
		setFadeVisible(false); // game over 때 놓였던 fog를 없앰. 
		// resultPopup 변경: visible 이면 hide() 
		if(resultPopup.getVisible()){
			resultPopup.hide();
			sound.playRestart();
		}
		// 승패에 따라 이동된 player center, movedown 을 Init 해 줌. 
		if(player1Counter.isCenterMoved()) {
			player1Counter.moveInit();
		}
		if(player2Counter.isCenterMoved()) {
			player2Counter.moveInit();
		}
		moveCount = 1; 
		// Resets the comparison board so the first move compares against a clean board.
		previousBoard.init();   
		resumeOrStart();
	}

	/**
	 * Player 1's pane moves to the center when player 1 has more disks, player 2's when player 2
	 * has more, and both move down on a tie; the win sound plays only in the first case. With 40
	 * to 24, player 1's pane is centered and the win sound plays.
	 */
	protected void showGameOver() {
		state = STATE_GAME_OVER;
		player1Counter.turnOff();
		player2Counter.turnOff();

		int player1Count = board.getPlayer1Count();
		int player2Count = board.getPlayer2Count();
		setFadeVisible(true);
		resultPopup.show(judgeWinner(player1Count, player2Count));
		if(player1Count > player2Count) {
			player1Counter.moveCenter();
			sound.playGameWin();
		} 
		else if (player1Count < player2Count) { 
			player2Counter.moveCenter();
			sound.playGameOver();  
		}  
		else { 
			player1Counter.moveDown();  
			player2Counter.moveDown();
			sound.playGameOver();  
		}

		// Clearing history means a finished game cannot be undone.
		clearHistory(); //Game Over 가 되었으므로 처리.
		updateScore(player1Count, player2Count);   
	}

	/**
	 * If the side to move has no valid move it passes; if the other side has none either, the game
	 * ends. With turn -1 and no move, the turn becomes 1, and if 1 also has no move showGameOver
	 * runs and onTurnStarted is not called.
	 */
	protected void advanceTurn() { 
		if(!board.hasAnyValidMove(currentTurn)) {  // 이번 턴 수에 놓을 곳 없이 PASS 하는 경우. 
			currentTurn = currentTurn * -1;
			if(!board.hasAnyValidMove(currentTurn)) { // 움직일 곳이 없으므로, Game Over 상태가 됨.     
				showGameOver();
				return;
			}   
		}
		// 이번 턴 설정하고, onTurnStarted 호출함. 
		player1Counter.turn(currentTurn);
		player2Counter.turn(currentTurn);
		onTurnStarted();
	}

	/**
	 * Passing the list size makes stepHistory take the newest undo entry; advanceTurn then
	 * re-checks the restored position.
	 */
	protected void undoMove() {
		if(undoHistory != null){
			int index = undoHistory.size(); 
			if(index > 0) {
				stepHistory(true, index);
				advanceTurn();
			}
		}
	}
	
	
	/*****************************************************************************
	 * SnapShot - save game status of each move. 
	 ****************************************************************************/
	protected class Snapshot {
		public Board board = null; 
		public int turn = 0;	    		
		public int moveCount = 0;

		/**
		 * Used when reading history; readFrom then fills the board from the stream.
		 */
		protected Snapshot() {
			board = new Board(false);
		}  

		/**
		 * Captures board, turn and move count together, so restoring one snapshot gives a
		 * consistent position.
		 */
		protected Snapshot(Board b, int t, int c) {
			board = new Board(b);
			turn = t;
			moveCount = c;
		}  

		/**
		 * Field order must match writeTo: turn, moveCount, then board.
		 */
		protected void readFrom(ObjectInputStream in) throws IOException {
			turn = in.readInt();
			moveCount = in.readInt();
			board.deserialize(in);
		}

		protected void writeTo(ObjectOutputStream out) throws IOException {
			out.writeInt(turn);
			out.writeInt(moveCount);
			board.serialize(out);
		}
	}


}

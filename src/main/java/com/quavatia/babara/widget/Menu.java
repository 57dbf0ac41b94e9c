/*
 * Lays out items on a window-sized layer and turns touches into selected, unselected and activate
 * calls on them. selectionStates holds one idle or selected value per child position;
 * addMenuItems, addMenuItem or setMenuCount fill it, and handleTouch reads it, called from all
 * four touch callbacks. Each hit test is done in the item's own node space. The align methods
 * place children around the layer's centre, and the horizontal and vertical ones also store the
 * total span in menuWidth or menuHeight.
 */
package com.quavatia.babara.widget;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.a.l.i;

// 터치로 선택하는 메뉴 아이템들을 담는 레이어.
public class Menu extends org.a.e.b {

	protected final int idleState = 0, selectedState = 1;

	protected final int maxPadding = 5;

	/**
	 * When true, an item that loses selection through a cancel, or because the touch left it, is
	 * also activated, not only one released over it.
	 */
	protected boolean activateAllUnselections;
	protected i color;
	protected float menuHeight, menuWidth;
	protected int opacity;
	/**
	 * Stays null until addMenuItems gets items or setMenuCount runs; handleTouch and addMenuItem
	 * index it directly, so it must exist before either is used.
	 */
	protected int[] selectionStates;
	/**
	 * Read only in a(), so it must be set before the menu registers with the dispatcher.
	 */
	protected boolean swallowsTouches;

	public Menu() {
		this(true);
	}

	public Menu(boolean touch) {
		selectionStates = null;
		opacity = 0;
		color = null;
		menuHeight = 0.0f;
		menuWidth = 0.0f;
		swallowsTouches = true;
		activateAllUnselections = false;

		super.setIsAccelerometerEnabled(false);// 기기 기울이는 것에 꺼놓음.
		super.setIsTouchEnabled(touch);

		org.a.l.e winSize = org.a.g.c.sharedDirector().winSize();
		super.setRelativeAnchorPoint(false);
		super.setAnchorPoint(0.5f, 0.5f);
		super.setContentSize(winSize);
		super.setPosition(org.a.l.c.ccp(winSize.a / 2, winSize.b / 2));
	}

	public Menu(boolean touch, org.a.f.a... items) {
		this(touch);
		addMenuItems(items);
	}

	public Menu(org.a.f.a... items) {
		this();
		addMenuItems(items);
	}

	public static Menu menu(boolean touch, org.a.f.a... items) {
		return new Menu(touch, items);
	}

	public static Menu menu(org.a.f.a... items) {
		return new Menu(items);
	}

	// 메뉴 테두리로 비교하지 않고, 실제 메뉴 아이템을 터치했는지 체크하기 위한 용도.
	protected boolean isPointInItem(org.a.l.c point, org.a.f.a item) {
		if (item == null || item.getVisible() == false || item.isEnabled() == false)
			return false;

		org.a.l.a.c pools = org.a.l.a.c.getInstance();
		org.a.m.c.c<org.a.l.d> rectPool = pools.getCGRectPool();
		org.a.m.c.c<org.a.l.c> pointPool = pools.getCGPointPool();
		org.a.l.c p = pointPool.get();
		org.a.l.d rc = rectPool.get();
		// 터치 좌표를 아이템의 좌표계로 바꾸어서 비교한다.
		item.convertToNodeSpace(point.a, point.b_3, p);
		item.rect(rc);
		org.a.l.a.b.zero(rc.a_4);

		boolean contains = org.a.l.d.containsPoint(rc, p);
		rectPool.free(rc);
		pointPool.free(p);
		return contains;
	}

	// 터치 디스패처에 높은 우선순위의 타깃 델리게이트로 등록한다.
	@Override
	protected void a() {
		org.a.c.d.sharedDispatcher().addTargetedDelegate(this, -2147483647, swallowsTouches);
	}

	// 터치 이벤트에 따라 각 메뉴 아이템의 선택 상태를 갱신한다.
	protected boolean handleTouch(MotionEvent event) {
		// For pointer down and up, the pointer id comes from the action's pointer-id bits and
		// findPointerIndex maps it to an index; other actions use index 0. An index out of range,
		// including -1 from findPointerIndex, skips the hit test and returns false.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int pointerId = -1;
		int index = 0;
		if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN) {
			pointerId = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			if (pointerId != -1) {
				index = event.findPointerIndex(pointerId);
			}
		}

		if (pointerId == -1)
			pointerId = event.getPointerId(0);

		boolean called = false;
		// findPointerIndex 함수로 계산된 index가 전체 point 개수보다 적을 경우만 처리함.
		if (index >= 0 && index < event.getPointerCount()) {
			org.a.m.c.c<org.a.l.c> pointPool = org.a.l.a.c.getInstance().getCGPointPool();
			org.a.l.c point = pointPool.get();
			org.a.g.c.sharedDirector().convertToGL(event.getX(index), event.getY(index), point);

			// 메뉴 아이템 개수 만큼 추가된 노드 리스트를 얻어와서 루프 돌면서 아이템이 눌려졌는지 체크.
			int childNum = ar.size();
			for (int i = 0; i < childNum; i++) {
				org.a.f.a item = (org.a.f.a) ar.get(i);
				if (isPointInItem(point, item)) {
					called = true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						// A press selects only an idle item, so repeated presses never call
						// selected() twice; a release over a selected item is what unselects and
						// activates it.
						if (selectionStates[i] == idleState) {
							selectionStates[i] = selectedState;
							item.selected();
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						if (selectionStates[i] == selectedState) {
							selectionStates[i] = idleState;
							item.unselected();
							item.activate();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_CANCEL:
						if (selectionStates[i] == selectedState) {
							selectionStates[i] = idleState;
							item.unselected();
							if (activateAllUnselections)
								item.activate();
						}
						break;
					}
				} else {
					if (selectionStates[i] == selectedState) {
						selectionStates[i] = idleState;
						item.unselected();
						if (activateAllUnselections)
							item.activate();
					}
				}
			}
			pointPool.free(point);
		}

		return called;
	}

	@Override
	public org.a.g.f addChild(org.a.g.f node, int zOrder, int tag) {
		return super.addChild((org.a.f.a) node, zOrder, tag);
	}

	public void addMenuItem(org.a.f.a item) {
		if (item == null)
			return;

		// The new item takes position childCount with that z-order; e.g. after setMenuCount(3) and
		// three items, a fourth returns here without being added.
		int itemCount = super.getChildCount();

		if (selectionStates.length <= itemCount)
			return;

		selectionStates[itemCount] = idleState;
		addChild(item, itemCount);
	}

	public void addMenuItems(org.a.f.a... items) {
		if (items == null)
			return;

		int count = items.length;
		if (count > 0) {
			// The array is made only when null and states are written from index 0, so a second
			// call starts again at slot 0 and needs an array of at least items.length slots.
			if (selectionStates == null)
				selectionStates = new int[count];

			for (int i = 0; i < items.length; i++) {
				selectionStates[i] = idleState;
				addChild(items[i], i);
			}
		}
	}

	public void alignItemsHorizontally() {
		alignItemsHorizontally(maxPadding);
	}

	public void alignItemsHorizontally(float padding) {
		// Starting at -padding leaves n-1 gaps for n items; e.g. scaled getContentSizeRef().a
		// values of 100, 50 and 100 with padding 5 give menuWidth 260 and centres at -80, 0 and
		// 80.
		menuWidth = -padding;
		for (org.a.g.f item : ar) {
			menuWidth += padding + item.getContentSizeRef().a * item.getScaleX();
		}
		float x = -menuWidth / 2;
		for (org.a.g.f item : ar) {
			item.setPosition(org.a.l.c.make(x + (item.getContentSizeRef().a * item.getScaleX() / 2), 0));
			x += padding + item.getContentSizeRef().a * item.getScaleX();
		}
	}

	/**
	 * columns[r] is the item count of row r. The first pass sums row heights, each being the row's
	 * largest getContentSizeRef().b plus maxPadding, starting from -5. The second pass places rows
	 * downward from totalHeight / 2, which is an integer division.
	 */
	public void alignItemsInColumns(int[] columns) {
		ArrayList<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < columns.length; i++) {
			rows.add(columns[i]);
		}

		int maxRowHeight = 0, totalHeight = -5;

		int row = 0, child = 0;
		// ccnode의 모든 자식 노드 리스트를 보면서 각 행의 높이 값들을 계산
		for (int i = 0; i < ar.size(); i++) {
			org.a.f.a item = (org.a.f.a) ar.get(i);
			assert (row < rows.size()) : "Too many menu items for the amount of rows/columns.";

			int rowColumns = rows.get(row);
			assert (rowColumns != 0) : "Can't have zero columns on a row";

			maxRowHeight = (int) Math.max(maxRowHeight, item.getContentSizeRef().b);
			child++;

			if (child >= rowColumns) {
				maxRowHeight += maxPadding;
				totalHeight += maxRowHeight;
				maxRowHeight = child = 0;
				row++;
			}
		}
		assert (child != 0) : "Too many rows/columns for available menu items.";

		// window 사이즈를 얻어와서 각 행의 아이템을 가로로 배치.
		org.a.l.e winSize = org.a.g.c.sharedDirector().winSize();
		float padding = 0, height = totalHeight / 2, x = 0;

		int columnHeight = 0, rowColumns = 0;

		row = 0;
		for (int i = 0; i < ar.size(); i++) {
			org.a.f.a item = (org.a.f.a) ar.get(i);

			// padding, rowcolumns는 행마다 한번만 계산하면 됨.
			if (rowColumns == 0) {
				rowColumns = rows.get(row);
				// Each row starts at winSize.a / (n + 1), steps by that amount plus 2 *
				// maxPadding, and is shifted by winSize.a / 2; e.g. 480 and a two-item row give
				// 160 and 330, placed at -80 and 90.
				x = winSize.a / (rowColumns + 1);
				padding = x;
			}

			columnHeight = (int) Math.max(columnHeight, item.getContentSizeRef().b);

			item.setPosition(org.a.l.c.make(x - winSize.a / 2, height - item.getContentSizeRef().b / 2));

			x += maxPadding * 2 + padding;
			child++;
			if (child >= rowColumns) {
				height -= columnHeight + maxPadding;
				child = 0;
				rowColumns = columnHeight = 0;
				row++;
			}
		}
	}

	/**
	 * rows[i] is the number of items stacked in column i; columns run left to right.
	 */
	public void alignItemsInRows(int[] rows) {
		ArrayList<Integer> columns = new ArrayList<Integer>();
		for (int i = 0; i < rows.length; i++) {
			columns.add(rows[i]);
		}

		ArrayList<Integer> columnWidths = new ArrayList<Integer>();
		ArrayList<Integer> columnHeights = new ArrayList<Integer>();

		// Each column records its largest getContentSizeRef().a and the sum of its items'
		// getContentSizeRef().b with 5 between them; sumWidth adds every column's value plus 10,
		// starting from -10.
		int height = -5;
		int column = 0, columnWidth = 0, rowsOccupied = 0, columnRows, sumWidth = -10;
		for (int i = 0; i < ar.size(); i++) {
			org.a.f.a item = (org.a.f.a) ar.get(i);
			assert (column < columns.size()) : "Too many menu items for the amount of rows/columns.";

			columnRows = columns.get(column);
			assert (columnRows != 0) : "Can't have zero rows on a column";

			columnWidth = (int) Math.max(columnWidth, item.getContentSizeRef().a);
			height += 5 + item.getContentSizeRef().b;
			++rowsOccupied;

			if (rowsOccupied >= columnRows) {
				columnWidths.add(columnWidth);
				columnHeights.add(height);
				sumWidth += columnWidth + 10;
				rowsOccupied = 0;
				columnWidth = 0;
				height = -5;
				++column;
			}
		}
		assert (rowsOccupied != 0) : "Too many rows/columns for available menu items.";

		org.a.l.e winSize = org.a.g.c.sharedDirector().winSize();
		// Columns start at -sumWidth / 2 and each item is centred on its column, with integer
		// divisions; e.g. columns of 40 and 60 give sumWidth 110 and centres at -35 and 20, as x
		// advances by 40 plus 5.
		float x = -sumWidth / 2, y = 0.0f;

		columnRows = 0;
		column = 0;
		columnWidth = 0;
		for (int i = 0; i < ar.size(); i++) {
			org.a.f.a item = (org.a.f.a) ar.get(i);

			if (columnRows == 0) {
				columnRows = columns.get(column);
				// Adding and then subtracting winSize.b / 2 puts each column's first item at that
				// column's summed height; later items move down by their getContentSizeRef().b
				// plus 10.
				y = (columnHeights.get(column) + winSize.b / 2);
			}

			columnWidth = (int) Math.max(columnWidth, item.getContentSizeRef().a);

			item.setPosition(org.a.l.c.make(x + columnWidths.get(column) / 2,
					y - winSize.b / 2));

			y -= item.getContentSizeRef().b + 10;
			++rowsOccupied;

			if (rowsOccupied >= columnRows) {
				x += columnWidth + 5;
				rowsOccupied = columnRows = columnWidth = 0;
				++column;
			}
		}
	}

	public void alignItemsVertically() {
		alignItemsVertically(maxPadding);
	}

	public void alignItemsVertically(float padding) {
		// The same n-1 gap rule applies here, with items stacked down from menuHeight / 2; e.g.
		// two scaled heights of 40 with padding 5 give menuHeight 85 and centres at 22.5 and
		// -22.5.
		menuHeight = -padding;
		for (org.a.g.f item : ar) {
			menuHeight += padding + item.getContentSizeRef().b * item.getScaleY();
		}

		float y = menuHeight / 2, x = 0.0f;
		for (int i = 0; i < ar.size(); i++) {
			org.a.f.a item = (org.a.f.a) ar.get(i);
			item.setPosition(x, y - (item.getContentSizeRef().b * item.getScaleY() / 2));
			y -= (padding + (item.getContentSizeRef().b * item.getScaleY()));
		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		return handleTouch(event);
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		return handleTouch(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return handleTouch(event);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return handleTouch(event);
	}

	public float getMenuHeight() {
		return menuHeight;
	}

	public float getMenuWidth() {
		return menuWidth;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setColor(i color) {
		// Every child must be an org.a.i.c or this cast throws ClassCastException; setOpacity
		// follows the same rule.
		this.color = color;
		for (org.a.g.f item : ar) {
			((org.a.i.c) item).setColor(this.color);
		}
	}

	public void setIsActivateAllUnselections(boolean unselect) {
		this.activateAllUnselections = unselect;
	}

	public void setIsSwallowsTouches(boolean swallow) {
		this.swallowsTouches = swallow;
	}

	public void setMenuCount(int count) {
		// Replaces the array with all-idle slots and drops earlier states; count caps how many
		// items addMenuItem will accept.
		selectionStates = new int[count];
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
		if (ar != null) {
			for (org.a.g.f item : ar) {
				((org.a.i.c) item).setOpacity(this.opacity);
			}
		}
	}
}

/*
 * Draws a column of adapter items around a fixed middle line and moves them by a pixel scroll
 * position that drags, flings, taps and setCurrentItem all change. Every change of position goes
 * through setPosition, which keeps the current item equal to the item nearest the middle and tells
 * the changing listeners. Once the wheel is idle and no finger is down, settle snaps it onto that
 * item and tells the changed listeners, comparing against the item held when the movement began.
 * computeScroll drives both fling and snap animations frame by frame.
 */
package com.sollazo.numberwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: shows visibleItems items of its adapter, the current one in the middle
 * between two lines. It turns with drags and flings and always comes to rest on an item.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION_MS = 200;

	private WheelViewAdapter adapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	/**
	 * Index of the item nearest the middle; it follows position during movement, not only at rest.
	 */
	private int currentItem = 0;

	/** Scroll position in pixels: item i stands in the middle at position i * itemHeight. */
	private int position = 0;
	/** Item the wheel stood on when the present drag, fling or animation began. */
	private int restingItem = 0;
	/**
	 * True from the first drag, fling or animated jump until settle has snapped the wheel and
	 * reported the change.
	 */
	private boolean moving = false;
	/**
	 * True between finger down and up; while it is set, computeScroll does not snap.
	 */
	private boolean touching = false;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint shadePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<WheelChangedListener> changedListeners = new LinkedList<WheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
		linePaint.setColor(0xff808080);
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Accepting the down event is what makes the detector go on to report scrolls and
				// flings.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startMoving();
				scroller.forceFinished(true);
				// distanceY is the previous finger position minus the current one, so dragging up
				// increases position and brings later items to the middle.
				setPosition(position + Math.round(distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startMoving();
				scroller.forceFinished(true);
				// Velocity is negated for the same reason; the fling is bounded by the first and
				// last item positions, and computeScroll plays it out.
				scroller.fling(0, position, 0, Math.round(-velocityY), 0, 0, 0, maxPosition());
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		int count = getItemsCount();
		// A new adapter with fewer items pulls the current item back to its last one, or to 0 when
		// empty, without notifying listeners.
		if (currentItem >= count) currentItem = Math.max(0, count - 1);
		position = currentItem * getItemHeight();
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Moves the wheel to item index (clamped to the adapter's items); animated turns the wheel
	 * there, otherwise it jumps.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) return;
		index = Math.max(0, Math.min(count - 1, index));
		if (animated) {
			startMoving();
			scroller.forceFinished(true);
			// Only the animation starts here; setPosition reports each step as it passes, and
			// settle reports the final change when the scroller ends.
			scroller.startScroll(0, position, 0, index * getItemHeight() - position, SNAP_DURATION_MS);
			postInvalidateOnAnimation();
			return;
		}
		scroller.forceFinished(true);
		int old = currentItem;
		// A jump also ends any movement, so restingItem is set to the new item and the settled
		// change is reported right here instead of by settle.
		position = index * getItemHeight();
		moving = false;
		restingItem = index;
		if (old != index) {
			currentItem = index;
			notifyChanging(old, index);
			notifyChanged(old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addChangedListener(WheelChangedListener listener) {
		changedListeners.add(listener);
	}

	public void removeChangedListener(WheelChangedListener listener) {
		changedListeners.remove(listener);
	}

	private void notifyChanging(int oldValue, int newValue) {
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, oldValue, newValue);
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (WheelChangedListener l : changedListeners)
			l.onChanged(this, oldValue, newValue);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Row height is 1.6 times the text height, and at least 1 pixel, so the divisions in
		// setPosition and onDraw never divide by zero.
		return Math.max(1, Math.round((fm.descent - fm.ascent) * 1.6f));
	}

	private int maxPosition() {
		return Math.max(0, getItemsCount() - 1) * getItemHeight();
	}

	private void startMoving() {
		if (!moving) {
			moving = true;
			// restingItem is only taken on the first call of a movement, so later drags within the
			// same movement keep the starting item.
			restingItem = currentItem;
		}
	}

	/** Sets the scroll position (kept within the items) and follows it with the current item. */
	private void setPosition(int newPosition) {
		position = Math.max(0, Math.min(maxPosition(), newPosition));
		int itemHeight = getItemHeight();
		// The nearest item wins: with itemHeight 40, position 59 gives (59 + 20) / 40 = 1, and
		// position 61 gives 81 / 40 = 2.
		int index = Math.max(0, Math.min(getItemsCount() - 1, (position + itemHeight / 2) / itemHeight));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChanging(old, index);
		}
		invalidate();
	}

	/** Turns the wheel onto the nearest item, or ends the movement when it stands on one. */
	private void settle() {
		// Snaps to the current item, which is already the nearest one; the scroller animation
		// comes back here through computeScroll until the position matches.
		int target = currentItem * getItemHeight();
		if (position != target) {
			scroller.startScroll(0, position, 0, target - position, SNAP_DURATION_MS);
			postInvalidateOnAnimation();
			return;
		}
		if (moving) {
			moving = false;
			// Listeners hear of a change only when the movement ends on a different item than it
			// began on; a drag away and back reports nothing.
			if (restingItem != currentItem) {
				int old = restingItem;
				restingItem = currentItem;
				notifyChanged(old, currentItem);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves the position one scroller step and asks for another frame. When the
		// scroller is done and no finger is down, settle runs, which either starts a snap or ends
		// the movement.
		if (scroller.computeScrollOffset()) {
			setPosition(scroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (moving && !touching) {
			settle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) return false;
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				break;
			default:
				break;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A finger lift only matters here when no fling or snap is running; a running fling
		// settles later through computeScroll.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			if (!moving && action == MotionEvent.ACTION_UP) {
				// A tap above or below the middle turns the wheel one item that way.
				int middle = getHeight() / 2;
				int itemHeight = getItemHeight();
				// Counted in whole items from the middle: with height 200 and itemHeight 40, a tap
				// at y 170 gives round(70 / 40) = 2 items down, and a tap within half an item of
				// the middle gives 0.
				int steps = Math.round((event.getY() - middle) / (float) itemHeight);
				if (steps != 0) {
					setCurrentItem(currentItem + steps, true);
					return true;
				}
			}
			// A drag that ended without a fling, or a tap on the middle item, goes through settle
			// so the wheel snaps and the movement ends.
			startMoving();
			settle();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence widest = adapter != null ? adapter.getWidestItemText() : "";
		int padding = Math.round(12 * getResources().getDisplayMetrics().density);
		int wantedWidth = Math.round(textPaint.measureText(widest == null ? "" : widest.toString())) + 2 * padding
				+ getPaddingLeft() + getPaddingRight();
		int wantedHeight = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		float middle = height / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineOffset = -(fm.ascent + fm.descent) / 2f;

		if (count > 0) {
			// Items are drawn from the one at the top edge to the one at the bottom edge.
			int first = Math.max(0, (position - (int) middle) / itemHeight - 1);
			int last = Math.min(count - 1, (position + (int) middle) / itemHeight + 1);
			for (int i = first; i <= last; i++) {
				float y = middle + i * itemHeight - position;
				float distance = Math.abs(y - middle) / Math.max(1f, middle);
				// Text fades with distance from the middle: full 255 on the middle line, and 255 *
				// 0.3 ≈ 77 at the top or bottom edge and beyond.
				textPaint.setAlpha(Math.max(60, Math.round(255 * (1f - 0.7f * Math.min(1f, distance)))));
				CharSequence text = adapter.getItemText(i);
				canvas.drawText(text == null ? "" : text.toString(), width / 2f, y + baselineOffset, textPaint);
			}
			textPaint.setAlpha(255);
		}

		// Shading toward the top and bottom edges, and the two lines around the current item.
		float shadeHeight = Math.max(0f, middle - itemHeight / 2f);
		if (shadeHeight > 0) {
			shadePaint.setShader(new LinearGradient(0, 0, 0, shadeHeight, 0xc0000000, 0x00000000, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, width, shadeHeight, shadePaint);
			shadePaint.setShader(new LinearGradient(0, height, 0, height - shadeHeight, 0xc0000000, 0x00000000, Shader.TileMode.CLAMP));
			canvas.drawRect(0, height - shadeHeight, width, height, shadePaint);
		}
		canvas.drawLine(0, middle - itemHeight / 2f, width, middle - itemHeight / 2f, linePaint);
		canvas.drawLine(0, middle + itemHeight / 2f, width, middle + itemHeight / 2f, linePaint);
	}
}

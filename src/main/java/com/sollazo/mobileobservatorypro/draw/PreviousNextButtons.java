/*
 * Keeps a window [fromIndex, toIndex) over an ObjectCollection and moves it with six image
 * buttons. setupButtons clamps both indices and attaches every click listener, so setObjectList or
 * setFromIndex must run before any button responds. A successful move recomputes both indices,
 * notifies the optional PageChangeListener, refreshes the label, and then passes fromIndex to the
 * ModelController. The controller must therefore be set before the first move. getCurrentList
 * hands out the sub-collection for the current window.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.ObjectCollection;
import com.sollazo.mobileobservatorypro.model.ModelController;

/**
 * Pager over an ObjectCollection showing the half-open range [fromIndex, toIndex), at most pageSize
 * items, with single-page, ten-page and start/end jumps.
 */
public class PreviousNextButtons extends LinearLayout
{
	private final ImageView triangleLeftButton;
	private final ImageView triangleRightButton;
	private final ImageView fastForwardRightButton;
	private final ImageView fastForwardLeftButton;
	private final ImageView toStartButton;
	private final ImageView toEndButton;

	/**
	 * Optional. Every caller checks it for null, and setOnButtonClickedListener replaces any
	 * earlier one.
	 */
	private PageChangeListener pageChangeListener;
	private final TextView rangeLabel;

	/**
	 * Null until setObjectList runs, and every navigation method dereferences it.
	 */
	private ObjectCollection objectList;
	private int fromIndex = 0;
	/**
	 * Exclusive end, never more than pageSize past fromIndex once it has been clamped to the list
	 * size.
	 */
	private int toIndex;
	private int pageSize = 30;
	/**
	 * Multiplier for the fast buttons; with the defaults, one jump moves 300 items.
	 */
	private int pageJumpCount = 10;

	private ModelController modelController;

	private final Context context;

	interface PageChangeListener
	{
		void onPageChanged();
	}

	public PreviousNextButtons(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.previous_next_buttons, this);

		triangleLeftButton = (ImageView) findViewById(R.id.imageViewTriangleLeft);
		triangleRightButton = (ImageView) findViewById(R.id.imageViewTriangleRight);
		fastForwardRightButton = (ImageView) findViewById(R.id.imageViewTriangle2Right);
		fastForwardLeftButton = (ImageView) findViewById(R.id.imageViewTriangle2Left);
		toStartButton = (ImageView) findViewById(R.id.imageViewTriangleEndLeft);
		toEndButton = (ImageView) findViewById(R.id.imageViewTriangleEndRight);
		rangeLabel = (TextView) findViewById(R.id.textViewFromTo);
		fromIndex = 0;
		// pageSize is only a placeholder until a list is known; setupButtons clamps it to the list
		// size.
		toIndex = pageSize;
	}

	private void nextPage()
	{
		// On the last page nothing happens, and neither the listener nor the model is notified.
		if (toIndex == objectList.size()) {
			return;
		}

		fromIndex += pageSize;

		toIndex = fromIndex + pageSize;
		if (toIndex > objectList.size()) {
			// Past the end: align the start to a page boundary
			toIndex = objectList.size();
			// Example: size 95 and pageSize 30 give toIndex 95 and fromIndex 90, so the last page
			// is the remainder of 5. When the size is an exact multiple, such as 90, fromIndex
			// becomes 60, a full last page.
			fromIndex = ((toIndex - 1) / pageSize) * pageSize;
		}

		if (pageChangeListener != null) {
			pageChangeListener.onPageChanged();
		}

		updateRangeLabel();
		modelController.onFromIndexChanged(fromIndex);
	}

	/**
	 * Example: with size 95 and fromIndex 90, the window becomes [60, 90). A fromIndex of 20 would
	 * give -10, which the code clamps to 0 with toIndex 30.
	 */
	private void previousPage()
	{
		if (fromIndex == 0) {
			return;
		}

		fromIndex -= pageSize;
		toIndex = fromIndex + pageSize;

		if (fromIndex < 0) {
			fromIndex = 0;
			toIndex = pageSize;
		}

		// Short lists are the case here: with size 12, the window after clamping is [0, 12).
		if (toIndex > objectList.size()) {
			toIndex = objectList.size();
		}

		if (pageChangeListener != null) {
			pageChangeListener.onPageChanged();
		}

		updateRangeLabel();
		modelController.onFromIndexChanged(fromIndex);
	}

	private void updateRangeLabel()
	{
		if (objectList.size() > 0) {
			// fromIndex + 1 makes the label one-based, while the exclusive toIndex already equals
			// the last shown item. For example, [30, 60) of 95 shows 31, 60 and 95.
			rangeLabel.setText(context.getString(R.string.FromPageToPageOfPage, fromIndex + 1, toIndex,
				objectList.size()));
		} else {
			// An empty list shows zeros rather than "1 to 0".
			rangeLabel.setText(context.getString(R.string.FromPageToPageOfPage, 0, 0, 0));
		}
	}

	/**
	 * Runs on every new list or index. It re-clamps the window and reattaches all six listeners,
	 * each replacing the one set before.
	 */
	private void setupButtons()
	{
		toIndex = fromIndex + pageSize;

		if (fromIndex < 0) {
			fromIndex = 0;
		} else if (fromIndex > objectList.size()) {
			toIndex = objectList.size();
			// Example: size 95 and fromIndex 120 give [90, 95). With an empty list, (0 - 1) / 30
			// truncates to 0, so fromIndex becomes 0.
			fromIndex = ((toIndex - 1) / pageSize) * pageSize;
		}

		if (toIndex > objectList.size()) {
			toIndex = objectList.size();
		}

		updateRangeLabel();

		toStartButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (fromIndex == 0) {
					return;
				}

				fromIndex = 0;
				toIndex = fromIndex + pageSize;

				if (toIndex > objectList.size()) {
					toIndex = objectList.size();
				}

				if (pageChangeListener != null) {
					pageChangeListener.onPageChanged();
				}

				updateRangeLabel();
				modelController.onFromIndexChanged(fromIndex);
			}
		});

		fastForwardLeftButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (fromIndex == 0) {
					return;
				}

				// Example: fromIndex 450 goes back to 150. From 120, the result -180 is clamped to
				// 0, giving the window [0, 30).
				fromIndex -= pageSize * pageJumpCount;
				toIndex = fromIndex + pageSize;

				if (fromIndex < 0) {
					fromIndex = 0;
					toIndex = pageSize;
				}

				if (toIndex > objectList.size()) {
					toIndex = objectList.size();
				}

				if (pageChangeListener != null) {
					pageChangeListener.onPageChanged();
				}

				updateRangeLabel();
				modelController.onFromIndexChanged(fromIndex);
			}
		});

		triangleLeftButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				previousPage();
			}
		});

		triangleRightButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				nextPage();
			}
		});

		fastForwardRightButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Example: at fromIndex 0 with size 95, the jump gives 300 and toIndex 330, which
				// the code clamps to the last page [90, 95).
				if (toIndex == objectList.size()) {
					return;
				}

				fromIndex += pageSize * pageJumpCount;
				toIndex = fromIndex + pageSize;

				if (toIndex > objectList.size()) {
					toIndex = objectList.size();
					fromIndex = ((toIndex - 1) / pageSize) * pageSize;
				}

				if (pageChangeListener != null) {
					pageChangeListener.onPageChanged();
				}

				updateRangeLabel();
				modelController.onFromIndexChanged(fromIndex);
			}
		});

		toEndButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (toIndex == objectList.size()) {
					return;
				}

				toIndex = objectList.size();
				// Aligns to a page start. Size 90 gives 60 and a full last page, while size 95
				// gives 90.
				fromIndex = ((toIndex - 1) / pageSize) * pageSize;

				if (toIndex > objectList.size()) {
					toIndex = objectList.size();
				}

				if (pageChangeListener != null) {
					pageChangeListener.onPageChanged();
				}

				updateRangeLabel();
				modelController.onFromIndexChanged(fromIndex);
			}
		});
	}

	public ObjectCollection getCurrentList() {
		// The indices come from the last setupButtons or button move.
		final ObjectCollection subList = objectList.subCollection(fromIndex, toIndex);
		return subList;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public int getNumItems() {
		return objectList.size();
	}

	public int getToIndex() {
		return toIndex;
	}

	/**
	 * The value is clamped inside setupButtons, which needs objectList to be set already.
	 */
	public void setFromIndex(final int fromIndex) {
		this.fromIndex = fromIndex;
		setupButtons();
	}

	public void setModelController(final ModelController modelController) {
		this.modelController = modelController;
	}

	public void setObjectList(final ObjectCollection objectList) {
		// A null list is ignored, so the previous list and window stay as they were.
		if (objectList == null) {
			return;
		}
		this.objectList = objectList;
		setupButtons();
	}

	public void setOnButtonClickedListener(final PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}
}

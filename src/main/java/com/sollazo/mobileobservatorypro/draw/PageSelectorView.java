/*
 * Pages through an ObjectCollection in windows of pageSize items, showing the current range in a
 * label and handling six arrow buttons. fromIndex is inclusive and toIndex exclusive. Every move
 * recomputes both, clamps them to the list, notifies the PageChangeListener, refreshes the label
 * and passes the new start to the DatePositionModel, in that order. setObjectList must be called
 * before setFromIndex or any click, because initButtons and every move read the list size, and the
 * model controller must be set before the first move.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.ObjectCollection;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * A simple page selector, consisting of 6 buttons and a label that shows the user which page they are on.
 */
public class PageSelectorView extends LinearLayout {

    private Context context;

    private ImageView firstPageButton;

    private ImageView fastRewindButton;

    private ImageView previousButton;

    private ImageView nextButton;

    private ImageView fastForwardButton;

    private ImageView lastPageButton;

    private TextView pageLabel;

    private DatePositionModel modelController;

    private int pageSize;

    /**
     * How many pages skip with each fast forward/rewind.
     */
    private int pageStep;



    /**
     * These indexes show the user on which page they are on. They start from 0 and increase by the number of items
     * per page each time the user goes to the next page.
     */
    private int fromIndex;

    /**
     * Exclusive end of the current page; after any move it never exceeds the list size.
     */
    private int toIndex;

    private ObjectCollection objectList;

    private PageChangeListener listener;

    interface PageChangeListener {
        void onPageChanged();
    }

    protected PageSelectorView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.previous_next_buttons, this);
        firstPageButton = (ImageView) findViewById(R.id.imageViewTriangleEndLeft);
        fastRewindButton = (ImageView) findViewById(R.id.imageViewTriangle2Left);
        previousButton = (ImageView) findViewById(R.id.imageViewTriangleLeft);
        nextButton = (ImageView) findViewById(R.id.imageViewTriangleRight);
        fastForwardButton = (ImageView) findViewById(R.id.imageViewTriangle2Right);
        lastPageButton = (ImageView) findViewById(R.id.imageViewTriangleEndRight);
        pageLabel = (TextView) findViewById(R.id.textViewFromTo);
        // With these defaults each fast button moves 300 items, which is ten pages of 30.
        pageSize = 30;
        pageStep = 10;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
        initButtons();
    }

    public void setModelController(DatePositionModel modelController) {
        this.modelController = modelController;
    }

    public int getToIndex() {
        return toIndex;
    }

    /**
     * Returns only the items on the current page, and objectList must already be set.
     */
    public ObjectCollection getCurrentList() {
        return objectList.subCollection(fromIndex, toIndex);
    }

    private void nextPage() {
        // On the last page, or on an empty list where toIndex and size are both 0, nothing changes
        // and no one is notified.
        if(toIndex == objectList.size()) return;
        fromIndex = fromIndex + pageSize;
        toIndex = fromIndex + pageSize;

        // With 95 items and fromIndex 60, the step gives 90..120, so toIndex becomes 95 and
        // fromIndex becomes 95 - 95 % 30 = 90. With 90 items and fromIndex 60, the remainder is 0
        // and the check below puts fromIndex back to 60.
        if (toIndex > objectList.size()) {
            toIndex = objectList.size();
            fromIndex = toIndex - toIndex % pageSize;
            // a full last page starts one page before the end
            if (fromIndex == toIndex && fromIndex > 0) fromIndex -= pageSize;
        }

        if (listener != null) listener.onPageChanged();
        updatePageLabel();
        modelController.setInitialTableIndex(fromIndex);
    }

    private void previousPage() {
        // At 0 nothing happens. From 45 the step gives -15, which is clamped to the page 0..30.
        if(fromIndex == 0) return;
        fromIndex = fromIndex - pageSize;
        toIndex = fromIndex + pageSize;

        if (fromIndex < 0) {
            fromIndex = 0;
            toIndex = fromIndex + pageSize;
        }
        // A list shorter than one page cuts the end to its size, so 12 items give 0..12.
        if (toIndex > objectList.size()) toIndex = objectList.size();

        if (listener != null) listener.onPageChanged();
        updatePageLabel();
        modelController.setInitialTableIndex(fromIndex);
    }

    public int getNumItems() {
        return objectList.size();
    }

    public void setOnButtonClickedListener(PageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The label counts positions from 1, so the page 0..30 of 95 items reads as 1, 30, 95; an
     * empty list shows zeros.
     */
    private void updatePageLabel() {
        if (objectList.size() > 0) {
            pageLabel.setText(context.getString(R.string.FromPageToPageOfPage, fromIndex + 1, toIndex, objectList.size()));
        } else {
            pageLabel.setText(context.getString(R.string.FromPageToPageOfPage, 0, 0, 0));
        }
    }

    public void setObjectList(ObjectCollection objectList) {
        if(objectList == null) return;
        this.objectList = objectList;
        initButtons();
    }

    private void initButtons() {

        toIndex = fromIndex+pageSize;

        if (fromIndex < 0) {
            fromIndex = 0;
        }
        else if (fromIndex > objectList.size()) {
            // A start beyond the list moves to its last page, snapped the same way as in nextPage.
            toIndex = objectList.size();
            fromIndex = toIndex - toIndex % pageSize;
            if (fromIndex == toIndex && fromIndex > 0) fromIndex -= pageSize;
        }
        if (toIndex > objectList.size()) toIndex = objectList.size();
        updatePageLabel();

        // initButtons creates the listeners again on every call, so each setObjectList or
        // setFromIndex replaces the previous set. The listeners read the fields when clicked, not
        // when they are created.
        firstPageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(fromIndex == 0) return;
                fromIndex = 0;
                toIndex = fromIndex + pageSize; 
                if (toIndex > objectList.size()) toIndex = objectList.size();

                if (listener != null) listener.onPageChanged();
                updatePageLabel();
                modelController.setInitialTableIndex(fromIndex);
            }
        });

        fastRewindButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(fromIndex == 0) return;
                // Rewind steps back pageStep pages. From 390 with at least 120 items it lands on
                // 90..120, and from any start under 300 it is clamped to the first page.
                fromIndex = fromIndex - pageSize*pageStep;
                toIndex = fromIndex + pageSize;

                if (fromIndex < 0) {
                    fromIndex = 0;
                    toIndex = fromIndex + pageSize;
                }
                if (toIndex > objectList.size()) toIndex = objectList.size();

                if (listener != null) listener.onPageChanged();
                updatePageLabel();
                modelController.setInitialTableIndex(fromIndex);
            }
        });

        previousButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                previousPage();
            }

        });

        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nextPage();
            }

        });

        fastForwardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(toIndex == objectList.size()) return;
                // Forward steps pageStep pages. With 250 items and fromIndex 0, the step gives
                // 300..330, which overshoots, so it snaps to the last page 240..250.
                fromIndex = fromIndex + pageSize*pageStep;
                toIndex = fromIndex + pageSize;

                if (toIndex > objectList.size()) {
                    toIndex = objectList.size();
                    fromIndex = toIndex - toIndex % pageSize;
                    if (fromIndex == toIndex && fromIndex > 0) fromIndex -= pageSize;
                }

                if (listener != null) listener.onPageChanged();
                updatePageLabel();
                modelController.setInitialTableIndex(fromIndex);
            }
        });

        lastPageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(toIndex == objectList.size()) return;
                // Jumps straight to the last page, so 95 items give 90..95 and 90 items give
                // 60..90.
                toIndex = objectList.size();
                fromIndex = toIndex - toIndex % pageSize;
                if (fromIndex == toIndex && fromIndex > 0) fromIndex -= pageSize;

                if (toIndex > objectList.size()) toIndex = objectList.size();

                if (listener != null) listener.onPageChanged();
                updatePageLabel();
                modelController.setInitialTableIndex(fromIndex);
            }
        });

    }
}

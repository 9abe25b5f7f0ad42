/*
 * A ScrollView that inflates a layout holding header text, a TableLayout, a footer and a progress
 * bar, and fills the table from an InfoItemList of row labels and one of column names. setData and
 * setDataWithTags call buildRows, which makes one horizontal LinearLayout per label with optional
 * icons; populateTable then wraps each in a TableRow and adds NiceTextView cells and sortable
 * column headers. Index 0 of the row layouts, tags, rows and cells is a header slot inserted by
 * initRows and populateTable, so label k sits at row k+1, an offset the setCell* methods rely on.
 * Layout setters must run before setData because populateTable reads them when building views.
 */
package com.sollazo.mobileobservatorypro.table;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.callbacks.ValueListener;
import com.sollazo.mobileobservatorypro.draw.CalendarDayTitleItem;
import com.sollazo.mobileobservatorypro.tools.DisplayUtils;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

import java.util.ArrayList;
import java.util.List;

public class TableView extends ScrollView {

    private final Context context;
    private final AttributeSet attributeSet;
    /**
     * Indexed with the header slot at 0 and data label k at k+1; sized one larger than the row
     * layout list, so the last entry stays null.
     */
    public TableRow[] rows;
    /**
     * First index follows the rows array; second is the cell column, so column 0 is the first cell
     * after the row label layout.
     */
    public NiceTextView[][] cells;
    private boolean singleRowMode = false;
    private boolean verticalScroll = true;
    /**
     * After populateTable this holds an empty header layout at index 0 followed by one layout per
     * row label.
     */
    private List<LinearLayout> rowLayouts = new ArrayList<>();
    private InfoItemList columnNames;
    private TableView.SortColumnListener sortColumnListener;
    /**
     * Same indexing as rows: a leading 0 for the header slot, then one tag per data row.
     */
    private List<Object> rowTags = new ArrayList<>();
    private boolean rowHeaderTopLeft = false;
    private boolean headerClickable = false;
    private ValueListener itemPickListener;
    private float layoutWeight = 0;
    private int horizontalPadding;
    private int verticalPadding;
    private boolean stretchAllColumns = true;
    private boolean boldHeaders = false;
    private boolean noColumns = false;
    private boolean showIcons = true;
    private boolean autoColor = false;
    private final TextView headerText;
    private final TextView footerText;
    private final LinearLayout footerLayout;
    private final LinearLayout mainLayout;
    private final TableLayout table;
    /**
     * One direction per column: 0 unsorted, 1 shows the ascending drawable, 2 the descending one.
     */
    private List<Integer> sortFlags = new ArrayList<>();
    private boolean headerTextVisible = true;
    private final LinearLayout progressBar;
    private TableView.ScrollListener scrollListener;
    private GestureDetector gestureDetector;
    private int scrollPadding = 0;
    private boolean compactMode = false;
    /**
     * Used as both width and height of each row icon, so the default lets icons wrap their image.
     */
    private int maxRowHeightPixels = LayoutParams.WRAP_CONTENT;
    private int cellGravity;
    private int rowHeaderStyle;
    private int columnHeaderStyle;
    private int cellStyle;
    /**
     * 1 when the first column name is empty, which skips building header row 0 and its cells.
     */
    private int firstDataRow;
    /**
     * Row layout count including the inserted header slot; setRowTags walks rows from firstDataRow
     * up to this bound.
     */
    private int rowCount;
    private int itemsResId;
    private InfoItemList rowModel;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attributeSet = attrs;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tableview, this);
        // onDraw reports the scroll position to the ScrollListener, so drawing must not be skipped
        // for this view group.
        this.setWillNotDraw(false);
        headerText = findViewById(R.id.textViewHeader);
        footerText = findViewById(R.id.textViewFooter);
        table = findViewById(R.id.tableLayout);
        mainLayout = findViewById(R.id.linearLayoutMain);
        footerLayout = findViewById(R.id.linearLayoutFooter);
        progressBar = findViewById(R.id.linearLayoutProgressBar);
        // Runs before any setter, so every field it touches starts from the same values that
        // clearTable restores.
        resetDefaults();
        setCompactMode(false);
    }

    /**
     * Inserts an empty layout at index 0 of the given list in place, shifting each label layout up
     * by one to line up with rows and tags.
     */
    private void initRows(List<LinearLayout> r, InfoItemList cols) {
        rowLayouts = r;
        columnNames = cols;
        LinearLayout insertedRow = new LinearLayout(context);
        rowLayouts.add(0, insertedRow);
    }

    /**
     * Zeroes every column's direction in place and redraws all header backgrounds as unsorted.
     */
    private void resetSortFlags() {
        for (int i = 0; i < sortFlags.size(); i++) {
            sortFlags.set(i, 0);
        }
        updateSortIcons();
    }

    private void showHeaderDialog() {
        if (headerClickable) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setItems(itemsResId, (dialog, which) -> itemPickListener.onValueChanged(which));
            AlertDialog alert = b.create();
            alert.show();
        }
    }

    private void showEmptyMessage() {
        setHeader(R.string.AllObjectsFilteredOut);
    }

    /**
     * Builds one layout per label, in label order, and stores the label list as rowModel for later
     * header lookups and day titles. Both icon lists are read at the same index as the label, so
     * when non-null they must be at least as long as the label list; an entry of -1 means no icon
     * for that row.
     */
    private List<LinearLayout> buildRows(InfoItemList tableRowModel, List<Integer> tableRowIcons, List<Integer> secondTableRowIcons) {
        List<LinearLayout> rowLayouts = new ArrayList<>();
        rowModel = tableRowModel;
        int i = 0;
        for (ObjectLabel item : tableRowModel) {
            LinearLayout l = new LinearLayout(context);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            l.setLayoutParams(rowParams);
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.setGravity(Gravity.CENTER_VERTICAL);
            ((LinearLayout) l).setPadding(2, verticalPadding, 2, verticalPadding);
            LinearLayout.LayoutParams rowLParams = (LinearLayout.LayoutParams) l.getLayoutParams();
            rowLParams.gravity = Gravity.CENTER_VERTICAL;
            l.setLayoutParams(rowLParams);
            if (showIcons) {
                // Icons out of the object model
                if (tableRowIcons != null) {
                    // Icon always out of the object model
                    if (tableRowIcons.get(i) != -1) {
                        // Primary icon is a square of maxRowHeightPixels, centred vertically and
                        // padded 2 px from the label.
                        ImageView icon = new ImageView(context);
                        icon.setLayoutParams(new LinearLayout.LayoutParams(maxRowHeightPixels, maxRowHeightPixels));
                        //noinspection AndroidLintResourceType
                        icon.setImageResource(tableRowIcons.get(i));
                        icon.setScaleType(ScaleType.CENTER_INSIDE);
                        icon.setPadding(0, 0, 2, 0);
                        LinearLayout.LayoutParams iParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
                        iParams.gravity = Gravity.CENTER_VERTICAL;
                        icon.setLayoutParams(iParams);
                        l.addView(icon);
                    }
                    // Secondary icon out of the object model. If Secondary is null, the Main Icon is
                    // the only one
                    if (secondTableRowIcons != null) {
                        if (secondTableRowIcons.get(i) != -1) {
                            ImageView icon = new ImageView(context);
                            icon.setLayoutParams(new LinearLayout.LayoutParams(maxRowHeightPixels, maxRowHeightPixels));
                            // When both icons are the same resource, an ImageView with no image is
                            // still added in the secondary slot.
                            if (tableRowIcons.get(i).equals(secondTableRowIcons.get(i))) {
                            } else {
                                //noinspection AndroidLintResourceType
                                icon.setImageResource(secondTableRowIcons.get(i));
                            }
                            icon.setScaleType(ScaleType.CENTER_INSIDE);
                            icon.setPadding(2, 0, 2, 0);
                            LinearLayout.LayoutParams iParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
                            iParams.gravity = Gravity.CENTER_VERTICAL;
                            icon.setLayoutParams(iParams);
                            l.addView(icon);
                        }
                    }
                }
            } else {
                // The row just built already used the previous padding; the new value of 10
                // applies to later rows in this loop and to cells created by populateTable.
                setVerticalFieldPadding(10);
            }
            // Add row header TextView
            if (!rowHeaderTopLeft) {
                // With rowHeaderTopLeft set, the label is left out here because populateTable
                // shows it as a day title above a group of rows instead.
                l.addView(createCellView(item));
            }
            rowLayouts.add(l);
            i++;
        }
        return rowLayouts;
    }

    /**
     * Only acts when the first column name is non-empty, matching populateTable, which builds
     * header row 0 in exactly that case. Each call appends one zero per column to sortFlags and
     * replaces the long-click handler on every header cell.
     */
    private void addSortHeaders() {
        if ((columnNames != null) && (columnNames.size() > 0) && (columnNames.getItem(0).length() > 0)) {
            for (int i = 0; i < columnNames.size(); i++) {
                TableRow.LayoutParams columnParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, layoutWeight);
                columnParams.setMargins(1, 0, 1, 0);
                cells[0][i].setLayoutParams(columnParams);
                cells[0][i].setText(columnNames.getItem(i));
                cells[0][i].setTag(i);
                cells[0][i].setTextAppearance(context, columnHeaderStyle);
                cells[0][i].setGravity(Gravity.CENTER_HORIZONTAL);
                // A long click cycles the pressed column: 0 becomes 1, 1 becomes 2 and 2 becomes
                // 1, while every other column is reset to 0. For example, a column at 1 goes to 2
                // and a previously sorted neighbour drops to 0. The column index is read back from
                // the tag set above.
                cells[0][i].setOnLongClickListener(view -> {
                    try {
                        if (sortColumnListener != null) {
                            int column = (int) view.getTag();
                            int sortDirection = sortFlags.get(column);
                            // The old direction is read before the reset, since resetting first
                            // would always yield 0 and never reach descending.
                            resetSortFlags();
                            switch (sortDirection) {
                                case 0:
                                    sortFlags.set(column, 1);
                                    break;
                                case 1:
                                    sortFlags.set(column, 2);
                                    break;
                                case 2:
                                    sortFlags.set(column, 1);
                                    break;
                            }
                            sortColumnListener.onSortColumn(column);
                            updateSortIcons();
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                });
                sortFlags.add(0);
            }
        }
    }

    /**
     * Row label cell using rowHeaderStyle and, when boldHeaders is set, a bold typeface; it wraps
     * its text and is centred vertically.
     */
    private TextView createCellView(ObjectLabel cellValue) {
        NiceTextView tV = new NiceTextView(context, null);
        tV.setText(cellValue);
        tV.setTextAppearance(context, rowHeaderStyle);
        if (boldHeaders) {
            tV.setTypeface(null, Typeface.BOLD);
        }
        FrameLayout.LayoutParams textLParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tV.setLayoutParams(textLParams);
        tV.setGravity(Gravity.CENTER_VERTICAL);
        tV.setPadding(2, 0, 0, 0);
        return tV;
    }

    /**
     * Restores the layout options to their defaults; showIcons, autoColor, headerTextVisible and
     * compactMode are left as they are.
     */
    private void resetDefaults() {
        singleRowMode = false;
        verticalScroll = true;
        rowHeaderTopLeft = false;
        headerClickable = false;
        stretchAllColumns = true;
        boldHeaders = false;
        noColumns = false;
        maxRowHeightPixels = LayoutParams.WRAP_CONTENT;
        // Horizontal padding is converted from 4 dp, while vertical padding is a raw 3 pixels.
        horizontalPadding = DisplayUtils.dpToPixels(4.0F);
        verticalPadding = 3;
        layoutWeight = 0;
        cellGravity = Gravity.CENTER;
        rowHeaderStyle = R.style.TextViewTableRowHeader;
        columnHeaderStyle = R.style.TextViewTableColumnHeader;
        cellStyle = R.style.TextViewTableCell;
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    private void notifyScroll() {
        if ((scrollListener != null) && (rows != null) && (rows[1] != null)) {
            // Passes the top of the visible area, its bottom (scrollY plus view height) and the
            // height of the first data row; rows[1] is null when there are no data rows, so
            // nothing is reported then.
            scrollListener.onScrolled(getScrollY(), getScrollY() + getHeight(), rows[1].getHeight());
        }
    }

    private void setHeaderTextVisible(boolean visible) {
        headerTextVisible = visible;
    }

    /**
     * Sets each header cell's background from its sortFlags entry; unknown values fall back to the
     * unsorted drawable.
     */
    private void updateSortIcons() {
        if ((columnNames != null) && (columnNames.size() > 0) && (columnNames.getItem(0).length() > 0)) {
            for (int i = 0; i < columnNames.size(); i++) {
                switch (sortFlags.get(i)) {
                    case 0:
                    default:
                        cells[0][i].setBackgroundResource(R.drawable.button_sort_off);
                        break;
                    case 1:
                        cells[0][i].setBackgroundResource(R.drawable.button_sort_asc);
                        break;
                    case 2:
                        cells[0][i].setBackgroundResource(R.drawable.button_sort_desc);
                        break;
                }
            }
        }
    }

    /**
     * Used by setData: tags are the 0-based label positions, so with three labels the tags become
     * 0, 1, 2 and after populateTable's leading 0 the list is 0, 0, 1, 2, giving rows[3] the tag
     * 2.
     */
    private void setRows(List<LinearLayout> r, InfoItemList cols, int rowHeaderStyle, int cellStyle) {
        this.rowHeaderStyle = rowHeaderStyle;
        rowTags = new ArrayList<>();
        // r still has one entry per label here because initRows has not yet inserted the header
        // slot.
        for (int i = 0; i < r.size(); i++) {
            rowTags.add(i);
        }
        // Passes the rowLayouts field, which setData assigned to the same list as r.
        populateTable(rowLayouts, cols, rowTags, rowHeaderStyle, cellStyle);
    }

    /**
     * Turns row layouts into TableRows, adds cells and headers, and applies the scroll and touch
     * settings. Expects r to hold one layout per label, with no header slot yet, and a non-empty
     * column list, since getItem(0) is read.
     */
    private void populateTable(final List<LinearLayout> r, final InfoItemList cols, List<Object> rTags, int rowHeaderStyle, int cellStyle) {
        progressBar.setVisibility(View.GONE);
        this.rowHeaderStyle = rowHeaderStyle;
        this.cellStyle = cellStyle;
        // Without tags every row gets tag 0, one per label layout.
        if (rTags == null) {
            rTags = new ArrayList<>();
            for (@SuppressWarnings("unused") LinearLayout ll : r) {
                rTags.add(0);
            }
        }
        // Inserts into the list that was passed in, so a caller's tag list gains a leading 0 and
        // lines up with the header slot.
        rTags.add(0, 0);
        initRows(r, cols);
        // After initRows r has n+1 entries, so with n labels rows has n+2 slots and the loop below
        // fills indices firstDataRow through n.
        rows = new TableRow[r.size() + 1];
        if (singleRowMode) {
            cells = new NiceTextView[1][cols.size()];
        } else {
            cells = new NiceTextView[r.size() + 1][cols.size()];
        }
        View scrollView = findViewById(R.id.scrollView);
        scrollView.setPadding(scrollPadding, scrollPadding, scrollPadding, scrollPadding);
        // An empty first column name means no header row, so the loop starts at 1.
        firstDataRow = cols.getItem(0).length() == 0 ? 1 : 0;
        rowCount = r.size();
        for (int i = firstDataRow; i < r.size(); i++) {
            rows[i] = new TableRow(context);
            rows[i].setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (rowHeaderTopLeft) {
                // A day title is inserted whenever the row header changes
                if (i > 0 && rowModel.getItem(i - 1) != null) {
                    // A day title precedes a row when it is the first data row or when its label
                    // text differs from the previous label. Labels Mon, Mon, Tue at rows 1 to 3
                    // give titles before rows 1 and 3.
                    if (i == 1 || (i > 1 && !rowModel.getItem(i - 2).toString().equals(rowModel.getItem(i - 1).toString()))) {
                        CalendarDayTitleItem topLeftView = new CalendarDayTitleItem(context, null);
                        // In this mode each row tag must be a DatePosition, because it is cast
                        // directly to set the title's date.
                        topLeftView.setDatePosition((DatePosition) rTags.get(i));
                        table.addView(topLeftView);
                    }
                }
            }
            table.addView(rows[i]);

            r.get(i).setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            //noinspection unused
            TableRow.LayoutParams rowParams = (TableRow.LayoutParams) r.get(i).getLayoutParams();
            // The label layout becomes column 0 of the TableRow, so cell column c is the
            // TableRow's child c+1.
            rows[i].addView(r.get(i), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rows[i].setPadding(DisplayUtils.dpToPixels(10.0F), 0, 0, 0);

            rows[i].setTag(rTags.get(i));
            // With autoColor, odd indices get the alternate background, which with a header row
            // means the first, third and following data rows.
            if (autoColor && (i % 2 == 1)) {
                rows[i].setBackgroundResource(R.drawable.box_tablerow1);
            }
            if (noColumns) {
                table.setStretchAllColumns(false);
                table.setColumnStretchable(1, true);
            } else {
                table.setStretchAllColumns(stretchAllColumns);
            }
            if (!noColumns) {
                // Row 0 is the column header row and takes columnHeaderStyle; every other row
                // takes cellStyle.
                if (i == 0) {
                    for (int c = 0; c < cols.size(); c++) {
                        cells[i][c] = new NiceTextView(context, null);
                        cells[i][c].setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, layoutWeight));
                        cells[i][c].setTextAppearance(this.columnHeaderStyle);
                        cells[i][c].setGravity(cellGravity);
                        cells[i][c].setPadding(0, verticalPadding, 2, verticalPadding);
                        rows[i].addView(cells[i][c]);
                    }
                } else {
                    for (int c = 0; c < cols.size(); c++) {
                        cells[i][c] = new NiceTextView(context, null);
                        cells[i][c].setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, layoutWeight));
                        cells[i][c].setTextAppearance(this.cellStyle);
                        cells[i][c].setGravity(cellGravity);
                        cells[i][c].setPadding(0, verticalPadding, 2, verticalPadding);
                        rows[i].addView(cells[i][c]);
                    }
                }
            }
            // Runs inside the row loop, so header texts, tags and listeners are reapplied on each
            // pass.
            addSortHeaders();
        }
        if (headerClickable) {
            rows[0].setOnClickListener(v -> showHeaderDialog());
        }
        // Disabling the view when vertical scrolling is switched off is how the setter's flag
        // takes effect.
        if (verticalScroll) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        // Returning false leaves touch events on the table to the scroll view and its gesture
        // detector.
        table.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Do not consume, let the parent handle the event
                return false;
            }
        });
    }

    public void setRowHorizonBackground(CelestialObject co, DatePosition dateTime, int listPos) {
        // Row background with horizon test done
        Coordinates coord = co.getPosition(dateTime);
        Coordinates position = new Coordinates();
        // Converts the object's coordinates at that time into a horizontal position whose altitude
        // is tested below; listPos indexes rows directly, so it must include the header offset.
        CelestialMath.computePositionFromPoint(dateTime, coord, position, ObjectCoordinatesManager.fallbackRenderer);
        // Altitude is compared against the horizon (zero) to decide which background gradient
        // this row gets.
        if (position.getAltitude() < 0) {
            rows[listPos].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_below_horizon));
        } else {
            rows[listPos].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_above_horizon));
        }
    }

    /**
     * The progress bar stays visible until the next populateTable hides it.
     */
    public void showLoading() {
        clearTable();
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Defaults are always reset, but views and lists are only cleared once column names have been
     * set. The column list and row layouts are cleared in place, so a list handed to
     * setColumnNames or setData is emptied too.
     */
    public void clearTable() {
        resetDefaults();
        if (columnNames == null) return;
        rowTags.clear();
        rowLayouts.clear();
        columnNames.clear();
        sortColumnListener = null;
        headerText.setVisibility(GONE);
        findViewById(R.id.cardViewHeader).setVisibility(GONE);
        footerText.setVisibility(GONE);
        headerText.setText("");
        footerText.setText("");
        table.removeAllViews();
        footerLayout.removeAllViews();
    }

    public InfoItemList getColumnNames() {
        return columnNames;
    }

    public LinearLayout getMainLinearLayout() {
        return mainLayout;
    }

    public int getNumCols() {
        return columnNames.size();
    }

    /**
     * Counts the inserted header layout, so three labels give 4 after the table is built.
     */
    public int getNumRows() {
        return rowLayouts.size();
    }

    /**
     * Returns a copy, so changes to the result do not affect the table.
     */
    public List<Integer> getSortFlags() {
        return new ArrayList<>(sortFlags);
    }

    public TableLayout getTableLayout() {
        return table;
    }

    public TableRow[] getTrObject() {
        return rows;
    }

    public void useFullWeight() {
        layoutWeight = 1;
    }

    /**
     * Out-of-range indices are ignored; the cell shows the value read back from the list after
     * setHtmlItem, and header row 0 must already be built.
     */
    public void setColumnName(int index, String value) {
        if ((index >= 0) && (index < columnNames.size())) {
            columnNames.setHtmlItem(index, value);
            cells[0][index].setText(columnNames.getItem(index));
        }
    }

    /**
     * The binder must be one of the row labels: its position in rowModel plus one for the header
     * slot picks the row, and column 0 its first cell.
     */
    public void setCellNumber(CellBinder cell, double value) {
        cell.bindNumber(context, cells[rowModel.indexOfHeader(cell) + 1][0], value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        notifyScroll();
    }

    /**
     * The gesture detector sees each event first; when it reports a gesture, the event is taken
     * from the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (gestureDetector != null && gestureDetector.onTouchEvent(ev)) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (gestureDetector != null && gestureDetector.onTouchEvent(ev)) || super.onTouchEvent(ev);
    }

    public void setCellNumberWithFlag(CellBinder cell, double value, boolean usePeak) {
        cell.bindNumberWithFlag(context, cells[rowModel.indexOfHeader(cell) + 1][0], value, usePeak);
    }

    public void setCellObject(CellBinder cell, Object value) {
        // A null value hides the whole row instead of binding anything.
        if (value == null) {
            rows[rowModel.indexOfHeader(cell) + 1].setVisibility(View.GONE);
        } else {
            cell.bindObject(cells[rowModel.indexOfHeader(cell) + 1][0], value);
        }
    }

    public void setCellObjectWithListener(CellBinder cell, Object value, OnClickListener listener) {
        cell.bindObjectWithClick(cells[rowModel.indexOfHeader(cell) + 1][0], value, listener);
    }

    /**
     * The tag is set before binding, so the click listener can already read it from the cell.
     */
    public void setCellObjectWithListenerAndTag(CellBinder cell, Object value, OnClickListener listener, Object tag) {
        cells[rowModel.indexOfHeader(cell) + 1][0].setTag(tag);
        cell.bindObjectWithClick(cells[rowModel.indexOfHeader(cell) + 1][0], value, listener);
    }

    public void setAutoColor(boolean autoColor) {
        this.autoColor = autoColor;
    }

    public void setBoldHeaders(boolean boldHeaders) {
        this.boldHeaders = boldHeaders;

    }

    public void setCellGravity(int gravityParam) {
        this.cellGravity = gravityParam;
    }

    public void setColumnNames(InfoItemList cols) {
        columnNames = cols;
    }

    /**
     * A resource id of 0 or below hides the footer.
     */
    public void setFooter(int resId) {
        if (resId > 0) {
            footerText.setText(resId);
            footerText.setVisibility(VISIBLE);
        } else {
            footerText.setVisibility(GONE);
        }
    }

    /**
     * Null or empty text leaves the footer as it is, unlike the resource id form, which hides it.
     */
    public void setFooter(SpannableString footerValue) {
        if (footerValue != null) {
            if (footerValue.length() > 0) {
                footerText.setText(footerValue);
                footerText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Views are appended; only clearTable removes them.
     */
    public void setFooterLayout(View view) {
        footerLayout.addView(view);
    }

    public void setGestureScanner(GestureDetector scanner) {
        gestureDetector = scanner;
    }

    public void setHeader(int resId) {
        if (resId > 0) {
            setHeader(new SpannableString(context.getString(resId)));
        }
    }

    /**
     * Null text changes nothing; empty text, or header text switched off, hides both the header
     * text and its card.
     */
    public void setHeader(SpannableString headerValue) {
        if (headerValue != null) {
            if (headerValue.length() > 0) {
                headerText.setText(headerValue);
                if (headerTextVisible) {
                    headerText.setVisibility(VISIBLE);
                    findViewById(R.id.cardViewHeader).setVisibility(VISIBLE);
                    return;
                }
            }
            headerText.setVisibility(GONE);
            findViewById(R.id.cardViewHeader).setVisibility(GONE);
        }
    }

    public void setHeader(String headerValue) {
        setHeader(new SpannableString(headerValue));
    }

    public void setHorizontalFieldPadding(int horizontalPaddingParam) {
        horizontalPadding = horizontalPaddingParam;
    }

    public void setMaxRowHeightPixels(int pixels) {
        maxRowHeightPixels = pixels;
    }

    public void setNoColums(boolean noColumnsParam) {
        noColumns = noColumnsParam;
    }

    public void setOnScrollListener(TableView.ScrollListener sl) {
        scrollListener = sl;
    }

    /**
     * Refreshes header backgrounds so the current sortFlags become visible.
     */
    public void setOnSortColumnListener(TableView.SortColumnListener listener) {
        sortColumnListener = listener;
        updateSortIcons();
    }

    public void setRowHeaderTopLeft(boolean switchParam) {
        this.rowHeaderTopLeft = switchParam;
    }

    /**
     * Copies the given list and adds a leading 0 so tags keep the header-slot offset, then retags
     * the built rows; the list must hold at least one tag per data row.
     */
    public void setRowTags(List<Object> rowTagsParam) {
        rowTags.clear();
        rowTags.addAll(rowTagsParam);
        rowTags.add(0, 0);
        for (int rowListPos = this.firstDataRow; rowListPos < this.rowCount; rowListPos++) {
            rows[rowListPos].setTag(rowTags.get(rowListPos));
        }
    }

    public void setShowIcons(boolean showIconsParam) {
        this.showIcons = showIconsParam;
    }

    /**
     * Copies the list; header backgrounds change only on the next updateSortIcons, for example
     * through setOnSortColumnListener.
     */
    public void setSortFlags(List<Integer> sortFlags) {
        this.sortFlags = new ArrayList<>(sortFlags);
    }

    public void setStretchAllColumns(boolean switchParam) {
        this.stretchAllColumns = switchParam;
    }

    public void setTextStyleColumnHeader(int textAppearance) {
        columnHeaderStyle = textAppearance;

    }

    public void setVerticalFieldPadding(int verticalPaddingPixels) {
        verticalPadding = verticalPaddingPixels;
    }

    // Set to false to switch off scrolling
    public void setVerticalScroll(boolean switchParam) {
        verticalScroll = switchParam;
    }

    /**
     * Returns this so calls can be chained.
     */
    public TableView setCompactMode(boolean b) {
        compactMode  = b;
        return this;
    }

    /**
     * Empty data only puts the filtered-out message in the header and leaves any previous table in
     * place.
     */
    public void setData(InfoItemList itemsData, InfoItemList itemsColumns, int textStyle, int itemsLayout, List<Integer> itemsIconIds, List<Integer> itemsOptionalIconIds) {
        if (itemsData.size() == 0) {
            showEmptyMessage();
            return;
        }
        rowHeaderStyle = textStyle;
        rowLayouts = buildRows(itemsData, itemsIconIds, itemsOptionalIconIds);
        setRows(rowLayouts, itemsColumns, textStyle, itemsLayout);
    }

    /**
     * The tag list is not checked for emptiness and gains a leading 0 inside populateTable.
     */
    public void setDataWithTags(InfoItemList itemsData, InfoItemList itemsColumns, List<Object> itemsTags, int textStyle, int itemsLayout, List<Integer> itemsIconIds, List<Integer> itemsOptionalIconIds) {
        rowHeaderStyle = textStyle;
        rowLayouts = buildRows(itemsData, itemsIconIds, itemsOptionalIconIds);
        populateTable(rowLayouts, itemsColumns, itemsTags, textStyle, itemsLayout);
    }

    /**
     * Converts dp to pixels by density and truncates: 8 dp at density 2.75 gives 22 px. It applies
     * at the next populateTable.
     */
    public TableView setScrollPaddingDp(int dp) {
        scrollPadding =  (int) (dp * context.getResources().getDisplayMetrics().density);
        return this;
    }

    /**
     * The second argument is the bottom edge of the visible area, not its height.
     */
    public interface ScrollListener {
        void onScrolled(float y, float height, float rowHeight);
    }

    /**
     * Receives the long-pressed column's index after its sort direction has been updated.
     */
    interface SortColumnListener {
        void onSortColumn(int index);
    }
}

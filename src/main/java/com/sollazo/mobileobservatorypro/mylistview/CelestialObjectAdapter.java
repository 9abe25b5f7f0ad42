/*
 * Feeds a ListView with celestial objects. It keeps every object added, a visible subset built by
 * filtering and sorting, and per-object caches of row images and computed row data. Filtering runs
 * in ObjectFilter, which prepares each object for the current observer date and place on a worker
 * thread; publishResults then replaces the visible list, sorts it by the current mode and
 * refreshes the rows on screen. getView builds or reuses a row through the factory chosen by
 * setColumnSet, binds whatever is cached, and starts ImageLoadTask and DataLoadTask for anything
 * missing; those tasks write into the caches and refresh the rows when done. The list view,
 * loading view, filter helper and column set must be set before rows are drawn, because getView,
 * addAll and refreshVisibleRows use them without null checks.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.NavigationAction;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyViewSection;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.draw.DateSelectionDialog;
import com.sollazo.mobileobservatorypro.draw.MainMenuItem;
import com.sollazo.mobileobservatorypro.draw.ViewMode;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;
import com.sollazo.mobileobservatorypro.tools.FavoriteList;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.mobileobservatorypro.tools.ObjectListFilter;
import com.sollazo.mobileobservatorypro.tools.SeenItListManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.MenuItemsHelper;

import me.drakeet.support.toast.ToastCompat;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * getCount and getItem read visibleItems rather than the ArrayAdapter's own storage, which only
 * remove and clear touch; getFilter hands the list the ObjectFilter instance.
 */
public class CelestialObjectAdapter extends ArrayAdapter<CelestialObject> implements Filterable {
   /**
    * Every object passed to addAll, in insertion order; it is locked while copied or changed
    * because performFiltering copies it on a worker thread.
    */
   private final ArrayList<CelestialObject> allItems;
   private final Context context;
   /**
    * Source of the current date and time for dialogs and for favorite and seen-list lookups; the
    * constructor copies its date as the first observer settings.
    */
   private final DatePositionModel host;
   /**
    * The fields each row shows, handed by reference to every row factory and to ListItem.compute
    * in each data load.
    */
   private final ArrayList<ObjectField> selectedModes;
   private final ObjectFilter objectFilter;
   /**
    * Computed row data keyed by object identifier; a load stores a placeholder marked computing
    * when it starts and replaces it when it finishes; cleared when the observer settings change.
    */
   private final LinkedHashMap<String, ListItem> dataCache;
   /**
    * Image, title and subtitle state per object identifier; it survives changes of observer
    * settings, and thumbnails are renewed when their stored time no longer matches.
    */
   private final LinkedHashMap<String, ImageItem> imageItems;
   /**
    * The data load started for each list position, so rebinding a position can cancel the earlier
    * load; emptied, without cancelling, whenever the visible list is replaced.
    */
   private final HashMap<Integer, DataLoadTask> dataLoadTasks;
   /**
    * Date and place that rows, sorts and images are computed for; held as a private copy so later
    * changes to the object passed in do not reach the adapter.
    */
   private DatePosition observerSettings;
   /**
    * currentMode is the order visibleItems was last sorted by; savedMode is the last requested
    * one, compared against currentMode in updateFiltering.
    */
   private ObjectField currentMode;
   private ObjectField savedMode;
   private ObjectListFilter objectListFilter;
   /**
    * Mirrors objectListFilter.isFilterActive as of the last setFilterHelper or updateFiltering
    * call.
    */
   private boolean isFiltering;
   /**
    * Set when a mode leaves the list outside a comparator order and cleared only after a
    * comparator sort.
    */
   private boolean sortPending;
   private boolean prefetchEnabled;
   /**
    * Checked at each object of the report peak loop in applySortMode so a long sort can stop
    * early; notifyDataSetChanged sets it back to false.
    */
   private volatile boolean stopRequested;
   /**
    * When set, getView binds only cached data and starts no image or data load.
    */
   private boolean skipImages;
   private boolean reportEnabled;
   private MyListView loadingView;
   private String searchText;
   /**
    * When set, every object gets a rendered or decoded bitmap; otherwise only categories 1 to 9
    * do, and the rest show an icon resource.
    */
   private boolean useThumbnails;
   private ListView listView;
   /**
    * Builds row views and holders for the current column set; chosen by setColumnSet.
    */
   private ListItemViewFactory rowFactory;
   /**
    * The filtered, sorted list the ListView shows; publishing results replaces it with a new list
    * instead of editing it in place.
    */
   private ArrayList<CelestialObject> visibleItems;
   private FragmentHost layoutHost;
   private boolean hasExtras;
   /**
    * placeholderBitmap and renderBuffer are passed to CelestialObject.renderBitmap for every
    * rendered thumbnail.
    */
   private final Bitmap placeholderBitmap;
   private final IntBuffer renderBuffer;
   private final int typeSix;
   private final int typeFive;
   private final int typeFour;
   private final int typeThree;
   private final int typeTwo;
   private final int typeOne;
   private final int typeNone;


   /**
    * Starts empty, sorted by Default, with no active filter; the resource id 0 given to
    * ArrayAdapter is never inflated because getView builds rows through the row factory.
    */
   public CelestialObjectAdapter(Context context, DatePositionModel host, FragmentHost layoutHost) {
      super(context, 0);
      this.typeNone = 0;
      this.typeOne = 1;
      this.typeTwo = 2;
      this.typeThree = 3;
      this.typeFour = 4;
      this.typeFive = 5;
      this.typeSix = 6;
      this.allItems = new ArrayList<>();
      this.visibleItems = new ArrayList<>();
      this.selectedModes = new ArrayList<>();
      this.skipImages = false;
      this.objectFilter = new ObjectFilter();
      this.currentMode = ObjectField.Default;
      this.isFiltering = false;
      this.hasExtras = false;
      this.sortPending = true;
      this.prefetchEnabled = true;
      this.stopRequested = false;
      this.dataCache = new LinkedHashMap<>();
      this.imageItems = new LinkedHashMap<>();
      this.savedMode = this.currentMode;
      this.loadingView = null;
      this.reportEnabled = false;
      this.useThumbnails = false;
      this.searchText = "";
      this.dataLoadTasks = new HashMap<>();
      this.placeholderBitmap = null;
      this.renderBuffer = null;
      this.context = context;
      this.host = host;
      this.layoutHost = layoutHost;
      // A copy, so the adapter's settings stay fixed until setObserverSettings brings new ones.
      this.observerSettings = host.getDateTime().copy();
   }

   /**
    * Reports no position as locked; its result is the second argument to every holder.bind call.
    */
   private boolean isPositionLocked(int position) {
      return false;
   }

   /**
    * A tap on a row opens the detail page for the object at that position.
    */
   private void onRowClick(int position, View view) {
      this.showItemDetails(position);
   }

   /**
    * which is the index picked in the dialog from showContextMenu, so the case numbers must match
    * that label order: 0 details, 1 to 3 a DateSelectionDialog whose last argument differs per
    * entry, 4 favorite toggle, 5 seen-list toggle, 6 menu shortcut toggle.
    */
   private void onMenuAction(int position, CelestialObject item, FavoriteList favoriteList, SeenItListManager seenList, MenuItemsHelper menuHelper, MenuItemData menuItem, DialogInterface dialog, int which) {
      switch(which) {
      case 0:
         this.showItemDetails(position);
         break;
      case 1:
         // All three date arguments take the host's current date; the cast needs the context to be
         // an AppCompatActivity.
         DateSelectionDialog.newInstance(this.getContext(), this.host.getDateTime(), this.host.getDateTime(), this.host.getDateTime(), item, item, "", 1, 0, this.host, null, 0).setLayoutHost(this.layoutHost).show(((AppCompatActivity)this.context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
         break;
      case 2:
         DateSelectionDialog.newInstance(this.getContext(), this.host.getDateTime(), this.host.getDateTime(), this.host.getDateTime(), item, item, "", 1, 0, this.host, null, 1).setLayoutHost(this.layoutHost).show(((AppCompatActivity)this.context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
         break;
      case 3:
         DateSelectionDialog.newInstance(this.getContext(), this.host.getDateTime(), this.host.getDateTime(), this.host.getDateTime(), item, item, "", 1, 0, this.host, null, 2).setLayoutHost(this.layoutHost).show(((AppCompatActivity)this.context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
         break;
      case 4:
         favoriteList.toggleFavorite(this.context, item);
         break;
      case 5:
         seenList.toggleSeen(this.context, item);
         break;
      case 6:
         int id;
         // The same MenuItemData that chose the label decides here between removal and addition,
         // so the action matches what the dialog showed.
         if(menuHelper.containsMenuItem(menuItem)) {
            menuHelper.removeMenuItem(menuItem);
            id = R.string.MenuItemRemoved;
         } else {
            menuHelper.addMenuItem(menuItem);
            id = R.string.MenuItemAdded;
         }

         // Duration 1 is the long toast length.
         ToastCompat.makeText(this.getContext(), id, 1).show();
      }

   }

   /**
    * Builds seven labels in the order onMenuAction expects; entries 4 to 6 read the current
    * favorite, seen and menu state so each works as a toggle.
    */
   private void showContextMenu(int position, View view) {
      CelestialObject item = this.getItem(position);
      String[] entries = new String[7];
      entries[0] = this.context.getString(R.string.MoreInformation);
      entries[1] = this.context.getString(R.string.CenterInMap);
      entries[2] = this.context.getString(R.string.LiveView);
      entries[3] = this.context.getString(R.string.AugmentedSkyView);
      FavoriteList favoriteList = FavoriteList.getInstance(this.context, false, this.host.getDateTime());
      if(favoriteList.isFavorite(item)) {
         entries[4] = this.context.getString(R.string.RemoveFromFavorites);
      } else {
         entries[4] = this.context.getString(R.string.AddToFavorites);
      }

      SeenItListManager seenList = SeenItListManager.getInstance(this.context, false, this.host.getDateTime());
      if(seenList.isSeen(item)) {
         entries[5] = this.context.getString(R.string.RemoveFromSeenItList);
      } else {
         entries[5] = this.context.getString(R.string.AddToSeenItList);
      }

      MenuItemsHelper menuHelper = MenuItemsHelper.Companion.getHelper(this.getContext());
      // Describes a shortcut to this object's information page, keyed by the object's identifier
      // under CelestialObjectId; containment and the later add or remove use this one instance.
      MenuItemData menuItem = new MenuItemData(0L, item.getDisplayName(this.getContext()), item.getDisplayName(this.getContext()), MainMenuItem.CelestialObjectInformationView, null, SkyViewSection.CelestialObjectInformationView, NavigationAction.ChangeFragmentCelestialObjectInfo, ViewMode.Object, new String[]{"CelestialObjectId", item.getIdentifier()}, null);
      if(menuHelper.containsMenuItem(menuItem)) {
         entries[6] = this.context.getString(R.string.RemoveFromMenu);
      } else {
         entries[6] = this.context.getString(R.string.AddToMenu);
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setTitle(item.getDisplayName(this.context));
      // The lambda captures the lists, helper and menu item made above, so the action works on the
      // same state the labels were built from.
      builder.setItems(entries, (dialogInterface, which) -> {
         this.onMenuAction(position, item, favoriteList, seenList, menuHelper, menuItem, dialogInterface, which);
      });
      AlertDialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
      new NightLayout(this.context, null).attachToDialog(dialog);
   }

   /**
    * Handles a pick from the dialog opened by a long press, with the same index meanings as
    * onMenuAction.
    */
   private void onLongMenuAction(int position, CelestialObject item, FavoriteList favoriteList, SeenItListManager seenList, MenuItemsHelper menuHelper, MenuItemData menuItem, DialogInterface dialog, int which) {
      switch(which) {
      case 0:
         this.showItemDetails(position);
         break;
      case 1:
         DateSelectionDialog.newInstance(this.getContext(), this.host.getDateTime(), this.host.getDateTime(), this.host.getDateTime(), item, item, "", 1, 0, this.host, null, 0).setLayoutHost(this.layoutHost).show(((AppCompatActivity)this.context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
         break;
      case 2:
         DateSelectionDialog.newInstance(this.getContext(), this.host.getDateTime(), this.host.getDateTime(), this.host.getDateTime(), item, item, "", 1, 0, this.host, null, 1).setLayoutHost(this.layoutHost).show(((AppCompatActivity)this.context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
         break;
      case 3:
         DateSelectionDialog.newInstance(this.getContext(), this.host.getDateTime(), this.host.getDateTime(), this.host.getDateTime(), item, item, "", 1, 0, this.host, null, 2).setLayoutHost(this.layoutHost).show(((AppCompatActivity)this.context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
         break;
      case 4:
         favoriteList.toggleFavorite(this.context, item);
         break;
      case 5:
         seenList.toggleSeen(this.context, item);
         break;
      case 6:
         int id;
         if(menuHelper.containsMenuItem(menuItem)) {
            menuHelper.removeMenuItem(menuItem);
            id = R.string.MenuItemRemoved;
         } else {
            menuHelper.addMenuItem(menuItem);
            id = R.string.MenuItemAdded;
         }

         ToastCompat.makeText(this.getContext(), id, 1).show();
      }

   }

   /**
    * Opens the same seven-entry dialog as showContextMenu for rows with no menu icon; returning
    * true consumes the long press so no click follows it.
    */
   private boolean onRowLongClick(int position, View view) {
      CelestialObject item = this.getItem(position);
      String[] entries = new String[7];
      entries[0] = this.context.getString(R.string.MoreInformation);
      entries[1] = this.context.getString(R.string.CenterInMap);
      entries[2] = this.context.getString(R.string.LiveView);
      entries[3] = this.context.getString(R.string.AugmentedSkyView);
      FavoriteList favoriteList = FavoriteList.getInstance(this.context, false, this.host.getDateTime());
      if(favoriteList.isFavorite(item)) {
         entries[4] = this.context.getString(R.string.RemoveFromFavorites);
      } else {
         entries[4] = this.context.getString(R.string.AddToFavorites);
      }

      SeenItListManager seenList = SeenItListManager.getInstance(this.context, false, this.host.getDateTime());
      if(seenList.isSeen(item)) {
         entries[5] = this.context.getString(R.string.RemoveFromSeenItList);
      } else {
         entries[5] = this.context.getString(R.string.AddToSeenItList);
      }

      MenuItemsHelper menuHelper = MenuItemsHelper.Companion.getHelper(this.getContext());
      MenuItemData menuItem = new MenuItemData(0L, item.getDisplayName(this.getContext()), item.getDisplayName(this.getContext()), MainMenuItem.CelestialObjectInformationView, null, SkyViewSection.CelestialObjectInformationView, NavigationAction.ChangeFragmentCelestialObjectInfo, ViewMode.Object, new String[]{"CelestialObjectId", item.getIdentifier()}, null);
      if(menuHelper.containsMenuItem(menuItem)) {
         entries[6] = this.context.getString(R.string.RemoveFromMenu);
      } else {
         entries[6] = this.context.getString(R.string.AddToMenu);
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setTitle(item.getDisplayName(this.context));
      builder.setItems(entries, (dialogInterface, which) -> {
         this.onLongMenuAction(position, item, favoriteList, seenList, menuHelper, menuItem, dialogInterface, which);
      });
      AlertDialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
      new NightLayout(this.context, null).attachToDialog(dialog);
      return true;
   }

   /**
    * Rebinds an on-screen row in place by passing its current child view to getView; the child
    * index is the position minus the first visible position, so position 12 with first visible 10
    * uses child 2.
    */
   private void refreshRow(int position) {
      int firstVisible = this.listView.getFirstVisiblePosition();
      View rowView = this.listView.getChildAt(position - firstVisible);
      this.getView(position, rowView, this.listView);
   }

   /**
    * Null data is ignored, so a failed load leaves whatever entry was there, such as the computing
    * placeholder.
    */
   private void cacheData(String id, ListItem data) {
      if(data != null) {
         synchronized(data) {
            this.dataCache.put(id, data);
         }
      }

   }

   /**
    * Returns the entry stored for the id, or null when none has been stored yet.
    */
   private ListItem getCachedData(String id) {
      synchronized(this.dataCache) {
         ListItem data = this.dataCache.get(id);
         return data != null?data:null;
      }
   }

   /**
    * Returns an icon resource or a bitmap sized to the row image height, using the same category
    * test as createRowState so the value fits the ImageItem kind made there; category 3 always
    * gets a bitmap, category 12 gets the icon unless useThumbnails is set.
    */
   private Object loadThumbnail(CelestialObject item) {
      return !this.useThumbnails && (item.getCategory() <= 0 || item.getCategory() > 9)?item.getIconResource(this.context):this.createBitmap(item, this.context.getResources().getDimensionPixelSize(R.dimen.ImageViewCelestialObjectHeight));
   }

   /**
    * Categories up to 9 are rendered for the observer date at size by size; higher categories
    * decode an image resource chosen for the date, sampled to that size; a null item gives null.
    */
   private Bitmap createBitmap(CelestialObject item, int size) {
      if(item == null) {
         return null;
      } else {
         return item.getCategory() <= 9?item.renderBitmap(this.context, this.observerSettings, this.placeholderBitmap, this.renderBuffer, size, size, 0.0F, 1.0F, true, false):BitmapUtils.decodeSampledResource(this.context.getResources(), item.getStringIdFor(this.observerSettings, this.context), size, size);
      }
   }

   /**
    * Resource-backed state for objects shown by icon, bitmap-backed state otherwise, with the same
    * test as loadThumbnail.
    */
   private ImageItem createRowState(CelestialObject item) {
      return !this.useThumbnails && (item.getCategory() <= 0 || item.getCategory() > 9)?new ResourceImageItem():new BitmapImageItem();
   }

   public void setSkipImages(boolean skipImages) {
      this.skipImages = skipImages;
   }

   /**
    * True only while reports are on and the current sort is the complete report.
    */
   public boolean isReportComplete() {
      return this.reportEnabled && this.currentMode == ObjectField.CompleteReport;
   }

   /**
    * The report is enabled only for the tonight's-best list.
    */
   public boolean isTonightsBest() {
      return this.reportEnabled;
   }

   /**
    * Removes from allItems and the ArrayAdapter's own list only when allItems holds the item, and
    * from visibleItems independently, so an item present only in the visible list still leaves it.
    */
   @Override
   public void remove(CelestialObject item) {
      if(this.allItems.indexOf(item) >= 0) {
         synchronized(this.allItems) {
            this.allItems.remove(item);
         }
         super.remove(item);
      }

      if(this.visibleItems.indexOf(item) >= 0) {
         this.visibleItems.remove(item);
      }

   }

   /**
    * Drops computed row data so each row computes again on its next bind; image state is kept.
    */
   public void clearCache() {
      this.dataCache.clear();
   }

   public CelestialObjectAdapter setPrefetchEnabled(boolean prefetchEnabled) {
      this.prefetchEnabled = prefetchEnabled;
      return this;
   }

   /**
    * columnSet.populate receives this adapter before a factory is chosen; the new factory builds
    * only rows created later, and setColumnsChanged makes the list build them all again.
    */
   public void setColumnSet(ColumnSet columnSet) {
      columnSet.populate(this);
      switch(columnSet) {
      case ShortReport:
      case CompleteReport:
         this.rowFactory = new CompleteReportViewFactory(this.context, this.selectedModes, this.host);
         return;
      case RiseSet:
      case Binary:
      case RADecConstellation:
      case AzAltRADec:
      case AzAltMag:
      case MeteorShower:
      case AltitudeVelocity:
      case ElonDistance:
      case NaturalSatellite:
      case ElonPhaseDiameterDistance:
      case DefaultSorting:
      case RADecMagConstellation:
      case ObjectType:
      case VisibilityReport:
      case Description:
         this.rowFactory = new TextColumnsViewFactory(this.context, this.selectedModes, this.host);
         return;
      case CompactReport:
         this.rowFactory = new CompactReportViewFactory(this.context, this.selectedModes, this.host);
         return;
      case DayVisibilityBar:
         this.rowFactory = new VisibilityBarAdapter(this.context, this.selectedModes, this.host);
         return;
      case FavoriteToggler:
         this.rowFactory = new TogglerAdapter(this.context, this.selectedModes, this.host);
         return;
      case Variable:
         this.rowFactory = new CompactTextAdapter(this.context, this.selectedModes, this.host);
         return;
      case YearVisibilityBar:
         this.rowFactory = new YearVisibilityViewFactory(this.context, this.selectedModes, this.host);
      // Column sets not listed above keep the previous row factory.
      default:
      }
   }

   /**
    * Only records the mode; updateFiltering compares it with currentMode and nothing is sorted
    * here.
    */
   public CelestialObjectAdapter setSortMode(ObjectField mode) {
      this.savedMode = mode;
      return this;
   }

   /**
    * Equal settings do nothing; new ones are copied, the row cache is cleared and the filter
    * reruns, which prepares every object again because ObjectFilter's lastSettings no longer
    * match.
    */
   public void setObserverSettings(DatePosition settings) {
      if(!Objects.equals(this.observerSettings, settings)) {
         this.observerSettings = settings.copy();
         if(this.dataCache != null) {
            this.dataCache.clear();
         }

         // ObjectFilter does not read the constraint, so the empty string only starts a run.
         this.getFilter().filter("");
      }

   }

   /**
    * modeChanged is true when the filter's active state flipped since the last check, for example
    * from filtered to unfiltered, and then forces the list to be rebuilt and sorted.
    */
   public void updateFiltering() {
      boolean modeChanged = this.isFiltering != this.objectListFilter.isFilterActive(this.context);
      this.isFiltering = this.objectListFilter.isFilterActive(this.context);
      // An active filter rebuilds visibleItems on a worker thread, and publishResults sorts and
      // refreshes it.
      if(this.isFiltering) {
         Filter filter = this.getFilter();
         String constraint = "";
         filter.filter(constraint);
      } else {
         // Without a filter the rebuild happens only when savedMode differs from currentMode or
         // the filter state flipped; the full list is copied back and sorted by currentMode.
         if(this.shouldApplyMode(this.savedMode, modeChanged, false)) {
            this.visibleItems = new ArrayList<>(this.allItems);
            this.applySortMode(this.currentMode, modeChanged, false);
            // Positions now refer to a new list, so the position-keyed task map is emptied; tasks
            // already running are not cancelled.
            this.dataLoadTasks.clear();
         }

         // Rows are refreshed whether or not the list was rebuilt.
         this.refreshVisibleRows();
      }

   }

   /**
    * Applies to image state created afterwards; objects that already have an ImageItem keep its
    * kind.
    */
   public CelestialObjectAdapter setUseThumbnails(boolean useThumbnails) {
      this.useThumbnails = useThumbnails;
      return this;
   }

   public void setStopRequested(boolean stopRequested) {
      this.stopRequested = stopRequested;
   }

   /**
    * Required by refreshRow, refreshVisibleRows, setColumnsChanged and showItemDetails.
    */
   public void setListView(ListView listView) {
      this.listView = listView;
   }

   /**
    * Rows on screen and in the list's recycler were built by the former column set's row factory.
    * Handing the adapter to the list again drops them, so every row is built anew for the new
    * columns; the list then starts again at its first row. Loads still running for the former
    * holders are cancelled, so they cache no data the new holders can't read.
    */
   public void setColumnsChanged(boolean columnsChanged) {
      if(columnsChanged && this.listView != null) {
         this.cancelPendingLoads();
         this.listView.setAdapter(this);
      }
   }

   public CelestialObjectAdapter setLayoutHost(FragmentHost layoutHost) {
      this.layoutHost = layoutHost;
      return this;
   }

   /**
    * Told that loading has ended each time results are published or rows refreshed.
    */
   public void setLoadingView(MyListView loadingView) {
      this.loadingView = loadingView;
   }

   /**
    * Must be called before addAll, updateFiltering or any filter run, which all use the helper;
    * also records whether it is active now.
    */
   public CelestialObjectAdapter setFilterHelper(ObjectListFilter filterHelper) {
      this.objectListFilter = filterHelper;
      this.isFiltering = filterHelper.isFilterActive(this.context);
      return this;
   }

   /**
    * Adds to allItems every time and to visibleItems only when no filter is active; while
    * filtering, new items appear after the next filter run. Nothing is sorted or notified here.
    */
   @Override
   public void addAll(Collection<? extends CelestialObject> items) {
      synchronized(this.allItems) {
         this.allItems.addAll(items);
      }
      if(!this.objectListFilter.isFilterActive(this.context)) {
         this.visibleItems.addAll(items);
      }

   }

   public CelestialObjectAdapter setSearchText(String searchText) {
      this.searchText = searchText;
      return this;
   }

   /**
    * When on, modes with sort order 0 reload through the complete report sort.
    */
   public CelestialObjectAdapter setReportEnabled(boolean reportEnabled) {
      this.reportEnabled = reportEnabled;
      return this;
   }

   /**
    * Empties the adapter's own list, allItems and visibleItems; the caches keyed by identifier are
    * kept.
    */
   @Override
   public void clear() {
      super.clear();
      synchronized(this.allItems) {
         this.allItems.clear();
      }
      this.visibleItems.clear();
   }

   /**
    * Returns false when mode equals currentMode and force is off; otherwise records the mode and
    * returns true, also when the report loop stops early. refilter reruns the filter afterwards,
    * and its publishResults sorts again by currentMode.
    */
   public boolean applySortMode(ObjectField mode, boolean force, boolean refilter) {
      if(force || this.currentMode != mode) {
         this.currentMode = mode;
         this.savedMode = mode;
         int field = mode.getSortOrder();
         // Sort order 0 marks a mode with no comparator: with reports on the list reloads through
         // reloadList, otherwise it is only marked as unsorted.
         if(field == 0) {
            if(this.reportEnabled) {
               this.reloadList(refilter);
            } else {
               this.sortPending = true;
               if(refilter) {
                  this.getFilter().filter("");
               }
            }

            return true;
         }

         // The comparator is chosen by the field the mode stands for
         sorting: {
            SortComparator comparator;
            // Fields not listed here leave visibleItems in its current order and do not clear
            // sortPending.
            switch(mode) {
            case Constellation:
               comparator = new NameComparator(this.context, field, this.observerSettings);
               break;
            case Type:
               comparator = new TypeComparator(this.context, field, this.observerSettings);
               break;
            case AltitudeSatellite:
               comparator = new PositionComparator(this.context, field, this.observerSettings);
               break;
            case AngularDiameter:
               comparator = new AngleComparator(this.context, field, this.observerSettings);
               break;
            case Transit:
               comparator = new TimeComparator(this.context, field, this.observerSettings);
               break;
            case Diameter:
            case SizeDeepSky:
               comparator = new SizeComparator(this.context, field, this.observerSettings);
               break;
            case Magnitude:
               comparator = new BrightnessComparator(this.context, field, this.observerSettings);
               break;
            case Distance:
               comparator = new RangeComparator(this.context, field, this.observerSettings);
               break;
            case IlluminatedFraction:
               comparator = new RatioComparator(this.context, field, this.observerSettings);
               break;
            case DistanceSun:
               comparator = new DistanceComparator(this.context, field, this.observerSettings);
               break;
            case Azimuth:
               comparator = new ValueComparator(this.context, field, this.observerSettings);
               break;
            case Altitude:
               comparator = new SecondValueComparator(this.context, field, this.observerSettings);
               break;
            case DistanceLy:
               comparator = new DoubleValueComparator(this.context, field, this.observerSettings);
               break;
            case Rise:
               comparator = new EstimateValueComparator(this.context, field, this.observerSettings);
               break;
            case Set:
               comparator = new AlternateValueComparator(this.context, field, this.observerSettings);
               break;
            case DistanceEarthAU:
               comparator = new NumericComparator(this.context, field, this.observerSettings);
               break;
            case Name:
               // Name and DayVisibility sort in place and leave the switch through the label, so
               // they skip the shared sort below and leave sortPending as it was.
               Collections.sort(this.visibleItems, new StringFieldComparator(this.context, field, this.observerSettings));
               break sorting;
            case DayVisibility:
               Collections.sort(this.visibleItems, new SkyPositionComparator(this.context, field, this.observerSettings));
               break sorting;
            case DistanceSatelliteTopo:
               comparator = new RangeComparator(this.context, field, this.observerSettings);
               break;
            case CompactReport:
            case CompleteReport:
            case ShortReport: {
               // Stores each object's peak time of the day before sorting by it
               DatePosition noon = this.observerSettings.copy();
               noon.setYearMonthDayHour(12, 0, 0, 0);
               ArrayList<Double> resultList = new ArrayList<>();
               // The values are computed once from the copied date and reused for the peak search
               // of every object.
               new RiseSetCalculator(noon).fillValues(noon, 10, resultList);
               for(CelestialObject item : new ArrayList<>(this.visibleItems)) {
                  // A stop ends the method before any sort or refilter; objects already visited
                  // keep their new limit.
                  if(this.stopRequested) {
                     return true;
                  }

                  DatePosition peak = RiseSetCalculator.findPeakFromValues(this.observerSettings, item, item.getSampleCount(), resultList);
                  // Objects with no peak found keep the limit they already had.
                  if(peak != null) {
                     item.setLimit(peak.getDecimalHourWrapped(13.0F));
                  }
               }

               comparator = new PrimaryValueComparator(field);
               break;
            }
            case Default:
               // This mode restores the unsorted order by copying allItems in insertion order; while
               // a filter is active the filtered items (already in that order) are kept.
               if(!this.isFiltering) this.visibleItems = new ArrayList<>(this.allItems);
               this.sortPending = true;
               break sorting;
            default:
               break sorting;
            }

            // sortPending is cleared only here, after a comparator sort; the early and labelled
            // exits keep it as they found it. Rows and images load on worker threads that move
            // the same objects through other dates, holding the object while they do; each
            // comparison holds both objects, so it prepares and reads them for the list's date.
            final SortComparator sorter = comparator;
            Collections.sort(this.visibleItems, (first, second) -> {
               synchronized(first) {
                  synchronized(second) {
                     return sorter.compare(first, second);
                  }
               }
            });
            this.sortPending = false;
         }

         // Rerun only after a completed sort, so the published list is built from the newly sorted
         // mode.
         if(refilter) {
            this.getFilter().filter("");
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * With no items, or no rows laid out yet (last visible position -1), the whole list is
    * notified; otherwise each on-screen row is rebound in place, so rows 10 to 18 mean nine
    * getView calls.
    */
   public void refreshVisibleRows() {
      this.loadingView.setLoading(false);
      if(this.getCount() == 0 || this.listView.getLastVisiblePosition() < 0) {
         this.notifyDataSetChanged();
      } else {
         for(int position = this.listView.getFirstVisiblePosition(); position <= this.listView.getLastVisiblePosition(); ++position) {
            this.refreshRow(position);
         }
      }

   }

   @Override
   public int getCount() {
      return this.visibleItems.size();
   }

   @Override
   public Filter getFilter() {
      return this.objectFilter;
   }

   /**
    * Ids are positions, so with stable ids reported they follow the row index, not the object.
    */
   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      if(this.visibleItems.size() < position) {
         return convertView;
      } else {
         ListItemViewHolder holder;
         // A new view gets its holder from the factory and keeps it as its tag; a recycled view
         // gives back its holder through readHolder.
         if(convertView == null) {
            convertView = this.rowFactory.createView();
            holder = this.rowFactory.createHolder(convertView);
            convertView.setTag(holder);
         } else {
            holder = this.rowFactory.readHolder(convertView);
         }

         // Records the position this holder now shows; ImageLoadTask compares it before binding,
         // so a holder recycled for another row does not receive an older image.
         holder.viewType = position;
         if(position < 0) {
            return convertView;
         } else {
            CelestialObject item = this.getItem(position);
            // The loading state is shown first, and cached image and data then overwrite it.
            holder.showLoading();
            ImageItem imageItem = this.imageItems.get(item.getIdentifier());
            ListItem cachedData = this.getCachedData(item.getIdentifier());
            // The first bind of an object creates its image state, with title from the detail text
            // and subtitle from the URL, both parsed as HTML; later binds reuse it.
            if(imageItem == null) {
               imageItem = this.createRowState(item);
               imageItem.setTitle(Html.fromHtml(item.getDetailText(this.context)));
               String subtitle = item.getUrl(this.context);
               imageItem.setSubtitle(subtitle == null?null:Html.fromHtml(subtitle));
               this.imageItems.put(item.getIdentifier(), imageItem);
            }
            holder.bindStatus(imageItem);
            // With images skipped, cached data is bound or the holder reset, and no task starts.
            if(this.skipImages) {
               if(cachedData == null) {
                  holder.reset();
               } else {
                  holder.bind(cachedData, this.isPositionLocked(position));
               }
               return convertView;
            }
            // An unloaded image loads in the background; a loaded bitmap is rendered again on this
            // thread when its stored time differs from the observer settings, as after a date
            // change.
            if(!imageItem.isLoaded()) {
               new ImageLoadTask(item, imageItem, position, holder).execute(new Void[0]);
            } else {
               if((this.useThumbnails || item.getCategory() > 0 && item.getCategory() <= 9) && imageItem.hasImageIdChanged(this.observerSettings.getMillis())) {
                  imageItem.setImage(this.loadThumbnail(item), this.observerSettings.getMillis());
               }
               holder.bindStatus(imageItem);
            }
            // Any cached entry, including a computing placeholder, binds at once, so an object
            // already being loaded gets no second load from another row.
            if(cachedData != null) {
               holder.bind(cachedData, this.isPositionLocked(position));
            } else if(cachedData == null && !this.skipImages) {
               // An earlier load for the same position is cancelled before a new one takes its
               // slot.
               if(this.dataLoadTasks.get(position) != null) {
                  this.dataLoadTasks.get(position).cancel(true);
               }
               this.dataLoadTasks.put(position, new DataLoadTask(position, item, holder, imageItem));
               this.dataLoadTasks.get(position).execute(new Void[0]);
            }
            // Listeners are set on every bind so they capture this row's current position.
            convertView.setOnClickListener(clicked -> {
               this.onRowClick(position, clicked);
            });
            ImageView menuIcon = holder.menuIcon;
            // Rows with a menu icon open the dialog from the icon; rows without one open it on a
            // long press.
            if(menuIcon != null) {
               menuIcon.setOnClickListener(clicked -> {
                  this.showContextMenu(position, clicked);
               });
            } else {
               convertView.setOnLongClickListener(clicked -> {
                  return this.onRowLongClick(position, clicked);
               });
            }
            return convertView;
         }
      }
   }

   @Override
   public boolean hasStableIds() {
      return true;
   }

   /**
    * Applies the same first test as applySortMode without sorting: true when force is set or mode
    * differs from currentMode; refilter is not read.
    */
   public boolean shouldApplyMode(ObjectField mode, boolean force, boolean refilter) {
      if(!force && this.currentMode == mode) {
         return false;
      }
      mode.getSortOrder();
      return true;
   }

   /**
    * Also ends the loading state and clears stopRequested, so the next report sort runs to the
    * end.
    */
   @Override
   public void notifyDataSetChanged() {
      if(this.loadingView != null) {
         this.loadingView.setLoading(false);
      }

      this.stopRequested = false;
      super.notifyDataSetChanged();
   }

   public void addSelectedMode(ObjectField mode) {
      this.selectedModes.add(mode);
   }

   /**
    * Cancels every tracked data load; the map keeps them until it is next cleared, and image loads
    * are not tracked.
    */
   public void cancelPendingLoads() {
      for(DataLoadTask task : this.dataLoadTasks.values()) {
         task.cancel(true);
      }

   }

   public void clearSelectedModes() {
      this.selectedModes.clear();
   }

   /**
    * With reports on, the complete report mode is reset and forced to sort and refilter; otherwise
    * the list is marked unsorted and, when refilter is set, the full list is copied back before
    * the filter reruns.
    */
   public void reloadList(boolean refilter) {
      if(this.reportEnabled) {
         ObjectField mode = ObjectField.CompleteReport;
         mode.reset();
         this.applySortMode(mode, true, true);
      } else {
         this.sortPending = true;
         if(refilter) {
            this.visibleItems = new ArrayList<>(this.allItems);
            this.getFilter().filter("");
         }
      }
   }

   @Override
   public CelestialObject getItem(int position) {
      this.getCount();
      return position >= this.getCount()?this.visibleItems.get(this.getCount() - 1):this.visibleItems.get(position);
   }

   /**
    * The object is read through the list view's adapter and its detail page opened with the layout
    * host.
    */
   public void showItemDetails(int position) {
      CelestialObject item = (CelestialObject)this.listView.getAdapter().getItem(position);
      CelestialPageFactory.INSTANCE.showCelestialPage(this.context, item, this.layoutHost, 0);
   }

   public List<ObjectField> getSelectedModes() {
      return this.selectedModes;
   }

   /**
    * Runs performFiltering on the Filter's worker thread and publishResults on the main thread.
    */
   private class ObjectFilter extends Filter {
      /**
       * Settings every object was last prepared for; preparing repeats only after they change.
       */
      private DatePosition lastSettings;

      @Override
      protected Filter.FilterResults performFiltering(CharSequence constraint) {
         Filter.FilterResults results = new Filter.FilterResults();
         ArrayList<CelestialObject> items;
         synchronized(CelestialObjectAdapter.this.allItems) {
            items = new ArrayList<>(CelestialObjectAdapter.this.allItems);
         }
         // Each object is prepared under its own lock, so it never runs while a load or sort holds
         // the same object.
         if(this.lastSettings == null || !this.lastSettings.equals(CelestialObjectAdapter.this.observerSettings)) {
            Iterator<CelestialObject> iterator = items.iterator();

            while(iterator.hasNext()) {
               CelestialObject item = iterator.next();
               synchronized(item) {
                  item.onPrepare(CelestialObjectAdapter.this.observerSettings);
               }
            }

            // A copy, so a later comparison is not made against the same object it is compared
            // with.
            this.lastSettings = CelestialObjectAdapter.this.observerSettings.copy();
         }

         // The filter helper receives the copied list and the current observer settings.
         if(CelestialObjectAdapter.this.isFiltering) {
            List<CelestialObject> filtered = CelestialObjectAdapter.this.objectListFilter.filter(CelestialObjectAdapter.this.context, items, CelestialObjectAdapter.this.observerSettings);
            results.values = filtered;
            results.count = filtered.size();
         } else {
            // Unfiltered results hand over the copy of allItems; publishResults copies it, so
            // sorting never reorders allItems.
            results.values = items;
            results.count = items.size();
         }

         return results;
      }

      @Override
      @SuppressWarnings("unchecked")
      protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
         CelestialObjectAdapter.this.loadingView.setLoading(false);
         // Null values leave the visible list and rows unchanged.
         if(results.values == null) {
            return;
         }

         // A new list, so sorting visibleItems never reorders the results object.
         CelestialObjectAdapter.this.visibleItems = new ArrayList<>((Collection<CelestialObject>)results.values);
         // Forced so the new list follows currentMode even when the mode is unchanged; refilter is
         // off so sorting does not start another filter run.
         CelestialObjectAdapter.this.applySortMode(CelestialObjectAdapter.this.currentMode, true, false);
         CelestialObjectAdapter.this.dataLoadTasks.clear();
         CelestialObjectAdapter.this.refreshVisibleRows();
      }
   }

   /**
    * Loads one object's thumbnail off the main thread and binds it if the row still shows that
    * object.
    */
   class ImageLoadTask extends AsyncTask<Void, Void, ImageItem> {
      private final CelestialObject item;
      private ImageItem image;
      private final int position;
      private final ListItemViewHolder holder;

      ImageLoadTask(CelestialObject item, ImageItem image, int position, ListItemViewHolder holder) {
         this.position = position;
         this.item = item;
         this.image = image;
         this.holder = holder;
      }

      @Override
      protected ImageItem doInBackground(Void... params) {
         // The object is locked while rendering, because rendering uses it at the observer date
         // and other threads move it through other dates.
         synchronized(this.item) {
            this.image.setImage(CelestialObjectAdapter.this.loadThumbnail(this.item), CelestialObjectAdapter.this.observerSettings.getMillis());
         }
         return this.image;
      }

      @Override
      protected void onPostExecute(ImageItem result) {
         // Binds only when the holder still shows this position, and binds a copy of the result.
         if(result != null && this.holder.viewType == this.position) {
            ImageItem copy = result.copy();
            this.holder.bindStatus(copy);
         }

      }

      @Override
      protected void onPreExecute() {
      }
   }

   /**
    * Computes one row's data on its own executor with a 30-second limit; onPreExecute stores a
    * placeholder, and a result is cached and rows refreshed on the main thread.
    */
   class DataLoadTask extends AsyncTask<Void, Void, ListItem> {
      private final ListItemViewHolder holder;
      private final CelestialObject item;
      private final ImageItem image;
      private final int position;
      private boolean succeeded;
      private Coordinates details;
      private Coordinates calcParams;
      Future<ListItem> future;

      /**
       * Each task owns its own cached thread pool.
       */
      final ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());

      DataLoadTask(int position, CelestialObject item, ListItemViewHolder holder, ImageItem image) {
         this.succeeded = true;
         this.position = position;
         this.item = item;
         this.holder = holder;
         this.image = image;
      }

      /**
       * Finds the object's position for the observer settings, derives the horizontal coordinates
       * and the never-rises flag, then lets ListItem.compute fill the selected fields.
       */
      private ListItem compute() {
         ListItem data = this.holder.createItem();
         this.details = this.item.getPosition(CelestialObjectAdapter.this.observerSettings);
         this.calcParams = new Coordinates();
         CelestialMath.computePositionFromPoint(CelestialObjectAdapter.this.observerSettings, this.details, this.calcParams, ObjectCoordinatesManager.defaultRenderer);
         data.alwaysBelowHorizon = CelestialMath.neverRises(CelestialObjectAdapter.this.observerSettings.getGeoLocation(), this.details, 0.0D);

         try {
            data.compute(CelestialObjectAdapter.this.observerSettings, CelestialObjectAdapter.this.selectedModes, this.holder, this.item, this.details, this.calcParams);
         } catch (Exception e) {
            this.succeeded = false;
            return null;
         }

         data.objectId = this.item.getIdentifier();
         // This flag is set only when prefetch is enabled. It compares altitude against the
         // horizon (zero).
         data.belowHorizon = CelestialObjectAdapter.this.prefetchEnabled && this.calcParams.getAltitude() < 0;
         this.succeeded = true;
         return data;
      }

      @Override
      protected ListItem doInBackground(Void... params) {
         // The computation holds the object's lock for its whole run, like image loads, filter
         // preparation and sorting.
         this.future = this.executor.submit(() -> {
            synchronized(this.item) {
               return this.compute();
            }
         });

         try {
            // A timeout, an interruption (as from cancel(true) on this task) or an exception from
            // compute returns null, so nothing is cached.
            return this.future.get(30L, TimeUnit.SECONDS);
         } catch (ExecutionException | InterruptedException | TimeoutException e) {
            return null;
         }
      }

      @Override
      protected void onPostExecute(ListItem result) {
         // A copy with computing cleared replaces the placeholder, and refreshing the visible rows
         // rebinds them from the cache.
         if(result != null) {
            ListItem copy = result.copy();
            copy.computing = false;
            if(this.succeeded) {
               CelestialObjectAdapter.this.cacheData(this.item.getIdentifier(), copy);
               CelestialObjectAdapter.this.refreshVisibleRows();
            }
         }
      }

      @Override
      protected void onCancelled() {
         // Cancelling the future as well interrupts the executor thread still running compute.
         super.onCancelled();
         if(this.future != null) {
            this.future.cancel(true);
         }

      }

      @Override
      protected void onPreExecute() {
         // The placeholder makes getView find an entry for this object, so no other row starts a
         // second load while this one runs.
         ListItem data = this.holder.createItem();
         data.computing = true;
         CelestialObjectAdapter.this.cacheData(this.item.getIdentifier(), data);
      }
   }
}

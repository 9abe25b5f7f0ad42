/*
 * Menu section whose sub items are always expanded and whose top item is hidden, each item tied to
 * a FileDownloader. Clicking an item starts its download. Progress callbacks replace the item's
 * subtitle with a percent and size. When the download reports a status, the subtitle changes back
 * to the date and time of the last download, read from shared preferences. setDatePositionModel
 * should be called before addDownloadItem, because the date subtitle is written only when a model
 * is present.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.FileDownloader;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import org.joda.time.MutableDateTime;

public class SubMenuDownloadStructure extends SubMenuStructure {
  private DatePositionModel datePositionModel;

  public SubMenuDownloadStructure(Context context, AttributeSet attrs) {
    super(context, attrs);
    topItem.setVisibility(View.GONE);
    subItemsLayout.setVisibility(View.VISIBLE);
  }

  private void onItemClick(FileDownloader downloader, View view) {
    // The download is marked as not manual before it is started.
    downloader.setManual(false);
    downloader.startDownload(context);
  }

  private void updateSubtitle(MenuItem menuItem, FileDownloader downloader) {
    // Without a model no formatter can be built, so the subtitle is left unchanged.
    if (datePositionModel == null)
      return;
    long timeMillis = PreferenceManager.getDefaultSharedPreferences(context).getLong(downloader.getDateKey(), 0);

    String text;
    // A stored time of 0 means no download has been recorded, so "-" fills the title's
    // placeholder.
    if (timeMillis == 0)
      text = context.getString(downloader.getTitleResId(), "-");
    else {

      MutableDateTime dateTime = new MutableDateTime();
      dateTime.setMillis(timeMillis);
      SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, datePositionModel.getDateTime());
      // The time is uppercased using the app's language setting and joined to the date with a
      // space before being put into the title string.
      String time = formatter.formatShortTime(dateTime).toUpperCase(LanguageSetting.getLocale());
      text = formatter.formatDateOnly(dateTime) + " " + time;
      text = context.getString(downloader.getTitleResId(), text);
    }
    menuItem.setSubSubTitle(text);
  }

  private void updateProgress(MenuItem menuItem, int downloaded, int total, int progress) {
    // For example, progress 40, downloaded 400 and total 1000 give the percent text, two spaces,
    // then the size text.
    menuItem.setSubSubTitle(context.getString(R.string.ProgressPercent, progress) + "  " + context.getString(R.string.ProgressKB, downloaded, total));
  }
  
  public void addDownloadItem(int title, int subTitle, int icon, int background, final FileDownloader downloader) {
    final MenuItem menuItem = new MenuItem(context, null);
    // Shows progress right away if this downloader is already running when the item is created.
    menuItem.setProgressVisible(downloader.isDownloading());
    downloader.setMenuItem(menuItem);
    menuItem.setResourceItem(title, subTitle, icon);
    if (background > 0)
      menuItem.setBackground(background);

    // The downloader holds the item from setMenuItem, and its two listeners below capture the same
    // item.
    menuItem.setOnClickListener(view -> onItemClick(downloader, view));

    FileDownloader.ProgressListener progressListener = new FileDownloader.ProgressListener() {
      @Override
      public void onProgress(int downloaded, int total, int progress) {
        updateProgress(menuItem, downloaded, total, progress);
      }
    };

    downloader.setCompletionListener(new FileDownloader.StatusListener() {
      @Override
      public void onStatus(int status) {
        updateSubtitle(menuItem, downloader);
      }
    });
    downloader.setProgressListener(progressListener);

    items.add(menuItem);
    subItemsLayout.addView(menuItem);

    // Sets the initial subtitle; later ones come from the progress and status listeners.
    updateSubtitle(menuItem, downloader);
  }

  public void setDatePositionModel(DatePositionModel model) {
    this.datePositionModel = model;
  }
}

/*
 * Section header with a title and optional refresh, settings, search and edit icons, each chosen
 * by a styled attribute at a fixed index. With the edit option, clicking the edit icon switches to
 * edit mode and shows an OK text in its place; clicking OK switches back. Callers attach their own
 * click handlers through the setters.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.StyleableIds;

public class SectionTitleView extends LinearLayout {

  public SectionTitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.section_title_view, this);

    final TextView textViewTitle=(TextView)findViewById(R.id.textViewTitle);
    final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIdSet128);
    final String title=a.getString(12);
    // A null title keeps whatever text the layout already holds.
    if (title!=null)
      textViewTitle.setText(title);
    
    final boolean showRefresh=a.getBoolean(9, false);
    // An icon is made visible only when its attribute is true; otherwise its visibility is left as
    // the layout sets it.
    if (showRefresh)
      findViewById(R.id.imageViewRefresh).setVisibility(View.VISIBLE);
    final boolean showSettings=a.getBoolean(11, false);
    if (showSettings)
      findViewById(R.id.imageViewSettings).setVisibility(View.VISIBLE);
    final boolean showSearch=a.getBoolean(10, false);
    if (showSearch)
      findViewById(R.id.imageViewSearch).setVisibility(View.VISIBLE);
    final boolean showEdit=a.getBoolean(1, false);
    // These default listeners are replaced by setOnClickEditListener and setOnClickOkListener, so
    // a caller that sets those must call setEditMode itself to keep the swap between edit icon and
    // OK.
    if (showEdit) {
      findViewById(R.id.imageViewEdit).setVisibility(View.VISIBLE);
      ((ImageView)findViewById(R.id.imageViewEdit)).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          setEditMode(true);
        }
      });
      ((TextView)findViewById(R.id.textViewOk)).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          setEditMode(false);
        }
      });
    }
    
    // Recycled only after every attribute has been read; later reads from a recycled TypedArray
    // are not allowed.
    a.recycle();
  }

  /**
   * Each mode shows exactly one of the OK text and the edit icon.
   */
  public void setEditMode(boolean isEditMode) {
    if (isEditMode) {
      findViewById(R.id.textViewOk).setVisibility(View.VISIBLE);
      findViewById(R.id.imageViewEdit).setVisibility(View.GONE);
    }
    else {
      findViewById(R.id.textViewOk).setVisibility(View.GONE);
      findViewById(R.id.imageViewEdit).setVisibility(View.VISIBLE);
    }
  }

  
  public void setOnClickEditListener(OnClickListener onClickListener)
  {
    findViewById(R.id.imageViewEdit).setOnClickListener(onClickListener);
  }

  public void setOnClickOkListener(OnClickListener onClickListener)
  {
    findViewById(R.id.textViewOk).setOnClickListener(onClickListener);
  }
  
  public void setOnClickRefreshListener(OnClickListener onClickListener)
  {
    findViewById(R.id.imageViewRefresh).setOnClickListener(onClickListener);
  }
  
  public void setOnClickSearchListener(OnClickListener onClickListener)
  {
    findViewById(R.id.imageViewSearch).setOnClickListener(onClickListener);
  }
  
  public void setOnClickSettingsListener(OnClickListener onClickListener)
  {
    findViewById(R.id.imageViewSettings).setOnClickListener(onClickListener);
  }
  
}

/*
 * Menu tile that inflates a layout, binds an icon, an upper-cased title, a subtitle and an
 * optional tint from a MenuItemList entry, and keeps itself square. The two-argument constructor
 * uses menu_item_large; a layout passed to the other must hold every id looked up in
 * inflateLayout, as each view is used without a null check.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;

import java.util.Locale;

public class MenuItemView extends RelativeLayout
{
	private final Context context;	
	
	private ImageView imageView;
	private TextView titleView;
	private TextView subTitleView;
	private TextView titleSmallView;
	private LinearLayout maskLayout;
	private ProgressBar progressBar;
				
	public MenuItemView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
		
		context = _context;
		
		inflateLayout(R.layout.menu_item_large);
	}
	
	public MenuItemView(Context _context, AttributeSet _attrs, int _layoutId)
	{
		super(_context, _attrs);
		
		context = _context;
		
		inflateLayout(_layoutId);
	}
	
	/**
	 * Lookups run after inflation, since before it this view has no children to find.
	 */
	private void inflateLayout(int _layoutId)
	{		
		LayoutInflater.from(context).inflate(_layoutId, this);
		
		imageView = (ImageView)findViewById(R.id.imageView);
		titleView = (TextView)findViewById(R.id.textViewTitle);
		
		titleSmallView= (TextView)findViewById(R.id.textViewTitleSmall);
		
		subTitleView = (TextView)findViewById(R.id.textViewSubTitle);
		maskLayout = (LinearLayout)findViewById(R.id.linearLayoutMask);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);			
	}
	
	private void bindItem(Drawable _icon, String _title, String _subTitle, int _kind)
	{				
		setImageDrawable(_icon);
		setTitle(_title);		
		setSubTitle(_subTitle);
		setColorTint(_kind);
	}
	
	/**
	 * _kind is used as a colour resource id; zero or a negative value leaves any earlier filter on
	 * the image in place.
	 */
	private void setColorTint(int _kind)
	{
		if (_kind > 0)
			imageView.setColorFilter(context.getColor(_kind));
	}
	
	private void setSubTitle(String _subTitle)
	{
		subTitleView.setText(_subTitle);
	}
	
	private void setSubTitleResource(int _subTitleResId)
	{
		subTitleView.setText(_subTitleResId);
	}
	
	/**
	 * Both title views get the same text upper-cased in the device's default locale; a null title
	 * throws.
	 */
	private void setTitle(String _title)
	{
		_title = _title.toUpperCase(Locale.getDefault());
		titleSmallView.setText(_title);
		titleView.setText(_title);
	}
	
	private void setTitleResource(int _titleResId)
	{
		String titleText = context.getString(_titleResId);
		titleView.setText(titleText.toUpperCase(Locale.getDefault()));
		titleSmallView.setText(titleText.toUpperCase(Locale.getDefault()));
	}

    /**
     * The provider's label for index becomes the subtitle, and its kind the tint.
     */
    public void bindProvider(MenuItemList provider, int index) {
        bindItem(provider.getDrawable2(index), provider.getItemTitle(index), provider.getItemLabel(index), provider.getItemKind(index));
    }
	
	public void setProgressVisible(boolean _visible)
	{
		progressBar.setVisibility(_visible ? View.VISIBLE : View.GONE);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public LinearLayout getMask() {
		return maskLayout;
	}

	public TextView getTvSubTitle() {
		return subTitleView;
	}

	public TextView getTvTitle() {
		return titleView;
	}

	public TextView getTvTitleSmall() {
		return titleSmallView;
	}

	/**
	 * Makes the tile square by setting its height to its width when they differ, so 300 by 200
	 * becomes 300 by 300. requestLayout is posted so it runs after the current layout pass rather
	 * than during it.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (getLayoutParams() != null)
		{
			if (width != height)
			{
				getLayoutParams().height = width;
				setLayoutParams(getLayoutParams());
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Large title, subtitle and mask show together, while the small title shows only when they are
     * hidden, so exactly one title form is visible.
     */
    public void setLabelVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visibility);
        subTitleView.setVisibility(visibility);
        maskLayout.setVisibility(visibility);
        titleSmallView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setSubTitleVisibility(boolean visible) {
        subTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

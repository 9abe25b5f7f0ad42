/*
 * Shows a toast on tap when the list is in a non-default order. The tap asks the optional
 * SortStateProvider whether the current order differs from the default, and if it does, shows a
 * toast saying the initial order is being restored. The button itself changes no order.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.R;

import me.drakeet.support.toast.ToastCompat;

public class SortButton extends LinearLayout
{
	interface SortStateProvider
	{
		boolean isNonDefaultOrder();
	}

	/**
	 * Null until setOnSortListener runs, so taps before that show nothing.
	 */
	private SortStateProvider sortListener;

	public SortButton(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sort_button, this);

		final ImageView sortImage = (ImageView) findViewById(R.id.imageViewSort);
		sortImage.setBackgroundResource(R.drawable.box_transparent_gray);

		sortImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Both checks are needed: without a provider, or with the default order, the tap
				// is silent.
				if (sortListener != null && sortListener.isNonDefaultOrder()) {
					ToastCompat.makeText(context, context.getString(R.string.RestoringInitialSortOrder), 1)
						.show();
				}
			}
		});
	}

	public void setOnSortListener(final SortStateProvider sortListener) {
		this.sortListener = sortListener;
	}

}

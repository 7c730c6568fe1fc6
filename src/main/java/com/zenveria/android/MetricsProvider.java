/*
 * Computes list and grid thumbnail pixel sizes once, at construction, from app resources and the
 * display width, and serves them unchanged afterwards.
 */
package com.zenveria.android;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import javax.inject.Inject;

public class MetricsProvider
{
	private final int desiredListThumbnailSize;
	private final int desiredGridThumbnailSize;

	@Inject transient IZenveria app;

	public MetricsProvider()
	{
		int maxSize;

		Zenveria.getComponent().inject(this);

		final Resources res = app.getResources();

		desiredListThumbnailSize = res.getDimensionPixelSize(R.dimen.listItemThumbnailSize);

		// grid cell width minus padding on both sides, capped at 300px
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Integer math. Example: a 1080px width, 3 columns and 12px padding give 360 - 24 = 336,
		// which is capped to 300, while a 720px width gives 216, which is kept.
		maxSize = metrics.widthPixels / res.getInteger(R.integer.gridNumColumns) -
				(res.getDimensionPixelSize(R.dimen.gridItemContainerPadding) * 2);

		if (maxSize >= 300)
			maxSize = 300;

		desiredGridThumbnailSize = maxSize;
	}

	public int getDesiredGridThumbnailSize()
	{
		return desiredGridThumbnailSize;
	}

	public int getDesiredListThumbnailSize()
	{
		return desiredListThumbnailSize;
	}
}

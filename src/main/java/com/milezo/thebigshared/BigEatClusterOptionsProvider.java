/*
 * Supplies map cluster icons: each is the cluster drawable with the marker count drawn centred on
 * it, built once per count and then reused from an LRU cache. The constructor decodes the base
 * bitmap and sets up the shared paint that getClusterOptions draws with.
 */
package com.milezo.thebigshared;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

public class BigEatClusterOptionsProvider implements ClusterOptionsProvider {
	private static final int clusterMarker = R.drawable.icon_cluster;

	private LruCache<Integer, BitmapDescriptor> cache = new LruCache<Integer, BitmapDescriptor>(128);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap baseBitmap;
	private Rect bounds = new Rect();
	/**
	 * A single instance is returned from every call, with only its icon swapped.
	 */
	private ClusterOptions clusterOptions = new ClusterOptions().anchor(0.5f, 0.5f);

	public BigEatClusterOptionsProvider(Resources resources) {
		baseBitmap = BitmapFactory.decodeResource(resources, clusterMarker);
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		paint.setTypeface(tf);
		paint.setColor(resources.getColor(R.color.main_color));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(resources.getDimension(R.dimen.cluster_text_size));
	}

	@Override
	public ClusterOptions getClusterOptions(List<Marker> markers) {
		int markersCount = markers.size();
		BitmapDescriptor icon = cache.get(markersCount);
		if (icon != null) {
			return clusterOptions.icon(icon);
		}

		Bitmap bitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// Counts of 99 and above all show "99+", yet each count still gets its own cache entry.
		String text = markersCount < 99 ? String.valueOf(markersCount) : "99+";
		paint.getTextBounds(text, 0, text.length(), bounds);

		float x = bitmap.getWidth() / 2.0f;
		// bounds.top is negative (ascent above the baseline), so subtracting it centres the text
		// box vertically; e.g. height 60, top -20, box height 20 gives y = 20 + 20 = 40, so the
		// text spans 20 to 40.
		float y = (bitmap.getHeight() - bounds.height()) / 2.0f - bounds.top;
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, x, y, paint);

		icon = BitmapDescriptorFactory.fromBitmap(bitmap);
		cache.put(markersCount, icon);
		return clusterOptions.icon(icon);
	}
}

/*
 * Gives each grid cell a FrameLayout holding an ImageView at child 0 and a type label at child 1,
 * and recycles cells by that child order. getView takes the cell size from the GridView's column
 * width, loads a thumbnail through loadBitmap for image extensions and otherwise draws an icon
 * from getIcon. The static cache is created by the first instance and shared by all later ones.
 * Its keys include the cell size, so the same file shown at two sizes is cached twice.
 */
package com.valnetec.android.sco.manage.notice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.valnetec.android.sco.dao.LocalFileDao;

import java.util.List;

/**
 * 附件缩略图横条：图片文件显示缩略图（经 LruCache 缓存），其余文件显示类型图标。
 * showFileType 为 true 时非图片文件在图标下方标出扩展名（通知附件可能是各种文档）。
 * 缓存为所有实例共用，界面销毁时调用 clearAllCache 释放。
 */
public class LruCacheImgAdapter extends BaseAdapter {

	/**
	 * Static so thumbnails survive adapter re-creation; clearAllCache on any instance empties it
	 * for all of them.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;

	private Context context;
	private List<String> list;
	private GridView gridView;
	private boolean showFileType;

	public LruCacheImgAdapter(Context context, List<String> list, GridView gridView, boolean showFileType) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		this.showFileType = showFileType;
		if (mMemoryCache == null) {
			// The budget is in bytes, one eighth of the maximum heap; for example, a 256 MB heap
			// gives a 32 MB cache.
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Measures entries in bytes to match the byte budget above, so the cache
					// evicts by memory use rather than by entry count.
					return bitmap.getByteCount();
				}
			};
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int size = getCellSize();
		FrameLayout cell;
		ImageView imageView;
		TextView typeText;
		// Recycled cells must have been built by the else branch, since children are cast by index
		// 0 and 1.
		if (convertView instanceof FrameLayout) {
			cell = (FrameLayout) convertView;
			imageView = (ImageView) cell.getChildAt(0);
			typeText = (TextView) cell.getChildAt(1);
		} else {
			cell = new FrameLayout(context);
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			typeText = new TextView(context);
			typeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			typeText.setTextColor(Color.WHITE);
			typeText.setBackgroundColor(0x88000000);
			typeText.setGravity(Gravity.CENTER);
			cell.addView(typeText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		// Set on every call because the column width, and so the cell size, can change between
		// calls.
		cell.setLayoutParams(new AbsListView.LayoutParams(size, size));

		String path = list.get(position);
		String exName = LocalFileDao.getExName(path);
		// A null extension becomes an empty string so isImage and getIcon can compare safely, and
		// lowercasing lets "JPG" match "jpg".
		exName = exName == null ? "" : exName.toLowerCase();
		// Non-image files skip decoding entirely.
		Bitmap bitmap = isImage(exName) ? loadBitmap(path, size) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			typeText.setVisibility(View.GONE);
		} else {
			// Also reached when an image file fails to decode, in which case getIcon returns the
			// broken-image icon.
			imageView.setImageDrawable(new IconicsDrawable(context, getIcon(exName))
					.color(0xFF757575).sizePx(size));
			typeText.setText(exName.toUpperCase());
			// The label shows only when enabled and an extension exists; a file without an
			// extension shows just the icon.
			typeText.setVisibility(showFileType && exName.length() > 0 ? View.VISIBLE : View.GONE);
		}
		return cell;
	}

	/**
	 * 清空缩略图缓存
	 */
	public void clearAllCache() {
		// Evicts for every instance, because the cache is shared.
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	private int getCellSize() {
		int width = 0;
		if (gridView != null) {
			// 调用方先 setColumnWidth 再 setAdapter，此时还没有测量
			width = gridView.getRequestedColumnWidth() > 0 ? gridView.getRequestedColumnWidth() : gridView.getColumnWidth();
		}
		if (width <= 0) {
			// Falls back to 30 dp when no grid is given or it reports no width yet.
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
					context.getResources().getDisplayMetrics());
		}
		return width;
	}

	private boolean isImage(String exName) {
		return exName.equals("jpg") || exName.equals("jpeg") || exName.equals("png")
				|| exName.equals("bmp") || exName.equals("gif");
	}

	private IIcon getIcon(String exName) {
		if (exName.equals("amr") || exName.equals("mp3") || exName.equals("wav")) {
			return GoogleMaterial.Icon.gmd_mic;
		} else if (exName.equals("mp4") || exName.equals("wmv") || exName.equals("avi")) {
			return GoogleMaterial.Icon.gmd_videocam;
		} else if (exName.equals("pdf")) {
			return GoogleMaterial.Icon.gmd_picture_as_pdf;
		} else if (exName.startsWith("doc") || exName.startsWith("xls") || exName.startsWith("ppt")
				|| exName.equals("txt") || exName.equals("word") || exName.equals("excel")) {
			return GoogleMaterial.Icon.gmd_description;
		} else if (isImage(exName)) {
			return GoogleMaterial.Icon.gmd_broken_image;
		}
		return GoogleMaterial.Icon.gmd_insert_drive_file;
	}

	/** 先查缓存，没有时按格子大小采样解码后放入缓存 */
	private Bitmap loadBitmap(String path, int size) {
		// The path plus the size in pixels, so a file shown at two cell sizes gets two entries.
		String key = path + "#" + size;
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode reads the dimensions without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// An unreadable or non-image file leaves the dimensions unset, so null is returned and
		// getView draws an icon.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while both halved dimensions stay at least the cell size; for
		// example, a 4000x3000 image at size 90 stops at 32, decoding about 125x93.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			// Only successful decodes are cached, so a failed file is retried on the next getView.
			mMemoryCache.put(key, bitmap);
		}
		return bitmap;
	}
}

/*
 * Shows one album's image paths in a grid, each cell with a thumbnail and a checkbox. A tap
 * toggles the cell's position in selectItems, a toast refuses the tap once mLimit positions are
 * chosen, and each accepted change goes to the select listener. loadThumb, which the album list
 * also uses, decodes down-sampled bitmaps on a background thread into a static LRU cache keyed by
 * path. It then sets each bitmap on the view in the parent that still carries that path as its
 * tag.
 */
package com.weldeRo.toolBox.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册内图片的网格，点击选中/取消，最多选中limit张
 */
public class ChildAdapter extends BaseAdapter {
	private static final int THUMB_SIZE = 200;// 缩略图边长(px)
	/**
	 * Static, so every adapter and the album list share one cache. The 4 MB budget is counted in
	 * bytes by sizeOf.
	 */
	private static final LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times the number of rows, so the limit counts bytes rather than
			// entries.
			return value.getRowBytes() * value.getHeight();
		}
	};

	private Context mContext;
	private List<String> mList;
	private GridView mGridView;
	private int mLimit;
	/**
	 * Holds positions in tap order. The remove(Integer.valueOf) below removes by value, not by
	 * index.
	 */
	private List<Integer> selectItems = new ArrayList<Integer>();// 按选中先后的下标
	private ShowImageActivity.SelectorCondition mSelectListener;

	public ChildAdapter(Context context, List<String> list, GridView gridView, int limit) {
		mContext = context;
		// A null list is treated as an empty album.
		mList = list == null ? new ArrayList<String>() : list;
		mGridView = gridView;
		mLimit = limit;
	}

	public List<Integer> getSelectItems() {
		return selectItems;
	}

	public void setSelectListener(ShowImageActivity.SelectorCondition listener) {
		mSelectListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_child_grid_layout, parent, false);
		}
		ImageView imageIv = (ImageView) convertView.findViewById(R.id.child_image);
		final CheckBox selectCb = (CheckBox) convertView.findViewById(R.id.child_checkbox);
		// A recycled cell takes its checkbox state from the selection, not from the position it
		// showed before.
		selectCb.setChecked(selectItems.contains(position));
		loadThumb(mGridView, imageIv, mList.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ifSel;
				if (selectItems.contains(position)) {
					selectItems.remove(Integer.valueOf(position));
					ifSel = false;
				} else if (selectItems.size() < mLimit) {
					selectItems.add(position);
					ifSel = true;
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.PhotoSelectLimit, mLimit), Toast.LENGTH_SHORT).show();
					return;
				}
				selectCb.setChecked(ifSel);
				if (mSelectListener != null) {
					mSelectListener.onSelect(ifSel);
				}
			}
		});
		return convertView;
	}

	/**
	 * 后台按缩略尺寸解码本地图片；解码完成时按tag在parent中找到仍显示该路径的ImageView
	 */
	static void loadThumb(final ViewGroup parent, ImageView aimIv, final String path) {
		// The tag marks the path this view should show. Rebinding a recycled view replaces the
		// tag, so an older decode no longer finds that view.
		aimIv.setTag(path);
		Bitmap cached = thumbCache.get(path);
		if (cached != null) {
			aimIv.setImageBitmap(cached);
			return;
		}
		aimIv.setImageResource(R.drawable.ic_default_picture);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int sample = 1;
				// The sample keeps doubling while both halved sides stay at least 200. For
				// 1600x1200, sample 1 becomes 2 (800x600) and then 4 (400x300), and it stops there
				// because 1200/8 = 150. If the bounds decode fails, the sizes are negative and the
				// sample stays 1.
				while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
					sample *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sample;
				return BitmapFactory.decodeFile(path, opts);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				if (bm == null) {
					return;
				}
				thumbCache.put(path, bm);
				// If the view now shows another path, nothing is set here, but the cache still
				// keeps the bitmap.
				View shown = parent.findViewWithTag(path);
				if (shown instanceof ImageView) {
					((ImageView) shown).setImageBitmap(bm);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}

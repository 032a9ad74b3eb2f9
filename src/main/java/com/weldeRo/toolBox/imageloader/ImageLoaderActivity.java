/*
 * Lists the device's image folders in a grid. Picking a folder opens ShowImageActivity with that
 * folder's paths and the limit. When a selection comes back from there, it is returned to this
 * activity's caller with code 102 under "data". scanImages fills groups off the UI thread, mapping
 * each folder to its paths newest first. It fills groupKeys with the same folders in the same
 * order, so grid position i is groupKeys.get(i). GroupAdapter reads both collections and shows
 * each folder's first image as its cover.
 */
package com.weldeRo.toolBox.imageloader;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册选择：按文件夹列出设备中的图片，点开一个文件夹由ShowImageActivity选图，
 * 选好后以结果码102和"data"(路径列表)返回
 */
public class ImageLoaderActivity extends UnifiedStyleActivity {
	/**
	 * Set only when a selection comes back. Otherwise finishing leaves the caller with the default
	 * RESULT_CANCELED.
	 */
	public static final int SELECT_FINISH_CODE = 102;// 本activity返回的resultcode
	private static final int SHOW_IMAGE_REQUEST_CODE = 1;

	private GridView mGroupGv;
	private TextView mEmptyTv;
	/**
	 * Passed through unread as a string extra, and null when the caller sent none.
	 */
	private String limit;
	/**
	 * A linked map, so folders keep the order in which the newest-first query first reached them.
	 * The folder with the most recently modified image comes first.
	 */
	private final LinkedHashMap<String, ArrayList<String>> groups = new LinkedHashMap<String, ArrayList<String>>();// 文件夹 -> 图片路径
	/**
	 * Indexes the keys of groups so adapter positions map to folders.
	 */
	private final List<String> groupKeys = new ArrayList<String>();
	private GroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageloader_layout);
		setTitle(getString(R.string.PhotoAlbumTitle));
		limit = getIntent().getStringExtra("limit");
		mGroupGv = (GridView) findViewById(R.id.main_grid);
		mEmptyTv = (TextView) findViewById(R.id.imageLoaderEmptyTv);
		mGroupGv.setAdapter(adapter = new GroupAdapter());
		mGroupGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImageLoaderActivity.this, ShowImageActivity.class);
				// The folder's own path list goes out as the extra.
				intent.putStringArrayListExtra("data", groups.get(groupKeys.get(position)));
				intent.putExtra("limit", limit);
				startActivityForResult(intent, SHOW_IMAGE_REQUEST_CODE);
			}
		});
		scanImages();
	}

	/**
	 * 后台查询MediaStore中的图片（新的在前），按所在文件夹分组
	 */
	private void scanImages() {
		loadingPb.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, LinkedHashMap<String, ArrayList<String>>>() {
			@Override
			protected LinkedHashMap<String, ArrayList<String>> doInBackground(Void... params) {
				LinkedHashMap<String, ArrayList<String>> found = new LinkedHashMap<String, ArrayList<String>>();
				// Reads only the file path column, newest modification first, so each folder's
				// list is also newest first.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA}, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				// A null cursor gives an empty map, and the empty text then shows.
				if (cursor == null) {
					return found;
				}
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path == null) {
						continue;
					}
					File parent = new File(path).getParentFile();
					// A path with no parent part goes into the "/" group.
					String dir = parent == null ? "/" : parent.getAbsolutePath();
					if (!found.containsKey(dir)) {
						found.put(dir, new ArrayList<String>());
					}
					found.get(dir).add(path);
				}
				cursor.close();
				return found;
			}

			@Override
			protected void onPostExecute(LinkedHashMap<String, ArrayList<String>> found) {
				loadingPb.setVisibility(View.INVISIBLE);
				// Both collections are replaced together on the UI thread, so the adapter never
				// sees half-filled data.
				groups.clear();
				groups.putAll(found);
				groupKeys.clear();
				groupKeys.addAll(found.keySet());
				mEmptyTv.setVisibility(groupKeys.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ShowImageActivity以136返回所选图片，转成调用者认的102
		if (requestCode == SHOW_IMAGE_REQUEST_CODE && resultCode == ShowImageActivity.SELECT_FINISH_CODE && data != null) {
			Intent result = new Intent();
			// Only the path list is copied into a new result intent.
			result.putStringArrayListExtra("data", data.getStringArrayListExtra("data"));
			setResult(SELECT_FINISH_CODE, result);
			finish();
		}
	}

	@Override
	public void iconClickEvent() {
		// Finishes without setting a result.
		finish();
	}

	/**
	 * Draws one cell per folder from groups and groupKeys, which change only in onPostExecute.
	 */
	class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return groupKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(groupKeys.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageLoaderActivity.this).inflate(R.layout.view_item_image_group_layout, parent, false);
			}
			String key = groupKeys.get(position);
			List<String> paths = groups.get(key);
			((TextView) convertView.findViewById(R.id.group_title)).setText(new File(key).getName());
			((TextView) convertView.findViewById(R.id.group_count)).setText(getString(R.string.PhotoGroupCount, paths.size()));
			// Each folder enters the map together with its first image, so paths.get(0) exists and
			// is the newest image.
			ChildAdapter.loadThumb(mGroupGv, (ImageView) convertView.findViewById(R.id.group_image), paths.get(0));
			return convertView;
		}
	}
}

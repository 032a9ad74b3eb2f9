/*
 * Serves Volley's ImageLoader with bitmaps from a chain of cache levels chosen in the constructor:
 * a 10MB memory LRU cache in front of a disk cache, or the disk cache alone. Both levels extend
 * BaseImageCache. The memory level passes misses and writes on to the disk level it was decorated
 * with, and the disk level stores bitmaps as bytes in Volley cache entries.
 */
package com.weldeRo.Libtoolbox;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.weldeRo.application.DBConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 一二级缓存实现类
 * 该类提供内存缓存和磁盘缓存的访问
 * 暂时使用合并的方式
 * 当一级缓存（内存缓存）失效后，再由二级响应
 * 
 *
 */
public class TwoLevelCache implements ImageLoader.ImageCache {
	public static final String TAG="TwoLevelCache";
	public static final int DEFAULT_SAMPLE_IMAGE_WIDTH=50;
	public static final int DEFAULT_SAMPLE_IMAGE_HEIGHT=50;
	private BaseImageCache mUseCache;
	private Map<String,Integer> countMap;
	/**
	 * 构造函数
	 * @param levelNum 缓存的层数（1|2）
	 */
	@SuppressLint("SdCardPath") 
	public TwoLevelCache(int levelNum){
		// design judge the cache level number
		File diskCacheRootPath=new File(DBConfiguration.getInstance(null).getCachePath());
		DiskImageCache diskCache=new DiskImageCache(diskCacheRootPath);
		countMap=new HashMap<String,Integer>();
		// Only exactly 2 builds the two-level chain; any other value, such as 1, 0 or 3, leaves
		// the disk cache as the sole level.
		if(levelNum==2){
			mUseCache=new MemoryImageCache(0);
			mUseCache.decorate(diskCache);
		}else{
			// load the one level cache,diskCache
			mUseCache=diskCache;
		}
	}

	@Override
	public Bitmap getBitmap(String url) {
		if(countMap.containsKey(url)){
			
		}
		return mUseCache.getBitmap(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mUseCache.putBitmap(url, bitmap);
	}

	/**
	 * 缓存进行的接口，该类在进行构造的时候，决定把多个缓存装饰连来
	 *
	 */
	class BaseImageCache implements ImageLoader.ImageCache{
		/**
		 * Null until decorate is called; with no next level, reads return null and writes stop
		 * here.
		 */
		private ImageLoader.ImageCache nextLevelCache;
		protected void decorate(ImageLoader.ImageCache cache){
			nextLevelCache=cache;
		}
		@Override
		public Bitmap getBitmap(String url) {
			return nextLevelCache!=null?nextLevelCache.getBitmap(url):null;
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			if(nextLevelCache!=null){
				nextLevelCache.putBitmap(url,bitmap);
			}
		}
	}

	/**
	 * 图片内存缓存基类
	 */
	public class MemoryImageCache extends BaseImageCache{
		private LruCache<String,Bitmap> mCache;
		// 传入的大小不使用，固定为10MB
		public MemoryImageCache(int MemoryCacheSizeInBytes){
			int realMemoryCacheSizeInBytes=(1024*1024*10);
			mCache=new LruCache<String,Bitmap>(realMemoryCacheSizeInBytes){
				@Override
				protected int sizeOf(String key,Bitmap value){
					// Byte cost of a bitmap, so the 10MB cap counts bytes, not entries: a 100x100
					// ARGB_8888 bitmap has 400-byte rows and costs 40,000, so about 262 of them
					// fit.
					return value.getRowBytes()*value.getHeight();
				}
			};
		}
		@Override
		public Bitmap getBitmap(String url){
			Bitmap cacheBitmap=mCache.get(url);
			if(cacheBitmap==null){
				// A disk hit is returned as is and is not copied into the memory cache.
				cacheBitmap=super.getBitmap(url);
			}
			return cacheBitmap;
		}
		/**
		 * 替换的策略 replace Strategy，暂未实现
		 * @param url 读取的文件路径
		 * @return 始终为null
		 */
		public Bitmap getBitmapWithStrategy(String url){
			return null;
		}
		@Override
		public void putBitmap(String url,Bitmap bitmap){
			mCache.put(url,bitmap);
			// Write-through: the bitmap is also handed to the next level, so it can still be read
			// after being evicted from memory.
			super.putBitmap(url, bitmap);
		}
	}

	/**
	 * 磁盘的图片缓存
	 */
	public class DiskImageCache extends BaseImageCache{
		private DiskBasedCache mDiskCache;
		public DiskImageCache(File rootDirectory,int maxCacheSizeInBytes){
			super();
			mDiskCache=new DiskBasedCache(rootDirectory,maxCacheSizeInBytes);
		}
		public DiskImageCache(File rootDirectory){
			super();
			mDiskCache=new DiskBasedCache(rootDirectory);
			// Reads the entries already in the root directory, so bitmaps written earlier can be
			// found.
			mDiskCache.initialize();
		}
		@Override
		public Bitmap getBitmap(String url){
			Cache.Entry requestedItem=mDiskCache.get(url);
			// A miss yields null; a hit decodes the stored bytes back into a Bitmap.
			return requestedItem==null?null:BitmapUtil.decodeBitmap(requestedItem.data);
		}
		@Override
		public void putBitmap(String url,Bitmap bitmap){
			Cache.Entry entry=new Cache.Entry();
			entry.data=BitmapUtil.convertBitmapToBytes(bitmap);
			mDiskCache.put(url,entry);
		}
	}
}

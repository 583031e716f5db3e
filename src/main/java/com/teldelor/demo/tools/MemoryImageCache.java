/*
 * In-memory LRU bitmap cache keyed by string, sized in kilobytes.
 */
package com.teldelor.demo.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryImageCache extends LruCache<String,Bitmap> {
	public MemoryImageCache(){
		super(cacheSize());
	}

	public MemoryImageCache( int size ){
		super(size);
	}

	private static int cacheSize( ){
		// Example: a 256 MB heap gives 262144 KB, so the default limit is 32768 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		return maxMemory / 8;
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}
}

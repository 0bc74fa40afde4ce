/*
 * Keeps decoded bitmaps in memory up to a byte budget taken from free heap and screen size, keyed
 * by encoded URI, encoded title or a hash of a rule-bearing request. Entries form a doubly linked
 * recency list: lookups move an entry to the head, and trimming evicts from the tail. Three slots
 * also hold bitmaps, and `currentSize` counts a slot's bitmap only when it isn't the bitmap cached
 * under that slot's own request. `reinsertSlots` moves slot contents into the entry cache. All
 * public operations synchronize on the cache.
 */
package app.image.filter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import app.doodle.editor.DoodleEditor;
import app.scene.EditSession;
import app.ui.toolbar.EditCodec;

import app.util.ByteString;
import app.util.IoUtils;

import d.a.exceptions.UnsupportedWireTypeException;

import java.util.HashMap;
import java.util.Map;

class BitmapMemoryCache {
	
	/**
	 * Holds one request, bitmap and priority outside the recency list. `clone` is shallow, so a
	 * copy shares the request and bitmap.
	 */
	static class CacheSlot implements Cloneable {
		EditSession request;
		Bitmap bitmap;
		float priority;
		
		void clear() {
			this.request = null;
			this.bitmap = null;
			this.priority = 0.0f;
		}
		
		void set( EditSession request, Bitmap bmp, float prio ) {
			this.request = request;
			this.bitmap = bmp;
			this.priority = prio;
		}
		
		@Override
		public CacheSlot clone() {
			try {
				return (CacheSlot)super.clone();
			} catch( CloneNotSupportedException e ) {
				throw new UnsupportedWireTypeException( e );
			}
		}
	}
	
	private static class CacheEntry {
		final ByteString key;
		final String url;
		final Bitmap bitmap;
		final int size;
		final float priority;
		
		CacheEntry( ByteString key, String url, Bitmap bmp, float prio, boolean stable ) {
			this.key = key;
			this.url = url;
			this.bitmap = bmp;
			// Four bytes per pixel, so a 100x50 bitmap counts as 20000 bytes.
			this.size = (bmp.getWidth() * 4) * bmp.getHeight();
			this.priority = prio;
		}
		
		/**
		 * `next` points toward the head (newer) and `previous` toward the tail (older).
		 */
		CacheEntry previous;
		CacheEntry next;
	}
	
	private static final long MIN_CACHE_BYTES = 8192L * 1024L;
	private final long maxSize;
	
	private final Map<ByteString,CacheEntry> entries;
	private final DoodleEditor host;
	private final CacheSlot[] slots;
	
	private long currentSize;
	private CacheEntry head, tail;
	
	BitmapMemoryCache( DoodleEditor host ) {
		
		this.entries = new HashMap<>( 32 );
		this.slots = new CacheSlot[]{ new CacheSlot(), new CacheSlot(), new CacheSlot() };
		this.host = host;
		
		Runtime runtime = Runtime.getRuntime();
		// Free heap is the maximum heap minus what is currently in use.
		long freeMem = runtime.maxMemory() - ( runtime.totalMemory() - runtime.freeMemory() );
		
		// Keep 5 MB and five screen-sized bitmaps in reserve.
		freeMem -= 5*1024*1024L; 
		
		DisplayMetrics dpy = host.getDisplayMetrics2();
		int screenSizeBytes = dpy.widthPixels * dpy.heightPixels * 4;
		freeMem -= screenSizeBytes * 5L;
		
		// Leave a seventh of the maximum heap unused.
		long margin = runtime.maxMemory() / 7;
		freeMem -= margin;
		
		// If the deductions leave less than 8 MB, or go negative on a small heap, the budget is
		// still 8 MB.
		this.maxSize = Math.max( freeMem, MIN_CACHE_BYTES );
	}
	
	private int sizeOf( CacheSlot slot )
	{
		Bitmap bmp = slot.bitmap;
		// Missing or recycled bitmaps count as zero, so a slot never adds bytes for them.
		if( bmp == null || bmp.isRecycled() ) return 0;
		
		return ( bmp.getWidth() * 4 ) * bmp.getHeight();
	}
	
	private CacheEntry getEntry( ByteString key )
	{
		CacheEntry e = this.entries.get( key );
		if( e != null )
			touch( e );
		return e;
	}
	
	private CacheEntry addEntry( ByteString key, String url, Bitmap bmp, float priority, boolean stable )
	{
		CacheEntry e = new CacheEntry( key, url, bmp, priority, stable );
		
		long size = ( bmp.getWidth() * 4 ) * bmp.getHeight();
		// If the new bitmap would overflow the budget, entries are evicted first: with a 100 MB
		// budget, 95 MB used and 10 MB incoming, the cache trims down to 90 MB.
		ensureCapacity( size );
		this.currentSize += size;
		
		this.entries.put( e.key, e );
		addToFront( e );
		
		return e;
	}
	
	/**
	 * Request, bitmap and priority are read before `clearSlot` wipes them. Then the bitmap is
	 * stored as a regular entry, which counts its bytes again through `addEntry`.
	 */
	private void updateSlot( int index, CacheSlot slot )
	{
		EditSession request = slot.request;
		Bitmap bitmap = slot.bitmap;
		float priority = slot.priority;
		
		clearSlot( index );
		
		if( request == null || bitmap == null ) return;
		
		if( request.hasRules() ) {
			FilterEffects store = this.host.getImageStore();
			store.preloadFiltered( request );
		}
		
		putByRequest( request, bitmap, priority );
	}
	
	private void addToFront( CacheEntry e )
	{
		if( this.head == null ) {
			this.tail = e;
			this.head = e;
			e.next = null;
			e.previous = null;
		} else {
			e.next = null;
			e.previous = this.head;
			this.head.next = e;
			this.head = e;
		}
	}
	
	/**
	 * Looks up without touching recency, so the accounting checks that call it leave eviction
	 * order unchanged.
	 */
	private Bitmap findBitmap( EditSession request )
	{
		if( request == null ) return null;
		
		ByteString cacheKey;
		
		if( request.hasRules() ) {
			byte[] array = EditCodec.hashTextSpan( request );
			cacheKey = ByteString.wrap( array );
		} else {
			byte[] encodedTitle = IoUtils.encode( request.title );
			cacheKey = ByteString.wrap( encodedTitle );
		}
		
		CacheEntry entry = entries.get( cacheKey );
		if( entry != null )
			return entry.bitmap;
		
		return null;
	}
	
	private void ensureCapacity( long bytes )
	{
		long available = this.maxSize - this.currentSize;
		if( bytes > available )
			trimToSize( this.maxSize - bytes );
	}
	
	private void touch( CacheEntry e )
	{
		if( this.head != e ) {
			unlink( e );
			addToFront( e );
		}
	}
	
	private void trimToSize( long targetSize )
	{
		CacheEntry e = this.tail;
		// Walks from the oldest entry toward newer ones until usage is at or below the target.
		while( e != null && targetSize < this.currentSize ) {
			CacheEntry next = e.next;
			removeEntry( e );
			e = next;
		}
		
		if( this.head == null ) {
			// With no entries left, the only remaining bytes are those held by the slots.
			this.currentSize = slotsSizeBytes();
		}
		
		System.gc();
	}
	
	private void unlink( CacheEntry e )
	{
		if( e.next == null )
			this.head = e.previous;
		else
			e.next.previous = e.previous;
		
		if( e.previous == null )
			this.tail = e.next;
		else
			e.previous.next = e.next;
		
		e.next = null;
		e.previous = null;
	}
	
	private void removeEntry( CacheEntry e )
	{
		// A slot that shares this bitmap was counted through the entry; it stays counted for the slot.
		for( CacheSlot slot : slots )
			if( slot.request != null && slot.bitmap == e.bitmap && findBitmap( slot.request ) == e.bitmap )
				this.currentSize += sizeOf( slot );
		this.entries.remove( e.key );
		unlink( e );
		this.currentSize -= e.size;
	}
	
	private int slotsSizeBytes()
	{
		int size = 0;
		for( CacheSlot slot : slots )
			size += sizeOf( slot );
		return size;
	}
	
	synchronized CachedImage getByUri( Uri uri )
	{
		String url = uri.toString();
		
		ByteString key = ByteString.wrap( IoUtils.encode( url ) );
		CacheEntry entry = getEntry( key );
		if( entry == null )
			return null;
		
		// A recycled bitmap is dropped from the cache instead of being returned.
		if( entry.bitmap.isRecycled() ) {
			removeEntry( entry );
			return null;
		}
		
		return new CachedImage( uri, entry.bitmap, entry.priority );
	}
	
	synchronized CachedImage getByRequest( EditSession request )
	{
		ByteString key;
		if( request.hasRules() ) {
			// The hash is also stored on the request for its later use.
			byte[] cache = request.cache = EditCodec.hashTextSpan( request );
			key = ByteString.wrap( cache );
		} else {
			byte[] encodedTitle = IoUtils.encode( request.title );
			key = ByteString.wrap( encodedTitle );
		}
		
		CacheEntry entry = getEntry( key );
		if( entry == null || entry.bitmap.isRecycled() ) {
			if( entry != null )
				removeEntry( entry );
			
			// On a miss, a slot whose request has equal text styles serves the result. Its bitmap
			// may be null, and the URI is parsed from the request title.
			for( CacheSlot slot : slots ) {
				if( slot.request != null &&
					( slot.bitmap == null || !slot.bitmap.isRecycled() ) &&
					EditCodec.textStylesEqual( slot.request, request ) )
				{
					Uri uri = Uri.parse( request.title );
					return new CachedImage( uri, slot.bitmap, slot.priority );
				}
			}
			
			return null;
		}
		
		Uri uri = Uri.parse( entry.url );
		return new CachedImage( uri, entry.bitmap, entry.priority );
	}
	
	synchronized void clear()
	{
		this.entries.clear();
		this.head = this.tail = null;
		clearSlots();
		System.gc();
	}
	
	synchronized void clearSlot( int id )
	{
		CacheSlot slot = this.slots[ id ];
		
		if( slot.request != null ) {
			// Subtracts the slot's bytes only when they were counted for the slot itself, not
			// through a matching cache entry.
			Bitmap properlyCached = findBitmap( slot.request );
			if( slot.bitmap != properlyCached )
				this.currentSize -= sizeOf( slot );
		}
		
		slot.clear();
	}
	
	synchronized void putSlot( int id, EditSession request, Bitmap bitmap, float priority )
	{
		CacheSlot slot = this.slots[ id ];
		
		Bitmap properlyCached = findBitmap( request );
		// The old contents are uncounted before replacement, and the new contents are counted only
		// if no cache entry already holds that bitmap.
		if( slot.request != null && slot.bitmap != findBitmap( slot.request ) )
			this.currentSize -= sizeOf( slot );
		
		slot.set( request, bitmap, priority );
		
		if( request != null && bitmap != properlyCached )
			this.currentSize += sizeOf( slot );
		
		this.slots[ id ].set( request, bitmap, priority );
	}
	
	synchronized void trimForMemory( long minBytesFree )
	{
		System.gc();
		
		long availableNow = FilterEffects.availableMemory();
		if( availableNow < minBytesFree ) {
			// For example, with 20 MB required and 12 MB available, the target is 8 MB below
			// current usage, floored at zero.
			long targetSize = this.currentSize - (minBytesFree - availableNow);
			trimToSize( Math.max( 0, targetSize ) );
		}
	}
	
	synchronized void putByUri( Uri uri, Bitmap bitmap, float priority )
	{
		String url = uri.toString();
		
		ByteString key = ByteString.wrap( IoUtils.encode( url ) );
		CacheEntry entry = getEntry( key );
		if( entry != null ) {
			// An existing entry is replaced only if its bitmap was recycled or a different bitmap
			// arrives with higher priority. Otherwise the existing entry stays, now at the head,
			// and the new bitmap is ignored.
			if( entry.bitmap.isRecycled() || ( entry.bitmap != bitmap && entry.priority < priority ) )
				removeEntry( entry );
			else
				return;
		}
		addEntry( key, url, bitmap, priority, false );
	}
	
	synchronized void putByRequest( EditSession request, Bitmap bitmap, float priority )
	{
		ByteString key;
		if( request.hasRules() ) {
			byte[] cache = EditCodec.hashTextSpan( request );
			key = ByteString.wrap( cache );
		} else {
			byte[] encodedTitle = IoUtils.encode( request.title );
			key = ByteString.wrap( encodedTitle );
		}
		
		CacheEntry entry = getEntry( key );
		if( entry != null ) {
			if( entry.bitmap.isRecycled() || ( entry.bitmap != bitmap && entry.priority < priority ) )
				removeEntry( entry );
			else
				return;
		}
		// Rule-bearing requests are still stored under their title as the URL, which
		// `getByRequest` parses back into a URI.
		addEntry( key, request.title, bitmap, priority, request.hasRules() );
	}
	
	synchronized CacheSlot getSlotCopy( int index )
	{
		return this.slots[ index ].clone();
	}
	
	synchronized void clearSlots()
	{
		for( CacheSlot slot : this.slots )
			slot.clear();
	}
	
	// Moves each slot's bitmap into the cache and empties the slot.
	synchronized void reinsertSlots()
	{
		for( int j = 0; j < 3; ++j )
			updateSlot( j, this.slots[ j ] );
	}
	
	synchronized void clearAll()
	{
		clear();
	}
	
	synchronized void trimForOverhead()
	{
		// Target is twice the filter cache limit plus 1024 bytes.
		trimToSize( FilterEffects.cacheLimit() * 2 + 1024 );
	}
	
	synchronized boolean hasPersistentSlot()
	{
		for( CacheSlot slot : this.slots )
			if( slot.request != null && slot.request.hasRules() )
				return true;
		
		return false;
	}
}

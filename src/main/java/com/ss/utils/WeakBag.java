package com.ss.utils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * a bag contains weak reference of elements. duplicate is allowed.
 * you cannot be sure when the element disappear.
 * invalid items are only cleaned when some operation is done with the bag. 
 */
public class WeakBag<T> {
	/**
	 * Entries whose referent was collected are pruned by contains, remove and size, but never by
	 * add.
	 */
	private LinkedList<WeakReference<T>> list = new LinkedList<WeakReference<T>>();

	public boolean add(T obj) {
		synchronized (this) {
			return list.add(new WeakReference<T>(obj));
		}
	}

	public boolean contains(T obj) {
		synchronized (this) {
			Iterator<WeakReference<T>> it = list.iterator();
			while (it.hasNext()) {
				WeakReference<T> ref = it.next();
				// Elements are compared by identity, not equals().
				if (ref == null || ref.get() == null) it.remove();
				else if (ref.get() == obj) return true;
			}
		}
		// contains stops at the first match, so only entries before it are pruned.
		return false;
	}

	/**
	 * Every entry for obj is removed, since duplicates are allowed; returns true if any were.
	 */
	public synchronized boolean remove(T obj) {
		boolean removed = false;
		Iterator<WeakReference<T>> it = list.iterator();
		while (it.hasNext()) {
			WeakReference<T> ref = it.next();
			if (ref == null || ref.get() == null) it.remove();
			else if (ref.get() == obj) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	/**
	 * Counts only referents alive right now; the count can drop later without any call.
	 */
	public int size() {
		synchronized (this) {
			Iterator<WeakReference<T>> it = list.iterator();
			while (it.hasNext()) {
				WeakReference<T> ref = it.next();
				if (ref == null || ref.get() == null) it.remove();
			}
			return list.size();
		}
	}
}

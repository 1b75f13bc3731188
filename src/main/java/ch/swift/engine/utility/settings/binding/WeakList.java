/*
 * Keeps list entries as weak references, so an element drops out once nothing else holds it. Each
 * access locks on the list itself. size, toArray and toItemArray purge cleared references first,
 * but get does not, so get can return null. iterator throws, so callers read the contents through
 * toArray or toItemArray.
 */
package ch.swift.engine.utility.settings.binding;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class WeakList<E> extends AbstractList<E> {

	private volatile ArrayList<WeakReference<E>> items;

	public WeakList() {
		items = new ArrayList<WeakReference<E>>();
	}

	public WeakList(Collection<E> src) {
		items = new ArrayList<WeakReference<E>>();
		// AbstractList.addAll routes each element through add(int, E), which wraps it weakly.
		addAll(0, src);
	}

	public WeakList(int capacity) {
		items = new ArrayList<WeakReference<E>>(capacity);
	}

	@Override
	public void add(int index, E e) {
		synchronized (this) {
			items.add(index, new WeakReference<E>(e));
		}
	}

	@Override
	public Iterator<E> iterator() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		synchronized (this) {
			removeReleased();
			return items.size();
		}
	}

	@Override
	public E get(int index) {
		synchronized (this) {
			// Yields null when the referent was collected after the last purge.
			return items.get(index).get();
		}
	}

	private void removeReleased() {
		synchronized (this) {
			// Cleared references are gathered first and removed afterwards, because removing them
			// while the for-each runs would throw ConcurrentModificationException.
			ArrayList<WeakReference<E>> toRemove = new ArrayList<WeakReference<E>>();
			for (WeakReference<E> w : items) {
				if (w.get() == null) {
					toRemove.add(w);
				}
			}
			for (int i = 0; i < toRemove.size(); i++) {
				items.remove(toRemove.get(i));
			}
		}
	}

	@Override
	public Object[] toArray() {
		synchronized (this) {
			removeReleased();
			WeakReference<E>[] temp = items.toArray(new WeakReference[] {});
			int count = temp.length;
			Object[] outvalue = new Object[count];
			for (int i = 0; i < count; i++) {
				outvalue[i] = temp[i].get();
			}
			return outvalue;
		}
	}

	@Override
	public boolean remove(Object object) {
		synchronized (this) {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				E item = items.get(i).get();
				if (item == null) {
					items.remove(i);
					// Removing a cleared entry shifts the later indexes, so the search restarts
					// from the beginning.
					return remove(object);
				} else {
					if (item.equals(object)) {
						items.remove(i);
						return true;
					}
				}
			}
			return false;
		}
	}

	@Override
	public boolean add(E object) {
		synchronized (this) {
			return items.add(new WeakReference<E>(object));
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized E[] toItemArray(E[] items) {
		// size() purges first, so temp holds only references that were live at that moment; an
		// element collected after that still comes out as null.
		int size = size();
		E[] iArray = (E[]) Array.newInstance(items.getClass().getComponentType(), size);
		@SuppressWarnings("rawtypes")
		WeakReference[] temp = this.items.toArray(new WeakReference[] {});
		for (int i = 0; i < size; i++) {
			iArray[i] = (E) temp[i].get();
		}
		return iArray;
	}

}

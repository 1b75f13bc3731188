/*
 * Contract for a typed observable value: observers subscribe and unsubscribe, and the set and
 * notify variants carry source objects, matching the src collection that Observer callbacks
 * receive.
 */
package ch.swift.engine.utility.settings.binding;

import java.util.Collection;

public interface IObservable<T> {
	public void subscribe(Observer observer);

	public void unsubscribe(Observer observer);

	public void notifyChanged();

	public void notifyChanged(Object src);

	public void notifyChanged(Collection<Object> src);

	public T get();

	public void set(T value);

	public void _setObject(Object value,Collection<Object> src);

	public void set(T value, Collection<Object> src);

	public Observer[] getAllObservers();

	public Class<T> getType();
}

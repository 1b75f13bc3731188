/*
 * Every value change goes through set or _setObject, which hand the value to doSetValue and then
 * call notifyChanged with the same source collection; setWithoutNotify writes the field directly
 * and skips both. notifyChanged gives each observer still alive this observable and the sources,
 * never null. Subscribing and unsubscribing only touch the weak list, so an observer no longer
 * referenced elsewhere simply stops receiving calls.
 */
package ch.swift.engine.utility.settings.binding;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds one typed value and tells the subscribed observers when it is set. Observers are held
 * weakly, so subscribing does not keep them alive. Subclasses hook into every change through
 * doSetValue.
 */
public class Observable<T> implements IObservable<T> {

    /**
     * Used by _setObject to cast untyped values; a value of another type throws ClassCastException
     * before anything is stored or announced.
     */
    private final Class<T> mType;
    private final WeakList<Observer> mObservers = new WeakList<Observer>();
    /**
     * Volatile so that get on another thread sees the latest stored value.
     */
    private volatile T mValue;

    public Observable(Class<T> type) {
        mType = type;
    }

    @Override
    public void subscribe(Observer observer) {
        mObservers.add(observer);
    }

    @Override
    public void unsubscribe(Observer observer) {
        mObservers.remove(observer);
    }

    @Override
    public void notifyChanged() {
        // With no source given, observers receive an empty collection.
        notifyChanged(new ArrayList<Object>());
    }

    @Override
    public void notifyChanged(Object src) {
        Collection<Object> sources = new ArrayList<Object>();
        sources.add(src);
        notifyChanged(sources);
    }

    @Override
    public void notifyChanged(Collection<Object> src) {
        // A null source collection becomes an empty one, so observers always receive a collection
        // they can iterate.
        if (src == null) {
            src = new ArrayList<Object>();
        }
        // A snapshot, so observers may subscribe or unsubscribe while being told. Entries whose
        // observer was collected in the meantime are null and skipped.
        for (Observer observer : getAllObservers()) {
            if (observer != null) {
                observer.onPropertyChanged(this, src);
            }
        }
    }

    @Override
    public T get() {
        return mValue;
    }

    @Override
    public void set(T value) {
        set(value, new ArrayList<Object>());
    }

    @Override
    public void _setObject(Object value, Collection<Object> src) {
        set(mType.cast(value), src);
    }

    /**
     * The value goes through doSetValue, which subclasses may override (SettingsBinder persists
     * it there), and the observers are told afterwards.
     */
    @Override
    public void set(T value, Collection<Object> src) {
        doSetValue(value, src);
        notifyChanged(src);
    }

    /**
     * Stores the value as is: no doSetValue and no observer is told.
     */
    public void setWithoutNotify(T value) {
        mValue = value;
    }

    protected void doSetValue(T value, Collection<Object> src) {
        mValue = value;
    }

    @Override
    public Observer[] getAllObservers() {
        return mObservers.toItemArray(new Observer[0]);
    }

    @Override
    public Class<T> getType() {
        return mType;
    }
}

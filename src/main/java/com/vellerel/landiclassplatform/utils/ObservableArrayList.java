/*
 * An ArrayList that notifies registered observers after each overridden mutation. Single adds,
 * inserts and removals report the element and its index, and bulk changes, clear and set report
 * only a generic change. Notifications go out through an inner android.database.Observable, whose
 * register and unregister reject null or duplicate observers.
 */
package com.vellerel.landiclassplatform.utils;

import android.database.Observable;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableArrayList<E> extends ArrayList<E>{

    private AdapterDataObservable observable = new AdapterDataObservable();

    public void registerObserver(ObservableArrayListObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(ObservableArrayListObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void unregisterAll() {
        observable.unregisterAll();
    }

    @Override
    public boolean add(E object) {
        boolean result = super.add(object);
        observable.notifyDataSetAdded(object);

        return result;
    }

    @Override
    public void add(int location, E object) {
        super.add(location, object);
        // Inserts report the element together with the index it now occupies.
        observable.onDataSetInserted(object, location);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean result = super.addAll(collection);
        observable.notifyDataSetChanged();
        return result;
    }

    @Override
    public boolean addAll(int location, Collection<? extends E> collection) {
        boolean result = super.addAll(location, collection);
        observable.notifyDataSetChanged();
        return result;
    }

    @Override
    public void clear() {
        super.clear();
        observable.notifyDataSetChanged();
    }

    @Override
    public E remove(int location) {
        E e = super.remove(location);
        observable.notifyDataSetRemoved(e, location);
        return e;
    }

    @Override
    public boolean remove(Object object) {
        // The index is taken before removal, because it can no longer be looked up afterwards;
        // nothing is sent if the element was not in the list.
        int index = indexOf(object);
        boolean result = super.remove(object);
        if (result) {
            observable.notifyDataSetRemoved(object, index);
        }
        return result;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        observable.notifyDataSetChanged();
    }

    @Override
    public E set(int location, E object) {
        E result = super.set(location, object);
        // Replacing an element reports a generic change, not a remove followed by an insert.
        observable.notifyDataSetChanged();
        return result;
    }

    public class AdapterDataObservable extends Observable<ObservableArrayListObserver<E>> {
        public void notifyDataSetChanged() {
            // Walks the observers from last to first, so an observer that unregisters itself
            // during the callback does not shift the ones still to be called.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onDataSetChanged();
            }
        }

        public void notifyDataSetAdded(E e) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onDataSetAdded(e);
            }
        }

        public void onDataSetInserted(E e, int index) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onDataSetInserted(e, index);
            }
        }

        public void notifyDataSetRemoved(Object e, int index) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onDataSetRemoved(e, index);
            }
        }

    }

    public interface ObservableArrayListObserver<E> {
        void onDataSetChanged();

        void onDataSetAdded(Object e);

        void onDataSetInserted(Object e, int index);

        void onDataSetRemoved(Object e, int index);
    }

    /**
     * No-op implementation of every callback, so a subclass needs to override only the events it
     * uses.
     */
    public static class ObservableArrayListObserverImpl implements ObservableArrayListObserver {

        @Override
        public void onDataSetChanged() {

        }

        @Override
        public void onDataSetAdded(Object e) {

        }

        @Override
        public void onDataSetInserted(Object e, int index) {

        }

        @Override
        public void onDataSetRemoved(Object e, int index) {

        }
    }
}

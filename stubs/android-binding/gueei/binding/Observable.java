// Stand-in for Android-Binding's gueei.binding.Observable (no registry serves that library): a
// value the binder shows in views and keeps in step with them; only the members the app calls,
// plus the listener hook the Binder uses.
package gueei.binding;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that tells the views bound to it when it changes.
 */
public class Observable<T> {
    private final Class<T> _type;
    private T _value;
    private final List<Runnable> _listeners = new ArrayList<Runnable>();

    public Observable(Class<T> type, T initValue) {
        _type = type;
        _value = initValue;
    }

    public T get() {
        return _value;
    }

    /**
     * Stores the value and tells the bound views, which then show it.
     */
    public void set(T newValue) {
        _value = newValue;
        for (Runnable listener : new ArrayList<Runnable>(_listeners)) {
            listener.run();
        }
    }

    void subscribe(Runnable listener) {
        _listeners.add(listener);
    }
}

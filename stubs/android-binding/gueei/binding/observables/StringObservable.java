// Stand-in for Android-Binding's gueei.binding.observables.StringObservable (no registry serves
// that library); only the members the app calls.
package gueei.binding.observables;

import gueei.binding.Observable;

/**
 * A text value; unset (null) until set.
 */
public class StringObservable extends Observable<String> {
    public StringObservable() {
        super(String.class, null);
    }

    public StringObservable(String initValue) {
        super(String.class, initValue);
    }

    public boolean isNull() {
        return get() == null;
    }
}

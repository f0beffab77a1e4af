// Stand-in for Android-Binding's gueei.binding.observables.BooleanObservable (no registry serves
// that library); only the members the app calls.
package gueei.binding.observables;

import gueei.binding.Observable;

/**
 * A true/false value, false until set.
 */
public class BooleanObservable extends Observable<Boolean> {
    public BooleanObservable() {
        super(Boolean.class, false);
    }
}

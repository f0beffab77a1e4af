// Stand-in for Android-Binding's gueei.binding.Command (no registry serves that library): the
// action a layout's binding:onClick runs; only the member the app calls.
package gueei.binding;

import android.view.View;

/**
 * An action bound to a view's click by binding:onClick="FieldName".
 */
public abstract class Command {
    public abstract void Invoke(View view, Object... args);
}

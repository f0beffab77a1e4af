// Stand-in for Android-Binding's gueei.binding.Binder (no registry serves that library); written
// from the app's calls, in the forms it calls them. It reads three attributes in the namespace
// http://www.gueei.com/android-binding/ and binds each to the public field of that name in the
// view model:
//   binding:text="Field"        a StringObservable (or any Observable) shown in a TextView; what
//                               the user types goes back into a StringObservable
//   binding:visibility="Field"  a Boolean observable: true VISIBLE, false GONE
//   binding:onClick="Field"     a Command run when the view is clicked
package gueei.binding;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gueei.binding.observables.StringObservable;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Binder {
    public static final String NAMESPACE = "http://www.gueei.com/android-binding/";
    private static final String[] ATTRIBUTES = {"text", "visibility", "onClick"};

    /**
     * Binding attributes of the views inflated here, until bindView reads them.
     */
    private static final Map<View, Map<String, String>> _attributes = new WeakHashMap<View, Map<String, String>>();

    /**
     * Inflates the layout, makes it the activity's content and binds it to the view model.
     */
    public static void setAndBindContentView(Activity activity, int layoutId, Object viewModel) {
        View root = inflateView(activity, layoutId, null, false);
        activity.setContentView(root);
        bindView(activity, root, viewModel);
    }

    /**
     * Inflates the layout and remembers the binding attributes of its views for bindView.
     */
    public static View inflateView(Context context, int layoutId, ViewGroup parent, boolean attachToRoot) {
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new BindingFactory(inflater));
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    /**
     * Binds the view and its descendants to the view model's fields; returns the view.
     */
    public static View bindView(Context context, View view, Object viewModel) {
        Map<String, String> attributes = _attributes.remove(view);
        if (attributes != null) {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                Object value = field(viewModel, attribute.getValue());
                if (attribute.getKey().equals("text")) {
                    bindText((TextView) view, (Observable<?>) value);
                } else if (attribute.getKey().equals("visibility")) {
                    bindVisibility(view, (Observable<?>) value);
                } else if (value != null) {
                    bindClick(view, (Command) value);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindView(context, group.getChildAt(i), viewModel);
            }
        }
        return view;
    }

    private static Object field(Object viewModel, String name) {
        try {
            return viewModel.getClass().getField(name).get(viewModel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No public field " + name + " in " + viewModel.getClass().getName(), e);
        }
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * A set() shows in the view, which fires the view's text watchers; typing sets a
     * StringObservable. Each side is left alone when it already holds the text, which ends the
     * round trip.
     */
    private static void bindText(final TextView view, final Observable<?> observable) {
        Runnable show = new Runnable() {
            public void run() {
                String text = text(observable.get());
                if (!text.equals(view.getText().toString())) {
                    view.setText(text);
                }
            }
        };
        show.run();
        observable.subscribe(show);
        if (observable instanceof StringObservable) {
            final StringObservable string = (StringObservable) observable;
            view.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (!s.toString().equals(text(string.get()))) {
                        string.set(s.toString());
                    }
                }
            });
        }
    }

    private static void bindVisibility(final View view, final Observable<?> observable) {
        Runnable show = new Runnable() {
            public void run() {
                view.setVisibility(Boolean.TRUE.equals(observable.get()) ? View.VISIBLE : View.GONE);
            }
        };
        show.run();
        observable.subscribe(show);
    }

    private static void bindClick(View view, final Command command) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                command.Invoke(v);
            }
        });
    }

    /**
     * Creates the views that carry binding attributes itself, so it can note them; the others are
     * left to the inflater.
     */
    private static class BindingFactory implements LayoutInflater.Factory2 {
        private final LayoutInflater _inflater;

        BindingFactory(LayoutInflater inflater) {
            _inflater = inflater;
        }

        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            Map<String, String> found = new HashMap<String, String>();
            for (String attribute : ATTRIBUTES) {
                String value = attrs.getAttributeValue(NAMESPACE, attribute);
                if (value != null) {
                    found.put(attribute, value.trim());
                }
            }
            if (found.isEmpty()) {
                return null;
            }
            String prefix = name.indexOf('.') >= 0 ? null : name.equals("View") ? "android.view." : "android.widget.";
            View view;
            try {
                view = _inflater.createView(context, name, prefix, attrs);
            } catch (ClassNotFoundException e) {
                throw new InflateException("Unknown view " + name, e);
            }
            _attributes.put(view, found);
            return view;
        }

        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}

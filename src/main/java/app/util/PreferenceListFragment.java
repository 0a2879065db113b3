/*
 * Shows a preference hierarchy in a RecyclerView inside a fragment. onCreate applies the
 * preference theme, creates the PreferenceManager and asks the subclass to build its screen,
 * usually through setPreferenceFromResource, which installs it via setPreferenceScreen.
 * onCreateView builds the list and its divider decoration. onViewCreated restores saved preference
 * state and attaches an adapter when a screen was set before the view existed; screens set after
 * that are announced by posting message 1 to the bind handler. Click and dialog callbacks are
 * wired only between onStart and onStop, and onDestroyView cancels pending work and detaches the
 * screen.
 */
package app.util;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ccc71.explorer.R;

public abstract class PreferenceListFragment extends Fragment implements PreferenceManager.OnPreferenceTreeClickListener, PreferenceManager.OnDisplayPreferenceDialogListener, PreferenceManager.OnNavigateToScreenListener {
    /**
     * Assigned in onCreate. setPreferenceFromResource checks it for null and fails when called
     * before then; the lifecycle methods use it unguarded.
     */
    public PreferenceManager preferenceManager;
    public RecyclerView recyclerView;
    /**
     * Set once a different screen is installed; onViewCreated attaches an adapter, and
     * onDestroyView clears it, only when this is true.
     */
    public boolean screenChanged;
    /**
     * Becomes true at the end of onViewCreated. Before that, setPreferenceScreen only records the
     * screen; afterwards it also posts the bind message.
     */
    public boolean viewCreated;
    public final DividerDecoration decorationHelper = new DividerDecoration(this);
    /**
     * Default list layout; onCreateView replaces it with the styled layout attribute when the
     * theme supplies one.
     */
    public int layoutResId = R.layout.preference_list_fragment;
    public final PreferenceBindHandler handler = new PreferenceBindHandler(this, Looper.getMainLooper());
    /**
     * Posted to the handler at the end of onCreateView and removed again in onDestroyView.
     */
    public final DeferredAction scrollRunnable = new DeferredAction(16, this);

    /**
     * Override point for the list adapter. onViewCreated calls it with the current screen; the
     * default wraps that screen in a PreferenceGroupAdapter.
     */
    public RecyclerView.Adapter createAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen);
    }

    /**
     * Called at the end of onCreate with the root key taken from the arguments, or with null when
     * there are no arguments or no such key.
     */
    public abstract void onCreatePreferences(String str);

    public final void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        PreferenceManager manager = this.preferenceManager;
        // Passing the screen that is already installed is a no-op: nothing is detached, the flag
        // is untouched and no message is sent.
        if (preferenceScreen != manager.getPreferenceScreen()) {
            PreferenceScreen preferenceScreen2 = manager.getPreferenceScreen();
            if (preferenceScreen2 != null) {
                // The outgoing screen is detached before the manager switches to the new one.
                preferenceScreen2.onDetached();
            }
            manager.setPreferences(preferenceScreen);
            this.screenChanged = true;
            if (this.viewCreated) {
                PreferenceBindHandler bindHandler = this.handler;
                // The hasMessages check coalesces rapid successive calls into a single pending
                // bind message.
                if (!bindHandler.hasMessages(1)) {
                    bindHandler.obtainMessage(1).sendToTarget();
                }
            }
        }
    }

    public final void setPreferenceFromResource(int i, String str) {
        PreferenceManager manager = this.preferenceManager;
        if (manager != null) {
            // Inflates the whole resource hierarchy. When a key is given, the preference with that
            // key must itself be a PreferenceScreen and becomes the root; otherwise the failure
            // path runs and the current screen is left unchanged.
            PreferenceScreen preferenceScreen = manager.inflateFromResource(requireContext(), i, null);
            if (str != null) {
                Preference preference = preferenceScreen.findPreference(str);
                if (!(preference instanceof PreferenceScreen)) {
                    Failures.fail(StringHelper.concat3("Preference object with key ", str, " is not a PreferenceScreen"));
                    return;
                }
                preferenceScreen = (PreferenceScreen) preference;
            }
            setPreferenceScreen(preferenceScreen);
            return;
        }
        // Reached only while preferenceManager is still null, that is, before onCreate has
        // assigned it.
        Failures.failRuntime("This should be called after super.onCreate.");
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TypedValue typedValue = new TypedValue();
        // A resourceId of 0 means the theme defines no preferenceTheme, so the built-in overlay is
        // used. applyStyle with force false does not override attributes the theme already sets.
        requireContext().getTheme().resolveAttribute(R.attr.preferenceTheme, typedValue, true);
        int i = typedValue.resourceId;
        if (i == 0) {
            i = R.style.PreferenceThemeOverlay;
        }
        requireContext().getTheme().applyStyle(i, false);
        PreferenceManager manager = new PreferenceManager(requireContext());
        this.preferenceManager = manager;
        manager.setOnNavigateToScreenListener(this);
        // Only the navigation listener is registered here; click and dialog listeners are attached
        // in onStart.
        onCreatePreferences(getArguments() != null ? getArguments().getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT") : null);
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        RecyclerView recyclerView;
        // Attributes are read by index: layout, divider drawable, divider height (-1 when absent)
        // and allowDividerAfterLastItem (true when absent). The array is recycled right after
        // reading.
        TypedArray obtainStyledAttributes = requireContext().obtainStyledAttributes(null, R.styleable.PreferenceFragmentCompat, R.attr.preferenceFragmentCompatStyle, 0);
        this.layoutResId = obtainStyledAttributes.getResourceId(0, this.layoutResId);
        Drawable drawable = obtainStyledAttributes.getDrawable(1);
        int dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(2, -1);
        boolean z = obtainStyledAttributes.getBoolean(3, true);
        obtainStyledAttributes.recycle();
        // The inflater is cloned with the fragment context so that the preference theme applied in
        // onCreate affects the inflated views.
        LayoutInflater cloneInContext = layoutInflater.cloneInContext(requireContext());
        View inflate = cloneInContext.inflate(this.layoutResId, viewGroup, false);
        View findViewById = inflate.findViewById(android.R.id.list_container);
        if (findViewById instanceof ViewGroup) {
            ViewGroup viewGroup2 = (ViewGroup) findViewById;
            // On automotive devices a recycler_view already in the layout is reused. Elsewhere, or
            // when none is found, preference_recyclerview is inflated with a linear layout manager
            // and the preference accessibility delegate.
            if (!requireContext().getPackageManager().hasSystemFeature("android.hardware.type.automotive") || (recyclerView = (RecyclerView) viewGroup2.findViewById(R.id.recycler_view)) == null) {
                RecyclerView recyclerView2 = (RecyclerView) cloneInContext.inflate(R.layout.preference_recyclerview, viewGroup2, false);
                requireContext();
                recyclerView2.setLayoutManager(new LinearLayoutManager(requireContext()));
                recyclerView2.setAccessibilityDelegateCompat(new PreferenceRecyclerViewAccessibilityDelegate(recyclerView2));
                recyclerView = recyclerView2;
            }
            this.recyclerView = recyclerView;
            DividerDecoration decoration = this.decorationHelper;
            recyclerView.addItemDecoration(decoration);
            if (drawable != null) {
                // The divider height defaults to the drawable's intrinsic height; a null drawable
                // gives 0.
                decoration.dividerHeight = drawable.getIntrinsicHeight();
            } else {
                decoration.dividerHeight = 0;
            }
            decoration.divider = drawable;
            PreferenceListFragment fragment = decoration.fragment;
            RecyclerView recyclerView4 = fragment.recyclerView;
            // The decoration was just added, so the count is nonzero here.
            // assertNotInLayoutOrScroll throws if this runs during a layout or scroll pass.
            if (recyclerView4.getItemDecorationCount() != 0) {
                RecyclerView.LayoutManager layoutManager = recyclerView4.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.assertNotInLayoutOrScroll("Cannot invalidate item decorations during a scroll or layout");
                }
                recyclerView4.invalidateItemDecorations();
                recyclerView4.requestLayout();
            }
            // An explicit height overrides the intrinsic one. For example, a styled height of 2px
            // replaces a drawable height of 1px and invalidates the decorations a second time.
            if (dimensionPixelSize != -1) {
                decoration.dividerHeight = dimensionPixelSize;
                RecyclerView recyclerView5 = fragment.recyclerView;
                if (recyclerView5.getItemDecorationCount() != 0) {
                    RecyclerView.LayoutManager layoutManager2 = recyclerView5.getLayoutManager();
                    if (layoutManager2 != null) {
                        layoutManager2.assertNotInLayoutOrScroll("Cannot invalidate item decorations during a scroll or layout");
                    }
                    recyclerView5.invalidateItemDecorations();
                    recyclerView5.requestLayout();
                }
            }
            decoration.allowDividerAfterLastItem = z;
            // A recycler inflated with attachToRoot false has no parent and is added to the
            // container here; one found in the layout already has a parent and is left in place.
            if (this.recyclerView.getParent() == null) {
                viewGroup2.addView(this.recyclerView);
            }
            // Posted rather than run directly, so it executes on the main looper after this view
            // has been returned.
            this.handler.post(this.scrollRunnable);
            return inflate;
        }
        // A list_container that is missing (null) or is not a ViewGroup ends up here.
        Failures.failState("Content has view with id attribute 'android.R.id.list_container' that is not a ViewGroup class");
        return null;
    }

    public final void onDestroyView() {
        // The pending runnable and bind message are dropped before recyclerView is nulled below,
        // so neither can reach a destroyed list.
        this.handler.removeCallbacks(this.scrollRunnable);
        this.handler.removeMessages(1);
        // This mirrors onViewCreated: the adapter is cleared and the screen detached only when a
        // screen was installed.
        if (this.screenChanged) {
            this.recyclerView.setAdapter(null);
            PreferenceGroup preferenceScreen = this.preferenceManager.getPreferenceScreen();
            if (preferenceScreen != null) {
                preferenceScreen.onDetached();
            }
        }
        this.recyclerView = null;
        super.onDestroyView();
    }

    public final void onSaveInstanceState(Bundle bundle) {
        // Hierarchy state is stored under "android:preferences", the key that onViewCreated reads
        // back.
        PreferenceGroup preferenceScreen = this.preferenceManager.getPreferenceScreen();
        if (preferenceScreen != null) {
            Bundle bundle2 = new Bundle();
            preferenceScreen.saveHierarchyState(bundle2);
            bundle.putBundle("android:preferences", bundle2);
        }
    }

    public final void onStart() {
        super.onStart();
        PreferenceManager manager = this.preferenceManager;
        // Registered only while the fragment is started; onStop sets both listeners back to null.
        manager.setOnPreferenceTreeClickListener(this);
        manager.setOnDisplayPreferenceDialogListener(this);
    }

    public final void onStop() {
        super.onStop();
        PreferenceManager manager = this.preferenceManager;
        manager.setOnPreferenceTreeClickListener(null);
        manager.setOnDisplayPreferenceDialogListener(null);
    }

    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Saved values are restored into the screen before any adapter is attached below.
        if (bundle != null) {
            Bundle bundle2 = bundle.getBundle("android:preferences");
            if (bundle2 != null) {
                PreferenceGroup preferenceScreen = this.preferenceManager.getPreferenceScreen();
                if (preferenceScreen != null) {
                    preferenceScreen.restoreHierarchyState(bundle2);
                }
            }
        }
        // This handles a screen set before the view existed; screens set later go through the
        // handler message instead.
        if (this.screenChanged) {
            PreferenceScreen preferenceScreen2 = this.preferenceManager.getPreferenceScreen();
            if (preferenceScreen2 != null) {
                this.recyclerView.setAdapter(createAdapter(preferenceScreen2));
                preferenceScreen2.onAttached();
            }
        }
        // Set last, so any setPreferenceScreen call made from this point on posts a bind message.
        this.viewCreated = true;
    }
}

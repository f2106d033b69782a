/*
 * Binds HomePageFragment's view fields and its two click handlers to the inflated layout, and
 * undoes both in unbind. The constructor looks up each id in source, stores the cast view on the
 * target, and wraps the account and notifier buttons in debouncing listeners that call the
 * target's annotated methods. The two clickable views are also kept in fields so unbind can detach
 * their listeners.
 */
package com.taltetro.frags.Home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class HomePageFragment_ViewBinding<T extends HomePageFragment> implements Unbinder
{
    /**
     * Set to null by unbind; a second unbind finds it null and throws IllegalStateException.
     */
    protected T target;

    private View view2131296714;
    private View view2131296855;

    @UiThread
    public HomePageFragment_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        // The description names the field and method in the exception thrown when the required
        // view is missing.
        view = Utils.findRequiredView(source, R.id.theAccountImageButton, "field 'theAccountImageButton' and method 'onTheAccountImageButtonClicked'");
        target.theAccountImageButton = Utils.castView(view, R.id.theAccountImageButton, "field 'theAccountImageButton'", ImageButton.class);
        view2131296714 = view;
        // DebouncingOnClickListener ignores taps that arrive too soon after a handled one, so a
        // quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onTheAccountImageButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theNotifierButton, "field 'theNotifierButton' and method 'onTheNotifierButtonClicked'");
        target.theNotifierButton = Utils.castView(view, R.id.theNotifierButton, "field 'theNotifierButton'", ImageButton.class);
        view2131296855 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onTheNotifierButtonClicked();
            }
        });
        // The three views without click handlers are looked up and cast in one call each.
        target.theBannerImageView = Utils.findRequiredViewAsType(source, R.id.theBannerImageView, "field 'theBannerImageView'", ImageView.class);
        target.theGridView = Utils.findRequiredViewAsType(source, R.id.theGridView, "field 'theGridView'", GridView.class);
        target.theInfoTextView = Utils.findRequiredViewAsType(source, R.id.theInfoTextView, "field 'theInfoTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.theAccountImageButton = null;
        target.theNotifierButton = null;
        target.theBannerImageView = null;
        target.theGridView = null;
        target.theInfoTextView = null;

        // Listeners are detached so the views no longer reach the target through the anonymous
        // listener classes.
        view2131296714.setOnClickListener(null);
        view2131296714 = null;
        view2131296855.setOnClickListener(null);
        view2131296855 = null;

        this.target = null;
    }
}

/*
 * Runs the account chooser screen. onCreate first calls init_, which makes this instance's
 * OnViewChangedNotifier current, gets and initialises the presenter, reads the "profiles" extra,
 * runs the parent onCreate and then puts the previous notifier back. Setting the layout fires the
 * notifier, which calls onViewChanged; there the RecyclerView gets a layout manager and an adapter
 * with two item types. setIntent reads the extras again, so a newer intent can replace profiles.
 * IntentBuilder builds the launching intent with the profile list and picks what starts it: a
 * fragment, an activity or a plain context.
 */
package com.cyrevia.mobile.registration;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevia.mobile.client.adapter.AdapterBuilder;
import com.cyrevia.mobile.client.adapter.AdapterDefaults;
import com.cyrevia.mobile.client.adapter.ClassViewFactory;
import com.cyrevia.mobile.client.adapter.ItemAdapter;
import com.cyrevia.mobile.client.adapter.ItemBinder;

import java.util.ArrayList;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseAccountActivity_ extends ChooseAccountActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This notifier belongs to this instance. It is the current notifier only while init_ runs, so
     * the listener registered there attaches to it. Every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle bundle)
    {
        // replaceNotifier returns the notifier that was current before. It is kept so the end of
        // init_ can put it back and leave the global notifier as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The presenter is obtained and initialised before super.onCreate, so it is ready when the
        // parent's onCreate runs.
        presenter = ChooseAccountPresenter_.getInstance_(this);
        ((ChooseAccountPresenter_)presenter).initBean();
        // Extras are read before super.onCreate, so profiles is already filled in for the parent's
        // onCreate.
        readExtras();
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Copies the "profiles" extra into profiles. If the bundle is null or the key is absent, the
     * field keeps its current value and is not cleared.
     */
    private void readExtras()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("profiles"))
            {
                // The value must be the ArrayList stored by IntentBuilder.withProfiles. Any other
                // Serializable type fails this cast with a ClassCastException.
                profiles = (ArrayList)bundle.getSerializable("profiles");
                return;
            }
        }
    }

    /**
     * This is how callers launch this activity: call withProfiles on the returned builder, then
     * start it, for example with startForResult.
     */
    public static IntentBuilder createIntentBuilder(Context context)
    {
        return new IntentBuilder(context);
    }

    @Override
    public final void onViewChanged(HasViews hasViews)
    {
        // onViewChanged runs only after setContentView, so the view with this id already exists in
        // the inflated hierarchy.
        recyclerView = (RecyclerView)hasViews.findViewById(0x7f0f00db);
        super.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AdapterBuilder adapterBuilder = new AdapterBuilder();
        // The first item type handles plain View items. It uses a class-based factory for view
        // type 0, the default matcher and id provider, and a binder that does nothing.
        AdapterBuilder.ItemTypeBuilder viewItemType = adapterBuilder.newItemType().viewFactory(0, new ClassViewFactory(View.class));
        viewItemType.matcher = AdapterDefaults.defaultMatcher();
        viewItemType.idProvider = AdapterDefaults.defaultIdProvider();
        viewItemType.binder(AdapterDefaults.emptyBinder()).add();
        // The second item type handles account rows: AccountViewFactory creates them for this
        // activity, ItemBinder binds them and AccountMatcher decides which items they apply to.
        AdapterBuilder.ItemTypeBuilder accountItemType = adapterBuilder.newItemType().viewFactory(0, new ChooseAccountActivity.AccountViewFactory(this)).binder(new ItemBinder());
        accountItemType.matcher = new ChooseAccountActivity.AccountMatcher();
        accountItemType.idProvider = AdapterDefaults.defaultIdProvider();
        accountItemType.add();
        // Both item types are added before build(), so the adapter given to the list covers the
        // two of them.
        ItemAdapter adapter = adapterBuilder.build();
        super.recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        // init_ must come first, because it sets up the notifier and the presenter and calls
        // super.onCreate.
        init_(bundle);
        // Setting this layout fires the notifier, and that is how onViewChanged gets to build the
        // list.
        setContentView(0x7f03001d);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key handling for platforms older than API level 5.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        // The key event always goes on to the parent, even after onBackPressed has run above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void setContentView(int layoutResId)
    {
        super.setContentView(layoutResId);
        // The notifier fires after the parent has set the view, so onViewChanged sees the new
        // hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setIntent(Intent intent)
    {
        // The extras are read again after the intent is swapped. A new intent without "profiles"
        // leaves the old list in place.
        super.setIntent(intent);
        readExtras();
    }

    public static final class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        /**
         * In startForResult, a set fragment takes priority over the context, and the support
         * fragment is checked first.
         */
        private Fragment nativeFragment;
        private android.support.v4.app.Fragment supportFragment;

        public final IntentBuilder withProfiles(ArrayList<ProfileDto> list)
        {
            // Uses the same "profiles" key that readExtras looks for.
            return super.extra("profiles", list);
        }

        @Override
        public final void startForResult(int requestCode)
        {
            // The launcher is chosen in a fixed order: support fragment, native fragment, an
            // Activity context through ActivityCompat, and finally a plain Context. For example,
            // with no fragments and an Activity context, the third branch starts the intent with
            // the request code and lastOptions.
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
                return;
            }
            if (nativeFragment != null)
            {
                // Native fragments accept an options bundle only from API level 16 (Jelly Bean).
                // On older levels, lastOptions is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
                    return;
                } else
                {
                    nativeFragment.startActivityForResult(intent, requestCode);
                    return;
                }
            }
            if (context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
                return;
            }
            // A plain Context cannot receive a result, so requestCode is not used on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                context.startActivity(intent, lastOptions);
                return;
            } else
            {
                context.startActivity(intent);
                return;
            }
        }

        public IntentBuilder(Context context)
        {
            // The intent targets this subclass, so the launch runs the injected onCreate.
            super(context, ChooseAccountActivity_.class);
        }
    }

}

/*
 * Base fragment for screens built on one ClickableRecyclerView found as R.id.recycler_list.
 * onAttach keeps the host when it is a ChatActivity. onViewCreated finds the list and gives it a
 * vertical LinearLayoutManager. onStart creates a HandlerGroup on the app's event bus and onStop
 * unregisters it. An optional empty view follows the adapter's item count through a data observer.
 */
package ru.pelraro.widget.recycler;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.toolkit.eventbus.handlers.HandlerGroup;
import ru.pelraro.util.AndroidUtils;

/**
 * A fragment around one list (R.id.list in its layout): the hosting screen, an empty view and
 * event handlers that live from onStart to onStop.
 */
public class RecyclerFragment extends Fragment {
    /**
     * Null when the host is not a ChatActivity.
     */
    protected ChatActivity chatActivity;
    protected RecyclerView recyclerView;
    /**
     * recyclerView and listView refer to the same view once onViewCreated has run.
     */
    protected ClickableRecyclerView listView;
    protected HandlerGroup eventBus;
    private View emptyView;
    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        chatActivity = context instanceof ChatActivity ? (ChatActivity) context : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.recycler_list);
        recyclerView = listView;
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new group is made on each start, so handlers added to it by subclasses are dropped
        // again in onStop.
        eventBus = new HandlerGroup(App.getEventBus());
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no event reaches the fragment once it has stopped.
        eventBus.unregister();
        super.onStop();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public boolean isSearchEnabled() {
        return false;
    }

    /**
     * The view is shown while the list's adapter has no rows.
     */
    public void setEmptyView(View view) {
        // The observer is registered once, on the first call, and only if an adapter is set at
        // that moment; later calls only swap the view.
        if (emptyView == null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().registerAdapterDataObserver(emptyObserver);
        }
        emptyView = view;
        updateEmptyView();
    }

    void updateEmptyView() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A missing adapter counts as empty. For example, 0 items show the view and 3 items hide
        // it.
        AndroidUtils.setVisibleOrGone(emptyView, adapter == null || adapter.getItemCount() == 0);
    }

    /**
     * Leaves the list: back to the screen under it, or closes the activity.
     */
    public void finish() {
        // With entries on the back stack, only the top one is popped; otherwise the whole activity
        // closes.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}

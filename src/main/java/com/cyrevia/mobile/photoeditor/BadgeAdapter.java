/*
 * RecyclerView adapter over a badge list it holds by reference, so whoever changes that list has
 * to call the adapter's notify methods afterwards. Each view holder wraps a new
 * GeoBadgeFrameLayout that fills the parent. Binding only sets the badge for the position, so a
 * recycled view simply shows whichever badge scrolls into it.
 */
package com.cyrevia.mobile.photoeditor;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyrevia.mobile.photoeditor.badges.Badge;

import java.util.List;

import ru.pelraro.widget.GeoBadgeFrameLayout;

/**
 * One full-size page per badge, each shown by a GeoBadgeFrameLayout.
 */
public class BadgeAdapter extends RecyclerView.Adapter<BadgeAdapter.Holder> {
    final List<Badge> badges;

    public BadgeAdapter(List<Badge> badges) {
        this.badges = badges;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        GeoBadgeFrameLayout view = new GeoBadgeFrameLayout(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((GeoBadgeFrameLayout) holder.itemView).setBadge(badges.get(position));
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(GeoBadgeFrameLayout view) {
            super(view);
        }
    }
}

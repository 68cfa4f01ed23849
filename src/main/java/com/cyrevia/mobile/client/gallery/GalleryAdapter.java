/*
 * Adapts a list of GalleryItem for a widget that shows one closed row and a dropdown list. getView
 * draws the closed row as a large title with a tinted trailing drawable. getDropDownView draws
 * each open row with its title, a pluralised count and a thumbnail. Both inflate the same row
 * layout and cache its three child views in a ViewHolder stored as the view's tag, so recycled
 * views skip the lookups. The data list is package-visible and read by index, and nothing in this
 * class signals when it changes.
 */
package com.cyrevia.mobile.client.gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.libverify.R;
import ru.pelraro.util.ColorResolver;
import ru.pelraro.util.PlatformInfo;

public final class GalleryAdapter extends BaseAdapter {
    /**
     * The thumbnail options are built once in the constructor and passed to every image load in
     * getDropDownView.
     */
    private final ImageOptions imageLoader;
    /**
     * Resolved once in the constructor and used to tint the drawable in getView.
     */
    private int accentColor;
    private Context context;
    /**
     * Read directly by position, so getCount reflects the list size at the moment it is called.
     */
    List<GalleryItem> data = new ArrayList();

    private static final class ViewHolder {
        public TextView titleView;
        public TextView countView;
        public ImageView iconView;
    }

    /**
     * The options keep the fragment, and the fragment's activity becomes the context for
     * inflation, resources and theme lookups.
     */
    public GalleryAdapter(Fragment fragment) {
        this.context = fragment.getActivity();
        ImageOptions.ImageOptionsBuilder builder = ImageOptions.builder();
        builder.fragment = fragment;
        builder.scaleMode = ImageOptions.ImageScaleMode.THUMBNAIL;
        builder.type = ImageOptions.ImageOptionsType.THUMBNAIL;
        this.imageLoader = builder.build();
        this.accentColor = ColorResolver.resolveColor(fragment.getActivity(), 2130772245, 2131558562);
    }

    @Override
    public final int getCount() {
        return this.data.size();
    }

    @Override
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public final long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getDropDownView(int i, View convertView, ViewGroup parent) {
        // A recycled convertView already carries a ViewHolder tag, while a new one gets its holder
        // here; the cast below relies on every convertView coming from this layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(2130903078, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.countView = convertView.findViewById(R.id.count);
            holder.iconView = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }
        ViewHolder holder2 = (ViewHolder) convertView.getTag();
        GalleryItem item = this.data.get(i);
        holder2.titleView.setText(item.title);
        // Removes any compound drawable, which getView places on the title of this same layout.
        holder2.titleView.setCompoundDrawables(null, null, null, null);
        holder2.titleView.setTypeface(Typeface.SANS_SERIF);
        // The plural form is chosen by item.count, and the same count is passed as the format
        // argument, so a count of 1 and a count of 5 can use different wordings.
        holder2.countView.setText(this.context.getResources().getQuantityString(2131755011, item.count, new Object[]{Integer.valueOf(item.count)}));
        // Row 0 gets its own text colour and no count line; every other row takes its colour from
        // a theme attribute and shows the count.
        if (i == 0) {
            holder2.titleView.setTextColor(ColorResolver.resolveColor(this.context, 2130772250, 2131558532));
            holder2.countView.setVisibility(View.GONE);
        } else {
            TypedValue typedValue = new TypedValue();
            this.context.getTheme().resolveAttribute(2130772246, typedValue, true);
            // resolveAttribute with resolveRefs true follows references, and typedValue.data is
            // then used directly as the colour value.
            holder2.titleView.setTextColor(typedValue.data);
            holder2.countView.setVisibility(View.VISIBLE);
        }
        if (item.thumbnail != null) {
            App.getImageLoader().load(item.thumbnail, holder2.iconView, this.imageLoader);
        }
        return convertView;
    }

    public final GalleryItem getItemAt(int i) {
        return this.data.get(i);
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(2130903078, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.countView = convertView.findViewById(R.id.count);
            holder.iconView = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }
        ViewHolder holder2 = (ViewHolder) convertView.getTag();
        GalleryItem item = this.data.get(i);
        holder2.titleView.setText(item.title);
        // The closed row shows only a 20sp title with the tinted drawable; the count and icon
        // views are hidden.
        holder2.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        // The drawable is fetched, wrapped and tinted with accentColor on every call.
        Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this.context, 2130837829));
        DrawableCompat.setTint(d, this.accentColor);
        // Relative placement puts the drawable on the end side, which flips to the left in RTL
        // layouts; the fallback always places it on the right.
        if (PlatformInfo.supportsRelativeDrawables()) {
            holder2.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, d, null);
        } else {
            holder2.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        }
        holder2.countView.setVisibility(View.GONE);
        holder2.iconView.setVisibility(View.GONE);
        return convertView;
    }
}

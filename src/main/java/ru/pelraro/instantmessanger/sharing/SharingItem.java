/*
 * Describes one share target and orders targets for display: compareTo ranks by usage and then
 * priority, and compareByPriority uses the reverse precedence. loadIcon looks the icon up through
 * PackageManager once and caches it on the item.
 */
package ru.pelraro.instantmessanger.sharing;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * A share target: an app (and its activity) with its priority and how often it was chosen; the
 * stored list keeps all but availability and icon.
 */
public class SharingItem implements Comparable<SharingItem> {
    public String name;
    public String package_name;
    public String activityName;
    public String link;
    public int priority;
    public int usage_count;
    public int version;
    /**
     * Marked transient, so Java serialization and Gson leave it out, along with icon.
     */
    public transient boolean available;
    public transient Drawable icon;

    public SharingItem() {
    }

    public SharingItem(String packageName, String name) {
        this.package_name = packageName;
        this.name = name;
    }

    /** Most used first, then higher priority. */
    @Override
    public int compareTo(SharingItem o) {
        // The operands are swapped to get descending order: with this.usage_count 5 and
        // o.usage_count 2, compare(2, 5) is negative, so this item sorts first.
        int byUsage = Integer.compare(o.usage_count, usage_count);
        return byUsage != 0 ? byUsage : Integer.compare(o.priority, priority);
    }

    /** Higher priority first, then most used. */
    public int compareByPriority(SharingItem o) {
        int byPriority = Integer.compare(o.priority, priority);
        return byPriority != 0 ? byPriority : Integer.compare(o.usage_count, usage_count);
    }

    /** The item's own icon, else its activity's or app's; nothing when the app is gone. */
    public void loadIcon(ImageView view) {
        // After one successful lookup the icon is reused without asking PackageManager again;
        // after a failed lookup icon stays null, so the next call tries again.
        if (icon == null) {
            PackageManager pm = view.getContext().getPackageManager();
            try {
                // A null or empty activityName selects the whole app's icon.
                icon = TextUtils.isEmpty(activityName) ? pm.getApplicationIcon(package_name)
                        : pm.getActivityIcon(new ComponentName(package_name, activityName));
            } catch (PackageManager.NameNotFoundException e) {
                // When the package is missing, the view keeps whatever image it already had.
                return;
            }
        }
        view.setImageDrawable(icon);
    }
}

/*
 * Lists apps in a chooser: every item must be a ResolveInfo, and each row shows that activity's
 * application label and icon, both loaded through the activity's PackageManager.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.prilafen.nivlive.R;

public class AppChooserAdapter extends ArrayAdapter<Object> {
    Activity activity;
    Object[] items;
    int layoutResId;

    /**
     * The array is kept as passed; getView casts its entries to ResolveInfo, so any other type
     * fails with a ClassCastException when its row is drawn.
     */
    public AppChooserAdapter(Activity act, int layoutResourceId, Object[] objects) {
        super(act, layoutResourceId, objects);
        this.activity = act;
        this.items = objects;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        // A new row is inflated on every call, with no parent and without reusing convertView.
        View vi = activity.getLayoutInflater().inflate(
                this.layoutResId, null);

        ((TextView) vi.findViewById(R.id.text1))
                .setText(((ResolveInfo) items[position]).activityInfo.applicationInfo
                        .loadLabel(activity.getPackageManager())
                        .toString()
                );
        ((ImageView) vi.findViewById(R.id.logo))
                .setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo
                        .loadIcon(activity.getPackageManager()));

        return vi;
    }
}

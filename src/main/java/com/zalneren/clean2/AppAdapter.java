package com.zalneren.clean2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ocpsoft.pretty.time.PrettyTime;

import java.util.Date;
import java.util.List;

/**
 * Shows one installed app per row. The icon and label are looked up in PackageManager by package
 * name. A details line joins install time, last use and size.
 */
public class AppAdapter extends ArrayAdapter<AppInfo> {
    private Context mContext;
    private List<AppInfo> mApps;

    public AppAdapter(Context context, List<AppInfo> apps) {
        super(context, 0, apps);
        this.mContext = context;
        this.mApps = apps;
    }

    public int getCount() {
        return mApps.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageManager pm = mContext.getPackageManager();

        // Get the data item for this position
        AppInfo app = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        // view lookup cache stored in tag
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            // The child views are looked up once per inflated row and cached in the tag, so
            // recycled rows skip findViewById.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_item, parent, false);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);
            viewHolder.tvDetails = (TextView) convertView.findViewById(R.id.tvDetails);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A package that PackageManager no longer knows throws NameNotFoundException. It is caught
        // here: the row shows the default icon and the package name, and the details line below is
        // still filled in.
        try {
            viewHolder.ivIcon.setImageDrawable(pm.getApplicationIcon(app.getPname()));
            viewHolder.tvAppName.setText(pm.getApplicationLabel(pm.getApplicationInfo(app.getPname(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            viewHolder.ivIcon.setImageDrawable(pm.getDefaultActivityIcon());
            viewHolder.tvAppName.setText(app.getPname());

            e.printStackTrace();
        }

        PrettyTime p = new PrettyTime();

        // A time of 0 or less means unknown and shows the not_found or not_yet string. Otherwise
        // PrettyTime renders a relative time.
        String installed_at = getContext().getResources().getString(R.string.installed) + " " + (app.getInstalled_at() > 0 ? p.format(new Date(app.getInstalled_at())) : getContext().getResources().getString(R.string.not_found));
        String used_at = getContext().getResources().getString(R.string.used) + " " + (app.getUsed_at() > 0 ? p.format(new Date(app.getUsed_at())) : getContext().getResources().getString(R.string.not_yet));
        String size = getContext().getResources().getString(R.string.asize) + " " + U.readableFileSize(app.getSize());

        // The three parts are joined with " | " into a single text line.
        viewHolder.tvDetails.setText(installed_at + " | " + used_at + " | " + size);

        // Return the completed view to render on screen
        return convertView;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvAppName;
        TextView tvDetails;

    }
}

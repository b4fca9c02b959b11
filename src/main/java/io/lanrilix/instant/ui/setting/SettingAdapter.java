/*
 * Builds the settings list from two string arrays, one row per title, and handles taps on the
 * rows' toggles. getItemViewType gives each position a layout type, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder fills text and icon by position. It also reads each
 * toggle's current state: storage permission for row 1, overlay permission for row 2, and whether
 * a .nomedia file exists for row 4. Each toggle carries its position as a string tag and shares
 * this adapter as its click listener, so onClick parses the tag to choose the action.
 */
package io.lanrilix.instant.ui.setting;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.util.FilePathUtils;
import io.lanrilix.instant.util.SdkVersion;

import java.io.File;
import java.io.IOException;

public class SettingAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * titles, subtitles and iconIds are all indexed by the same row position, so an item row needs
     * an entry at its position in each.
     */
    private String[] titles;
    private String[] subtitles;
    /**
     * Only item rows read this array; positions 0, 3 and 5 are header or version rows and hold 0.
     */
    private int[] iconIds = {
            0,
            R.drawable.ic_usb_navy_40,
            R.drawable.ic_touch_app_navy_40,
            0,
            R.drawable.ic_photo_library_navy_40,
            0
    };

    private Context context;

    public SettingAdapter(Context context) {
        this.context = context;
        titles = context.getResources().getStringArray(R.array.ARRAY_SETTING_TITLE);
        subtitles = context.getResources().getStringArray(R.array.ARRAY_SETTING_BODY_SUB_TITLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder = null;

        // These types match what getItemViewType returns (0, 1, 2 and 10); any other type would
        // give a null holder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_setting_header, parent, false);
            itemHolder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_setting_title_subtitle, parent, false);
            itemHolder = new ItemViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_setting_title_subtitle_short, parent, false);
            itemHolder = new ItemViewHolder(view);
        } else if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_setting_version, parent, false);
            itemHolder = new VersionViewHolder(view);
        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == 0) {
            ((HeaderViewHolder) holder).setHeader(titles[position]);
        } else if (viewType == 1 ||
                viewType == 2 ||
                viewType == 3 ||
                viewType == 4) {
            ((ItemViewHolder) holder).setTitle(titles[position]);
            ((ItemViewHolder) holder).setSubtitle(subtitles[position]);
            ((ItemViewHolder) holder).setIcon(iconIds[position]);
            ((ItemViewHolder) holder).getToggle().setTag(String.valueOf(position));
            ((ItemViewHolder) holder).getToggle().setOnClickListener(this);

            // Storage row: the toggle is enabled only from API 23, and once the permission is
            // granted it shows checked and locked, because the app cannot revoke it.
            if(position == 1){
                int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(SdkVersion.isSdkAtLeast(Build.VERSION_CODES.M)){
                    ((ItemViewHolder) holder).getToggle().setEnabled(true);
                } else {
                    ((ItemViewHolder) holder).getToggle().setEnabled(false);
                }

                if(permissionState != PackageManager.PERMISSION_GRANTED){
                    ((ItemViewHolder) holder).getToggle().setChecked(false);
                } else {
                    ((ItemViewHolder) holder).getToggle().setChecked(true);
                    ((ItemViewHolder) holder).getToggle().setEnabled(false);
                }
            } else if( position == 2) {
                ((ItemViewHolder) holder).getToggle().setChecked(IAMan.hasOverlayPermission());
                // Enabling follows the same API 23 rule as row 1, but the checked state comes from
                // IAMan.hasOverlayPermission().
                if(SdkVersion.isSdkAtLeast(Build.VERSION_CODES.M)){
                    ((ItemViewHolder) holder).getToggle().setEnabled(true);
                } else {
                    ((ItemViewHolder) holder).getToggle().setEnabled(false);
                }
            } else if(position == 4){
                // A .nomedia file is the Android marker that tells the media scanner to skip a
                // folder's media, so the toggle is checked while the file exists.
                String externalPath = FilePathUtils.externalPackagePath(context, ".nomedia");
                File nomediaFile = new File(externalPath);
                if(nomediaFile != null && nomediaFile.exists()) {
                    ((ItemViewHolder) holder).getToggle().setChecked(true);
                } else{
                    ((ItemViewHolder) holder).getToggle().setChecked(false);
                }
            }
        }else if (viewType == 10){
            ((VersionViewHolder) holder).bindVersion();
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the titles array alone.
        return titles.length;
    }

    // Positions 0 and 3 are section headers, 5 is the version row
    @Override
    public int getItemViewType(int position) {

        int viewType;
        if (position == 0 || position == 3) {
            viewType = 0;
        } else if (position == 5) {
            viewType = 10;
        } else if (position + 1 == 0 || position + 1 == 5) {
            viewType = 1;
        } else {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position set in onBindViewHolder, so taps stay correct when a
        // recycled view is bound to a new row.
        int tag = Integer.parseInt(v.getTag().toString());
        if(tag == 1){
            // The answer goes to the activity's onRequestPermissionsResult, not to this adapter;
            // the row reads the permission again when SettingActivity resumes and rebinds all
            // rows.
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        } else if(tag == 2){
            try {
                // Opens the overlay screen for this app's package; if no activity handles that
                // action, the general app list opens instead.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                context.startActivity(intent);
            }
        } else if(tag == 4){
            String externalPath = FilePathUtils.externalPackagePath(context, ".nomedia");
            File nomediaFile = new File(externalPath);
            try {
                // The click already flipped the toggle, but it is set again from the action taken,
                // so it ends checked exactly when the file was created.
                if (v instanceof ToggleButton) {
                    if (!nomediaFile.exists()) {
                        // Parent folders are made first because createNewFile throws IOException
                        // when the directory is missing.
                        nomediaFile.getParentFile().mkdirs();
                        nomediaFile.createNewFile();
                        ((ToggleButton) v).setChecked(true);
                    } else {
                        nomediaFile.delete();
                        ((ToggleButton) v).setChecked(false);
                    }
                    // Called after both creating and deleting, passing the marker file to
                    // IAMan.scanMediaFile.
                    IAMan.scanMediaFile(nomediaFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The file could not be made, so the toggle shows that none exists.
                ((ToggleButton) v).setChecked(nomediaFile.exists());
            }
        }
    }

    /**
     * Holds one title-subtitle row; both item layouts must provide the ivIcon, tvTitle, tvSubTitle
     * and btnToggle views.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleText;
        private TextView subtitleText;
        private ToggleButton toggleButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            subtitleText = (TextView) itemView.findViewById(R.id.tvSubTitle);
            toggleButton = (ToggleButton) itemView.findViewById(R.id.btnToggle);
        }

        public void setTitle(String title){
            titleText.setText(title);
        }

        public void setSubtitle(String subtitle){
            subtitleText.setText(subtitle);
        }

        public void setIcon(int iconId){
            iconView.setImageResource(iconId);
        }

        public ToggleButton getToggle() { return toggleButton; }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.tvHeader);
        }

        public void setHeader(String header){
            headerText.setText(header);
        }
    }

    private class VersionViewHolder extends RecyclerView.ViewHolder {

        private TextView versionText;

        public VersionViewHolder(View itemView) {
            super(itemView);
            versionText = (TextView) itemView.findViewById(R.id.tvVersion);
        }

        public void bindVersion(){
            // The version text is the localized label with IAMan.getVersionName() appended
            // directly, with no separator.
            String version = context.getString(R.string.VERSION_INSTANT) + IAMan.getVersionName();
            versionText.setText(version);
        }
    }
}

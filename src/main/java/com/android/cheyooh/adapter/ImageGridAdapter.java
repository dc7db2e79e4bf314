/*
 * Shows the entries of one directory as a grid of thumbnails, each with a small badge when the
 * path ends in an audio or video extension. File names are read with File.list in the constructor
 * and read again on every notifyDataSetChanged, so the grid follows the disk once notified. The
 * extension lists come from string-array resources and are kept in static fields shared by all
 * instances.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.ThumbnailsUtil;

import java.io.File;
import java.util.Locale;

public class ImageGridAdapter extends BaseAdapter {

    private static final String TAG = ImageGridAdapter.class.getSimpleName();
    /**
     * Reloaded from resources by every constructor call.
     */
    private static String[] sAudioArray;
    private static String[] sVideoArray;

    private Context mContext;
    private String mRootPath;
    private String[] mFiles;

    public ImageGridAdapter(Context context, String path) {
        mContext = context;
        mRootPath = path;
        File fl = new File(mRootPath);
        // File.list returns null when the path is not a directory or cannot be read, and getCount
        // turns that into an empty grid.
        mFiles = fl.list();

        sAudioArray = mContext.getResources().getStringArray(R.array.file_extentions_audio);
        sVideoArray = mContext.getResources().getStringArray(R.array.file_extentions_video);
    }

    @Override
    public int getCount() {
        return mFiles != null ? mFiles.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the full path built from the root and the entry name, not just the name.
        return mFiles != null
                ? (mRootPath + File.separator + mFiles[position]) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.image_grid_item_layout, null);
            vh.thumbnail = (ImageView) convertView.findViewById(R.id.image_grid_item_layout_thumbnail);
            vh.thumbnailType = (ImageView) convertView
                    .findViewById(R.id.image_grid_item_layout_thumbnail_type);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        setThumbnail(vh, position);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The directory is listed again before notifying, so added or removed files change the
        // count and the positions.
        File fl = new File(mRootPath);
        mFiles = fl.list();
        super.notifyDataSetChanged();
    }

    private void setThumbnail(ViewHolder vh, int position) {
        String filePath = mRootPath + File.separator + mFiles[position];
        LogUtil.d(TAG, "getView filePath:" + filePath);
        Bitmap bm = ThumbnailsUtil.getInstance(mContext).getThumbnail(filePath);
        if (bm != null) {
            vh.thumbnail.setImageBitmap(bm);
        } else {
            vh.thumbnail.setImageResource(R.drawable.default_car);
        }

        // Audio is checked before video, so a suffix found in both arrays gets the microphone
        // badge. A file matching neither has its badge cleared, which resets recycled rows.
        if (StringEndsMatchArray(filePath, sAudioArray)) {
            vh.thumbnailType.setImageResource(R.drawable.microphone_icon);
        } else if (StringEndsMatchArray(filePath, sVideoArray)) {
            vh.thumbnailType.setImageResource(R.drawable.video_icon);
        } else {
            vh.thumbnailType.setImageBitmap(null);
        }
    }

    /**
     * Lowercases with Locale.US so the result does not depend on the device locale, then stops at
     * the first entry the path ends with. Example: "/data/CLIP.MP4" becomes "/data/clip.mp4" and
     * matches if the array holds ".mp4".
     */
    private boolean StringEndsMatchArray(String str, String[] array) {
        boolean ret = false;
        String strTmp = str.toLowerCase(Locale.US);
        for (String s : array) {
            if (strTmp.endsWith(s)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private static class ViewHolder {
        ImageView thumbnail;
        ImageView thumbnailType;
    }
}

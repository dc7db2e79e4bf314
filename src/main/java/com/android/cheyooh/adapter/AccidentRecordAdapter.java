/*
 * Binds accident records to list rows. Each row shows a thumbnail picked from the record's folder,
 * a title built from the accident string and the record time, the scene text, a colored
 * disposal-state line and an edit button. getView recycles rows through a ViewHolder kept in the
 * view tag and hands each record to setItemView. setItemView asks getThumnailPath for a file
 * inside the record folder, and getThumnailPath uses StringEndsMatchArray to test file names
 * against the video and image extension arrays from resources.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.AccidentRecordData;
import com.android.cheyooh.activity.EditRecordActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.ThumbnailsUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AccidentRecordAdapter extends SimpleBaseAdapter<AccidentRecordData> {

    private static final String TAG = AccidentRecordAdapter.class.getSimpleName();

    public AccidentRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.d(TAG, "getView position:" + position);
        ViewHolder holder;
        // A fresh row is inflated and its child views are looked up once; later binds reuse them
        // from the tag, so setItemView has to set every field on each call to override the values
        // left by a recycled row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.accident_record_item_layout, null);
            holder.thumnail = (ImageView) convertView
                    .findViewById(R.id.accident_record_item_layout_thumnail);
            holder.description = (TextView) convertView
                    .findViewById(R.id.accident_record_item_layout_description);
            holder.scene = (TextView) convertView
                    .findViewById(R.id.accident_record_item_layout_scene);
            holder.situation = (TextView) convertView
                    .findViewById(R.id.accident_record_item_layout_situation);
            holder.edit = (ImageView) convertView
                    .findViewById(R.id.accident_record_item_layout_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AccidentRecordData data = mList.get(position);
        setItemView(holder, data);
        return convertView;
    }

    private void setItemView(ViewHolder holder, final AccidentRecordData data) {
        String thumnailPath = getThumnailPath(data.getRecordDataPath());
        LogUtil.d(TAG, "setItemView thumnailPath:" + thumnailPath);
        File file = new File(thumnailPath);
        // getThumnailPath returns a path to the record folder itself when it picked no file name,
        // and this directory test turns that case into the default picture.
        if (file.isDirectory()) {
            holder.thumnail.setImageResource(R.drawable.default_car);
        } else {
            Bitmap bitmap = null;
            ThumbnailsUtil thumbnailsUtil = ThumbnailsUtil.getInstance(mContext);
            bitmap = thumbnailsUtil.getThumbnail(thumnailPath);
            // On a null bitmap the default picture is shown.
            if (bitmap != null) {
                holder.thumnail.setImageBitmap(bitmap);                
            } else {
                holder.thumnail.setImageResource(R.drawable.default_car);
            }
        }
        Resources res = mContext.getResources();
        Date date = new Date(data.getTime());
        // Date(long) reads getTime as milliseconds since the epoch, and the pattern gives the date
        // and the time down to seconds, appended after the accident label and a "-".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String formatedDateTime = sdf.format(date);
        holder.description.setText(res.getString(R.string.accident) + "-" + formatedDateTime);
        String scene = data.getScene();
        // A null scene clears the text, so a recycled row does not keep the previous record's
        // scene.
        if (scene != null) {
            LogUtil.d(TAG, "scene:" + scene);
            holder.scene.setText(scene);
        } else {
            holder.scene.setText("");
        }
        // Disposal states 0, 1 and 2 pick the dealing, handled and private labels, each with its
        // own color; state 1 also appends a liability string after a tab.
        switch (data.getDisposalState()) {
        case 0:
            holder.situation.setText(res.getString(R.string.accident_situation_dealing));
            holder.situation
                    .setTextColor(res.getColor(R.color.text_color_accident_dealing));
            break;
        case 1:
            StringBuffer sb = new StringBuffer();
            sb.append(res.getString(R.string.accident_situation_dealed)).append("\t");
            // 4099, 4098 and 4097 append the full, equal and no liability strings; any other value
            // leaves only the handled label and the tab.
            switch (data.getLiability()) {
            case 4099:
                sb.append(res.getString(R.string.full_liability));
                break;
            case 4098:
                sb.append(res.getString(R.string.equal_liability));
                break;
            case 4097:
                sb.append(res.getString(R.string.no_liability));
                break;
            }
            holder.situation.setText(sb);
            holder.situation
                    .setTextColor(res.getColor(R.color.text_color_accident_dealed));
            break;
        case 2:
            holder.situation.setText(res.getString(R.string.accident_situation_private));
            holder.situation.setTextColor(res
                    .getColor(R.color.text_color_accident_privated));
            break;
        }
        // The listener is replaced on every bind, so a recycled row opens EditRecordActivity with
        // the record it now shows, passed whole under the "accident_record" extra.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start edit accident record activity!
                Intent it = new Intent(mContext, EditRecordActivity.class);
                it.putExtra("accident_record", data);
                mContext.startActivity(it);
            }
        });
    }

    /**
     * Lowercases str with Locale.US, then returns true at the first array element it ends with;
     * for example "A.MP4" becomes "a.mp4" and matches an element ".mp4". An empty array gives
     * false.
     */
    private boolean StringEndsMatchArray(String str, String[] array) {
        boolean flag = false;
        str = str.toLowerCase(Locale.US);
        for (String extention : array) {
            if (str.endsWith(extention)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Joins rootPath to a file name picked from its listing: the first name ending in a video or
     * image extension, or else the last name listed. When rootPath is not a directory or has no
     * entries, path stays "" and the result is rootPath plus a separator.
     */
    private String getThumnailPath(String rootPath) {
        String path = "";
        if (rootPath != null) {
            File file = new File(rootPath);
            if (file.isDirectory()) {
                String[] thumnailPath = file.list();
                LogUtil.d(TAG, "getThumnailPath:" + thumnailPath);
                if (thumnailPath.length > 0) {
                    Resources res = mContext.getResources();
                    String[] videosArray = res.getStringArray(R.array.file_extentions_video);
                    String[] imagesArray = res.getStringArray(R.array.file_extentions_image);
                    for (int i = 0; i < thumnailPath.length; i++) {
                        path = thumnailPath[i];
                        if (StringEndsMatchArray(path, videosArray)
                                || StringEndsMatchArray(path, imagesArray)) {
                            break;
                        }
                    }
                }
            }
        }
        return rootPath + File.separator + path;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        ImageView thumnail;
        TextView description;
        TextView scene;
        TextView situation;
        ImageView edit;
    }
}

package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

/**
 * A list of options to pick one from, under a title; an empty title is not shown. Picking does not
 * close the dialog: the listener does that.
 */
public class OptionDialog extends Dialog {

    private ListView mListView;

    public OptionDialog(Context context, String title, String[] options) {
        super(context, R.style.custom_dialog_theme);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.options_dialog_layout);
        TextView titleTv = (TextView) findViewById(R.id.options_dialog_title_tv);
        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        mListView = (ListView) findViewById(R.id.options_dialog_list);
        // The options show in array order, so the position the click listener gets is an index
        // into options.
        mListView.setAdapter(new ArrayAdapter<String>(context, R.layout.options_dialog_item_layout,
                R.id.options_dialog_item_option_tv, options));
    }

    public void setOptionsItemClickListener(AdapterView.OnItemClickListener listener) {
        // The dialog stays open after a pick unless the listener dismisses it.
        mListView.setOnItemClickListener(listener);
    }
}

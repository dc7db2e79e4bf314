/*
 * Shows a grid of banks in a dialog and reports the user's choice. The names and logos come from
 * two parallel constant arrays, which getGridViewData turns into one map per row for a
 * SimpleAdapter. A tap on a cell reads the name back out of that row's map and passes it to the
 * optional IBankSelectorListener. Both a bank tap and the cancel row close the dialog after the
 * listener is told.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.android.cheyooh.beijing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BanksDialog extends Dialog implements AdapterView.OnItemClickListener {
    /**
     * Map keys shared by getGridViewData and the adapter's from-array; the adapter binds
     * ITEM_IMAGE to R.id.iv and ITEM_TEXT to R.id.tv, and onItemClick reads ITEM_TEXT back.
     */
    private static final String ITEM_IMAGE = "item_iv";
    private static final String ITEM_TEXT = "item_tv";
    private static final String[] NAMES = {
        "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "招商银行",
        "中国交通银行", "光大银行", "浦发银行", "广发银行", "中信银行",
        "兴业银行", "中国民生银行", "平安银行", "华夏银行", "北京银行",
        "渣打银行", "上海银行", "东亚银行", "汇丰银行"
    };
    /**
     * Parallel to NAMES: entry i must be the logo for NAMES[i], and since the loop is bounded by
     * NAMES.length this array must be at least as long.
     */
    private static final int[] IMAGES = {
        R.drawable.bank_gongshang, R.drawable.bank_nongye,
        R.drawable.bank_zhongguo, R.drawable.bank_jianshe,
        R.drawable.bank_zhaoshang, R.drawable.bank_jiaotong,
        R.drawable.bank_guangda, R.drawable.bank_pufa,
        R.drawable.bank_guangfa, R.drawable.bank_zhongxin,

        R.drawable.bank_xingye, R.drawable.bank_minsheng,
        R.drawable.bank_pingan, R.drawable.bank_huaxia,
        R.drawable.bank_beijing, R.drawable.bank_zhada,
        R.drawable.bank_shanghai, R.drawable.bank_dongya,
        R.drawable.bank_huifeng
    };

    private GridView mGridView;

    /**
     * Optional; every callback site checks for null, so a dialog with no listener still closes
     * normally.
     */
    private IBankSelectorListener mBankSelectorListener;

    public void setBankSelectorListener(IBankSelectorListener listener) {
        mBankSelectorListener = listener;
    }

    public BanksDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        init(context);
    }

    private void init(final Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_banks);
        mGridView = (GridView) findViewById(R.id.gv_banks);

        SimpleAdapter adapter = new SimpleAdapter(
                context,
                getGridViewData(),
                R.layout.item_bank,
                new String[]{ITEM_IMAGE, ITEM_TEXT},
                new int[]{R.id.iv, R.id.tv}
                );
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);

        // Cancel tells the listener first and then dismisses, so the listener runs while the
        // dialog is still showing.
        findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBankSelectorListener != null) {
                    mBankSelectorListener.onBankSelectCancel();
                }
                dismiss();
            }
        });
    }

    /**
     * Builds one map per bank, in array order, so grid position i shows IMAGES[i] with NAMES[i].
     */
    private List<HashMap<String, Object>> getGridViewData() {
        List<HashMap<String, Object>> list =
            new ArrayList<HashMap<String,Object>>();

        for (int i = 0; i < NAMES.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(ITEM_IMAGE, IMAGES[i]);
            map.put(ITEM_TEXT, NAMES[i]);
            list.add(map);
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long rowid) {
        // The adapter hands back the same map built in getGridViewData, so the cast holds and
        // ITEM_TEXT gives the displayed name.
        HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItemAtPosition(position);
        String bankName = (String) item.get(ITEM_TEXT);
        if (mBankSelectorListener != null) {
            mBankSelectorListener.onBankSelect(bankName);
        }
        dismiss();
    }

    /**
     * Receives either a bank name from a grid tap or a cancel from the cancel row; after either
     * call the dialog dismisses itself.
     */
    public static interface IBankSelectorListener {
        public void onBankSelect(String bankName);
        public void onBankSelectCancel();
    }
}

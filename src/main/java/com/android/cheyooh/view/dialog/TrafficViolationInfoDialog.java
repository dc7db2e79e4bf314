/*
 * Shows the details of one traffic violation in a dialog without a title bar. The constructor
 * inflates the layout and looks up its views, setData copies one record's fields into them, and
 * setBackButtonListener wires the only button. Both setters return the dialog, so they can be
 * chained before show().
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.beijing.R;

// 交通违章详情对话框
public class TrafficViolationInfoDialog extends Dialog {
    
    /**
     * Kept only for string resource lookups in setData.
     */
    private Context mContext;
    // 界面
    private TextView mWZTimeTv, mWZLocationTv, mWZActionTv, mPenaltyTv, mPointsTv;
    private LinearLayout mCommissionLayout;
    private TextView mCommissionTv, mStatusTv;
    private Button mButton;
    
    public TrafficViolationInfoDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        this.mContext = context;
        initViews();
    }
    
    private void initViews() {
        // 不显示标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置窗口布局
        this.setContentView(R.layout.traffic_violation_info_dialog_layout);
        this.mWZTimeTv   = (TextView) this.findViewById(R.id.traffic_violation_dialog_time);
        this.mWZLocationTv = (TextView) this.findViewById(R.id.traffic_violation_dialog_location);
        this.mWZActionTv = (TextView) this.findViewById(R.id.traffic_violation_dialog_action);
        this.mPenaltyTv  = (TextView) this.findViewById(R.id.traffic_violation_dialog_penalty);
        this.mPointsTv   = (TextView) this.findViewById(R.id.traffic_violation_dialog_points);
        this.mCommissionLayout = (LinearLayout) this.findViewById(R.id.traffic_violation_dialog_commission_layout);
        this.mCommissionTv = (TextView) this.findViewById(R.id.traffic_violation_dialog_commission);
        this.mStatusTv   = (TextView) this.findViewById(R.id.traffic_violation_dialog_status);
        this.mButton = (Button) this.findViewById(R.id.traffic_violation_dialog_button);
    }
    
    public TrafficViolationInfoDialog setData(TrafficViolation data) {
        // A null record leaves every view as inflated, so the dialog can still be shown without
        // data.
        if (data != null) {
            this.mWZTimeTv.setText(data.getTime());                                                 // 时间
            this.mWZLocationTv.setText(data.getLocation());                                         // 地点
            this.mWZActionTv.setText(data.getReason());                                             // 行为
            // A penalty of 0 is shown as a dash; otherwise the amount gets a yuan sign, so 200
            // becomes ￥200.
            this.mPenaltyTv.setText((data.getPenalty() == 0) ? "-" : "￥" + data.getPenalty());     // 罚款
            // Here -1 is the no-data marker, not 0. A value of 3 is shown as 3 followed by the fen
            // unit string, and 0 points is printed as the number 0.
            this.mPointsTv.setText((data.getPoints() == -1) ? "-" : data.getPoints() + this.mContext.getString(R.string.fen)); // 扣分
            // Only status 1 shows the commission row with its fee; every other status hides it, so
            // the row always follows the latest record passed in.
            if (data.getStatus() == 1) {    // 显示费用
                this.mCommissionLayout.setVisibility(View.VISIBLE);
                this.mCommissionTv.setText("￥" + data.getFee());
            } else {                        // 隐藏费用
                this.mCommissionLayout.setVisibility(View.GONE);
            }
            this.mStatusTv.setText(data.getTip());                                                 // 状态文字提示
        }
        return this;
    }
    
    public TrafficViolationInfoDialog setBackButtonListener(View.OnClickListener listener) {
        // The class itself attaches no listener to this button, so clicks do nothing here until a
        // non-null listener is passed. A null argument keeps the previous listener.
        if (listener != null) {
            this.mButton.setOnClickListener(listener);
        }
        return this;
    }

}

/*
 * Shows agency orders as list rows with order details, a fee breakdown, and cancel, pay and refund
 * buttons. getView recycles an AgencyOrderViewHolder through the view tag, then initView fills the
 * text and wires the buttons to the IAgencyOrderDelegate given at construction. initView then
 * calls initBtnState and initFailReasonTvState to set visibility from the order state. The rows
 * themselves are not clickable, so every action goes through a button, and the delegate receives
 * only the order id. The order list comes from BaseAgencyOrderAdapter through getList.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.cheyooh.Models.AgencyOrderModel;
import com.android.cheyooh.Models.AgencyOrderModel.OrderState;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.IAgencyOrderDelegate;

import java.util.List;

public class AgencyOrderAdapter extends BaseAgencyOrderAdapter {
	/**
	 * Receives cancel, pay and refund requests from the button listeners, so it has to be non-null
	 * by the time a button is pressed.
	 */
	private IAgencyOrderDelegate agencyOrderDelegate;

	public AgencyOrderAdapter(Context context, List<AgencyOrderModel> list,
			IAgencyOrderDelegate agencyOrderDelegate) {
		super(context, list);
		this.agencyOrderDelegate = agencyOrderDelegate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AgencyOrderModel model = getList().get(position);

		AgencyOrderViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(
					R.layout.item_agency_wait_pay, null);
			holder = new AgencyOrderViewHolder();
			holder.orderId = (TextView) convertView
					.findViewById(R.id.tv_order_id);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.lpn = (TextView) convertView.findViewById(R.id.tv_lpn);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.location = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
			holder.point = (TextView) convertView.findViewById(R.id.tv_point);
			holder.payCount = (TextView) convertView
					.findViewById(R.id.tv_pay_count);
			holder.cancelOrder = (Button) convertView
					.findViewById(R.id.btn_cancel_order);
			holder.pay = (Button) convertView.findViewById(R.id.btn_pay);
			holder.applyRefund = (Button) convertView
					.findViewById(R.id.btn_apply_refund);
			holder.fee = (TextView) convertView.findViewById(R.id.tv_fee);
			holder.serviceFee = (TextView) convertView
					.findViewById(R.id.tv_service_fee);
			holder.failureReason = (TextView) convertView
					.findViewById(R.id.tv_failure_reason);
			convertView.setTag(holder);
		} else {
			holder = (AgencyOrderViewHolder) convertView.getTag();
		}

		initView(holder, model);
		return convertView;
	}

	private void initView(AgencyOrderViewHolder holder,
			final AgencyOrderModel model) {
		holder.orderId.setText(model.getOrderId());
		OrderState orderState = model.getOrderState();
		holder.orderState.setText(orderState.getStateName());
		holder.lpn.setText(model.getLpn());
		holder.location.setText(model.getLocation());
		holder.date.setText(model.getDate());
		holder.reason.setText(model.getReason());
		holder.point.setText(mContext.getResources().getString(
				R.string.agency_order_point, model.getPoints()));
		holder.fee.setText(mContext.getResources().getString(
				R.string.agency_order_fee, model.getPenalty()));
		holder.serviceFee.setText(mContext.getResources().getString(
				R.string.agency_order_fee, model.getFee()));
		// The total passed to agency_all_count is the penalty plus the service fee, the same two
		// amounts shown in fee and serviceFee above.
		holder.payCount.setText(mContext.getResources().getString(
				R.string.agency_all_count,
				model.getPenalty() + model.getFee()));
		// Listeners are set again on every bind, so a recycled row acts on the order it now shows
		// and not on the one it was first created for.
		holder.cancelOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agencyOrderDelegate.cancelOrder(model.getOrderId());
			}
		});
		holder.pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agencyOrderDelegate.payOrder(model.getOrderId());
			}
		});
		holder.applyRefund.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agencyOrderDelegate.applyRefund(model.getOrderId());
			}
		});
		initBtnState(holder, model.getOrderState());
		initFailReasonTvState(holder, model);
	}

	/**
	 * Returning false for every position makes the rows themselves untappable, which leaves the
	 * buttons as the only way to act on an order.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Maps order states to button visibility: handling, refunding, refunded, handled and
	 * payment-confirming hide all three buttons; O_S_HANDLE_FILE and O_S_REFUND_FAIL show only
	 * apply-refund; unpaid and payment-failed show cancel and pay.
	 */
	private void initBtnState(AgencyOrderViewHolder holder,
			OrderState orderState) {
		if (orderState == OrderState.O_S_HANDLEING
				|| orderState == OrderState.O_S_REFUND
				|| orderState == OrderState.O_S_REFUND_SUCCESS
				|| orderState == OrderState.O_S_HANDLE_SUCCESS
				|| orderState == OrderState.O_S_PAY_CONFIRM) {
			setBtnState(holder, View.GONE, View.GONE, View.GONE);
		} else if (orderState == OrderState.O_S_HANDLE_FILE
				|| orderState == OrderState.O_S_REFUND_FAIL) {
			setBtnState(holder, View.GONE, View.GONE, View.VISIBLE);
		} else if (orderState == OrderState.O_S_UNPAY
				|| orderState == OrderState.O_S_PAY_FAIL) {
			setBtnState(holder, View.VISIBLE, View.VISIBLE, View.GONE);
		}
	}

	/**
	 * The failure reason shows only for O_S_HANDLE_FILE or O_S_REFUND_FAIL, and only when the
	 * reason text is non-empty; every other case hides it, so a recycled row never keeps an old
	 * reason.
	 */
	private void initFailReasonTvState(AgencyOrderViewHolder holder,
			AgencyOrderModel model) {
		OrderState orderState = model.getOrderState();
		if (orderState == OrderState.O_S_HANDLE_FILE
				|| orderState == OrderState.O_S_REFUND_FAIL) {
			if (!TextUtils.isEmpty(model.getFailureReason())
					&& !model.getFailureReason().equals("")) {
				holder.failureReason.setVisibility(View.VISIBLE);
				holder.failureReason.setText(mContext.getResources().getString(
						R.string.fail_reason, model.getFailureReason()));
			} else {
				holder.failureReason.setVisibility(View.GONE);
			}
		} else {
			holder.failureReason.setVisibility(View.GONE);
		}
	}

	/**
	 * The three arguments are View visibility constants, in the order cancel, pay, apply-refund.
	 */
	private void setBtnState(AgencyOrderViewHolder holder, int cancelBtnState,
			int payBtnState, int applyRefund) {
		holder.cancelOrder.setVisibility(cancelBtnState);
		holder.pay.setVisibility(payBtnState);
		holder.applyRefund.setVisibility(applyRefund);
	}

	/**
	 * Holds the row's child views, which are looked up once when the row is inflated.
	 */
	public static class AgencyOrderViewHolder {
		TextView orderId;
		TextView orderState;
		TextView lpn;
		TextView date;
		TextView location;
		TextView reason;
		TextView point;
		TextView payCount;
		TextView fee;
		TextView serviceFee;
		TextView failureReason;
		Button pay;
		Button cancelOrder;
		Button applyRefund;

	}
}

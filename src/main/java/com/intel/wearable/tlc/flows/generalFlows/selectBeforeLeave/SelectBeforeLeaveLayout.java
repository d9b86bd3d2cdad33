/*
 * A RelativeLayout row that holds one BeforeLeaveData2 item and hands it to a registered listener
 * whenever the row is clicked. The owner calls setBeforeLeaveData and
 * setOnBeforeLeaveDataSelectedListener, in either order. On performClick or callOnClick, the
 * listener runs first and then the normal RelativeLayout click handling. The listener interface
 * extends View.OnClickListener, so an implementer must also supply onClick(View).
 */
package com.intel.wearable.tlc.flows.generalFlows.selectBeforeLeave;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.intel.wearable.tlc.tlc_logic.model.beforeleave.data.BeforeLeaveData2;

public class SelectBeforeLeaveLayout extends RelativeLayout
{
	//	============================================================
	//	===================== Member Data - Private ================
	//	============================================================
	private BeforeLeaveDataSelectedListener listener;
	/**
	 * Item reported on click. It stays null until setBeforeLeaveData is called, and the listener
	 * then receives null.
	 */
	private BeforeLeaveData2 beforeLeaveData;

	//	============================================================
	//	===================== Getters & Setters - Public ===========
	//	============================================================
	public void setOnBeforeLeaveDataSelectedListener(BeforeLeaveDataSelectedListener listener){
		// A null listener is allowed; clicks then run only the default click handling.
		this.listener = listener;
	}

	//	============================================================
	//	===================== Constructors - Public ================
	//	============================================================
	public SelectBeforeLeaveLayout(Context context) {
		super(context);
	}

	public SelectBeforeLeaveLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SelectBeforeLeaveLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SelectBeforeLeaveLayout(Context context, AttributeSet attrs,
			int defStyleAttr,int defStyleRes)
	{
		super(context, attrs, defStyleAttr,defStyleRes);

	}

	//	============================================================
	//	===================== Public Methods ===================
	//	============================================================

	public void setBeforeLeaveData(BeforeLeaveData2 beforeLeaveData)
	{
		this.beforeLeaveData = beforeLeaveData;

	}

	/**
	 * Notifies before calling super, so the selection callback runs ahead of any OnClickListener
	 * fired by the base implementation.
	 */
	@Override
	public boolean callOnClick()
	{
		notifyListener();
		return super.callOnClick();
	}

	/**
	 * performClick is the path a tap takes, and callOnClick the programmatic one; both report the
	 * selection in the same way.
	 */
	@Override
	public boolean performClick()
	{
		notifyListener();
		return super.performClick();
	}

	//	============================================================
	//	===================== Private Methods ===================
	//	============================================================
	private void notifyListener()
	{
		if (listener != null)
		{
			// Reads the field at click time, so data set after the listener is registered is what
			// the next click reports.
			listener.onBeforeLeaveDataSelected(beforeLeaveData);
		}
	}


	//	============================================================
	//	===================== Interfaces - Public ==================
	//	============================================================
	public interface BeforeLeaveDataSelectedListener extends View.OnClickListener
	{
		void onBeforeLeaveDataSelected(BeforeLeaveData2 beforeLeaveData);
	}


}

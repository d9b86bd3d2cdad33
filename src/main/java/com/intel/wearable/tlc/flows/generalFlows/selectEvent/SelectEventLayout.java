/*
 * A RelativeLayout row that holds one event string and reports it to an EventSelectedListener when
 * clicked. The owner sets the string with setEvent and the listener with
 * setOnEventSelectedListener. performClick and callOnClick both call notifyListener before
 * delegating to super, so the selection callback precedes the base click handling. The listener
 * interface extends View.OnClickListener, so implementers must also provide onClick(View).
 */
package com.intel.wearable.tlc.flows.generalFlows.selectEvent;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SelectEventLayout extends RelativeLayout {

	//	============================================================
	//	===================== Member Data - Private ================
	//	============================================================
	private EventSelectedListener listener;
	/**
	 * The string reported on click. It is null until setEvent is called, and a click before that
	 * passes null to the listener.
	 */
	private String event;

	//	============================================================
	//	===================== Getters & Setters - Public ===========
	//	============================================================
	public void setOnEventSelectedListener(EventSelectedListener listener){
		// May be null; clicks are then handled only by the base class.
		this.listener = listener;
	}

	//	============================================================
	//	===================== Constructors - Public ================
	//	============================================================


    public SelectEventLayout(Context context) {
        super(context);
    }

    public SelectEventLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SelectEventLayout(Context context, AttributeSet attrs,
                             int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SelectEventLayout(Context context, AttributeSet attrs,
							 int defStyleAttr,int defStyleRes)
	{
		super(context, attrs, defStyleAttr,defStyleRes);

	}

	//	============================================================
	//	===================== Public Methods ===================
	//	============================================================

	public void setEvent(String event)
	{
		this.event = event;

	}

	/**
	 * Programmatic click path. It notifies the listener first, then returns whatever the base
	 * implementation returns.
	 */
	@Override
	public boolean callOnClick()
	{
		notifyListener();
		return super.callOnClick();
	}

	/**
	 * Tap path. It follows the same order as callOnClick: selection callback first, then
	 * super.performClick.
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
			// The current field value is sent, so calling setEvent again changes what the next
			// click reports without re-registering the listener.
			listener.onEventSelected(event);
		}
	}


	//	============================================================
	//	===================== Interfaces - Public ==================
	//	============================================================
	public interface EventSelectedListener extends View.OnClickListener
	{
		void onEventSelected(String event);
	}


}

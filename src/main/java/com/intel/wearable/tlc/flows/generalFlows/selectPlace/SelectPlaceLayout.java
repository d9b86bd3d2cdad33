/*
 * A RelativeLayout row that keeps one PlaceData and reports it to a PlaceSelectedListener when
 * clicked. setPlace and setOnPlaceSelectedListener configure the row, and neither is required
 * before a click. performClick and callOnClick each notify the listener and then fall through to
 * the RelativeLayout handling. The listener interface extends View.OnClickListener, so an
 * implementation also carries onClick(View).
 */
package com.intel.wearable.tlc.flows.generalFlows.selectPlace;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.intel.wearable.tlc.tlc_logic.model.places.PlaceData;

public class SelectPlaceLayout extends RelativeLayout {

	//	============================================================
	//	===================== Member Data - Private ================
	//	============================================================
	private PlaceSelectedListener listener;
	/**
	 * Place handed to the listener; null until setPlace runs, and then reported as null.
	 */
	private PlaceData place;

	//	============================================================
	//	===================== Getters & Setters - Public ===========
	//	============================================================
	public void setOnPlaceSelectedListener(PlaceSelectedListener listener){
		// Replaces any earlier listener; only one listener is kept at a time.
		this.listener = listener;
	}

	//	============================================================
	//	===================== Constructors - Public ================
	//	============================================================


    public SelectPlaceLayout(Context context) {
        super(context);
    }

    public SelectPlaceLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SelectPlaceLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SelectPlaceLayout(Context context, AttributeSet attrs,
			int defStyleAttr,int defStyleRes)
	{
		super(context, attrs, defStyleAttr,defStyleRes);

	}

	//	============================================================
	//	===================== Public Methods ===================
	//	============================================================

	public void setPlace(PlaceData place)
	{
		this.place = place;

	}

	/**
	 * Notifies before super so the place callback runs before the base click handling.
	 */
	@Override
	public boolean callOnClick()
	{
		notifyListener();
		return super.callOnClick();
	}

	/**
	 * Same order as callOnClick, so a tap and a programmatic click give the same callback.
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
			// Uses the field's value at click time, so a row rebound to another place reports the
			// new one.
			listener.onPlaceSelected(place);
		}
	}


	//	============================================================
	//	===================== Interfaces - Public ==================
	//	============================================================
	public interface PlaceSelectedListener extends View.OnClickListener
	{
		void onPlaceSelected(PlaceData place);
	}


}

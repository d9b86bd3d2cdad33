/*
 * Stand-in for the wearable support library's WearableRecyclerView (not served): a vertical
 * RecyclerView for a round screen.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class WearableRecyclerView extends RecyclerView {
	public WearableRecyclerView(Context context) {
		this(context, null);
	}

	public WearableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
	}
}

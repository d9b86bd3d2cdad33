/*
 * Stand-in for the wearable support library's WearableListView (not served): a vertical list
 * (a RecyclerView) whose item nearest the middle is the central one; items that implement
 * OnCenterProximityListener are told when they become or stop being central, a tap on an item goes
 * to the ClickListener, and scrolling is reported to the OnScrollListeners.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {

	public interface ClickListener {
		void onClick(ViewHolder viewHolder);

		void onTopEmptyRegionClick();
	}

	public interface OnScrollListener {
		void onScroll(int scroll);

		void onAbsoluteScrollChange(int scroll);

		void onScrollStateChanged(int scrollState);

		void onCentralPositionChanged(int centralPosition);
	}

	public interface OnCenterProximityListener {
		void onCenterPosition(boolean animate);

		void onNonCenterPosition(boolean animate);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
	}

	public static class LayoutParams extends RecyclerView.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private ClickListener clickListener;
	private final List<OnScrollListener> scrollListeners = new ArrayList<>();
	private int centralPosition = -1;

	public WearableListView(Context context) {
		this(context, null);
	}

	public WearableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
		super.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				for (OnScrollListener l : scrollListeners) {
					l.onScrollStateChanged(newState);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				for (OnScrollListener l : scrollListeners) {
					l.onScroll(dy);
					l.onAbsoluteScrollChange(computeVerticalScrollOffset());
				}
				updateCentral(true);
			}
		});
		addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(final View view) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onClick((ViewHolder) getChildViewHolder(v));
						}
					}
				});
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				view.setOnClickListener(null);
			}
		});
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void addOnScrollListener(OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateCentral(false);
	}

	/** The child nearest the list's middle is central; the others are not. */
	private void updateCentral(boolean animate) {
		int middle = getHeight() / 2;
		View central = null;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
			if (distance < best) {
				best = distance;
				central = child;
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof OnCenterProximityListener) {
				if (child == central) {
					((OnCenterProximityListener) child).onCenterPosition(animate);
				} else {
					((OnCenterProximityListener) child).onNonCenterPosition(animate);
				}
			}
		}
		int position = central == null ? -1 : getChildAdapterPosition(central);
		if (position != centralPosition) {
			centralPosition = position;
			for (OnScrollListener l : scrollListeners) {
				l.onCentralPositionChanged(position);
			}
		}
	}
}

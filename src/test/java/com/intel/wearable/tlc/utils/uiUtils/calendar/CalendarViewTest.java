package com.intel.wearable.tlc.utils.uiUtils.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.intel.wearable.tlc.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The month view: the month's days under the week's day names, from the weekday the month starts on; a day picked reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	@Test
	public void theMonthsDaysStartOnItsWeekdayAndAPickedDayIsTold() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(host);
		frame.setId(android.R.id.content + 1);
		host.setContentView(frame);
		CalendarView view = new CalendarView();
		int[] picked = new int[3];
		view.setSelectionListener((year, month, day) -> { picked[0] = year; picked[1] = month; picked[2] = day; });
		host.getSupportFragmentManager().beginTransaction().add(frame.getId(), view).commitNow();

		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int blanks = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
		GridView grid = view.getView().findViewById(R.id.calendar_grid);
		assertEquals(blanks + first.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
		assertEquals("", text(grid, blanks - 1));
		assertEquals("1", text(grid, blanks));

		grid.performItemClick(grid.getAdapter().getView(blanks + 14, null, grid), blanks + 14, blanks + 14);
		assertArrayEquals(new int[] {first.get(Calendar.YEAR), first.get(Calendar.MONTH), 15}, picked);
		assertTrue(grid.getAdapter().getView(blanks + 14, null, grid).isSelected());
	}

	private static String text(GridView grid, int position) {
		return position < 0 ? "" : ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.date)).getText().toString();
	}
}

/*
 * Exercises the app's custom widgets with synthetic touches on a Robolectric activity. Each test
 * lays a view out at a fixed pixel size with layout(), sends gestures with drag(), and records
 * listener callbacks in heard to compare with the expected sequence. The touch points are chosen
 * from that size, so a changed layout() size means recomputing them. The tests cover a switch, a
 * colour wheel, a brightness and temperature control, number wheels, a drag-sorted list with a
 * header, and a pull-to-refresh grid.
 */
package io.xlink.leedarson.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.xlink.leedarson.view.draglistview.DragSortController;
import io.xlink.leedarson.view.draglistview.DragSortListView;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private Activity activity;
	/**
	 * Holds callback values in arrival order; tests clear it between phases.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Exact measure specs and a layout at the origin give the view exactly w by h pixels, so each
	 * touch point maps to a known position.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/** Sends a gesture: a down at the first point, moves through the middle ones, an up at the last. */
	private static void drag(View v, float... xy) {
		// Each event's time is t plus its array index, so events come 2 ms apart. The first pair
		// is always the down and the last the up, so two points send a down and an up with no
		// move, and a single point sends only a down.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
			v.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	@Test
	public void switchButtonTogglesAndReportsItsState() {
		SwitchButton button = new SwitchButton(activity);
		button.setOnCheckedChangeListener((b, checked) -> heard.add(checked));
		button.performClick();
		assertTrue(button.isChecked());
		button.performClick();
		assertFalse(button.isChecked());
		// Each click flips the state and calls the listener once with the new value.
		assertEquals(Arrays.asList(true, false), heard);
	}

	@Test
	public void rgbViewTurnsTheTouchedPointIntoItsColour() {
		RgbView wheel = new RgbView(activity);
		layout(wheel, 200, 200);
		wheel.setOnColorChangedListener(new RgbView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				heard.add("up " + Integer.toHexString(color));
			}

			@Override
			public void onMoveColor(int color) {
				heard.add("move " + Integer.toHexString(color));
			}
		});
		// right rim: red; left rim: cyan; centre: white
		drag(wheel, 200, 100, 200, 100, 0, 100, 100, 100);
		// The down reports nothing. The move on the right rim gives red, the move on the left rim
		// gives cyan, and the up at the centre reports white through onColorChanged.
		assertEquals(Arrays.asList("move ffff0000", "move ff00ffff", "up ffffffff"), heard);

		heard.clear();
		// With the light off, a full drag reports nothing.
		wheel.setOpen(false);
		drag(wheel, 200, 100, 100, 100);
		assertTrue("a light that is off takes no colour", heard.isEmpty());
	}

	@Test
	public void lightViewTurnsTheTouchHeightIntoBrightnessAndTemperature() {
		LightView light = new LightView(activity);
		layout(light, 200, 200);
		light.setOnLightListener(new LightView.OnLightListener() {
			@Override
			public void onBtnClick() {
				heard.add("button");
			}

			@Override
			public void onLight(double value) {
				heard.add("light " + value);
			}

			@Override
			public void onTemp(double value) {
				heard.add("temp " + value);
			}

			@Override
			public void onHeightSzie(int left, int right) {
			}
		});
		light.setOpen(true);
		light.setHaveTemp(true);
		// x = 40 lies in the left column (brightness), x = 160 in the right column (temperature),
		// and x = 100 on the centre button. One value is reported per drag, from where it ends: y
		// = 50 of 200 gives (200 - 50) / 200 = 75 %, and y = 20 gives 90 %.
		drag(light, 40, 150, 40, 100, 40, 50);
		drag(light, 160, 180, 160, 20);
		drag(light, 100, 100, 100, 100);
		assertEquals(Arrays.asList("light 75.0", "temp 90.0", "button"), heard);

		heard.clear();
		light.setOpen(false);
		light.setHaveTemp(false);
		// Off and without temperature, a brightness drag reports nothing, but the centre tap still
		// does.
		drag(light, 40, 150, 40, 0);
		drag(light, 100, 100, 100, 100);
		assertEquals("off: only the button works", Arrays.asList("button"), heard);
	}

	@Test
	public void wheelViewGivesThePickedNumber() {
		WheelView mins = new WheelView(activity);
		NumericWheelAdapter adapter = new NumericWheelAdapter(0, 59, "%02d");
		mins.setAdapter(adapter);
		mins.setCyclic(true);
		layout(mins, 100, 500); // five rows of 100
		mins.setCurrentItem(58);
		drag(mins, 50, 300, 50, 150, 50, 0); // up by three rows: 58, 59, 00, 01
		assertEquals(1, mins.getCurrentItem());
		assertEquals("01", adapter.getItem(mins.getCurrentItem()));

		WheelView hours = new WheelView(activity);
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		layout(hours, 100, 500);
		hours.setCurrentItem(22);
		// A 400 px drag is four rows, past the end for a wheel at 22.
		drag(hours, 50, 400, 50, 0);
		assertEquals("not cyclic: stops at the last hour", 23, hours.getCurrentItem());
		// Dragging down 260 px is 2.6 rows; the wheel settles three rows back, from 23 to 20.
		drag(hours, 50, 0, 50, 260);
		assertEquals(20, hours.getCurrentItem());
	}

	@Test
	public void dragSortListViewDropReordersItsAdapter() {
		final List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, items);
		DragSortListView list = new DragSortListView(activity);
		TextView header = new TextView(activity);
		header.setText("header");
		list.addHeaderView(header);
		// from and to are adapter positions without the header. Dragging a onto c gives (0, 2),
		// and remove-then-insert turns a, b, c, d into b, c, a, d.
		list.setDropListener((from, to) -> {
			items.add(to, items.remove(from));
			adapter.notifyDataSetChanged();
		});
		DragSortController controller = new DragSortController(list, 0, 0, 0);
		list.setFloatViewManager(controller);
		list.setOnTouchListener(controller);
		list.setAdapter(adapter);
		layout(list, 300, 800);

		// The header takes child 0, so the rows for a and c are children 1 and 3.
		View rowA = list.getChildAt(1), rowC = list.getChildAt(3);
		float yA = (rowA.getTop() + rowA.getBottom()) / 2f;
		float yC = (rowC.getTop() + rowC.getBottom()) / 2f;
		// Down on a's centre, a move halfway, then up on c's centre.
		drag(list, 50, yA, 50, (yA + yC) / 2, 50, yC);
		assertEquals(Arrays.asList("b", "c", "a", "d"), items);

		// the header is no drag handle
		float yHeader = (header.getTop() + header.getBottom()) / 2f;
		drag(list, 50, yHeader, 50, yC);
		assertEquals(Arrays.asList("b", "c", "a", "d"), items);
	}

	@Test
	public void pullToRefreshFiresItsCallbackOnAPull() {
		PullToRefreshGridView grid = new PullToRefreshGridView(activity);
		// The creator returns a PullToRefreshHeader for every request, header or footer alike.
		grid.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
			@Override
			public LoadingLayout create(android.content.Context context, boolean headerOrFooter,
					PullToRefreshBase.Orientation orientation) {
				return new PullToRefreshHeader(context);
			}
		});
		grid.setMode(IPullToRefresh.Mode.PULL_FROM_START);
		grid.setOnRefreshListener((view, headerOrFooter) -> heard.add(headerOrFooter));
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		layout(grid, 480, 800);

		drag(grid, 100, 100, 100, 120, 100, 130); // a short pull does nothing
		assertTrue(heard.isEmpty());
		// A 600 px pull from the top fires the listener once with true, and the grid stays
		// refreshing until onRefreshComplete().
		drag(grid, 100, 100, 100, 120, 100, 400, 100, 700);
		assertEquals(Arrays.asList((Object) true), heard);
		assertTrue(grid.isRefreshing());
		grid.onRefreshComplete();
		assertFalse(grid.isRefreshing());

		grid.setMode(IPullToRefresh.Mode.DISABLED);
		drag(grid, 100, 100, 100, 120, 100, 400, 100, 700);
		assertEquals("disabled: no refresh", 1, heard.size());
	}
}

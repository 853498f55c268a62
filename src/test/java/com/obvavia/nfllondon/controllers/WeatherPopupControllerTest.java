/*
 * Tests the weather popup fragment. The first test goes end to end: it dispatches the Weather
 * action from MainActivity and polls until the background forecast fills the popup. The other
 * tests build WeatherPopupController from hand-made forecast lists. The first entry fills the
 * current-conditions labels, and the day container then holds one child per entry, with child i
 * for i ≥ 1 showing entry i. setUp stores a FishID so MainActivity stays open, and show adds a
 * popup under a tag and idles the looper so its view exists.
 */
package com.obvavia.nfllondon.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.MainActivity;
import com.obvavia.nfllondon.data.WeatherData;
import com.obvavia.nfllondon.data.WeatherData.WeatherForecast;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

/** Job 6: the Weather action's popup for the default instance. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPopupControllerTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		// With a FishID stored, MainActivity does not divert to registration and so can host the
		// popup.
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).edit().putString("FishID", "5").commit();
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private View show(WeatherPopupController popup) {
		// show commits the fragment transaction asynchronously, and idling the main looper runs it
		// so that getView is not null.
		popup.show(activity.getSupportFragmentManager(), "weather_fragment");
		shadowOf(Looper.getMainLooper()).idle();
		return popup.getView();
	}

	@Test
	public void weatherActionShowsDefaultInstanceForecast() throws Exception {
		// Dispatches the action as a menu row would. The popup is added under the weather_fragment
		// tag and fills once its background load returns.
		Dispatcher.dispatch(activity, activity, activity.getSettings(), activity.getSupportFragmentManager(), "Weather",
				"content://com.obvavia.nfllondon/28?json={}");
		View view = null;
		// Polls up to 500 times with 10 ms sleeps until the city label has text, idling the main
		// looper on each pass so posted results arrive.
		for (int i = 0; i < 500 && (view == null || text(view, R.id.weather_popup_city_label).isEmpty()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			WeatherPopupController popup = (WeatherPopupController) activity.getSupportFragmentManager().findFragmentByTag("weather_fragment");
			view = popup.getView();
		}
		assertEquals("Weather", text(view, R.id.header_title));
		assertEquals("London", text(view, R.id.weather_popup_city_label));
		assertEquals("72/55 F", text(view, R.id.weather_popup_temperature_label));
		// When a heat index value is present, the label reads Heat Index and shows that value.
		assertEquals("Heat Index", text(view, R.id.weather_popup_index_chill_label));
		assertEquals("75", text(view, R.id.weather_popup_index_chill_value_label));
		assertEquals("10%", text(view, R.id.weather_popup_precipitation_value_label));
		assertEquals("Sunny", text(view, R.id.weather_popup_detail_label));
		LinearLayout days = (LinearLayout) view.findViewById(R.id.weather_popup_container);
		assertEquals(3, days.getChildCount());
		assertEquals("Sunday", text(days.getChildAt(1), R.id.weather_popup_row_day_label));
		assertEquals("66/52 F", text(days.getChildAt(1), R.id.weather_popup_row_high_low_label));
		assertEquals("Monday", text(days.getChildAt(2), R.id.weather_popup_row_day_label));
		assertEquals("Rain", text(days.getChildAt(2), R.id.weather_popup_row_summary_label));
	}

	private WeatherForecast forecast(String day, String heat, String chill) {
		// Only the day, heat and chill arguments vary between entries; the other fields are fixed.
		return new WeatherData().new WeatherForecast("1", "1", day, "Town", "", "sunny", "", "50 F", "40", "5", heat, chill, "Fair", "", "1");
	}

	/** Wind chill when the heat index is NA; both missing hides them; weekdays in the instance's zone. */
	@Test
	public void chillRulesAndTimeZone() {
		Vector<WeatherForecast> list = new Vector<WeatherForecast>();
		// A heat index of NA falls back to the wind chill, so the first entry shows Wind Chill
		// with value 30.
		list.add(forecast("1906588800", "NA", "30"));
		list.add(forecast("1906588800", "", ""));
		list.add(forecast("1906675200", "", ""));
		// The weekday follows the zone passed in: here, rows 1 and 2 read Saturday and Sunday. In
		// twoEntriesShowOneDay, the second day value reads Monday in Europe/London.
		View view = show(new WeatherPopupController(activity, list, activity.getSettings(), "", "America/New_York"));
		assertEquals("Wind Chill", text(view, R.id.weather_popup_index_chill_label));
		assertEquals("30", text(view, R.id.weather_popup_index_chill_value_label));
		LinearLayout days = (LinearLayout) view.findViewById(R.id.weather_popup_container);
		assertEquals("Saturday", text(days.getChildAt(1), R.id.weather_popup_row_day_label));
		assertEquals("Sunday", text(days.getChildAt(2), R.id.weather_popup_row_day_label));

		// A heat index of na in lower case and a chill of NA both count as missing, so both labels
		// become INVISIBLE, which keeps their space, rather than GONE.
		list.set(0, forecast("1906588800", "na", "NA"));
		view = show(new WeatherPopupController(activity, list, activity.getSettings(), "", "Europe/London"));
		assertEquals(View.INVISIBLE, view.findViewById(R.id.weather_popup_index_chill_label).getVisibility());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.weather_popup_index_chill_value_label).getVisibility());
	}

	/** A list of two entries shows the current forecast and the one day it has. */
	@Test
	public void twoEntriesShowOneDay() {
		Vector<WeatherForecast> list = new Vector<WeatherForecast>();
		list.add(forecast("1906588800", "", ""));
		list.add(forecast("1906675200", "", ""));
		View view = show(new WeatherPopupController(activity, list, activity.getSettings(), "", "Europe/London"));
		LinearLayout days = (LinearLayout) view.findViewById(R.id.weather_popup_container);
		// Two entries give two children: the container's first child plus the row for the second
		// entry.
		assertEquals(2, days.getChildCount());
		assertEquals("Monday", text(days.getChildAt(1), R.id.weather_popup_row_day_label));
	}
}

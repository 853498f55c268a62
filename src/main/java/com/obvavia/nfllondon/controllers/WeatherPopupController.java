/*
 * Shows a weather popup: the first forecast fills the header labels and background, and up to two
 * later forecasts are added below it as day rows. Forecasts come either from the constructor,
 * which shows them as soon as the view is built, or from a content-provider query keyed by an
 * instance id. On the query path, onCreateView starts the loader, onCreateLoader builds the query,
 * and onLoadFinished passes the cursor to onCursorLoaded, which calls parseForecasts, which calls
 * populateViews. The label fields and the forecasts vector are shared state, so onCreateView must
 * assign the labels before populateViews runs.
 */
package com.obvavia.nfllondon.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.data.WeatherData;
import com.obvavia.nfllondon.data.WeatherData.WeatherForecast;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.nfllondon.utils.StringUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The loader callbacks use the raw type, so onLoadFinished receives an Object and casts it to
 * Cursor itself.
 */
public class WeatherPopupController extends BaseController implements LoaderManager.LoaderCallbacks {
	/**
	 * Index 0 is the current forecast and indexes 1 and 2 become rows; parseForecasts replaces the
	 * whole vector on each load.
	 */
	private Vector<WeatherForecast> forecasts;

	private LinearLayout forecastContainer;
	private TextView cityLabel;
	private TextView temperatureLabel;
	private TextView chillLabel;
	private TextView chillValueLabel;
	private TextView precipitationLabel;
	private TextView detailLabel;
	/**
	 * A value of -1 means the forecasts were passed in; any other value makes onCreateView query
	 * for them.
	 */
	private long instanceId;
	/**
	 * Fills the first placeholder of the weather URI in onCreateLoader.
	 */
	private String packageName;
	/**
	 * Passed to TimeZone.getTimeZone when rows are built; an ID that Java does not recognise
	 * yields GMT.
	 */
	private String timeZoneId;

	public WeatherPopupController(Context c, Vector<WeatherForecast> forecasts, AppSettings settings, String packageName, String timeZoneId) {
		super(c, DataType.Event, settings, packageName, "Weather");
		this.forecasts = forecasts;
		this.timeZoneId = timeZoneId;
		// The field takes the context's package name; the packageName argument only reaches the
		// superclass.
		this.packageName = c.getPackageName();
		instanceId = -1;
	}

	/**
	 * This constructor leaves forecasts null, so nothing is shown until the loader delivers rows.
	 */
	public WeatherPopupController(Context c, long instanceId, AppSettings settings, String packageName, String timeZoneId) {
		super(c, DataType.Event, settings, packageName, "Weather");
		this.instanceId = instanceId;
		this.timeZoneId = timeZoneId;
		this.packageName = c.getPackageName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obvavia.nfllondon.controllers.BaseController#onCreateView(android
	 * .view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

		// The cast assumes the base controller's root is a RelativeLayout that holds a view with
		// id body.
		RelativeLayout rootLayout = (RelativeLayout) super.onCreateView(inflater, container, bundle);

		// setup layout refs
		RelativeLayout body = (RelativeLayout) rootLayout.findViewById(R.id.body);

		body.setPadding(0, 0, 0, 0);
		// With attachToRoot set to true, inflate returns the parent, so infoViewLayout is body
		// itself and the lookups below search body.
		RelativeLayout infoViewLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.weather_popup, body, true);

		// layout refs
		cityLabel = (TextView) infoViewLayout.findViewById(R.id.weather_popup_city_label);
		temperatureLabel = (TextView) infoViewLayout.findViewById(R.id.weather_popup_temperature_label);
		chillLabel = (TextView) infoViewLayout.findViewById(R.id.weather_popup_index_chill_label);
		chillValueLabel = (TextView) infoViewLayout.findViewById(R.id.weather_popup_index_chill_value_label);
		precipitationLabel = (TextView) infoViewLayout.findViewById(R.id.weather_popup_precipitation_value_label);
		detailLabel = (TextView) infoViewLayout.findViewById(R.id.weather_popup_detail_label);
		forecastContainer = (LinearLayout) infoViewLayout.findViewById(R.id.weather_popup_container);

		// The label lookups above must come first, because both branches end in populateViews,
		// which writes to those labels.
		if (instanceId != -1) {
			// Uses loader id 0 with no arguments; the callbacks come back to this controller.
			getLoaderManager().initLoader(0, null, this);
		} else {
			populateViews();
		}

		return rootLayout;

	}

	private void populateViews() {

		// With no forecasts, the labels keep their layout defaults and no rows are added.
		if (forecasts == null || forecasts.isEmpty())
			return;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Populate the current forecast
		WeatherForecast forecast = forecasts.get(0);
		if (forecast != null) {
			cityLabel.setText(forecast.getLocation());

			// For icon "rain", this reads "<storage dir>/weather/rain_big.png"; decodeFile returns
			// null if the file cannot be decoded.
			Bitmap loadedBitmap = BitmapFactory.decodeFile(String.format("%1$s/weather/%2$s_big.png", StorageUtils.getStorageDirectory(context, true).getPath(), forecast.getIcon()));
			forecastContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedBitmap));

			// Only the high drops its " F" suffix, so a high of "72 F" and a low of "58 F" read
			// "72/58 F".
			String high = forecast.getTempHigh().replace(" F", "");
			String low = forecast.getTempLow();
			temperatureLabel.setText(high + "/" + low);

			// The heat index wins over the wind chill; a value of "NA" in any case counts as
			// absent.
			if (!StringUtils.isNullOrEmpty(forecast.getHeatIndex()) && !forecast.getHeatIndex().equalsIgnoreCase("NA")) {
				chillLabel.setText("Heat Index");
				chillValueLabel.setText(forecast.getHeatIndex());
				chillLabel.setVisibility(View.VISIBLE);
				chillValueLabel.setVisibility(View.VISIBLE);

			} else if (!StringUtils.isNullOrEmpty(forecast.getWindChill()) && !forecast.getWindChill().equalsIgnoreCase("NA")) {
				chillLabel.setText("Wind Chill");
				chillValueLabel.setText(forecast.getWindChill());
				chillLabel.setVisibility(View.VISIBLE);
				chillValueLabel.setVisibility(View.VISIBLE);

			} else {
				// INVISIBLE rather than GONE keeps the space the two labels take in the layout.
				chillLabel.setVisibility(View.INVISIBLE);
				chillValueLabel.setVisibility(View.INVISIBLE);
			}

			precipitationLabel.setText(forecast.getPrecipitation() + "%");
			detailLabel.setText(forecast.getSummary());

		}

		float scalingFactor = context.getResources().getDisplayMetrics().density;

		// Rows added by an earlier load are removed, so a new cursor replaces them.
		forecastContainer.removeViews(1, forecastContainer.getChildCount() - 1);

		// Add the child forecasts sequentially
		for (int i = 1; i < 3 && i < forecasts.size(); i++) {
			// Only entries 1 and 2 become rows, as many of them as the list has.
			forecast = forecasts.get(i);
			if (forecast != null) {

				// calculate the day of the week from the forecast timestamp
				String day = null;
				// Day holds seconds since the epoch as a string; it is parsed as an int and
				// multiplied by 1000L, so "1700000000" becomes 1,700,000,000,000 ms in long
				// arithmetic.
				long time = Integer.valueOf(forecast.getDay()) * 1000L;

				// interpret the timestamp in the configured time zone
				TimeZone tz = TimeZone.getTimeZone(timeZoneId);
				GregorianCalendar calendar = new GregorianCalendar(tz);
				calendar.setTimeInMillis(time);

				// The weekday depends on the zone: a timestamp near midnight UTC can fall on
				// different days in different zones.
				int dayId = calendar.get(Calendar.DAY_OF_WEEK);

				switch (dayId) {

				case Calendar.SUNDAY:
					day = "Sunday";
					break;
				case Calendar.MONDAY:
					day = "Monday";
					break;
				case Calendar.TUESDAY:
					day = "Tuesday";
					break;
				case Calendar.WEDNESDAY:
					day = "Wednesday";
					break;
				case Calendar.THURSDAY:
					day = "Thursday";
					break;
				case Calendar.FRIDAY:
					day = "Friday";
					break;
				case Calendar.SATURDAY:
					day = "Saturday";
					break;

				}

				// With a null parent, the layout_ attributes on the row's root are not applied,
				// and addView gives the row the container's default params.
				View forecastRow = inflater.inflate(R.layout.weather_row, null);

				// Layout
				TextView dayLabel = (TextView) forecastRow.findViewById(R.id.weather_popup_row_day_label);
				dayLabel.setVisibility(View.VISIBLE);

				if (!StringUtils.isNullOrEmpty(day))
					dayLabel.setText(day);

				RelativeLayout row = (RelativeLayout) forecastRow.findViewById(R.id.weather_popup_row);

				// Rows use the icon without the "_big" suffix used for the header.
				Bitmap loadedBitmap = BitmapFactory.decodeFile(String.format("%1$s/weather/%2$s.png", StorageUtils.getStorageDirectory(context, true).getPath(), forecast.getIcon()));
				row.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedBitmap));

				String high = forecast.getTempHigh().replace(" F", "");
				String low = forecast.getTempLow();

				((TextView) forecastRow.findViewById(R.id.weather_popup_row_high_low_label)).setText(high + "/" + low);
				((TextView) forecastRow.findViewById(R.id.weather_popup_row_summary_label)).setText(forecast.getSummary());

				// Inserting at index i keeps rows in forecast order after the header, which stays
				// at index 0.
				forecastContainer.addView(forecastRow, i);
			}
		}

	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
	 * android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Application resources
		Resources res = context.getResources();

		// Setup query statement
		String weatherUri = String.format(res.getString(R.string.weather_uri), packageName, instanceId);
		// The projection names the columns that parseForecasts reads by name.
		String[] projection = res.getStringArray(R.array.weather_projection);
		// The sort order decides which row becomes forecasts.get(0), the header forecast.
		String sort = res.getString(R.string.weather_sort);

		// Selection is null, so the instance id in the URI is the only filter.
		return new CursorLoader(context, Uri.parse(weatherUri), projection, null, null, sort);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android
	 * .support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android
	 * .support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		// The long id is cast to int before it is stored.
		settings.getEditor().putInt("WeatherInstance", (int)instanceId).commit();
	}

	/**
	 * Callback upon loading a Cursor. Parses the results and stores the
	 * instance id in the settings.
	 * 
	 * @param loader
	 *            loader that initially supplied the Cursor
	 * @param cursor
	 *            Cursor with result set from a query
	 */
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {

		// Parse the results
		this.parseForecasts(cursor);

		// This runs after parsing, whether or not the cursor had rows.
		settings.getEditor().putInt("WeatherInstance", (int)instanceId).commit();
	}

	/**
	 * Create the list of forecasts from a cursor and show them
	 * 
	 * @param cursor
	 *            Cursor with the weather rows
	 */
	public void parseForecasts(Cursor cursor) {

		// The vector is replaced even for an empty cursor, but populateViews is then skipped, so
		// the earlier views stay on screen.
		forecasts = new Vector<WeatherForecast>();
		if (cursor.moveToFirst()) {

			WeatherData weatherData = new WeatherData();
			do {
				// WeatherForecast is an inner class, so every row is built on the single
				// WeatherData created above; integer columns are turned into strings.
				WeatherForecast forecast = weatherData.new WeatherForecast(
					Integer.toString(cursor.getInt(cursor.getColumnIndex("ID"))), 
					Integer.toString(cursor.getInt(cursor.getColumnIndex("InstanceID"))), 
					Integer.toString(cursor.getInt(cursor.getColumnIndex("Day"))), 
					cursor.getString(cursor.getColumnIndex("Location")), 
					cursor.getString(cursor.getColumnIndex("ImageURL")), 
					cursor.getString(cursor.getColumnIndex("Icon")), 
					cursor.getString(cursor.getColumnIndex("SkyIcon")), 
					cursor.getString(cursor.getColumnIndex("TempHigh")), 
					cursor.getString(cursor.getColumnIndex("TempLow")), 
					cursor.getString(cursor.getColumnIndex("Precipitation")), 
					cursor.getString(cursor.getColumnIndex("HeatIndex")), 
					cursor.getString(cursor.getColumnIndex("WindChill")), 
					cursor.getString(cursor.getColumnIndex("Summary")), 
					cursor.getString(cursor.getColumnIndex("Detail")), 
					Integer.toString(cursor.getInt(cursor.getColumnIndex("Active"))));

				forecasts.addElement(forecast);

			} while (cursor.moveToNext());

			// Runs once, after every row has been read.
			this.populateViews();

		}
	}
}

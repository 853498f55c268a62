package com.obvavia.nfllondon.data;

/**
 * The weather of an instance: forecasts as stored in the WeatherItems table.
 */
public class WeatherData {

	/** One day's forecast (a WeatherItems row; the columns not shown are not kept). */
	public class WeatherForecast {
		private final String day, location, icon, tempHigh, tempLow, precipitation, heatIndex, windChill, summary;

		public WeatherForecast(String id, String instanceId, String day, String location, String imageUrl, String icon,
				String skyIcon, String tempHigh, String tempLow, String precipitation, String heatIndex,
				String windChill, String summary, String detail, String active) {
			this.day = day;
			this.location = location;
			this.icon = icon;
			this.tempHigh = tempHigh;
			this.tempLow = tempLow;
			this.precipitation = precipitation;
			this.heatIndex = heatIndex;
			this.windChill = windChill;
			this.summary = summary;
		}

		public String getDay() { return day; }
		public String getLocation() { return location; }
		public String getIcon() { return icon; }
		public String getTempHigh() { return tempHigh; }
		public String getTempLow() { return tempLow; }
		public String getPrecipitation() { return precipitation; }
		public String getHeatIndex() { return heatIndex; }
		public String getWindChill() { return windChill; }
		public String getSummary() { return summary; }
	}
}

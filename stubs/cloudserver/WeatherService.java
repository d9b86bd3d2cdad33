// Part of the cloud server stand-in (see CloudServer): weather. There is no weather data here, so
// the answer is a plain clear-sky model computed from the place asked for: the temperature falls
// with the latitude and with the distance from midsummer, night is colder than day, and day or
// night follows the sun's hour at that longitude.
package cloudserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WeatherService {

    private static final int FORECAST_DAYS = 5;
    /** icon numbers of the weather icon set that the programs show */
    private static final int ICON_SUNNY = 1;
    private static final int ICON_CLEAR_NIGHT = 33;

    CloudServer.Answer current(CloudServer.Request request) {
        double[] place = coordinate(request);
        if (place == null) {
            return CloudServer.Answer.status(400, "coordinate is needed");
        }
        Instant now = Instant.now();
        boolean day = isDayTime(place[1], now);
        Map<String, Object> answer = new HashMap<>();
        answer.put("isDayTime", day);
        answer.put("weatherTemperatureFahrenheit", fahrenheit(place[0], solarDate(place[1], now), day));
        answer.put("weatherText", "Clear");
        answer.put("placeName", placeName(place));
        answer.put("icon", day ? ICON_SUNNY : ICON_CLEAR_NIGHT);
        return CloudServer.Answer.json(answer);
    }

    CloudServer.Answer forecast(CloudServer.Request request) {
        double[] place = coordinate(request);
        if (place == null) {
            return CloudServer.Answer.status(400, "coordinate is needed");
        }
        ZoneOffset offset = ZoneOffset.ofTotalSeconds((int) Math.round(place[1] / 15) * 3600);
        LocalDate today = solarDate(place[1], Instant.now());
        List<Map<String, Object>> forecasts = new ArrayList<>();
        for (int n = 0; n < FORECAST_DAYS; n++) {
            LocalDate date = today.plusDays(n);
            ZonedDateTime morning = date.atTime(7, 0).atZone(offset);
            Map<String, Object> forecast = new HashMap<>();
            forecast.put("date8601", morning.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            forecast.put("epochDate", morning.toEpochSecond());
            forecast.put("dayForecast", "Sunny");
            forecast.put("dayTemperatureFahrenheit", fahrenheit(place[0], date, true));
            forecast.put("nightForecast", "Clear");
            forecast.put("nightTemperatureFahrenheit", fahrenheit(place[0], date, false));
            forecast.put("dayIcon", ICON_SUNNY);
            forecast.put("nigthIcon", ICON_CLEAR_NIGHT);
            forecasts.add(forecast);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("placeName", placeName(place));
        answer.put("forecasts", forecasts);
        return CloudServer.Answer.json(answer);
    }

    @SuppressWarnings("unchecked")
    private static double[] coordinate(CloudServer.Request request) {
        Object coordinate = request.body.get("coordinate");
        if (!(coordinate instanceof Map)) {
            return null;
        }
        Map<String, Object> map = (Map<String, Object>) coordinate;
        return new double[]{((Number) map.get("latitude")).doubleValue(), ((Number) map.get("longitude")).doubleValue()};
    }

    /** day between 6 and 18 o'clock sun time */
    private static boolean isDayTime(double longitude, Instant when) {
        double hour = (when.atOffset(ZoneOffset.UTC).getHour() + when.atOffset(ZoneOffset.UTC).getMinute() / 60.0
                + longitude / 15 + 24) % 24;
        return hour >= 6 && hour < 18;
    }

    private static LocalDate solarDate(double longitude, Instant when) {
        return when.plusSeconds(Math.round(longitude / 15 * 3600)).atOffset(ZoneOffset.UTC).toLocalDate();
    }

    /** about 30 C at the equator, 0.5 C less a degree of latitude, up to 10 C less in midwinter */
    static float fahrenheit(double latitude, LocalDate date, boolean day) {
        // days from midsummer of the place's hemisphere (21 June north, 21 December south)
        int midsummer = latitude >= 0 ? 172 : 355;
        int fromMidsummer = Math.abs(date.getDayOfYear() - midsummer);
        fromMidsummer = Math.min(fromMidsummer, 365 - fromMidsummer);
        double celsius = 30 - 0.5 * Math.abs(latitude) - 10.0 * fromMidsummer / 182 * Math.min(1, Math.abs(latitude) / 45)
                - (day ? 0 : 6);
        return (float) (Math.round((celsius * 9 / 5 + 32) * 10) / 10.0);
    }

    private static String placeName(double[] place) {
        return String.format(java.util.Locale.US, "%.2f, %.2f", place[0], place[1]);
    }
}

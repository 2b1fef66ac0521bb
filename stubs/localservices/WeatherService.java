/*
 * Stand-in for the outside weather forecast service the app reads. A small HTTP server on
 * 127.0.0.1 that answers GET /forecast/<lat>,<lng>[,<timeSeconds>] with a forecast computed from
 * the place and the time (now when no time is given), in the form the app's models read:
 * offset (hours, as text), timezone, currently, hourly.data (48 hours from the hour of the time)
 * and daily.data (8 days from that local day), or, when a time is given (one day's hours), the 24
 * hours and the one day of that local day; Fahrenheit, mph, mbar, inches per hour, Unix
 * seconds, Dark-Sky-style icon names. Latitude and season drive the temperature, the sun's course
 * at the place drives day and night, and smooth functions of place and time drive clouds, rain
 * and wind. Malformed coordinates get 400.
 */
package localservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Locale;

public final class WeatherService {
    private static final String PREFIX = "/forecast/";
    private static final int HOURS = 48;
    private static final int DAYS = 8;
    /** A new moon (2000-01-06 18:14 UTC) and the mean lunation length. */
    private static final long NEW_MOON_EPOCH = 947182440L;
    private static final double LUNATION_DAYS = 29.530588853;

    private WeatherService() {
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port (see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, WeatherService::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error("only GET is served"));
                return;
            }
            String[] parts = exchange.getRequestURI().getPath().substring(PREFIX.length()).split(",", -1);
            double lat;
            double lng;
            long time;
            try {
                if (parts.length != 2 && parts.length != 3) {
                    throw new NumberFormatException("expected lat,lng[,time]");
                }
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
                time = parts.length == 3 ? Long.parseLong(parts[2].trim()) : System.currentTimeMillis() / 1000L;
            } catch (NumberFormatException e) {
                send(exchange, 400, error("malformed coordinates: " + e.getMessage()));
                return;
            }
            if (!(lat >= -90 && lat <= 90) || !(lng >= -180 && lng <= 180)) {
                send(exchange, 400, error("coordinates out of range"));
                return;
            }
            send(exchange, 200, new Place(lat, lng).forecast(time, parts.length == 3).toString());
        } finally {
            exchange.close();
        }
    }

    /** A JSON error body; the IP-location stand-in answers the same way. */
    static String error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json.toString();
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The weather of one place as a function of time. */
    private static final class Place {
        final double lat;
        final double lng;
        /** Whole hours from UTC, from the longitude. */
        final int offsetHours;
        final double seedA;
        final double seedB;

        Place(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
            // The offset comes from the longitude alone, in whole hours, so a place keeps one
            // offset all year, with no daylight saving and no political zone borders. A real
            // forecast service gives the place's actual time zone instead. For example, longitude
            // -74 gives round(-4.93) = -5.
            this.offsetHours = (int) Math.round(lng / 15.0);
            this.seedA = lat * 0.37 + lng * 0.11;
            this.seedB = lat * 0.13 - lng * 0.29;
        }

        JsonObject forecast(long time, boolean oneDay) {
            JsonObject json = new JsonObject();
            json.addProperty("timezone", offsetHours == 0 ? "Etc/GMT"
                    : "Etc/GMT" + (offsetHours > 0 ? "-" : "+") + Math.abs(offsetHours));
            json.addProperty("offset", String.valueOf(offsetHours));
            json.add("currently", hour(time));

            JsonArray hours = new JsonArray();
            long firstHour = oneDay ? localMidnight(time) : Math.floorDiv(time, 3600L) * 3600L;
            for (int i = 0; i < (oneDay ? 24 : HOURS); i++) {
                hours.add(hour(firstHour + i * 3600L));
            }
            JsonObject hourly = new JsonObject();
            hourly.add("data", hours);
            json.add("hourly", hourly);

            JsonArray days = new JsonArray();
            long firstDay = localMidnight(time);
            for (int i = 0; i < (oneDay ? 1 : DAYS); i++) {
                days.add(day(firstDay + i * 86400L));
            }
            JsonObject daily = new JsonObject();
            daily.add("data", days);
            json.add("daily", daily);
            return json;
        }

        // ---- one moment

        JsonObject hour(long t) {
            double temperature = temperature(t);
            double cloud = cloudCover(t);
            double humidity = humidity(t);
            double wind = windSpeed(t);
            double probability = precipProbability(t);
            String icon = icon(t);
            JsonObject json = new JsonObject();
            json.addProperty("time", t);
            json.addProperty("summary", summary(icon, probability));
            json.addProperty("icon", icon);
            json.addProperty("precipIntensity", precipIntensity(t));
            json.addProperty("precipProbability", text(probability));
            json.addProperty("precipType", precipType(temperature));
            json.addProperty("temperature", round(temperature, 2));
            json.addProperty("apparentTemperature", round(apparentTemperature(temperature, humidity, wind), 2));
            json.addProperty("dewPoint", round(dewPoint(temperature, humidity), 2));
            json.addProperty("humidity", round(humidity, 2));
            json.addProperty("pressure", round(pressure(t), 1));
            json.addProperty("windSpeed", round(wind, 2));
            json.addProperty("windBearing", windBearing(t));
            json.addProperty("cloudCover", round(cloud, 2));
            json.addProperty("uvIndex", uvIndex(t));
            json.addProperty("ozone", round(ozone(t), 1));
            return json;
        }

        JsonObject day(long midnight) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            double apparentMax = -Double.MAX_VALUE;
            double maxProbability = 0;
            double intensity = 0;
            double humidity = 0;
            double pressure = 0;
            double wind = 0;
            double cloud = 0;
            double dewPoint = 0;
            double ozone = 0;
            int uv = 0;
            for (int h = 0; h < 24; h++) {
                long t = midnight + h * 3600L;
                double temperature = temperature(t);
                double hourHumidity = humidity(t);
                double hourWind = windSpeed(t);
                min = Math.min(min, temperature);
                max = Math.max(max, temperature);
                apparentMax = Math.max(apparentMax, apparentTemperature(temperature, hourHumidity, hourWind));
                maxProbability = Math.max(maxProbability, precipProbability(t));
                intensity += precipIntensity(t) / 24;
                humidity += hourHumidity / 24;
                pressure += pressure(t) / 24;
                wind += hourWind / 24;
                cloud += cloudCover(t) / 24;
                dewPoint += dewPoint(temperature, hourHumidity) / 24;
                ozone += ozone(t) / 24;
                uv = Math.max(uv, uvIndex(t));
            }
            long noon = midnight + 12 * 3600L;
            String icon = dayIcon(cloud, maxProbability, (min + max) / 2);
            JsonObject json = new JsonObject();
            json.addProperty("time", midnight);
            json.addProperty("summary", summary(icon, maxProbability));
            json.addProperty("icon", icon);
            json.addProperty("sunriseTime", sunrise(midnight));
            json.addProperty("sunsetTime", sunset(midnight));
            json.addProperty("moonPhase", moonPhase(noon));
            json.addProperty("precipIntensity", round(intensity, 4));
            json.addProperty("precipProbability", text(maxProbability));
            json.addProperty("precipType", precipType((min + max) / 2));
            json.addProperty("temperatureMin", round(min, 2));
            json.addProperty("temperatureMax", round(max, 2));
            json.addProperty("apparentTemperatureMax", round(apparentMax, 2));
            json.addProperty("dewPoint", round(dewPoint, 2));
            json.addProperty("humidity", round(humidity, 2));
            json.addProperty("pressure", round(pressure, 1));
            json.addProperty("windSpeed", round(wind, 2));
            json.addProperty("windBearing", windBearing(noon));
            json.addProperty("cloudCover", round(cloud, 2));
            json.addProperty("uvIndex", uv);
            json.addProperty("ozone", round(ozone, 1));
            return json;
        }

        // ---- the weather's ingredients

        /** Hours since the epoch, the clock of the smooth weather patterns. */
        double hours(long t) {
            return t / 3600.0;
        }

        double cloudCover(long t) {
            double h = hours(t);
            return clamp(0.5 + 0.35 * Math.sin(h / 17 + seedA) + 0.25 * Math.sin(h / 5.3 + seedB), 0, 1);
        }

        double humidity(long t) {
            return clamp(0.35 + 0.5 * cloudCover(t) + 0.1 * Math.sin(hours(t) / 7 + seedB), 0.1, 1);
        }

        double precipProbability(long t) {
            return round(clamp((cloudCover(t) - 0.6) * 2.5, 0, 1), 2);
        }

        /** Inches per hour; only hours with an even or better chance get any. */
        double precipIntensity(long t) {
            double probability = precipProbability(t);
            return probability >= 0.5 ? round(0.02 + 0.15 * (probability - 0.5), 4) : 0;
        }

        String precipType(double temperature) {
            return temperature <= 32 ? "snow" : temperature <= 36 ? "sleet" : "rain";
        }

        double temperature(long t) {
            double latAbs = Math.abs(lat);
            double annualMean = 84 - 0.65 * latAbs;
            double season = 0.22 * latAbs * Math.cos(2 * Math.PI * (dayOfYear(t) - 200) / 365.25) * Math.signum(lat);
            double localHour = Math.floorMod(t + offsetHours * 3600L, 86400L) / 3600.0;
            double daily = 9 * (1 - 0.5 * cloudCover(t)) * Math.cos(2 * Math.PI * (localHour - 15) / 24);
            double drift = 4 * Math.sin(hours(t) / 31 + seedB);
            return annualMean + season + daily + drift;
        }

        double apparentTemperature(double temperature, double humidity, double wind) {
            if (temperature <= 50 && wind > 3) {
                double v = Math.pow(wind, 0.16);
                return 35.74 + 0.6215 * temperature - 35.75 * v + 0.4275 * temperature * v;
            }
            if (temperature >= 80 && humidity > 0.4) {
                return temperature + (humidity - 0.4) * 15;
            }
            return temperature;
        }

        double dewPoint(double temperature, double humidity) {
            double celsius = (temperature - 32) * 5 / 9;
            double dewCelsius = celsius - (100 - humidity * 100) / 5;
            return dewCelsius * 9 / 5 + 32;
        }

        double pressure(long t) {
            return 1013 + 9 * Math.sin(hours(t) / 41 + seedA) - 10 * (cloudCover(t) - 0.5);
        }

        double windSpeed(long t) {
            return 4 + 8 * (0.5 + 0.5 * Math.sin(hours(t) / 11 + seedA * 2)) + 6 * cloudCover(t);
        }

        int windBearing(long t) {
            return (int) Math.floorMod(Math.round(180 + 170 * Math.sin(hours(t) / 29 + seedB)), 360L);
        }

        double ozone(long t) {
            return 300 + 40 * Math.sin(Math.toRadians(lat)) + 10 * Math.sin(hours(t) / 97 + seedA);
        }

        int uvIndex(long t) {
            double cosZenith = cosSolarZenith(t);
            if (cosZenith <= 0) {
                return 0;
            }
            return (int) Math.round(12 * Math.pow(cosZenith, 1.5) * (1 - 0.6 * cloudCover(t)));
        }

        String icon(long t) {
            double probability = precipProbability(t);
            double cloud = cloudCover(t);
            boolean day = isDay(t);
            if (precipIntensity(t) > 0) {
                return precipType(temperature(t));
            }
            if (humidity(t) >= 0.9 && windSpeed(t) < 8) {
                return "fog";
            }
            if (windSpeed(t) >= 20 && probability < 0.3) {
                return "wind";
            }
            if (cloud >= 0.75) {
                return "cloudy";
            }
            if (cloud >= 0.35) {
                return day ? "partly-cloudy-day" : "partly-cloudy-night";
            }
            return day ? "clear-day" : "clear-night";
        }

        String dayIcon(double cloud, double maxProbability, double temperature) {
            if (maxProbability >= 0.5) {
                return precipType(temperature);
            }
            if (cloud >= 0.75) {
                return "cloudy";
            }
            return cloud >= 0.35 ? "partly-cloudy-day" : "clear-day";
        }

        String summary(String icon, double probability) {
            switch (icon) {
                case "rain":
                    return probability >= 0.9 ? "Rain" : "Light Rain";
                case "snow":
                    return probability >= 0.9 ? "Snow" : "Light Snow";
                case "sleet":
                    return "Sleet";
                case "fog":
                    return "Foggy";
                case "wind":
                    return "Windy";
                case "cloudy":
                    return "Overcast";
                case "partly-cloudy-day":
                case "partly-cloudy-night":
                    return "Partly Cloudy";
                default:
                    return "Clear";
            }
        }

        // ---- sun and moon

        /** Unix seconds of the local midnight that starts t's day. */
        long localMidnight(long t) {
            long offset = offsetHours * 3600L;
            return Math.floorDiv(t + offset, 86400L) * 86400L - offset;
        }

        int dayOfYear(long t) {
            return LocalDate.ofEpochDay(Math.floorDiv(t + offsetHours * 3600L, 86400L)).getDayOfYear();
        }

        double declination(long t) {
            return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear(t)) / 365.0);
        }

        /** Local standard time (hours) at which the sun is highest. */
        double solarNoonHour() {
            return 12 - (lng - 15.0 * offsetHours) / 15.0;
        }

        /** Half the length of the day in hours: 0 in polar night, 12 in polar day. */
        double halfDayHours(long midnight) {
            double cosHourAngle = -Math.tan(Math.toRadians(lat)) * Math.tan(declination(midnight + 12 * 3600L));
            return Math.toDegrees(Math.acos(clamp(cosHourAngle, -1, 1))) / 15.0;
        }

        long sunrise(long midnight) {
            return midnight + Math.round((solarNoonHour() - halfDayHours(midnight)) * 3600);
        }

        long sunset(long midnight) {
            return midnight + Math.round((solarNoonHour() + halfDayHours(midnight)) * 3600);
        }

        boolean isDay(long t) {
            long midnight = localMidnight(t);
            return t >= sunrise(midnight) && t < sunset(midnight);
        }

        double cosSolarZenith(long t) {
            double localHour = (t - localMidnight(t)) / 3600.0;
            double hourAngle = Math.toRadians(15 * (localHour - solarNoonHour()));
            double latRad = Math.toRadians(lat);
            double dec = declination(t);
            return Math.sin(latRad) * Math.sin(dec) + Math.cos(latRad) * Math.cos(dec) * Math.cos(hourAngle);
        }

        /** The lunation fraction as text, e.g. "0.25" for the first quarter. */
        String moonPhase(long t) {
            double lunations = (t - NEW_MOON_EPOCH) / 86400.0 / LUNATION_DAYS;
            return text(lunations - Math.floor(lunations));
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    private static String text(double fraction) {
        return String.format(Locale.US, "%.2f", fraction);
    }
}

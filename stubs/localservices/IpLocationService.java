/*
 * Stand-in for the outside IP-location service the app asks for the device's place. A small HTTP
 * server on 127.0.0.1 that answers GET /json with the place of the caller's IPv4 address (or of
 * the address in the query parameter "ip") as {country_code, country, city, latitude, longitude},
 * looked up in the small table of address ranges below. 127.0.0.0/8 (and the IPv6 loopback) is
 * in the table, so local runs resolve; an address in no range gets 404 {"error": ...}, a
 * malformed "ip" 400.
 */
package localservices;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class IpLocationService {
    private static final Range[] TABLE = {
            new Range("127.0.0.0/8", "US", "United States", "New York", 40.7128, -74.0060),
            new Range("10.0.0.0/8", "DE", "Germany", "Berlin", 52.5200, 13.4050),
            new Range("172.16.0.0/12", "JP", "Japan", "Tokyo", 35.6762, 139.6503),
            new Range("192.168.0.0/16", "FR", "France", "Paris", 48.8566, 2.3522),
            new Range("192.0.2.0/24", "CA", "Canada", "Toronto", 43.6532, -79.3832),
            new Range("198.51.100.0/24", "BR", "Brazil", "Sao Paulo", -23.5505, -46.6333),
            new Range("203.0.113.0/24", "AU", "Australia", "Sydney", -33.8688, 151.2093),
    };

    private IpLocationService() {
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port (see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json", IpLocationService::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                WeatherService.send(exchange, 405, WeatherService.error("only GET is served"));
                return;
            }
            String ip = queryParameter(exchange.getRequestURI().getRawQuery(), "ip");
            if (ip == null) {
                InetAddress remote = exchange.getRemoteAddress().getAddress();
                ip = remote.isLoopbackAddress() ? "127.0.0.1" : remote.getHostAddress();
            }
            long address = parseIpv4(ip);
            if (address < 0 && !ip.contains(":")) {
                WeatherService.send(exchange, 400, WeatherService.error("malformed address: " + ip));
                return;
            }
            for (Range range : TABLE) {
                if (address >= 0 && range.contains(address)) {
                    WeatherService.send(exchange, 200, range.toJson().toString());
                    return;
                }
            }
            // IPv6 addresses other than the loopback are in no range either.
            WeatherService.send(exchange, 404, WeatherService.error("no location known for " + ip));
        } finally {
            exchange.close();
        }
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name)) {
                return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8).trim();
            }
        }
        return null;
    }

    /** The address as an unsigned 32-bit number, or -1 when it is not a dotted IPv4 address. */
    private static long parseIpv4(String text) {
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}")) {
                return -1;
            }
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return -1;
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    /** One address range (CIDR) and its place. */
    private static final class Range {
        final long network;
        final long mask;
        final String countryCode;
        final String country;
        final String city;
        final double latitude;
        final double longitude;

        Range(String cidr, String countryCode, String country, String city, double latitude, double longitude) {
            int slash = cidr.indexOf('/');
            int bits = Integer.parseInt(cidr.substring(slash + 1));
            this.mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            this.network = parseIpv4(cidr.substring(0, slash)) & mask;
            this.countryCode = countryCode;
            this.country = country;
            this.city = city;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        boolean contains(long address) {
            return (address & mask) == network;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("country_code", countryCode);
            json.addProperty("country", country);
            json.addProperty("city", city);
            json.addProperty("latitude", latitude);
            json.addProperty("longitude", longitude);
            return json;
        }
    }
}

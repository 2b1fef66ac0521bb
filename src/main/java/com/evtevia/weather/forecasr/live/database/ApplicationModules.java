/*
 * Stores and reads the app's persistent data in a single SQLite database, reached through one
 * eagerly created instance whose database() method opens the file lazily. Addresses and forecasts
 * are kept as Gson JSON in their rows and decoded on the way out, with unreadable JSON read as
 * null. getAddressList merges the current address from PreferenceHelper with the saved rows.
 * getAddressId and getAddressById give every address a key that works for both kinds.
 */
package com.evtevia.weather.forecasr.live.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtevia.weather.forecasr.live.models.FamousCity;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.location.Location;
import com.evtevia.weather.forecasr.live.models.weather.WeatherEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's stored data: saved addresses, the forecast cache (one current forecast per address
 * name, and hourly forecasts per address name and time) and the famous cities. The current
 * address itself is the KEY_OBJECT_ADDRESS setting.
 */
public class ApplicationModules {
    private static final String KEY_OBJECT_ADDRESS = "KEY_OBJECT_ADDRESS";
    private static final String KEY_CURRENT_LOCATION = "KEY_CURRENT_LOCATION";
    /** Hourly forecasts saved longer ago than this are dropped by clearOldDataOfHourlyWeather. */
    private static final long HOURLY_CACHE_MAX_AGE_MS = 24L * 60 * 60 * 1000;

    /**
     * Created when the class loads; getInstants always returns this one object, so every caller
     * shares the database helper.
     */
    private static final ApplicationModules INSTANCE = new ApplicationModules();
    private final Gson gson = new Gson();
    /**
     * Opened lazily by database() and replaced when a different application context asks for it.
     */
    private Database database;
    private Context databaseContext;

    private ApplicationModules() {
    }

    public static ApplicationModules getInstants() {
        return INSTANCE;
    }

    /** The current address, or null when none has been found yet. */
    public static Address getCurrentAddress(Context context) {
        Address address = PreferenceHelper.getObjectSPR(KEY_OBJECT_ADDRESS, Address.class, context);
        if (address != null) {
            // The flag is set on every read, whatever was stored, so callers can tell the current
            // address from saved ones.
            address.isCurrentAddress = true;
        }
        return address;
    }

    /**
     * The current address first (only when current location is on and one exists), then the
     * saved addresses in the order they were added.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        // An absent setting reads as false, so the current address is left out until the setting
        // is saved as true.
        if (PreferenceHelper.getBooleanSPR(KEY_CURRENT_LOCATION, context)) {
            Address current = getCurrentAddress(context);
            if (current != null) {
                addresses.add(current);
            }
        }
        // Saved addresses are read from the database on every call; nothing is cached.
        addresses.addAll(INSTANCE.getSavedAddresses(context));
        return addresses;
    }

    /**
     * A stable id for the address: its coordinates ("lat,lng" to five decimals) when it has them,
     * else its name. getAddressById resolves it.
     */
    public static String getAddressId(Address address) {
        if (address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            Location location = address.getGeometry().getLocation();
            // Locale.US keeps the decimal point a dot on every device. Example: 10.123456 and
            // 106.7 give "10.12346,106.70000".
            return String.format(Locale.US, "%.5f,%.5f", location.getLat(), location.getLng());
        }
        // Without coordinates the name is the id, so two such addresses with the same name share
        // one id.
        return address.getFormatted_address();
    }

    /** The address of getAddressList whose getAddressId is id, or null. */
    public Address getAddressById(Context context, String id) {
        if (id == null) {
            return null;
        }
        for (Address address : getAddressList(context)) {
            if (id.equals(getAddressId(address))) {
                return address;
            }
        }
        return null;
    }

    /** Adds a saved address, or updates the one with the same id in place. */
    public void saveAddress(Context context, Address address) {
        SQLiteDatabase db = database(context);
        String id = getAddressId(address);
        ContentValues values = new ContentValues();
        values.put("json", gson.toJson(address));
        // Updating in place keeps the row's _id, and with it the address's place in the saved
        // order. Only when no row has the id is a new row inserted, at the end.
        if (db.update("addresses", values, "address_id = ?", new String[]{id}) == 0) {
            values.put("address_id", id);
            db.insert("addresses", null, values);
        }
    }

    public void removeAddress(Context context, Address address) {
        database(context).delete("addresses", "address_id = ?", new String[]{getAddressId(address)});
    }

    private List<Address> getSavedAddresses(Context context) {
        List<Address> addresses = new ArrayList<>();
        try (Cursor cursor = database(context).query("addresses", new String[]{"json"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                Address address = fromJson(cursor.getString(0), Address.class);
                // Rows whose JSON cannot be read are skipped rather than failing the whole list.
                if (address != null) {
                    addresses.add(address);
                }
            }
        }
        return addresses;
    }

    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> cities = new ArrayList<>();
        try (Cursor cursor = database(context).query("famous_cities",
                new String[]{"name", "country", "lat", "lng"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                cities.add(new FamousCity(cursor.getString(0), cursor.getString(1),
                        cursor.getDouble(2), cursor.getDouble(3)));
            }
        }
        return cities;
    }

    /** Replaces the stored famous cities with these, keeping their order. */
    public void saveFamousCities(Context context, List<FamousCity> cities) {
        SQLiteDatabase db = database(context);
        // The delete and the inserts form one transaction: if anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old cities stay.
        db.beginTransaction();
        try {
            db.delete("famous_cities", null, null);
            for (FamousCity city : cities) {
                ContentValues values = new ContentValues();
                values.put("name", city.getName());
                values.put("country", city.getCountry());
                values.put("lat", city.getLat());
                values.put("lng", city.getLng());
                db.insert("famous_cities", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The last forecast saved for the address name, or null. */
    public WeatherEntity getWeatherData(Context context, String addressName) {
        if (addressName == null) {
            return null;
        }
        try (Cursor cursor = database(context).query("weather", new String[]{"json"},
                "address_name = ?", new String[]{addressName}, null, null, null)) {
            // address_name is the primary key, so there is at most one row.
            return cursor.moveToFirst() ? fromJson(cursor.getString(0), WeatherEntity.class) : null;
        }
    }

    public void saveWeatherData(Context context, String addressName, WeatherEntity weather) {
        if (addressName == null || weather == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("address_name", addressName);
        values.put("saved_at", System.currentTimeMillis());
        values.put("json", gson.toJson(weather));
        // CONFLICT_REPLACE swaps out the previous row for the same name, keeping one forecast per
        // address.
        database(context).insertWithOnConflict("weather", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The hourly forecast saved for the address name and time (Unix seconds), or null. */
    public WeatherEntity getHourlyWeatherData(Context context, long time, String addressName) {
        if (addressName == null) {
            return null;
        }
        try (Cursor cursor = database(context).query("hourly_weather", new String[]{"json"},
                "address_name = ? AND time = ?", new String[]{addressName, String.valueOf(time)},
                null, null, null)) {
            return cursor.moveToFirst() ? fromJson(cursor.getString(0), WeatherEntity.class) : null;
        }
    }

    /**
     * Saves an hourly forecast. requestId is the request's time in Unix seconds, as
     * WeatherRequestClient.requestHourlyWeather reports it.
     */
    public void saveHourlyWeatherData(Context context, String requestId, String addressName, WeatherEntity weather) {
        if (addressName == null || weather == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("address_name", addressName);
        // A requestId that is not a whole number makes parseLong throw before anything is written.
        values.put("time", Long.parseLong(requestId));
        values.put("saved_at", System.currentTimeMillis());
        values.put("json", gson.toJson(weather));
        // This replaces any earlier forecast for the same name and time, the table's primary key.
        database(context).insertWithOnConflict("hourly_weather", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Drops the hourly forecasts saved more than a day ago. */
    public void clearOldDataOfHourlyWeather(Context context) {
        // Example: run at 100,000,000 ms, this deletes rows saved before 13,600,000 ms.
        long oldest = System.currentTimeMillis() - HOURLY_CACHE_MAX_AGE_MS;
        database(context).delete("hourly_weather", "saved_at < ?", new String[]{String.valueOf(oldest)});
    }

    private <T> T fromJson(String json, Class<T> type) {
        try {
            // JsonParseException covers both malformed JSON and mismatched types; either reads as
            // null.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The database of the context's application; a new application (as in each test) gets its own. */
    private synchronized SQLiteDatabase database(Context context) {
        // Keyed on the application context, so every activity or fragment of one application
        // shares one helper.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context closes the old helper before a new one is opened.
        if (database == null || databaseContext != appContext) {
            if (database != null) {
                database.close();
            }
            database = new Database(appContext);
            databaseContext = appContext;
        }
        // Opens the file, creating the tables on first use; the method is synchronized so two
        // threads cannot build two helpers at once.
        return database.getWritableDatabase();
    }

    private static class Database extends SQLiteOpenHelper {
        Database(Context context) {
            // The file is weather.db at schema version 1; onCreate runs only when the file does
            // not exist yet.
            super(context, "weather.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id keeps insertion order for listing, and the unique address_id lets saveAddress
            // update by id.
            db.execSQL("CREATE TABLE addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " address_id TEXT NOT NULL UNIQUE, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE weather (address_name TEXT PRIMARY KEY,"
                    + " saved_at INTEGER NOT NULL, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE hourly_weather (address_name TEXT NOT NULL, time INTEGER NOT NULL,"
                    + " saved_at INTEGER NOT NULL, json TEXT NOT NULL, PRIMARY KEY (address_name, time))");
            db.execSQL("CREATE TABLE famous_cities (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name TEXT NOT NULL, country TEXT, lat REAL NOT NULL, lng REAL NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far: there is nothing to migrate.
        }
    }
}

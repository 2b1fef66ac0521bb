package com.evtevia.weather.forecasr.live.models.weather;

/**
 * The conditions of one hour: the forecast gives each hour the same fields as the current
 * conditions.
 */
public class DataHour extends Currently {
}

/*
 * Holds a broadcast or on-demand delivery model, with UNKNOWN as the fallback. Each constant's
 * string id is its lowercase name, and a static map turns text forms back into constants. Text
 * lookups go through the map; integer lookups go through ordinals.
 */
package com.zenveria.android.enums;

import com.zenveria.android.utils.HasIntegerId;
import com.zenveria.android.utils.HasStringId;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum DeliveryModel implements HasIntegerId, HasStringId {
    UNKNOWN,
    BROADCAST,
    ON_DEMAND;

    private final String sid;

    DeliveryModel() {
        sid = this.name().toLowerCase(Locale.US);
    }

    @Override
    public String toString() {
        return sid;
    }

    /**
     * There is no entry for "unknown", so text lookups yield UNKNOWN only as a default. Both
     * "ondemand" and the sid "on_demand" map to ON_DEMAND.
     */
    private static final Map<String, DeliveryModel> map = new HashMap<>(4);

    static {
        map.put("broadcast", BROADCAST);
        map.put("ondemand", ON_DEMAND);
        map.put("on_demand", ON_DEMAND);
    }

    public static DeliveryModel parse(final String value) {
        return parse(value, UNKNOWN);
    }

    /**
     * Lowercases with the default locale before the lookup, so "OnDemand" gives ON_DEMAND; null
     * gives the default.
     */
    public static DeliveryModel parse(String value, DeliveryModel defaultValue) {

        if (value == null) {
            return defaultValue;
        }

        DeliveryModel result = map.get(value.toLowerCase());

        return result != null ? result : defaultValue;
    }

    /**
     * Does not lowercase, so "Broadcast" falls to the default while "broadcast" matches.
     */
    public static DeliveryModel valueOf(String code, DeliveryModel defaultValue) {

        if (code == null) {
            return defaultValue;
        }

        DeliveryModel result = map.get(code);

        return result != null ? result : defaultValue;
    }

    public static DeliveryModel valueOf(int index) {
        return valueOf(index, UNKNOWN);
    }

    /**
     * Index 0, UNKNOWN's ordinal, returns the default; 1 gives BROADCAST, 2 gives ON_DEMAND, and 3
     * or more gives the default.
     */
    public static DeliveryModel valueOf(int index, DeliveryModel defaultValue) {

        if (index <= 0) {
            return defaultValue;
        }

        DeliveryModel[] values = DeliveryModel.values();

        return index < values.length ? values[index] : defaultValue;
    }

    @Override
    public int getIntegerId() {
        return ordinal();
    }

    @Override
    public String getStringId() {
        return sid;
    }
}

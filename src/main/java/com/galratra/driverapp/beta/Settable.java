package com.galratra.driverapp.beta;

import android.content.Context;

/**
 * A preference key with its default. Values live as strings in the default SharedPreferences (see
 * SETTINGSMANAGER.get/put); a default given as a number or boolean is kept in its string form.
 */
public class Settable {
    private final String oKey;
    private final String oDefaultValue;

    public Settable(String _key, String _defaultValue) {
        oKey = _key;
        oDefaultValue = _defaultValue;
    }

    public Settable(String _key, int _defaultValue) {
        this(_key, String.valueOf(_defaultValue));
    }

    public Settable(String _key, double _defaultValue) {
        this(_key, String.valueOf(_defaultValue));
    }

    public Settable(String _key, boolean _defaultValue) {
        this(_key, String.valueOf(_defaultValue));
    }

    public String getKey() {
        return oKey;
    }

    public String getDefaultValue() {
        return oDefaultValue;
    }

    public String getValue(Context _c) {
        return SETTINGSMANAGER.get(_c, this);
    }

    public boolean putValue(Context _c, String _value) {
        return SETTINGSMANAGER.put(_c, this, _value);
    }

    public boolean putValue(Context _c, int _value) {
        return putValue(_c, String.valueOf(_value));
    }

    public boolean putValue(Context _c, boolean _value) {
        return putValue(_c, String.valueOf(_value));
    }

    /**
     * True only for "true" in any case, as Boolean.valueOf reads it.
     */
    public Boolean parseBoolean(Context _c) {
        return Boolean.valueOf(getValue(_c));
    }

    /**
     * Throws NumberFormatException when the stored value is not a whole number.
     */
    public Integer parseInteger(Context _c) {
        return Integer.valueOf(getValue(_c));
    }

    public Double parseDouble(Context _c) {
        return Double.valueOf(getValue(_c));
    }

    /**
     * Stores the default again.
     */
    public boolean reset(Context _c) {
        return putValue(_c, oDefaultValue);
    }

    /**
     * True once the value differs from the default.
     */
    public Boolean isSet(Context _c) {
        return !getValue(_c).equals(oDefaultValue);
    }
}

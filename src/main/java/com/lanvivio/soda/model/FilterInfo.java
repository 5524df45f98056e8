/*
 * Tracks which filters from the bundled filter list the user has not yet looked at. initialize
 * must run once before the other methods report anything. It reads the filter names from an asset
 * JSON, drops the built-in default names and the names already saved as checked, and keeps the
 * rest in memory. markChecked removes a name from that in-memory set and adds it to the checked
 * names stored in SharedPreferences, so later launches leave it out. isUnchecked, hasUnchecked and
 * getUncheckedFilterNames only read the in-memory set.
 */
package com.lanvivio.soda.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvivio.camera_common.util.AssetUtils;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.camera_common.util.PreferenceUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.data.model.Filter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A manager for filters.
 * <p>\uD544\uD130 \uAD00\uB9AC\uB97C \uC704\uD574\uC11C \uC0AC\uC6A9\uD558\uB294 \uB9E4\uB2C8\uC800 \uD074\uB798\uC2A4. </p>
 */
public class FilterInfo {
    private static final String TAG = "b";
    /**
     * Names shipped with the app; initialize never treats these as unchecked, even if they appear
     * in the asset list.
     */
    private static final String[] FILTER_DEFAULT = new String[]{"Original", "Picnic", "Wash", "Sunday", "Ariel", "Forest", "Wherever", "Cream", "Brunch", "Candy", "Sheep", "Love", "Alice", "Winter", "Sunset", "Here", "Ending", "LALA", "Rainbow", "Walk", "Aloha", "Rain", "Milk", "Vanilla", "Rosewood", "Berry", "Diary", "Blossom", "Macaron", "Wine", "Aurora", "Lavender"};

    /**
     * Singleton instance.
     * <p><code>new</code>\uB85C \uC0DD\uC131\uD558\uC9C0 \uB9D0\uC790. \uC2F1\uAE00\uD1A4\uC774\uB2E4.</p>
     * <p>It's a singleton instance. Don't create using <code>new</code>.</p>
     */
    public static FilterInfo instance = new FilterInfo();
    private final SharedPreferences preferences;
    /**
     * Holds filter nicknames; it is filled only by initialize and shrunk only by markChecked, and
     * every query method reads it.
     */
    private final Set<String> uncheckedFilterNameSet;
    /**
     * Set by the first initialize call, which makes a second call throw instead of refilling the
     * set.
     */
    private boolean initialized;

    private FilterInfo() {
        this.uncheckedFilterNameSet = new HashSet<>();
        this.preferences = PreferenceUtils
                .getPreferences(App.getAppContext(), "FilterInfo");
    }

    public static FilterInfo getInstance() {
        return instance;
    }

    /**
     * \uD604\uC7AC \uD544\uD130 \uB9AC\uC2A4\uD2B8 \uC911 Unchecked\uB85C \uBA54\uC2DC \uC9D1\uD569\uC5D0 \uBCF4\uAD00\uC911\uC778 \uD544\uD130\uB97C Checked\uB85C \uD45C\uC2DC\uBAA9\uB85D\uC5D0\uC11C \uBEFC\uB2E4.
     *
     * @param filter Filter to check.
     */
    public void markChecked(Filter filter) {
        // Before initialize, or once every filter has been checked, there is nothing to remove or
        // store.
        if (this.uncheckedFilterNameSet.size() == 0) {
            return;
        }

        String filterName = filter.getNickname();
        // A name that isn't in the set, such as a default filter, leaves the preferences
        // untouched.
        boolean removed = this.uncheckedFilterNameSet.remove(filterName);
        if (!removed) {
            return;
        }
        logState();

        // The stored set is read, extended and written back whole, so names checked earlier are
        // kept.
        Set<String> nameSet = getCheckedFilterNames();
        nameSet.add(filterName);
        PreferenceUtils.putValue(preferences, "checkedFilterNames", nameSet, Set.class);
    }

    public boolean isUnchecked(Filter filter) {
        if (this.uncheckedFilterNameSet.size() <= 0) {
            return false;
        }

        for (String nickname : uncheckedFilterNameSet) {
            if (filter.getNickname().equals(nickname)){
                return true;
            }
        }

        return false;
    }

    public boolean hasUnchecked() {
        return !this.uncheckedFilterNameSet.isEmpty();
    }

    public List<String> getUncheckedFilterNames() {
        List<String> nameList = new ArrayList<>();
        // Returns a copy, so callers can't change the tracked set through the list.
        nameList.addAll(this.uncheckedFilterNameSet);
        return nameList;
    }

    /**
     * \uD544\uD130 \uB9AC\uC2A4\uD2B8\uB97C \uBD88\uB7EC\uC640 \uAE30\uC874\uC5D0 \uD655\uC778\uD55C \uD544\uD130\uB97C \uD3EC\uD568\uD558\uC9C0 \uC54A\uB294 \uD544\uD130 \uB9AC\uC2A4\uD2B8\uB97C \uB9CC\uB4E0\uB2E4.
     *
     * Load a filter list and keep the filters that are neither default nor already checked as unchecked.
     */
    public void initialize(Context context) {
        if (this.initialized) {
            throw new AssertionError("Already initialized");
        }
        // Example: asset list {Original, X, Y} with stored checked names {Y}. Removing the
        // defaults gives {X, Y}, and removing the checked names gives {X}, which becomes the
        // unchecked set.
        Set<String> loadedFilterNames = loadFilterList(context);
        loadedFilterNames.removeAll(getDefaultFilterNames());

        Set<String> checkedFilterNames = getCheckedFilterNames();
        loadedFilterNames.removeAll(checkedFilterNames);
        uncheckedFilterNameSet.addAll(loadedFilterNames);
        this.initialized = true;
        logState();
    }

    private Set<String> getDefaultFilterNames() {
        return new HashSet<>(Arrays.asList(FILTER_DEFAULT));
    }

    private Set<String> getCheckedFilterNames() {
        Set<String> nameSet = new HashSet<>();
        // Copied into a new set because markChecked adds to the result, and a set returned by
        // getStringSet must not be modified.
        nameSet.addAll(preferences.getStringSet("checkedFilterNames", new HashSet<String>()));
        return nameSet;
    }

    private Set<String> loadFilterList(Context context) {
        String text = AssetUtils.readAssetText(context, "json/FilterList.json", false);

        Gson gson = new Gson();

        Type type = new TypeToken<HashSet<String>>() {
        }.getType();
        Set<String> filterSet = gson.fromJson(text, type);
        // Gson returns null for empty input, so an empty asset yields an empty set instead of
        // null.
        if (filterSet == null) {
            filterSet = new HashSet<>();
        }
        return filterSet;
    }

    private void logState(){
        LogUtils.logDebug(TAG, "debug: " + this.uncheckedFilterNameSet);
    }
}

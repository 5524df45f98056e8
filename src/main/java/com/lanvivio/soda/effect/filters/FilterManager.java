/*
 * Loads image filter definitions from JSON assets and turns the selected one into a
 * RenderPipeline. FilterList.json gives the ordered nicknames, and each nickname names its own
 * "<nickname>Filter.json" asset. Two shared static instances, Blossom and Original, are copies of
 * one loaded base object, so the assets are read once however many copies are made. Each copy has
 * its own name list and map, while selectedFilter and the two sky flags set how buildImageFilter
 * configures a new pipeline. Only a pipeline made by applyFilter is kept, so later calls to the
 * sky and intensity setters change it in place.
 */
package com.lanvivio.soda.effect.filters;

import android.util.Pair;

import io.reactivex.Observable;

import com.lanvivio.camera_common.util.AssetUtils;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.effect.pipeline.RenderPipeline;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterManager implements Cloneable {
    private static final String TAG = "a";

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * The first call loads the assets and copies them, then selects Blossom with the sky mask and
     * sky detection both on.
     */
    public static FilterManager getBlossom() {

        if (blossomInstance == null) {
            blossomBase = new FilterManager("Blossom");

            try {
                blossomInstance = blossomBase.copy();
            } catch (CloneNotSupportedException e) {
                LogUtils.logError(TAG, "getInstanceFromHome: Clone Fail");
            }

            blossomInstance.selectFilter("Blossom");
            blossomInstance.setSkyMaskEnabled(true);
            blossomInstance.setSkyDetection(true);
        }

        return blossomInstance;
    }

    public static FilterManager getOriginal() {

        // When getBlossom has already run, its loaded base is reused and no asset is read again;
        // otherwise the assets are loaded here with "Original" selected.
        if (originalInstance == null) {
            try {
                if (blossomBase == null)
                    blossomBase = new FilterManager("Original");

                originalInstance = blossomBase.copy();
            } catch (CloneNotSupportedException e) {
                LogUtils.logError(TAG, "getInstanceFromPhoto: Clone Fail");
            }

            // Original turns the sky mask off but keeps sky detection on, unlike Blossom, which
            // turns both on.
            originalInstance.selectFilter("Original");
            originalInstance.setSkyMaskEnabled(false);
            originalInstance.setSkyDetection(true);
        }

        return originalInstance;
    }

    /**
     * Builds a new Original copy from the existing base, with fresh filters and no stored
     * pipeline, instead of reloading the assets.
     */
    public static void resetOriginal() {
        originalInstance = null;
        getOriginal();
    }

    /**
     * The object that holds the loaded assets; it is only copied, never handed out.
     */
    private static FilterManager blossomBase;
    private static FilterManager blossomInstance;
    private static FilterManager originalInstance;

    private List<String> filterNames;
    /**
     * Maps a nickname to its position in filterNames and its parsed Filter.
     */
    private Map<String, Pair<Integer, Filter>> filterMap;

    private Pair<Integer, Filter> selectedFilter;
    private RenderPipeline imageFilter;

    private boolean skyMaskEnabled;
    private boolean skyDetection;

    private FilterManager() {
        filterNames = new ArrayList<>();
        filterMap = new HashMap<>();
    }

    private FilterManager(String initialFilter) {
        filterNames = new ArrayList<>();
        filterMap = new HashMap<>();

        loadFilters(initialFilter);
        initDefaults();
    }

    private void initDefaults() {
    }

    public List<String> getFilterNames() {
        return filterNames;
    }

    public Map<String, Pair<Integer, Filter>> getFilterMap() {
        return filterMap;
    }

    public Pair<Integer, Filter> getSelectedFilter() {
        return selectedFilter;
    }

    protected FilterManager copy() throws CloneNotSupportedException {

        // Starts from the no-argument constructor, which loads no assets, and is filled from this
        // object's list and map.
        FilterManager clone = new FilterManager();

        for (int i = 0; i < filterNames.size(); i++) {
            String nickname = filterNames.get(i);
            // Each filter put in the copy is the value returned by resetOperationMix, not the
            // base's Filter object.
            Filter filter = filterMap.get(nickname).second.resetOperationMix();

                clone.filterNames.add(nickname);
                // The pair index is the name's position in the list, matching loadFilters.
                clone.filterMap.put(nickname, new Pair<>(i, filter));
            }
        // The copy always starts with "Blossom" selected; getBlossom and getOriginal then select
        // their own filter.
        clone.selectedFilter = clone.filterMap.get("Blossom");

        return clone;
    }

    private void loadFilters(String initialFilter) {
        Gson gson = new Gson();

        //Load Exported Filter List from Json File
        String json = AssetUtils.readAssetText(App.getAppContext(), "json/FilterList.json", false);
        Type type = new TypeToken<ArrayList<String>>(){}.getType();

        // Replaces the empty list set in the constructor; the order of this list fixes each
        // filter's index.
        filterNames = gson.fromJson(json, type);

        // Load each filter definition referenced in FilterList.json
        for (int i = 0; i < filterNames.size(); i++) {
            String nickname = filterNames.get(i);
            json = AssetUtils.readAssetText(App.getAppContext(), "json/" + nickname + "Filter.json", false);
            Filter currentFilter = gson.fromJson(json, Filter.class);

            // Underscores in the stored thumbnail become slashes, e.g. "thumb_blossom" becomes
            // "thumb/blossom".
            currentFilter.setThumbnail(currentFilter.getThumbnail().replace("_", "/"));
            filterMap.put(nickname, new Pair<>(i, currentFilter));
        }

        selectFilter(initialFilter);

        checkFilters(filterMap);
    }

    private void selectFilter(String nickname) {
        // An unknown nickname sets the selection to null.
        selectedFilter = filterMap.get(nickname);
    }

    public RenderPipeline createImageFilter() {
        // Builds a new pipeline without fixed lookup size each time and does not keep it, so the
        // setters below never reach it.
        return buildImageFilter(selectedFilter.second, false);
    }

    public RenderPipeline applyFilter(Filter filter) {
        clearImageFilter();
        // The selection follows the nickname of the passed filter, while the pipeline is built
        // from the passed object itself.
        selectedFilter = filterMap.get(filter.getNickname());
        imageFilter = buildImageFilter(filter, true);
        return imageFilter;
    }

    private RenderPipeline buildImageFilter(Filter filter, boolean fixedSize) {
        if (filter == null) return null;
        // "Original" means no filtering, so no pipeline is built and callers get null.
        if (filter.getNickname().equals("Original")) return null;

        RenderPipeline newPipeline = new RenderPipeline(filter);
        if (newPipeline == null) return null;

        // The pipeline takes the sky flags stored at this moment; later setter calls reach it only
        // if applyFilter stored it.
        newPipeline.setSkyMaskEnabled(skyMaskEnabled);
        newPipeline.setSkyDetection(skyDetection);
        newPipeline.setUseFixedLookupSize(fixedSize);
        LogUtils.logError(TAG, "getImageFilter: " + newPipeline.toString());

        return newPipeline;
    }

    public void setSkyMaskEnabled(boolean skyMaskEnabled) {
        // Stored first so pipelines built later pick it up, then pushed to the stored pipeline
        // when there is one.
        this.skyMaskEnabled = skyMaskEnabled;

        if (imageFilter == null)
            return;
        imageFilter.setSkyMaskEnabled(skyMaskEnabled);
    }

    public void setIntensity(int intensity) {
        if (imageFilter == null)
            return;

        // Not remembered: with no stored pipeline the value is lost, and a later applyFilter
        // starts without it.
        imageFilter.setIntensityPercent(intensity);
    }

    public void setSkyDetection(boolean skyDetection) {
        this.skyDetection = skyDetection;

        if (imageFilter == null)
            return;
        imageFilter.setSkyDetection(skyDetection);
    }

    private void clearImageFilter() {
        imageFilter = null;
    }

    private void checkFilters(Map<String,Pair<Integer, Filter>> filters) {
        // Logs each name's map entry in list order; a name with no entry logs "null" through
        // String.valueOf.
        Observable
        .fromIterable(filterNames)
        .flatMap(name -> Observable.just(filters.get(name)))
        .subscribe ( pair -> LogUtils.logError(TAG, "checkFilters: " + String.valueOf(pair)));
    }
}

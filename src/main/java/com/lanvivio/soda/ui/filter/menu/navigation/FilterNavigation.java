/*
 * Names the two directions a filter change can take, as computed by directionBetween.
 */
package com.lanvivio.soda.ui.filter.menu.navigation;

public class FilterNavigation {

    public enum Direction {

        NEXT_FILTER,
        PREVIOUS_FILTER
    }

}

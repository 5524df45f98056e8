/*
 * Declares two constants, HOME and PHOTO, with no fields or behavior.
 */
package com.lanvivio.soda.ui.filter.preview.source;

public enum FilterType {
    HOME, PHOTO
}

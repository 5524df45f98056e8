/*
 * Marker interface with no members, implemented by extra data classes.
 */
package com.lanvivio.soda.dialog

interface ActivityExtra {
}

/*
 * Exposes resource ids and a styleable array under fixed names in nested Kotlin objects. Java
 * reaches them as static fields, for example Ids.ViewIds.back.
 */
package com.lanvivio.soda

/**
 * View ids and styleables that the Kotlin views and screens read by name; each is the R value
 * of the same name.
 */
object Ids {
    /**
     * Each const val is a compile-time constant that is inlined where it is read, so callers see a
     * changed id only after they are recompiled. The names are kept as they appear in R, including
     * the E and K suffixes.
     */
    object ViewIds {
        const val back = R.id.back
        const val backIcon = R.id.backIcon
        const val bottomMenuContainer = R.id.bottomMenuContainer
        const val camera = R.id.camera
        const val coachMark = R.id.coachMark
        const val coachMarkWall = R.id.coachMarkWall
        const val filterCloud = R.id.filterCloud
        const val filterIcon = R.id.filterIcon
        const val filterMenuContainer = R.id.filterMenuContainer
        const val filterNameContainer = R.id.filterNameContainer
        const val filterNameE = R.id.filterNameE
        const val filterNameK = R.id.filterNameK
        const val gallery = R.id.gallery
        const val glsContainer = R.id.glsContainer
        const val helper = R.id.helper
        const val icon = R.id.icon
        const val indexIndicator = R.id.indexIndicator
        const val interviewer = R.id.interviewer
        const val menuContainer = R.id.menuContainer
        const val openedFilterGuidelineTop = R.id.openedFilterGuidelineTop
        const val overIcon = R.id.overIcon
        const val photoViewContainer = R.id.photoViewContainer
        const val photoViewPager = R.id.photoViewPager
        const val root = R.id.root
        const val rootView = R.id.rootView
        const val saveIcon = R.id.saveIcon
        const val setting = R.id.setting
        const val shareIcon = R.id.shareIcon
        const val shutterLine = R.id.shutterLine
        const val skyIcon = R.id.skyIcon
        const val text = R.id.text
        const val title = R.id.title
        const val topMenuContainer = R.id.topMenuContainer
        const val translator = R.id.translator
        const val video = R.id.video
    }

    object StyleableId {
        @JvmField val FrontEntranceView: IntArray = R.styleable.FrontEntranceView
    }
}

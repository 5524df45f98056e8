/*
 * Adds FilterMenuFragment for the camera target to a bare FragmentActivity and drives it through
 * taps, a slider change and swipes. Choices are observed through a listener on the home camera's
 * filter listeners, the cells' name color and badge, and the shared FilterManager and FilterInfo
 * state. The main looper is idled after each tap and after the swipes, before anything is
 * asserted.
 */
package com.lanvivio.soda.ui.filter.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.glide.ThumbnailCache;
import com.lanvivio.soda.ui.base.BaseGestureHandler;
import com.lanvivio.soda.ui.filter.menu.adapter.FilterMenuViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's filter menu (FilterMenuFragment with its camera presenter) in a plain host.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterMenuTest {
    /**
     * Recreated for every test by openMenu.
     */
    private FilterMenuFragment menu;
    /**
     * Filters the home camera reports as chosen, in the order they arrive.
     */
    private final List<Filter> chosen = new ArrayList<>();

    @Before
    public void openMenu() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        menu = FilterMenuFragment.newInstance(FilterMenuFragment.ViewTarget.FRAGMENT_CAMERA);
        // commitNow attaches the fragment synchronously, so its views exist before the listener is
        // added and the looper idles.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        // The listener goes on the app-wide home camera, so choices the menu makes there are
        // recorded in chosen.
        App.getHomeCamera().getFilterListeners().add((position, filter, direction) -> chosen.add(filter));
        // Idling lets the recycler view bind its cells, so cell() can find them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FilterMenuViewHolder cell(int index) {
        // findViewHolderForAdapterPosition gives null for a position with no bound view, and
        // callers would then throw on use.
        return (FilterMenuViewHolder) menu.recyclerView.findViewHolderForAdapterPosition(index);
    }

    private void tap(int index) {
        cell(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean highlighted(int index) {
        // A cell counts as chosen when its name text is colorWhite, the only selection signal
        // these tests read.
        return cell(index).filterName.getCurrentTextColor() == ContextCompat.getColor(menu.getContext(), R.color.colorWhite);
    }

    @Test
    public void listsFiltersWithThumbnailsAndMarksTheNewOneSeenWhenChosen() {
        List<String> names = FilterManager.getBlossom().getFilterNames();
        assertEquals(names.size(), menu.recyclerView.getAdapter().getItemCount());
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), cell(i).filterName.getText().toString());
            // assertSame requires the icon to show the very bitmap object ThumbnailCache holds for
            // that name.
            assertSame(ThumbnailCache.INSTANCE.getThumbnail(names.get(i)),
                    ((BitmapDrawable) cell(i).icon.getDrawable()).getBitmap());
        }
        int lemon = names.indexOf("Lemon");
        assertTrue(highlighted(names.indexOf("Blossom")));
        // Lemon starts with a visible badge and FilterInfo reporting an unchecked filter. Choosing
        // it must hide the badge and clear that state.
        assertEquals(View.VISIBLE, cell(lemon).badge.getVisibility());
        assertTrue(com.lanvivio.soda.model.FilterInfo.getInstance().hasUnchecked());

        tap(lemon);

        assertEquals("Lemon", chosen.get(0).getNickname());
        assertTrue(highlighted(lemon));
        assertFalse(highlighted(names.indexOf("Blossom")));
        assertEquals(View.INVISIBLE, cell(lemon).badge.getVisibility());
        assertFalse(com.lanvivio.soda.model.FilterInfo.getInstance().hasUnchecked());
    }

    @Test
    public void tappingTheChosenFilterTogglesTheSliderAndOriginalHidesIt() {
        List<String> names = FilterManager.getBlossom().getFilterNames();
        int blossom = names.indexOf("Blossom");
        assertEquals(View.INVISIBLE, menu.sliderContainer.getVisibility());

        tap(blossom);
        assertEquals(View.VISIBLE, menu.sliderContainer.getVisibility());
        // Tapping the already chosen Blossom opens the slider without reporting a choice. Progress
        // 80 matches Blossom's 0.8 mix.
        assertTrue(chosen.isEmpty());
        assertEquals(80, menu.slider.getProgress());

        // The user drags the slider: the label follows and the live pipeline gets the strength.
        FilterManager.getBlossom().applyFilter(FilterManager.getBlossom().getSelectedFilter().second);
        // The listener is called directly with fromUser true, standing in for a drag.
        shadowOf(menu.slider).getOnSeekBarChangeListener().onProgressChanged(menu.slider, 40, true);
        assertEquals("40", menu.sliderVal.getText().toString());
        assertEquals(40, menu.slider.getProgress());
        // Progress 40 becomes a mix level of 0.4.
        assertEquals(0.4f, FilterManager.getBlossom().getSelectedFilter().second.getMixLevel(), 1e-6f);

        tap(blossom);
        assertEquals(View.INVISIBLE, menu.sliderContainer.getVisibility());

        // This tap reopens the slider, so the next check shows that choosing Original closes it.
        tap(blossom);
        tap(names.indexOf("Original"));
        assertEquals(View.INVISIBLE, menu.sliderContainer.getVisibility());
        // chosen holds only Original, since tapping Blossom never reported a choice.
        assertEquals("Original", chosen.get(0).getNickname());
    }

    @Test
    public void swipesStepThroughTheListAndWrapAround() {
        List<String> names = FilterManager.getBlossom().getFilterNames();
        int blossom = names.indexOf("Blossom");

        // onSwipe returns true when it handles the swipe. Left moves to the next filter, e.g.
        // Blossom at 1 to Sunset at 2.
        assertTrue(menu.onSwipe(BaseGestureHandler.GestureEvent.ON_SWIPE_LEFT, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(names.get(blossom + 1), chosen.get(0).getNickname());
        assertTrue(highlighted(blossom + 1));

        // Back past the first filter to the last one.
        for (int i = 0; i <= blossom + 1; i++) {
            // The loop makes blossom + 2 right swipes from Sunset. With four filters that is 2 to
            // 1 to 0, then wrapping to 3, Lemon.
            menu.onSwipe(BaseGestureHandler.GestureEvent.ON_SWIPE_RIGHT, null, null);
        }
        // One idle after all the swipes, and only the last reported choice is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(names.get(names.size() - 1), chosen.get(chosen.size() - 1).getNickname());
        assertTrue(highlighted(names.size() - 1));
    }
}

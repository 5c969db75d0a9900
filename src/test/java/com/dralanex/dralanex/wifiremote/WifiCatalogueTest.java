package com.dralanex.dralanex.wifiremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralanex.dralanex.wifiremote.utility.SmartDBHelper;
import com.dralanex.dralanex.wifiremote.utility.SmartFavouriteDBHelper;
import com.dralanex.dralanex.wifiremote.utility.SmartTvItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The model catalogue and the favourites, through their helpers. */
@RunWith(RobolectricTestRunner.class)
public class WifiCatalogueTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> names(List<SmartTvItem> items) {
        List<String> names = new ArrayList<>();
        for (SmartTvItem item : items) {
            names.add(item.getModalName());
        }
        return names;
    }

    /** Seeded with the Philips model; a saved list replaces it and stays; only Wi-Fi models, by name, sorted. */
    @Test
    public void catalogueListsWifiModelsFilteredByName() {
        SmartDBHelper catalogue = new SmartDBHelper(context);
        // A fresh database holds only the seeded Philips model.
        assertEquals(Arrays.asList("PHILIPS TV - Android"), names(catalogue.getTvList("")));
        catalogue.saveTvList(Arrays.asList(
                new SmartTvItem("1", "TCL TV - Roku", "true", "false", "false", "false"),
                new SmartTvItem("2", "SONY Bravia TV - Android", "true", "false", "false", "false"),
                new SmartTvItem("3", "SONY IR TV", "false", "true", "false", "false")));
        // A new helper over the same database: the saved list must persist and replace the seed.
        catalogue = new SmartDBHelper(context);
        // SONY IR TV, whose first flag is "false", is left out; the rest come sorted by name, not
        // in the order they were saved.
        assertEquals(Arrays.asList("SONY Bravia TV - Android", "TCL TV - Roku"), names(catalogue.getTvList("")));
        // The name filter matches part of the name regardless of case.
        assertEquals(Arrays.asList("SONY Bravia TV - Android"), names(catalogue.getTvList("sony")));
        // Look-up by id ignores the Wi-Fi filter that getTvList applies.
        assertEquals("SONY IR TV", catalogue.getTvByID("3").get(0).getModalName());
    }

    /** Insert replaces a favourite of the same id; look-ups by id and by name; removal counts the rows. */
    @Test
    public void favouritesAreKeptOncePerIdAndRemoved() {
        SmartFavouriteDBHelper favourites = new SmartFavouriteDBHelper(context);
        assertTrue(favourites.insert("10", "PHILIPS TV", "true", "false", "true", "false"));
        // A second insert with the same id still returns true and replaces the row instead of
        // adding another.
        assertTrue(favourites.insert("10", "PHILIPS TV - Android", "true", "false", "true", "false"));
        favourites.insert("20", "LG Smart TV", "true", "false", "true", "false");
        assertEquals(Arrays.asList("PHILIPS TV - Android"), names(favourites.getFavouritesById("10")));
        // An empty filter matches every favourite, and the results are sorted by name.
        assertEquals(Arrays.asList("LG Smart TV", "PHILIPS TV - Android"), names(favourites.getFavouritesByModalName("")));
        assertEquals(Arrays.asList("LG Smart TV"), names(favourites.getFavouritesByModalName("smart")));
        // Returns the number of rows deleted; 0 for an id already removed, not an error.
        assertEquals(1, (int) favourites.removeFavourite("10"));
        assertEquals(0, (int) favourites.removeFavourite("10"));
        assertTrue(favourites.getFavouritesById("10").isEmpty());
    }
}

/*
 * Robolectric tests for MyUtility, which keeps radio codes as single-quoted strings under the
 * FAVORITAS and RECENTS keys. Favourite codes keep their insertion order, are joined with commas,
 * and can be removed from any position. Recent codes are listed newest first and capped at ten.
 * Cleared favourites read back as null, while cleared recents read back as an empty array.
 */
package net.alnotec.acheradios.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyUtilityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void favouriteCodesAreAddedRemovedFromAnyPlaceListedAndJoined() {
        // Codes keep the order they were added in, not numeric order: 12, 7, 3, 1 join to
        // "'12','7','3','1'".
        for (int codigo : new int[]{12, 7, 3, 1}) {
            MyUtility.addFavoriteItem(app, MyUtility.FAVORITAS, codigo);
        }
        assertEquals("'12','7','3','1'", MyUtility.getFavoritesString(app, MyUtility.FAVORITAS));

        // Removals are tried from the middle (7), the front (12) and the end (1). Once the last
        // code is gone the joined string is "", not null.
        MyUtility.removeFavoriteItem(app, MyUtility.FAVORITAS, 7);
        assertEquals("'12','3','1'", MyUtility.getFavoritesString(app, MyUtility.FAVORITAS));
        MyUtility.removeFavoriteItem(app, MyUtility.FAVORITAS, 12);
        assertEquals("'3','1'", MyUtility.getFavoritesString(app, MyUtility.FAVORITAS));
        MyUtility.removeFavoriteItem(app, MyUtility.FAVORITAS, 1);
        assertArrayEquals(new String[]{"'3'"}, MyUtility.getFavoriteList(app, MyUtility.FAVORITAS));
        MyUtility.removeFavoriteItem(app, MyUtility.FAVORITAS, 3);
        assertEquals("", MyUtility.getFavoritesString(app, MyUtility.FAVORITAS));

        // After clearAll, getFavoriteList returns null rather than an empty array, so callers must
        // check for null.
        MyUtility.clearAll(app, MyUtility.FAVORITAS);
        assertNull(MyUtility.getFavoriteList(app, MyUtility.FAVORITAS));
    }

    @Test
    public void recentsAreKeptUnderNumberedKeysNewestFirstAndCleared() {
        for (int codigo = 1; codigo <= 3; codigo++) {
            MyUtility.addRecent(app, MyUtility.RECENTS, codigo);
        }
        // Recents come back newest first, in the reverse of the order they were added.
        assertArrayEquals(new String[]{"'3'", "'2'", "'1'"}, MyUtility.recentsList(app, MyUtility.RECENTS));

        MyUtility.clearAll(app, MyUtility.RECENTS);
        // Unlike getFavoriteList, recentsList gives an empty array after clearAll.
        assertEquals(0, MyUtility.recentsList(app, MyUtility.RECENTS).length);
    }

    @Test
    public void pastTenRecentsTheOldestIsDropped() {
        for (int codigo = 1; codigo <= 12; codigo++) {
            MyUtility.addRecent(app, MyUtility.RECENTS, codigo);
        }
        // Adding twelve codes keeps the newest ten, '12' down to '3'; '1' and '2', the two oldest,
        // are dropped.
        assertArrayEquals(new String[]{"'12'", "'11'", "'10'", "'9'", "'8'", "'7'", "'6'", "'5'", "'4'", "'3'"},
                MyUtility.recentsList(app, MyUtility.RECENTS));
    }
}

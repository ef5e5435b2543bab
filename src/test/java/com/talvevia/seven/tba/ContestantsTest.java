/*
 * Checks the Contestants flow and its wallpaper save. The first test goes from Home's The Show
 * menu to the grid and then to Chloe's profile. It checks cell texts and picture resources, and
 * checks that the wallpaper button copies the wallpapers/CHLOE.jpg asset byte for byte into
 * TheBigAdventureWallpapers under Downloads. The second test puts a plain file where that folder
 * goes and checks that the saved dialog never appears.
 */
package com.talvevia.seven.tba;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contestants: from Home's The Show menu to the grid, a profile, and its wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestantsTest {

    @Test
    public void profileFromTheGridSavesItsWallpaper() throws Exception {
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.show_button).performClick();
        // Gives the menu a second to open before its item is tapped.
        AppDriver.settle(1000);
        home.findViewById(R.string.menu_contestants).performClick();
        ContestantsGrid grid = AppDriver.next(home, ContestantsGrid.class);
        AppDriver.settle(100);

        GridView cells = (GridView) grid.findViewById(R.id.contestants_grid);
        assertEquals(4, cells.getChildCount());
        // Texts come in layout order: name, age and job for each cell, and the check stops at the
        // fourth cell's name.
        assertTrue(AppDriver.texts(grid).contains("[ANA] [27] [SURFER] [BEN] [34] [BUILDER] [CHLOE] [22] [STUDENT] [DEV]"));
        View chloe = cells.getChildAt(2);
        ImageView pic = (ImageView) chloe.findViewById(R.id.contestant_pic);
        assertEquals(R.drawable.contestant_grid_pic_chloe, shadowOf(pic.getDrawable()).getCreatedFromResId());
        // Position 2 is the third cell, Chloe's; performItemClick fires the grid's item listener
        // as a tap would.
        cells.performItemClick(chloe, 2, cells.getItemIdAtPosition(2));
        ContestantProfile profile = AppDriver.next(grid, ContestantProfile.class);
        assertTrue(AppDriver.texts(profile).contains("[CHLOE] [Chloe studies geology and knows where the treasure is buried."));
        ImageView portrait = (ImageView) profile.findViewById(R.id.profile_pic);
        assertEquals(R.drawable.contestant_profile_pic_chloe, shadowOf(portrait.getDrawable()).getCreatedFromResId());

        profile.findViewById(R.id.wallpaper_button).performClick();
        // The copy runs off the main thread, so the looper runs until the dialog title is among
        // the profile's texts.
        AppDriver.until("the done dialog", () -> AppDriver.texts(profile).contains(
                profile.getString(R.string.wallpaper_downloaded_dialog_title)));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "TheBigAdventureWallpapers/CHLOE.jpg");
        try (InputStream asset = profile.getAssets().open("wallpapers/CHLOE.jpg")) {
            // The whole file contents are compared, so a partial or altered copy fails.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void aWallpaperThatCannotBeSavedIsNotReportedAsSaved() throws Exception {
        AppDriver.pastFirstRun();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // createNewFile returns false when the path already exists, so this assertion also proves
        // the test starts without that folder.
        assertTrue(new File(downloads, "TheBigAdventureWallpapers").createNewFile()); // a file where the folder goes
        // Opens the profile for contestant 1 directly, without Home or the grid.
        ContestantProfile profile = Robolectric.buildActivity(ContestantProfile.class,
                new Intent().putExtra("contestantId", 1)).setup().get();

        profile.findViewById(R.id.wallpaper_button).performClick();
        String saved = profile.getString(R.string.wallpaper_downloaded_dialog_title);
        // The looper runs until no dialog shows or the saved title appears, so the wait ends
        // whichever way the copy goes; the next line decides.
        AppDriver.until("the copy to end", () -> AppDriver.dialog() == null || AppDriver.texts(profile).contains(saved));
        assertFalse(AppDriver.texts(profile).contains(saved));
    }
}

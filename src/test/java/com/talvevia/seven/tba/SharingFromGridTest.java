package com.talvevia.seven.tba;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.db.DatabaseHelper;
import com.talvevia.seven.tba.model.Entry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing: a registered player's game ends on Grid's results, whose Facebook and
 * Twitter buttons share the text for what the game won.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingFromGridTest {

    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    @Before
    public void setUp() {
        AppDriver.pastFirstRun();
        AppDriver.registered("Jo", "jo-app");
        // Every square of this week's grid but the first is dug already, none with a key: the
        // last square holds a key, and its result ends the game.
        for (int position = 2; position <= 24; position++) {
            DatabaseHelper.save(1, position, "COMPLETE", false, position % 3, null, null);
        }
    }

    @Test
    public void theFacebookAppAndTwitterShareAnInstantPrize() {
        facebookApp("3.5.1");
        Grid grid = playLastSquare(Dig.DigResult.SUCCESS);

        grid.findViewById(R.id.facebook_button).performClick();
        Intent facebook = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(app.getString(R.string.share_text_instant_prize, app.getString(R.string.facebook_share_link)),
                facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("SUBTITLE"));

        // The Facebook app posts and answers with the call's own id: Grid's callback completes the call.
        Intent posted = new Intent().putExtras(facebook).putExtra("com.facebook.platform.protocol.METHOD_RESULTS", new Bundle());
        Object uiHelper = ReflectionHelpers.getField(grid, "uiHelper");
        assertNotNull(ReflectionHelpers.getField(uiHelper, "pendingFacebookDialogCallId"));
        shadowOf(grid).receiveResult(facebook, Activity.RESULT_OK, posted);
        assertNull(ReflectionHelpers.getField(uiHelper, "pendingFacebookDialogCallId"));

        grid.findViewById(R.id.twitter_button).performClick();
        Uri tweet = shadowOf(grid).getNextStartedActivity().getData();
        assertEquals("twitter.com", tweet.getHost());
        assertEquals(app.getString(R.string.share_text_instant_prize, app.getString(R.string.twitter_share_link)),
                tweet.getQueryParameter("text"));
    }

    @Test
    public void anOlderFacebookAppGivesTheWebDialogWithTheKeyText() {
        facebookApp("3.4");
        anotherViewerWinsTheInstantPrize();
        Grid grid = playLastSquare(Dig.DigResult.SUCCESS);

        grid.findViewById(R.id.facebook_button).performClick();
        Uri feed = shadowOf(grid).getNextStartedActivity().getData();
        assertEquals("www.facebook.com", feed.getHost());
        assertEquals(app.getString(R.string.share_text_draw, app.getString(R.string.facebook_share_link)),
                feed.getQueryParameter("caption"));
    }

    @Test
    public void aFailedDigSharesTheDefaultText() {
        Grid grid = playLastSquare(Dig.DigResult.FAIL);

        grid.findViewById(R.id.twitter_button).performClick();
        assertEquals(app.getString(R.string.share_text_default),
                shadowOf(grid).getNextStartedActivity().getData().getQueryParameter("text"));
    }

    /**
     * Installs the Facebook app as the SDK looks for it: the package, its platform provider with
     * the protocol versions it speaks, and its activity that takes the share. The SDK checks the
     * app's signature except on an emulator ("generic" brand) with a debuggable app, as here.
     */
    private void facebookApp(String versionName) {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionName = versionName;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        Robolectric.buildContentProvider(PlatformProvider.class).create("com.facebook.katana.provider.PlatformProvider");
        ComponentName proxy = new ComponentName(facebook.packageName, "com.facebook.katana.ProxyAuth");
        IntentFilter platform = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        platform.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(proxy);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(proxy, platform);
        ShadowBuild.setBrand("generic");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /** The Facebook app's platform provider: the protocol versions that its dialogs speak. */
    public static class PlatformProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor versions = new MatrixCursor(new String[] { "version" });
            versions.addRow(new Object[] { 20130618 });
            versions.addRow(new Object[] { 20141218 });
            return versions;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The stand-in gives the instant prize to every second entry, starting with the first. */
    private void anotherViewerWinsTheInstantPrize() {
        final boolean[] sent = new boolean[1];
        TbaAPI.getInstance().sendEntry(new Entry("Sam", true, "213321", "EASY", "sam-app", 1), new TbaAPI.SendEntryCallback() {
            @Override
            public void onSendEntryCallbackSuccess(Entry entry) {
                sent[0] = entry.isInstantWin();
            }

            @Override
            public void onSendEntryCallbackFailed(String error) {
            }
        });
        AppDriver.until("the other viewer's instant prize", () -> sent[0]);
    }

    /**
     * Home launches the game as a heard code makes it, the player picks the free square, Dig's
     * result comes back, and NEXT shows the overall results.
     */
    private Grid playLastSquare(Dig.DigResult result) {
        Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("launch_gameplay", true))
                .setup().get();
        AppDriver.until("the game", () -> shadowOf(home).peekNextStartedActivity() != null);
        Grid grid = AppDriver.next(home, Grid.class);
        GameTest.dig(grid, R.id.gridbox_1, result);
        grid.findViewById(R.id.game_button).performClick();
        return grid;
    }
}

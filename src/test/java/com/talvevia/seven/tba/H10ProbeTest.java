package com.talvevia.seven.tba;

import android.content.Context;
import android.content.Intent;
import com.alreza.decoderlibrary.AlrezaDecoder;
import com.talvevia.seven.tba.db.DatabaseHelper;
import com.talvevia.seven.tba.server.TbaServerStandIn;
import com.talvevia.seven.tba.menu.MenuView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H10ProbeTest {
    @Before public void up() { System.setProperty("tba.api.key", TbaServerStandIn.start()); }
    @After public void down() { TbaServerStandIn.stop(); System.clearProperty("tba.api.key"); }

    @Test public void a() { probe(); }
    @Test public void b() { probe(); }

    void probe() {
        AppDriver.pastFirstRun();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("tba_prefs", 0).edit().putBoolean("registration_complete", true)
            .putString("registration_details", "{\"firstname\":\"Zoe\",\"appId\":\"abc\"}").commit();
        System.out.println("H10 free before " + DatabaseHelper.getFreeSquaresCount(1));
        DatabaseHelper.save(1, 1, "KEY", true, 0, null, null);
        System.out.println("H10 free after " + DatabaseHelper.getFreeSquaresCount(1));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        AppDriver.settle(1000);
        System.out.println("H10 texts " + AppDriver.texts(home));
        home.findViewById(R.id.menu_button).performClick();
        AppDriver.settle(1000);
        MenuView menu = (MenuView) home.findViewById(R.id.menu_view);
        System.out.println("H10 menu shown " + menu.shown());
        AlrezaDecoder.AlrezaDecoderEvent e = new AlrezaDecoder.AlrezaDecoderEvent(); e.eventValue = "213321";
        ((TheBigAdventureApplication) app).onAlrezaDecoderEvent(e);
        AppDriver.settle(1600);
        Intent i = shadowOf(home).peekNextStartedActivity();
        System.out.println("H10 started " + i);
    }
}

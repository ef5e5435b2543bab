package com.talvevia.seven.tba;

import com.talvevia.seven.tba.server.TbaServerStandIn;

import org.junit.rules.ExternalResource;

/**
 * Runs the game's server stand-in around a test and points the app at it (the tba.api.key
 * setting; TestTheBigAdventureApplication sets the host), then stops it and puts the setting back.
 */
public class ServerStandInRule extends ExternalResource {

    private String keyBefore;

    @Override
    protected void before() {
        keyBefore = System.getProperty("tba.api.key");
        System.setProperty("tba.api.key", TbaServerStandIn.start());
    }

    @Override
    protected void after() {
        TbaServerStandIn.stop();
        if (keyBefore == null) {
            System.clearProperty("tba.api.key");
        } else {
            System.setProperty("tba.api.key", keyBefore);
        }
    }
}

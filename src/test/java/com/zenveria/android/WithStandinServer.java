package com.zenveria.android;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test class that drives the app against the API stand-in: one server for the class (Robolectric's runner does
 * not run JUnit class rules, it does run the @BeforeClass/@AfterClass methods of a superclass).
 */
public abstract class WithStandinServer {

    /**
     * Static and inherited, so it runs once before the first test of each subclass, which all
     * share the server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }
}

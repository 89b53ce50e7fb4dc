package com.iplay.wsc2008;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.LevelData;
import unnamed.ServerCallback;

/**
 * The MIDlet: reads its settings from the JAD and runs the game canvas.
 */
public class WSC2008 extends MIDlet {
    public static String appName;
    public static String appVersion;
    public static String appVendor;
    /** Distribution variant from the JAD; 0 is the standard build */
    public static int buildVariant;
    public static boolean demoMode;
    /** Address of the main menu's link item, or null when the JAD gives none */
    public static String extraLink;
    /** String shown in place of menu item 245 */
    public static int fallbackId = 245;
    public static boolean multiLanguage = true;
    public static final String[] languageFiles = {"EN", "FR", "IT", "DE", "ES"};
    public static int languageIndex;
    public static int customLanguageIndex;
    public static int defaultLanguageIndex;
    public static boolean soundRestricted;
    public static int soundMode;
    public static boolean saveEnabled = true;
    public static boolean storageFull;
    /** Shows the language item of the options menu */
    public static boolean restrictedMenu;
    public static boolean redirectPending;
    public static ServerCallback[] callbacks = new ServerCallback[2];
    public static WSC2008 instance;
    private Game game;

    public WSC2008() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after every pause; the settings, the canvas and its thread are made
        // only on the first call.
        if (game == null) {
            readSettings();
            game = new Game(this);
            Display.getDisplay(this).setCurrent(game);
            game.start();
        } else {
            Display.getDisplay(this).setCurrent(game);
        }
    }

    private void readSettings() {
        appName = getAppProperty("MIDlet-Name");
        appVersion = getAppProperty("MIDlet-Version");
        appVendor = getAppProperty("MIDlet-Vendor");
        buildVariant = intProperty("WSC2008-Variant", 0);
        demoMode = "true".equals(getAppProperty("WSC2008-Demo"));
        extraLink = getAppProperty("WSC2008-Link");
        // Only the exact value "false" turns languages off; a missing property leaves all five on.
        multiLanguage = !"false".equals(getAppProperty("WSC2008-MultiLanguage"));
        restrictedMenu = "true".equals(getAppProperty("WSC2008-LanguageMenu"));
        // Sound counts as restricted whenever the property is present at all, even when it does
        // not parse and soundMode keeps its fallback of 1.
        soundRestricted = getAppProperty("WSC2008-Sound") != null;
        soundMode = intProperty("WSC2008-Sound", 1);
        String language = getAppProperty("WSC2008-Language");
        // An absent or unknown language leaves both indices at 0, the first language file.
        for (int i = 0; i < languageFiles.length; ++i) {
            if (languageFiles[i].equals(language)) {
                defaultLanguageIndex = customLanguageIndex = i;
            }
        }
        for (int i = 0; i < languageFiles.length; ++i) {
            // With languages off, only the default language's entry is unhidden.
            if (multiLanguage || i == defaultLanguageIndex) {
                LevelData.setHidden(23, i, false);
            }
        }
    }

    private int intProperty(String name, int fallback) {
        try {
            // A missing property makes getAppProperty return null and trim throw, so an absent,
            // blank or non-numeric value all give the fallback.
            return Integer.parseInt(getAppProperty(name).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
        }
    }

    /** Ends the MIDlet, opening the link first when the game asked for it */
    public final void exit(boolean openLink) {
        if (openLink && extraLink != null) {
            // A failed platform request is ignored so the MIDlet still exits.
            try {
                platformRequest(extraLink);
            } catch (Exception e) {
            }
        }
        // destroyApp stops the game loop before the MIDlet reports itself destroyed.
        destroyApp(true);
        notifyDestroyed();
    }

    /** Called once the strings of a language are loaded */
    public static void reset() {
        redirectPending = false;
    }

    public static void setCallback(int slot, ServerCallback callback) {
        callbacks[slot] = callback;
    }
}

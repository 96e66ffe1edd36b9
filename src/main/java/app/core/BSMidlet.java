/*
 * The MIDlet entry point. It routes the platform lifecycle into the game. The first startApp only
 * builds an ad configuration table and asks the ad manager to show a start ad, with a static flag
 * guarding against a second request. Once VservManager.startMainApp is true, startApp and pauseApp
 * go on to startMainApp and pauseMainApp, which create or resume the static GameState and mark the
 * menu for reset. showAdsAtEnd releases ads, calls destroyApp and then requests an end ad. The
 * class also holds static tables that other classes read: locale names with per-language resource
 * paths, sizes and numeric key codes.
 */
package app.core;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class BSMidlet extends MIDlet {
    
    public static final int[] sizes = {4, 3, 2, 3, 4, 4, 3, 5, 5, 4, 4} ;
    
    /* Langues disponibles puis fichiers de textes par langue */
    public static final String[][] localeResources = new String[][]{
        {"English", "Français", "Español", "Italiano", "Deutsch"},
        {"/res/com_en.txt", "/res/com_fr.txt", "/res/com_es.txt", "/res/com_it.txt", "/res/com_de.txt"},
        {"/res/popupStory_en.txt", "/res/popupStory_fr.txt", "/res/popupStory_es.txt", "/res/popupStory_it.txt", "/res/popupStory_de.txt"},
        {"/res/popupBeauty_en.txt", "/res/popupBeauty_fr.txt", "/res/popupBeauty_es.txt", "/res/popupBeauty_it.txt", "/res/popupBeauty_de.txt"},
        {"/res/tuto_en.txt", "/res/tuto_fr.txt", "/res/tuto_es.txt", "/res/tuto_it.txt", "/res/tuto_de.txt"},
        {"/res/beauty_en.txt", "/res/beauty_fr.txt", "/res/beauty_es.txt", "/res/beauty_it.txt", "/res/beauty_de.txt"},
        {"/res/help_en.txt", "/res/help_fr.txt", "/res/help_es.txt", "/res/help_it.txt", "/res/help_de.txt"}
    };
    public static boolean allLevelsOpen = false ;
    
    /* Codes des touches numériques */
    public static int[] keyCodes = new int[]{50, 52, 54, 51, 56, 53};
    
    /**
     * Static, so every reference goes to one shared game core; startMainApp creates it lazily if
     * constructorMainApp has not already done so.
     */
    public static GameState gameCore;
    public static String appVersion = null ;
    
    static Hashtable configHashTable;
    /**
     * Set before the start ad is requested, so a repeated startApp call before the main app may
     * start returns without building a second ad manager.
     */
    static boolean isStartInstanceRunning = false;
    
    public void startMainApp() {

        // gameCore is static; going through this still reads and writes the shared field.
        if (this.gameCore == null) {
            this.gameCore = new GameState(this);
        }
        
        GameState.resume();
        
        if (GameState.currentState == 8) {
            MenuScreen.resetPending = true;
        }
    }

    public void pauseMainApp() {
        
        // The reset flag is set on every pause, but GameState.pause is only called when a core
        // exists, because pauseApp can arrive before any GameState was built.
        MenuScreen.resetPending = true;
        if (GameState.currentState == 6 || GameState.appState == 6) {
            GameState.stateActive = false;
        }
        if (this.gameCore != null) {
            GameState.pause();
        }
    }

    public void destroyApp(boolean unconditional) { 
    }
    
    /**
     * The steps run in order: ad resources are released, destroyApp runs (it is empty here), and
     * then a fresh table replaces the start configuration. That table differs from the one built
     * in startApp only by the end template, and it goes to showAtEnd.
     */
    public final void showAdsAtEnd() {
        AdManager.cleanup();
        this.destroyApp(true);
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "1915");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");
        new VservManager(this, configHashTable).showAtEnd();
    }

    public void pauseApp() {
        
        // Until the ad manager allows the main app to start, no game has been resumed, so a pause
        // is ignored.
        if(!VservManager.startMainApp) {
            return;
        }
        this.pauseMainApp();
    }

    public void constructorMainApp() {
        
        // Reads the MIDlet-Version attribute from the application descriptor and keeps a copy in
        // the static appVersion.
        appVersion = new String(this.getAppProperty("MIDlet-Version"));
        // Unlike startMainApp, this always builds a new GameState and replaces any existing one.
        this.gameCore = new GameState(this);
    }

    protected void startApp() {
           
        if (VservManager.startMainApp) {
            this.startMainApp();
            return;
        }
        if (isStartInstanceRunning) {
            return;
        }
        // The table below lists the same keys as the end configuration, but with the start
        // template, and it is passed to showAtStart.
        isStartInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        configHashTable.put("zoneId", "1915");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");
      
        new VservManager(this, configHashTable).showAtStart();
    }
}

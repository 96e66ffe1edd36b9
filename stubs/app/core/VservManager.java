/*
 * Stand-in for the Vserv ad SDK, which cannot be had here. It shows no ad: the start hands
 * straight over to the game and the end destroys the MIDlet.
 */
package app.core;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    public static boolean startMainApp = false;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        ((BSMidlet) midlet).constructorMainApp();
        ((BSMidlet) midlet).startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}

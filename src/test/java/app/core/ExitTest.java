/*
 * Checks that leaving the game, from the main menu or from the in-game menu, first asks and then
 * reaches notifyDestroyed. A proxy wrapped around the emulator once per class counts those calls
 * in destroyed. Each test compares the count before and after its final key press.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class ExitTest {

    /**
     * Shared by both tests and never reset, so each test reads it just before its last press and
     * asserts only that it grew.
     */
    private static int destroyed = 0;

    /* Counts the MIDlet's notifyDestroyed calls on their way to the emulator, which then shows its launcher */
    @BeforeClass
    public static void countDestroys() {
        Emulator.boot();
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class[]{MicroEmulator.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                if (method.getName().equals("notifyDestroyed")) {
                    destroyed++;
                }
                // Forwarding every call with the same arguments keeps the emulator's behaviour,
                // and an exception from the real call comes back wrapped in
                // InvocationTargetException.
                return method.invoke(emulator, args);
            }
        }));
    }

    @Test
    public void exitAsksThenDestroysTheMidlet() {
        Emulator.mainMenu();
        // Six presses down reach the exit item, whose question is menu state 7.
        for (int i = 0; i < 6; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        assertEquals(7, MenuScreen.menuState);
        // The right soft key declines and returns to menu state 0, which shows the exit asks
        // before acting.
        Emulator.press(-7);
        assertEquals(0, MenuScreen.menuState);
        int before = destroyed;
        Emulator.press(-5, -6);
        assertTrue(destroyed > before);
    }

    @Test
    public void exitFromTheInGameMenuAsksThenDestroysTheMidlet() {
        AdManager.levelOpen[1] = true;
        Play.openLevel(1);
        Emulator.press(-5);
        assertTrue(Emulator.runUntil(new Emulator.Check() {
            public boolean ok() {
                return GameState2.state == 4;
            }
        }, 100));
        // The right soft key opens the in-game menu, four downs reach exit, and OK shows its
        // question as screen state 4.
        Emulator.press(-7, -2, -2, -2, -2, -5);
        assertEquals(4, MenuScreen.screenState);
        int before = destroyed;
        Emulator.press(-6);
        assertTrue(destroyed > before);
    }
}

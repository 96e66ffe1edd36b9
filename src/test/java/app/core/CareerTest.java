package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CareerTest {

    private static final Emulator.Check PANEL_OPEN = new Emulator.Check() {
        public boolean ok() {
            return GameState2.transitionStage == 1;
        }
    };

    private static boolean waitingStep(int step) {
        return step == 15 || step == 19 || step == 20 || step == 22 || step == 27 || step == 33 || step == 36 || step == 41;
    }

    @Test
    public void theTutorialRunsFromItsFirstStepToTheMakeover() {
        Emulator.boot();
        MenuScreen.menuState = 0;
        MenuScreen.menuCursor = 0;
        Emulator.press(-5, -5, -5);
        assertEquals(6, GameState.appState);
        assertTrue(Emulator.runUntil(PANEL_OPEN, 200));
        for (int i = 0; i < 3000 && GameState.appState == 6; i++) {
            int step = GameState2.tutorialStep;
            if (waitingStep(step)) {
                Emulator.run(1);
            } else {
                Emulator.press(-5);
            }
        }
        assertEquals(7, GameState.appState);
        assertEquals(0, ColorMap.mapPhase);
        assertTrue(GameState2.score > 0);
    }
}

package aldelia.sundries;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Issues 10, 11, 15, 16 and 21: the auto-crafter's item, screen, locks, crafting and breaking. */
class AutoCrafterTest extends ServerTest {

    /** Gives Steve an auto-crafter and places it at x 5 64 z. */
    private void placeAt(int x) {
        // Both lines must appear: the console's reply and the notice Steve himself receives.
        see(run("/su autocrafter give Steve"), "Gave an auto-crafter to Steve.", "[Steve] [Sundries] CONSOLE gave you");
        // The dropper must face north after placing; placeAt always uses y 64 and z 5.
        see(run("place Steve " + x + " 64 5"), "Auto-crafter placed.", "DROPPER facing NORTH");
    }

    /** Give, place, fill through the screen, lock a slot, craft sticks keeping it, break for the item. */
    @Test
    void shapedCraftLockAndBreak() {
        run("join Steve");
        placeAt(5);
        see(run("give Steve OAK_PLANKS 2", "use Steve 5 64 5"), "screen CHEST Auto-Crafter");
        // Raw slot 54 is the first slot past the 54-slot chest, so it is in Steve's inventory.
        // Shift-clicking moves the planks into slot 0, and the left click lifts both onto the
        // cursor.
        see(run("click Steve 54 shift", "click Steve 0 left"), "slot 0 empty, cursor OAK_PLANKS x2");
        // Each right click lays one plank, in slots 0 and 3: one above the other, the stick shape.
        run("click Steve 0 right", "click Steve 3 right");
        // Screen slot 9 toggles the lock of slot 1, and a barrier marks it as locked.
        see(run("click Steve 9 right"), "Slot 1 locked.", "slot 9 BARRIER x1");
        see(run("close Steve", "items world 5 64 5"), "items: slot 0 OAK_PLANKS x1, slot 3 OAK_PLANKS x1;");
        // The pulse must be cancelled rather than dispense, and it crafts inside the block
        // instead.
        see(run("redstone world 5 64 5", "items world 5 64 5"),
                "redstone: cancelled", "items: slot 0 OAK_PLANKS x1, slot 1 STICK x4; nearby: none");
        String broken = run("break Steve 5 64 5");
        see(broken, "Auto-crafter removed; it dropped as an item.");
        // The block must drop only as the named item, never also as a plain dropper.
        assertFalse(broken.contains("dropped DROPPER"), broken);
        see(run("items world 5 64 5"), "nearby: DROPPER x1 \"Auto-Crafter\", OAK_PLANKS x1, STICK x4");
    }

    /**
     * A shapeless recipe (log to planks), made after its only lock is undone, and one leaving
     * remainders (cake: buckets stay inside).
     */
    @Test
    void shapelessAndRemainder() {
        run("join Steve");
        placeAt(5);
        placeAt(7);
        // The slot is locked here and unlocked on the next line, so the craft runs with no lock in
        // place.
        run("give Steve OAK_LOG", "use Steve 5 64 5", "click Steve 54 shift", "click Steve 9 right");
        see(run("click Steve 9 right"), "Slot 1 unlocked.", "slot 9 LIME_STAINED_GLASS_PANE x1");
        run("close Steve", "redstone world 5 64 5");
        see(run("items world 5 64 5"), "items: slot 0 OAK_PLANKS x4; nearby: none");
        see(run("break Steve 5 64 5", "items world 5 64 5"), "nearby: DROPPER x1 \"Auto-Crafter\", OAK_PLANKS x4");
        // Milk buckets do not stack, so three shift clicks from slots 54 to 56 are needed to move
        // them up.
        run("give Steve MILK_BUCKET 3", "use Steve 7 64 5", "click Steve 54 shift", "click Steve 55 shift",
                "click Steve 56 shift", "give Steve SUGAR 2", "click Steve 54 shift", "give Steve EGG",
                "click Steve 54 shift", "click Steve 3 left", "click Steve 3 right", "click Steve 5 right",
                "give Steve WHEAT 3", "click Steve 54 shift", "click Steve 6 left", "click Steve 6 right",
                "click Steve 7 right", "click Steve 8 right", "redstone world 7 64 5");
        // The three buckets stay inside as remainders next to the cake.
        see(run("items world 7 64 5"), "items: slot 0 CAKE x1, slot 1 BUCKET x3;");
    }

    /** A full inventory gets the item at the player's feet. */
    @Test
    void giveToFullInventory() {
        // 2304 is 36 × 64, which fills every storage slot, so the item must drop at Steve's feet.
        run("join Steve", "give Steve STONE 2304", "move Steve 9 64 9");
        see(run("/su autocrafter give Steve", "items world 9 64 9"), "nearby: DROPPER x1 \"Auto-Crafter\"");
    }

    /** Any planks the recipe lists make sticks, and a shape may lie mirrored (a wooden axe). */
    @Test
    void choicesAndMirroredShape() {
        run("join Steve");
        placeAt(5);
        placeAt(7);
        // Birch planks have to match the plank choice in the stick recipe.
        run("give Steve BIRCH_PLANKS 2", "use Steve 5 64 5", "click Steve 54 shift", "click Steve 0 left",
                "click Steve 0 right", "click Steve 3 right", "close Steve", "redstone world 5 64 5");
        see(run("items world 5 64 5"), "items: slot 0 STICK x4;");
        // The axe is laid out mirrored, so the crafter has to try the flipped shape as well.
        run("give Steve OAK_PLANKS 3", "use Steve 7 64 5", "click Steve 54 shift", "click Steve 0 left",
                "click Steve 0 right", "click Steve 1 right", "click Steve 4 right", "give Steve STICK 2",
                "click Steve 54 shift", "click Steve 2 left", "click Steve 3 right", "click Steve 6 right",
                "close Steve", "redstone world 7 64 5");
        see(run("items world 7 64 5"), "items: slot 0 WOODEN_AXE x1;");
    }

    /** Two screens of one dropper: what one player takes is gone from the other's, and breaking closes it. */
    @Test
    void twoScreens() {
        run("join Steve", "join Alex");
        placeAt(5);
        // Alex opens the same dropper before Steve takes the logs, so Alex's screen must lose them
        // too.
        run("give Steve OAK_LOG 2", "use Steve 5 64 5", "click Steve 54 shift", "use Alex 5 64 5",
                "click Steve 0 left", "close Steve", "close Alex");
        see(run("items world 5 64 5"), "items: empty;");
        // Breaking the block closes Alex's screen back to the player's own crafting view.
        see(run("use Alex 5 64 5", "break Steve 5 64 5", "state Alex"), "screen: CRAFTING");
    }

    /** Issue 16: a craft made while the screen is open stays when the screen closes. */
    @Test
    void craftWhileScreenOpen() {
        run("join Steve");
        placeAt(5);
        // The redstone pulse arrives while Steve's screen is still open.
        run("give Steve OAK_LOG 3", "use Steve 5 64 5", "click Steve 54 shift", "redstone world 5 64 5");
        // One log becomes four planks. Closing must not write the screen's older contents back
        // over them.
        see(run("close Steve", "items world 5 64 5"), "items: slot 0 OAK_LOG x2, slot 1 OAK_PLANKS x4; nearby: none");
    }
}

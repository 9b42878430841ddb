package aldelia.sundries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Issue 11: /furnace speeds per world and globally, and the smelt times they give. */
class FurnaceTest extends ServerTest {

    /** A world's smoker at 50% doubles its times there only; default resets it. */
    @Test
    void worldSpeed() {
        run("setblock world_nether 0 64 0 SMOKER", "setblock world 0 64 0 SMOKER");
        see(run("/furnace world_nether smoker 50"), "Speed of SMOKER in world_nether set to 50.0%.");
        assertEquals(50.0, yaml("config.yml").getDouble("furnace-speeds.dimensions.world_nether.SMOKER"));
        // At 50%, the base 1600 burn and 100 cook ticks double to 3200 and 200.
        see(run("smelt world_nether 0 64 0"), "smelt: burn 3200 ticks, cook 200 ticks");
        // Another world keeps the base times.
        see(run("smelt world 0 64 0"), "smelt: burn 1600 ticks, cook 100 ticks");
        see(run("/furnace world_nether smoker default"), "Speed of SMOKER in world_nether reset to the default.");
        see(run("smelt world_nether 0 64 0"), "smelt: burn 1600 ticks, cook 100 ticks");
        // A reset removes the world's section entirely rather than storing 100.
        assertFalse(yaml("config.yml").contains("furnace-speeds.dimensions.world_nether"));
    }

    /** The global furnace speed at 200% halves the furnace times but leaves the smoker's. */
    @Test
    void globalSpeed() {
        run("setblock world 0 64 0 FURNACE", "setblock world 1 64 0 SMOKER");
        see(run("/furnace global furnace 200"), "Speed of FURNACE in global set to 200.0%.");
        // At 200%, the furnace's burn time halves from 1600 to 800 ticks.
        see(run("smelt world 0 64 0"), "smelt: burn 800 ticks, cook 100 ticks");
        // The furnace speed does not touch the smoker.
        see(run("smelt world 1 64 0"), "smelt: burn 1600 ticks, cook 100 ticks");
    }

    /** An unknown world, an unknown type, out of range and non-number speeds are refused. */
    @Test
    void badInput() {
        see(run("/furnace nowhere smoker 50"), "World nowhere does not exist.");
        // The type is upper-cased in the reply.
        see(run("/furnace global oven 50"), "Unknown furnace type: OVEN.");
        for (String speed : new String[] {"1001", "-1"}) {
            // These values lie just outside 0 to 1000.
            see(run("/furnace global smoker " + speed), "The furnace speed must be between 0 and 1000.");
        }
        see(run("/furnace global smoker fast"), "fast is not a number or default.");
        // Refused input stores nothing.
        assertFalse(yaml("config.yml").contains("furnace-speeds.global.SMOKER"));
    }
}

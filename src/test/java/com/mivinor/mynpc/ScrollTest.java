/*
 * Tests the teleport scroll end to end on the host player. A scroll made with a stored destination
 * takes the player there on its first use and back on its second, a creative player keeps it, and
 * a scroll without a destination fails. Before each test the inventory is emptied and the player
 * is teleported to 10.5, 64, 20.5, so every test starts from the same spot with only what it adds
 * itself.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.mynpc.init.ModItems;
import com.mivinor.mynpc.trade.TeleportScrollItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScrollTest extends HostTestBase {
    @BeforeAll
    static void startHost() {
        start();
    }

    @BeforeEach
    void emptyHandAtSpawn() {
        Inventory inv = host.player().m_150109_();
        // Every slot is overwritten with the empty stack.
        for (int i = 0; i < inv.m_6643_(); i++) inv.m_6836_(i, net.minecraft.world.item.ItemStack.f_41583_);
        inv.f_35977_ = 0;
        // This is the point the scroll must bring the player back to.
        exec("tp 10.5 64 20.5");
    }

    static void giveScroll() {
        // The scroll's destination is desert_pyramid at 1000, 90, -2000.
        host.player().m_150109_().m_36054_(TeleportScrollItem.create(ModItems.TELEPORT_SCROLL.get(), "desert_pyramid", new BlockPos(1000, 90, -2000)));
    }

    static String pos() {
        // The exact coordinate text lets the tests compare block-centre positions such as 1000.5
        // directly.
        return host.player().m_20185_() + ", " + host.player().m_20186_() + ", " + host.player().m_20189_();
    }

    @Test
    void scrollGoesToSafeSpotAtTargetThenReturnsAndIsUsedUp() {
        giveScroll();
        String tip = exec("tooltip");
        assertTrue(tip.contains("Destination: desert_pyramid") && tip.contains("At 1000, 90, -2000") && tip.contains("Use to travel there"), tip);

        String out = exec("use");
        assertTrue(out.contains("You were carried to the destination"), out);
        // On the flat world's surface (grass at y=63), not at the stored y=90.
        assertEquals("1000.5, 64.0, -1999.5", pos());
        // 1000 >> 4 = 62 and -2000 >> 4 = -125 give the chunk that holds the target, which is
        // checked on the level.
        assertTrue(host.level().m_7232_(1000 >> 4, -2000 >> 4));
        // The player still holds one scroll after the outbound trip.
        assertEquals(1, host.player().m_150109_().m_36056_().m_41613_());
        assertTrue(exec("tooltip").contains("Use to return"));

        out = exec("use");
        assertTrue(out.contains("You were brought back."), out);
        assertEquals("10.5, 64.0, 20.5", pos());
        // After the return trip the held stack is empty, so the scroll was used up.
        assertTrue(host.player().m_150109_().m_36056_().m_41619_());
    }

    @Test
    void creativePlayerKeepsScrollAfterReturn() {
        // The creative flag is cleared again in finally, so later tests do not run as a creative
        // player.
        host.player().m_150110_().f_35937_ = true;
        try {
            giveScroll();
            exec("use", "use");
            assertEquals("10.5, 64.0, 20.5", pos());
            assertEquals(1, host.player().m_150109_().m_36056_().m_41613_());
        } finally {
            host.player().m_150110_().f_35937_ = false;
        }
    }

    @Test
    void plainScrollSaysInvalidAndMovesNobody() {
        // A scroll from the plain give command has no destination data.
        exec("give mynpc:teleport_scroll");
        assertTrue(exec("tooltip").contains("No destination"));
        String out = exec("use");
        assertTrue(out.contains("This scroll has no destination.") && out.contains("use: FAIL"), out);
        assertEquals("10.5, 64.0, 20.5", pos());
        assertEquals(1, host.player().m_150109_().m_36056_().m_41613_());
    }
}

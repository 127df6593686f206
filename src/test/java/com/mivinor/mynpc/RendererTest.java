/*
 * Verifies which texture NPCRenderer chooses for each skin setting, and that an attack drives the
 * player model's swing. Setup writes one definition file per SKINS row, starts the host, places
 * one NPC per id with an egg, and parses the host's entities listing into a map from definition id
 * to entity id. The texture test renders each entity with the host's render command and looks for
 * the expected texture line. The swing test renders one NPC directly, once before and once after a
 * monster is summoned on top of it.
 */
package com.mivinor.mynpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mivinor.mynpc.entity.render.NPCRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** NPCRenderer's texture for a definition's skin, and its attack swing. */
class RendererTest extends HostTestBase {
    /** Definition id, its skin setting as JSON (null: none), and the texture expected. */
    static final String[][] SKINS = {
            {"plain", null, "mynpc:textures/entity/steve.png"},
            {"guide", "\"guide\"", "mynpc:textures/entity/guide.png"},
            {"guidepng", "\"guide.png\"", "mynpc:textures/entity/guide.png"},
            {"packed", "\"pack:x\"", "pack:textures/entity/x.png"},
            {"packedpng", "\"pack:skins/y.png\"", "pack:skins/y.png"},
            {"badid", "\"Bad Pack:x\"", "mynpc:textures/entity/steve.png"},
            {"capital", "\"My Guide\"", "mynpc:textures/entity/steve.png"},
    };
    /**
     * The map is filled by the setup step. Its key is the definition id taken from npc=, and its
     * value is the entity number taken after #.
     */
    static final Map<String, Integer> entityIds = new LinkedHashMap<>();

    @BeforeAll
    static void startWithOneDefinitionPerSkin() throws Exception {
        Path types = Files.createDirectories(gameDir.resolve("config/npc_types"));
        for (String[] skin : SKINS) {
            // A null skin leaves the key out entirely, so the "plain" row tests a definition with
            // no skin setting at all.
            Files.writeString(types.resolve(skin[0] + ".json"), "{ \"id\": \"" + skin[0] + "\""
                    + (skin[1] == null ? "" : ", \"skin\": " + skin[1]) + " }");
        }
        start();
        // For each definition id an egg command is followed by use, which places one NPC of that
        // definition.
        for (String[] skin : SKINS) exec("/mynpc egg " + skin[0], "use");
        // The trailing space in the pattern ends the \w+ id match before the rest of the line.
        Matcher m = Pattern.compile("#(\\d+) mynpc:custom_npc .* npc=(\\w+) ").matcher(exec("entities"));
        while (m.find()) entityIds.put(m.group(2), Integer.parseInt(m.group(1)));
    }

    @Test
    void skinSettingPicksTheTexture() {
        // If any id were missing from the map, get would return null and the render command below
        // would point at no entity.
        assertEquals(SKINS.length, entityIds.size(), entityIds.toString());
        for (String[] skin : SKINS) {
            String out = exec("render " + entityIds.get(skin[0]));
            // Requiring the trailing newline makes sure the whole texture path matched, not just a
            // prefix of a longer one.
            assertTrue(out.contains("texture: " + skin[2] + "\n"), skin[0] + ": " + out);
        }
        // The fallback texture that several rows expect has to exist as a resource.
        assertFalse(exec("resource mynpc:textures/entity/steve.png").contains("not found"));
    }

    @Test
    void attackSwingsTheArm() {
        int id = entityIds.get("packed");
        CustomNPCEntity npc = (CustomNPCEntity) host.level().m_6815_(id);
        NPCRenderer renderer = new NPCRenderer(new EntityRendererProvider.Context());
        PlayerModel<CustomNPCEntity> model = renderer.m_7200_();

        // The model is rendered with a null buffer source, and only its swing value is read
        // afterwards.
        renderer.m_7392_(npc, 0, 0, new PoseStack(), null, 0);
        assertEquals(0F, model.f_102608_, "no swing before an attack");

        // A monster right on top of the NPC is hit on the next tick.
        exec(String.format(java.util.Locale.ROOT, "summon monster %.2f %.2f %.2f", npc.m_20185_(), npc.m_20186_(), npc.m_20189_()));
        // One tick after the monster appears, the host reports 6 attack ticks left.
        assertTrue(exec("tick 1", "render " + id).contains("attack ticks: 6"));
        renderer.m_7392_(npc, 0, 0, new PoseStack(), null, 0);
        // With 6 ticks left the swing has to be 1/7. The 1e-4 tolerance absorbs float rounding.
        assertEquals(1F / 7F, model.f_102608_, 1e-4);
    }
}

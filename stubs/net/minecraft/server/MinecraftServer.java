// Stand-in for Minecraft: the integrated server (one flat overworld, players, commands, registries).
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private static final String[] STRUCTURES = {
        "village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga",
        "desert_pyramid", "jungle_pyramid", "swamp_hut", "igloo", "pillager_outpost", "mansion", "monument",
        "stronghold", "mineshaft", "mineshaft_mesa", "shipwreck", "shipwreck_beached", "ocean_ruin_cold",
        "ocean_ruin_warm", "buried_treasure", "ruined_portal", "ruined_portal_desert", "ruined_portal_jungle",
        "ruined_portal_swamp", "ruined_portal_mountain", "ruined_portal_ocean", "ruined_portal_nether",
        "ancient_city", "trail_ruins", "fortress", "bastion_remnant", "end_city", "nether_fossil"};

    private final Path gameDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final ServerLevel overworld;

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.f_256944_);
        for (String id : STRUCTURES) {
            structures.register(loc(id), new Structure());
        }
        // Only two structure tags are bound in this stub. In Minecraft, structures and their many
        // tags come from data packs.
        structures.bindTag(StructureTags.f_215889_, List.of(loc("village_plains"), loc("village_desert"),
                loc("village_savanna"), loc("village_snowy"), loc("village_taiga")));
        structures.bindTag(StructureTags.f_215882_, List.of(loc("stronghold")));
        registryAccess.add(Registries.f_256944_, structures);
        this.overworld = new ServerLevel(this, Level.f_46428_);
    }

    private static ResourceLocation loc(String path) { return ResourceLocation.m_135820_("minecraft:" + path); }

    public ServerLevel m_129783_() { return overworld; }

    /**
     * This stub has only the overworld, so every other dimension key gives null. Minecraft's
     * server also holds the nether and the end.
     */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return key != null && key.m_135782_().equals(overworld.m_46472_().m_135782_()) ? overworld : null;
    }

    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }
    public PlayerList m_6846_() { return playerList; }
    public RegistryAccess m_206579_() { return registryAccess; }

    /** Plumbing: the game folder. */
    public Path getGameDir() { return gameDir; }
    /** Plumbing: the one command dispatcher. */
    public CommandDispatcher<CommandSourceStack> getCommands() { return commands; }
    public void addReloadListener(PreparableReloadListener listener) { reloadListeners.add(listener); }
    public List<PreparableReloadListener> getReloadListeners() { return reloadListeners; }

    /** Plumbing: one server tick (START event, the overworld's entities, END event). */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}

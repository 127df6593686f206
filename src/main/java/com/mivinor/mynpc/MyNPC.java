/*
 * Bootstraps the mod. The constructor binds deferred registers, config, networking and both event
 * buses. Once the common config loads, it fills NPCRegistry from every JSON file in
 * config/npc_types, creating a default npc.json first. A client resource pack is served from
 * config/mynpc_custom_assets, whose folders and pack.mcmeta are created on demand. On the server
 * side it adds the /mynpc egg command, which reads NPCRegistry for suggestions and lookups, and a
 * reload listener that refills the registry on /reload and then sends the sorted definitions to
 * every online player.
 */
package com.mivinor.mynpc;

import com.google.gson.GsonBuilder;
import com.mivinor.mynpc.config.NPCLoader;
import com.mivinor.mynpc.config.NPCRegistry;
import com.mivinor.mynpc.config.json.NPCDefinition;
import com.mivinor.mynpc.init.ModCreativeTabs;
import com.mivinor.mynpc.init.ModEntities;
import com.mivinor.mynpc.init.ModItems;
import com.mivinor.mynpc.init.ModSounds;
import com.mivinor.mynpc.item.NPCSpawnEggHelper;
import com.mivinor.mynpc.network.NetworkHandler;
import com.mivinor.mynpc.network.packet.NPCListPacket;
import com.mivinor.mynpc.resource.ConfigAssetPackResources;
import com.mivinor.mynpc.structure.StructureLocator;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * MyNPC Mod主类
 * NPC类型从config/npc_types下的JSON配置读取
 */
@Mod("mynpc")
public class MyNPC {
    public static final String MOD_ID = "mynpc";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Deferred registers are bound to the mod bus during construction so their entries exist when
     * registration fires. loadNPCs runs once the common config has loaded, since the sanitizer
     * reads it, so the registry holds definitions before any world loads.
     */
    public MyNPC() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModEntities.ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);

        // Listeners of ModConfigEvent get load and reload events for every mod's config, which is
        // why onConfigLoaded filters by spec.
        modBus.addListener(this::onConfigLoaded);
        modBus.addListener(this::onAddPackFinders);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, com.mivinor.mynpc.config.ModConfig.SPEC, "mynpc-common.toml");
        NetworkHandler.register();

        // Registers this instance on the Forge bus so its @SubscribeEvent instance methods (server
        // start, commands, reload listeners) are called; the mod-bus handlers above were added
        // separately with addListener.
        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info("MyNPC Loaded");
    }

    private void onConfigLoaded(ModConfigEvent event) {
        // Other configs' events also reach this listener, so only this mod's own spec continues.
        if (event.getConfig().getSpec() != com.mivinor.mynpc.config.ModConfig.SPEC) {
            return;
        }

        loadNPCs();
        // Folders are created here only when the config asks, but onAddPackFinders still prepares
        // them whenever the client scans packs.
        if (com.mivinor.mynpc.config.ModConfig.CREATE_CUSTOM_ASSET_PACKS.get()) {
            createCustomAssetPacks();
        }
    }

    /**
     * Rebuilds NPCRegistry from disk, and is static so the reload listener can call it. npc.json
     * is created before the folder is listed, so a fresh install lists at least the default file.
     */
    public static void loadNPCs() {
        try {
            Path folder = FMLPaths.CONFIGDIR.get().resolve("npc_types");
            File file = folder.resolve("npc.json").toFile();
            if (!file.exists()) createDefaultNPCFile(file);

            // Clearing after the default-file step means a failure there leaves the old registry
            // untouched. A failure inside the loop leaves only the definitions loaded before it.
            NPCRegistry.clear();
            // Only regular files ending in .json are read, in whatever order listFiles returns
            // them; a null listing leaves the registry empty.
            File[] files = folder.toFile().listFiles(path -> path.isFile() && path.getName().endsWith(".json"));
            if (files == null) return;

            for (File npcFile : files) {
                // A null result is skipped without any log line here.
                NPCDefinition npc = NPCLoader.load(npcFile);
                if (npc != null) {
                    LOGGER.info("Loaded NPC: {} ({})", npc.id, npc.name);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a bad config does not abort mod loading or
            // /reload.
            LOGGER.error("Failed to load NPC configs", e);
        }
    }

    /**
     * Creates the config folder if needed and throws when it cannot. It then writes a
     * default-constructed NPCDefinition as pretty-printed UTF-8 JSON to serve as a template.
     */
    private static void createDefaultNPCFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                throw new IOException("Could not create NPC config folder: " + parent.getAbsolutePath());
            }
        }

        try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(new NPCDefinition(), writer);
        }
        LOGGER.info("Created default NPC config: {}", file.getAbsolutePath());
    }

    private void createCustomAssetPacks() {
        try {
            createAssetPackAt(getCustomAssetRoot());
        } catch (IOException e) {
            LOGGER.error("Failed to create MyNPC custom asset packs", e);
        }
    }

    /**
     * createDirectories leaves existing folders alone, and pack.mcmeta is written only when
     * absent, so user edits survive repeated calls. Its pack_format of 15 matches the two 15
     * values passed in onAddPackFinders.
     */
    private void createAssetPackAt(Path pack) throws IOException {
        Path skinFolder = pack.resolve("textures");
        Path soundFolder = pack.resolve("sounds");
        Path langFolder = pack.resolve("lang");

        Files.createDirectories(skinFolder);
        Files.createDirectories(soundFolder);
        Files.createDirectories(langFolder);

        writeIfMissing(pack.resolve("pack.mcmeta"), """
                {
                  "pack": {
                    "pack_format": 15,
                    "description": "MyNPC custom skins and sounds"
                  }
                }
                """);
    }

    /**
     * Pack finders fire once per pack type; only client resources get the config asset pack.
     */
    private void onAddPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }

        // The source runs on each repository scan, so a deleted folder is recreated; if that
        // fails, no pack is offered for that scan.
        event.addRepositorySource(consumer -> {
            Path root = getCustomAssetRoot();
            try {
                createAssetPackAt(root);
            } catch (IOException e) {
                LOGGER.error("Failed to prepare MyNPC config assets", e);
                return;
            }
            Pack.Info info = new Pack.Info(
                    Component.m_237115_("pack.mynpc.config_assets.description"),
                    15,
                    15,
                    FeatureFlagSet.m_246902_(),
                    true
            );
            // Resources come from ConfigAssetPackResources over the same root that
            // createAssetPackAt just prepared.
            Pack pack = Pack.m_245512_(
                    "mynpc_config_assets",
                    Component.m_237115_("pack.mynpc.config_assets.title"),
                    true,
                    id -> new ConfigAssetPackResources(id, root),
                    info,
                    PackType.CLIENT_RESOURCES,
                    Pack.Position.TOP,
                    true,
                    PackSource.f_10527_
            );
            consumer.accept(pack);
        });
    }

    /**
     * Single definition of the folder, so eager creation and the served pack always point at the
     * same place.
     */
    private Path getCustomAssetRoot() {
        return FMLPaths.CONFIGDIR.get().resolve("mynpc_custom_assets");
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Needs the server instance, so it runs once the server is up; syncNPCsToOnlinePlayers
        // repeats it after /reload.
        StructureLocator.refreshStructureTranslationFiles(event.getServer());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Builds /mynpc egg <npc_id>. The egg branch is gated by a source check with level 2.
        // npc_id is a single brigadier word, so ids with spaces cannot be typed. Execution passes
        // the source's m_81375_ result to giveNpcEgg.
        event.getDispatcher().register(
                Commands.m_82127_("mynpc")
                        .then(Commands.m_82127_("egg")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("npc_id", StringArgumentType.word())
                                        .suggests((context, builder) -> suggestNpcIds(builder))
                                        .executes(context -> giveNpcEgg(
                                                context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "npc_id")
                                        ))))
        );
    }

    /**
     * Matching is case-insensitive because both the typed remainder and each field are lowercased;
     * suggestions are added in id order. For example, typing "Gua" becomes "gua" and offers an id
     * such as village_guard.
     */
    private static CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestNpcIds(SuggestionsBuilder builder) {
        String query = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
        NPCRegistry.all().stream()
                .sorted(Comparator.comparing(definition -> definition.id))
                .filter(definition -> matchesNpcSuggestion(definition, query))
                .forEach(definition -> builder.suggest(definition.id, npcSuggestionTooltip(definition)));
        return builder.buildFuture();
    }

    private static boolean matchesNpcSuggestion(NPCDefinition definition, String query) {
        // An empty or whitespace-only query offers every definition.
        if (query.isBlank()) {
            return true;
        }
        return matchesSuggestionText(definition.id, query)
                || matchesSuggestionText(definition.name, query)
                || matchesSuggestionText(definition.spawnEggName, query);
    }

    private static boolean matchesSuggestionText(String value, String query) {
        // Null fields never match, so a definition without a name is matched on its other fields.
        return value != null && value.toLowerCase(java.util.Locale.ROOT).contains(query);
    }

    /**
     * Prefers a non-blank spawn egg name over the NPC name inside the suggestion translation.
     */
    private static Component npcSuggestionTooltip(NPCDefinition definition) {
        if (definition.spawnEggName != null && !definition.spawnEggName.isBlank()) {
            return Component.m_237110_("command.mynpc.egg.suggestion", displayText(definition.spawnEggName));
        }
        return Component.m_237110_("command.mynpc.egg.suggestion", displayText(definition.name));
    }

    /**
     * Values containing a dot are passed to m_237115_ like the keys elsewhere here, so
     * "entity.mynpc.guard" is handled as a key while "Guard" goes to m_237113_. Null or blank
     * gives m_237119_.
     */
    private static Component displayText(String value) {
        if (value == null || value.isBlank()) {
            return Component.m_237119_();
        }
        if (value.contains(".")) {
            return Component.m_237115_(value);
        }
        return Component.m_237113_(value);
    }

    /**
     * Returns 0 after telling the player when the id is not registered, otherwise 1.
     */
    private static int giveNpcEgg(ServerPlayer player, String npcId) {
        NPCDefinition definition = NPCRegistry.get(npcId);
        if (definition == null) {
            player.m_213846_(Component.m_237110_("command.mynpc.egg.unknown", npcId));
            return 0;
        }

        ItemStack stack = NPCSpawnEggHelper.create(definition);
        // If m_36054_ reports false the stack goes to m_36176_ instead, and the command still
        // reports success.
        boolean added = player.m_150109_().m_36054_(stack);
        if (!added) {
            player.m_36176_(stack, false);
        }
        player.m_213846_(Component.m_237110_("command.mynpc.egg.given", stack.m_41786_()));
        return 1;
    }

    /**
     * /reload时重新读取NPC配置并同步给在线玩家
     */
    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new net.minecraft.server.packs.resources.SimplePreparableReloadListener<Void>() {
            @Override
            protected Void m_5944_(net.minecraft.server.packs.resources.ResourceManager resourceManager, net.minecraft.util.profiling.ProfilerFiller profiler) {
                return null;
            }

            @Override
            protected void m_5787_(Void ignored, net.minecraft.server.packs.resources.ResourceManager resourceManager, net.minecraft.util.profiling.ProfilerFiller profiler) {
                // The registry is reloaded before syncing so the packet carries the new
                // definitions.
                loadNPCs();
                syncNPCsToOnlinePlayers();
                LOGGER.info("Reloaded MyNPC npc_types configs");
            }
        });
    }

    /**
     * Does nothing without a running server. Registry contents are copied into a new list before
     * sorting by id, so the registry's own collection is not reordered. That same sorted list goes
     * in a separate NPCListPacket to each player from m_11314_.
     */
    private static void syncNPCsToOnlinePlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        StructureLocator.refreshStructureTranslationFiles(server);
        ArrayList<NPCDefinition> definitions = new ArrayList<>(NPCRegistry.all());
        definitions.sort(Comparator.comparing(definition -> definition.id));
        server.m_6846_().m_11314_().forEach(player ->
                NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new NPCListPacket(definitions)));
    }

    private void writeIfMissing(Path path, String text) throws IOException {
        if (!Files.exists(path)) {
            Files.writeString(path, text, StandardCharsets.UTF_8);
        }
    }

    /**
     * Compares the whole text and skips the write when it matches, leaving an identical file
     * untouched.
     */
    private void writeIfChanged(Path path, String text) throws IOException {
        if (Files.exists(path) && Files.readString(path, StandardCharsets.UTF_8).equals(text)) {
            return;
        }
        Files.writeString(path, text, StandardCharsets.UTF_8);
    }
}

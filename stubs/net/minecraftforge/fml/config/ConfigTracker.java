// Stand-in for Forge: loads the registered config files (TOML via night-config) and posts ModConfigEvent.Loading.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ConfigTracker {
    private static final List<ModConfig> CONFIGS = new ArrayList<>();

    public static void register(ModConfig config) { CONFIGS.add(config); }

    /**
     * Reads every registered config once from one folder and never watches the files; Forge loads
     * server configs per world and reloads changed files, posting ModConfigEvent.Reloading.
     */
    public static void loadConfigs(Path configDir, IEventBus modBus) {
        for (ModConfig modConfig : CONFIGS) {
            Path file = configDir.resolve(modConfig.getFileName());
            try (CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                try {
                    data.load();
                } catch (ParsingException e) {
                    System.out.println("[config] " + file + " could not be read (" + e.getMessage() + "), writing defaults");
                    data.clear();
                }
                if (modConfig.getSpec().correctAndLoad(data) || !Files.exists(file)) data.save();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            modBus.post(new ModConfigEvent.Loading(modConfig));
        }
    }
}

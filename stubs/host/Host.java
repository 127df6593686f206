// Stand-in host: loads MyNPC as Forge would and runs one typed command a line.
package host;

import com.mivinor.mynpc.entity.CustomNPCEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.resource.ClientResources;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.lwjgl.glfw.GLFW;

import java.io.*;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Host {
    private static Host current;
    private final PrintStream out;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    private final List<Object> mods = new ArrayList<>();
    private Map<EntityType<?>, AttributeSupplier> attributes = new HashMap<>();
    private Map<EntityType<?>, EntityRendererProvider<?>> renderers = new HashMap<>();

    private Host(PrintStream out) { this.out = out; }

    public static Host current() { return current; }
    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }
    public ServerLevel level() { return level; }
    public Minecraft minecraft() { return Minecraft.m_91087_(); }
    public Map<EntityType<?>, AttributeSupplier> attributes() { return attributes; }

    public static void main(String[] args) throws IOException {
        Host host = start(Paths.get(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) host.exec(line);
    }

    public static Host start(Path gameDir) { return start(gameDir, System.out); }

    public static Host start(Path gameDir, PrintStream out) {
        Host h = new Host(out);
        current = h;
        PrintStream old = System.out;
        System.setOut(out);
        try { h.boot(gameDir); } catch (Exception e) { throw new IllegalStateException("host start failed: " + e, e); }
        finally { System.setOut(old); }
        return h;
    }

    // ---- loading the mod as Forge does, then the integrated server ----
    private void boot(Path gameDir) throws Exception {
        FMLPaths.setGameDir(gameDir);
        Bootstrap.m_135870_();
        List<Class<?>> classes = modClasses();
        for (Class<?> c : classes)
            if (c.isAnnotationPresent(Mod.class)) mods.add(c.getDeclaredConstructor().newInstance());
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // Forge registers a subscriber only for the sides and mod id its annotation names;
            // here every subscriber is registered, client and server ones alike.
            if (sub != null) (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        modBus.post(new net.minecraftforge.registries.RegisterEvent());
        ConfigTracker.loadConfigs(FMLPaths.CONFIGDIR.get(), modBus);
        EntityAttributeCreationEvent attr = new EntityAttributeCreationEvent();
        modBus.post(attr);
        attributes = attr.getAttributes();
        AttributeSupplier.DEFAULTS.putAll(attributes);
        EntityRenderersEvent.RegisterRenderers rr = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(rr);
        renderers = rr.getRenderers();
        modBus.post(new RegisterKeyMappingsEvent());
        Minecraft.m_91087_().setResourceManager(ClientResources.reload(modBus));

        server = new MinecraftServer(gameDir);
        ServerLifecycleHooks.setServer(server);
        for (PreparableReloadListener l : reloadListeners()) server.addReloadListener(l);
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        dispatcher.register(Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(ctx -> {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
            // In the game a reload runs asynchronously and reports when it finishes; here the
            // listeners are rebuilt and run before the command returns.
            reloadListeners();
            return 1;
        }));
        level = server.m_129783_();
        player = new ServerPlayer(server, level, "Dev");
        player.m_7678_(0.5, 64, 0.5, 0, 0);
        server.m_6846_().add(player);
        level.m_7967_(player);
        // Here the Minecraft instance holds the server's own player and level objects, whereas the
        // game keeps separate client-side objects, so state that the game splits between client
        // and server is shared here.
        Minecraft.m_91087_().f_91074_ = player;
        Minecraft.m_91087_().f_91073_ = level;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) level.loadChunk(dx, dz);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Posts a fresh AddReloadListenerEvent and runs every listener it collects, as a (re)load does. */
    private List<PreparableReloadListener> reloadListeners() {
        AddReloadListenerEvent ev = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(ev);
        // Data listeners read here from the Minecraft instance's resource manager, which also
        // serves client assets; in the game they get the server's data-pack resources.
        ResourceManager rm = Minecraft.m_91087_().getResourceManager();
        for (PreparableReloadListener l : ev.getListeners())
            if (l instanceof SimplePreparableReloadListener<?> s) s.reloadNow(rm);
        return ev.getListeners();
    }

    /** Every class under com/mivinor/mynpc in the classpath entry (directory or jar) holding MyNPC.class. */
    private static List<Class<?>> modClasses() throws Exception {
        String base = "com/mivinor/mynpc/", marker = base + "MyNPC.class";
        ClassLoader cl = Host.class.getClassLoader();
        URL url = cl.getResource(marker);
        if (url == null) throw new IllegalStateException("MyNPC.class not on the classpath");
        List<String> names = new ArrayList<>();
        if (url.getProtocol().equals("jar")) {
            String jar = url.getPath().substring("file:".length(), url.getPath().indexOf("!/"));
            try (JarFile jf = new JarFile(java.net.URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                jf.stream().map(e -> e.getName()).filter(n -> n.startsWith(base) && n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Paths.get(url.toURI()).getParent();
            Path top = root.getParent().getParent().getParent();
            try (Stream<Path> s = Files.walk(root)) {
                s.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(top.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        Collections.sort(names);
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl));
        return out;
    }

    // ---- commands ----
    /** Runs one command line; prints what happened to the host's output and returns that text. */
    public String exec(String line) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        PrintStream tee = new PrintStream(new OutputStream() {
            public void write(int b) { out.write(b); buf.write(b); }
            public void write(byte[] b, int o, int n) { out.write(b, o, n); buf.write(b, o, n); }
        }, true, StandardCharsets.UTF_8);
        System.setOut(tee);
        try {
            run(line.stripLeading());
        } catch (BadInput e) {
            System.out.println("error: " + e.getMessage());
        } catch (Throwable e) {
            System.out.println("error: " + e);
            StackTraceElement[] st = e.getStackTrace();
            for (int i = 0; i < Math.min(6, st.length); i++) System.out.println("    at " + st[i]);
        } finally {
            tee.flush();
            out.flush();
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static class BadInput extends RuntimeException { BadInput(String m) { super(m); } }

    private void run(String line) throws Exception {
        if (line.isBlank()) return;
        if (line.startsWith("/")) { command(line.substring(1).strip()); return; }
        if (line.startsWith("suggest ")) { suggest(line.substring(8).stripLeading()); return; }
        String[] a = line.strip().split("\\s+");
        Screen screen = Minecraft.m_91087_().f_91080_;
        switch (a[0]) {
            case "give" -> give(arg(a, 1), a.length > 2 ? num(a, 2) : 1);
            case "inv" -> inv();
            case "use" -> use(a.length > 1 ? num(a, 1) : -1);
            case "tooltip" -> tooltip(a.length > 1 ? num(a, 1) : -1);
            case "entities" -> entities();
            case "interact" -> System.out.println("interact: " + entity(num(a, 1)).m_6096_(player, InteractionHand.MAIN_HAND));
            case "key" -> key(arg(a, 1));
            case "screen" -> screen();
            case "click" -> {
                boolean r = screen(screen).m_6375_(dbl(a, 1), dbl(a, 2), 0);
                Screen now = Minecraft.m_91087_().f_91080_;
                if (now != null) now.m_6348_(dbl(a, 1), dbl(a, 2), 0);
                System.out.println("click: " + (r ? "handled" : "not handled") + "; screen: " + screenName(Minecraft.m_91087_().f_91080_));
            }
            case "type" -> {
                int i = num(a, 1);
                List<?> ws = screen(screen).m_6702_();
                if (i < 0 || i >= ws.size() || !(ws.get(i) instanceof EditBox box)) throw new BadInput("widget " + i + " is not an EditBox");
                String rest = line.strip().split("\\s+", 3).length > 2 ? line.strip().split("\\s+", 3)[2] : "";
                box.m_94144_(rest);
                System.out.println("value: " + box.m_94155_());
            }
            case "scroll" -> System.out.println("scroll: " + (screen(screen).m_6050_(dbl(a, 1), dbl(a, 2), dbl(a, 3)) ? "handled" : "not handled"));
            case "close" -> { screen(screen).m_7379_(); System.out.println("screen: " + screenName(Minecraft.m_91087_().f_91080_)); }
            case "tick" -> tick(a.length > 1 ? num(a, 1) : 1);
            case "tp" -> {
                player.m_6021_(dbl(a, 1), dbl(a, 2), dbl(a, 3));
                if (a.length > 4) { player.m_146922_((float) dbl(a, 4)); player.m_5616_((float) dbl(a, 4)); }
                level.loadChunk((int) Math.floor(dbl(a, 1)) >> 4, (int) Math.floor(dbl(a, 3)) >> 4);
                System.out.println("teleported to " + pos(player));
            }
            case "structure" -> {
                level.placeStructure(rl(arg(a, 1)), num(a, 2), num(a, 3));
                System.out.println("placed " + rl(a[1]) + " at " + a[2] + ", " + a[3]);
            }
            case "chunk" -> { level.loadChunk(num(a, 1), num(a, 2)); System.out.println("loaded chunk " + a[1] + ", " + a[2]); }
            case "summon" -> summon(arg(a, 1), dbl(a, 2), dbl(a, 3), dbl(a, 4));
            case "hud" -> {
                GuiGraphics g = new GuiGraphics();
                // Forge posts this event once per GUI overlay; here it is posted a single time in
                // all.
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g));
                printRecords(g);
            }
            case "render" -> render(num(a, 1));
            case "resource" -> resource(arg(a, 1));
            case "op" -> { player.permissionLevel = num(a, 1); System.out.println("permission level: " + player.permissionLevel); }
            case "gamemode" -> gamemode(arg(a, 1));
            case "attack" -> attack(num(a, 1));
            case "reload" -> reload(num(a, 1));
            case "tab" -> tab();
            case "quit" -> System.out.println("bye");
            default -> throw new BadInput("unknown command: " + a[0]);
        }
    }

    private void command(String text) {
        try {
            int r = server.getCommands().execute(text, new CommandSourceStack(player, player.permissionLevel));
            System.out.println("result: " + r);
        } catch (CommandSyntaxException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    private void suggest(String text) {
        if (!text.startsWith("/")) throw new BadInput("usage: suggest /<command>");
        CommandDispatcher<CommandSourceStack> d = server.getCommands();
        ParseResults<CommandSourceStack> p = d.parse(text.substring(1), new CommandSourceStack(player, player.permissionLevel));
        List<Suggestion> list = d.getCompletionSuggestions(p).join().getList();
        if (list.isEmpty()) System.out.println("no suggestions");
        for (Suggestion s : list)
            System.out.println(s.getText() + (s.getTooltip() != null ? " - " + s.getTooltip().getString() : ""));
    }

    private void give(String id, int count) {
        ResourceLocation key = rl(id);
        if (!ForgeRegistries.ITEMS.containsKey(key)) throw new BadInput("unknown item: " + key);
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(key), count);
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        System.out.println("gave " + count + " x " + key);
    }

    private void inv() {
        Inventory inv = player.m_150109_();
        boolean any = false;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            any = true;
            System.out.println("slot " + i + ": " + describe(s) + (i == inv.f_35977_ ? " [selected]" : ""));
        }
        if (!any) System.out.println("inventory empty");
        System.out.println("selected slot: " + inv.f_35977_);
    }

    private void use(int slot) {
        Inventory inv = player.m_150109_();
        if (slot >= 0) {
            if (slot >= inv.m_6643_()) throw new BadInput("no slot " + slot);
            if (slot < 9) inv.f_35977_ = slot;
            else {
                ItemStack held = inv.m_36056_();
                inv.m_6836_(inv.f_35977_, inv.m_8020_(slot));
                inv.m_6836_(slot, held);
            }
        }
        ItemStack stack = inv.m_36056_();
        if (stack.m_41619_()) throw new BadInput("nothing in hand");
        System.out.println("using " + describe(stack));
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
        if (r.m_19095_() != stack) inv.m_6836_(inv.f_35977_, r.m_19095_());
        System.out.println("use: " + r.m_19089_());
    }

    private void tooltip(int slot) {
        Inventory inv = player.m_150109_();
        if (slot >= inv.m_6643_()) throw new BadInput("no slot " + slot);
        ItemStack stack = slot >= 0 ? inv.m_8020_(slot) : inv.m_36056_();
        if (stack.m_41619_()) throw new BadInput("empty slot");
        System.out.println(stack.m_41786_().getString());
        List<Component> lines = new ArrayList<>();
        stack.m_41720_().m_7373_(stack, level, lines, TooltipFlag.f_256752_);
        for (Component c : lines) System.out.println("  " + c.getString());
    }

    private void entities() {
        for (Entity e : new ArrayList<>(level.getAllEntities())) System.out.println(line(e));
    }

    private static String line(Entity e) {
        StringBuilder b = new StringBuilder("#" + e.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())
                + " at " + pos(e) + String.format(Locale.ROOT, " yaw=%.1f", e.m_146908_()) + " \"" + e.m_7755_().getString() + "\"");
        if (e instanceof CustomNPCEntity npc) {
            var home = npc.getHomePos();
            CompoundTag tag = new CompoundTag();
            npc.m_7380_(tag);
            ListTag known = tag.m_128437_("KnownStructures", 8);
            List<String> ks = new ArrayList<>();
            for (int i = 0; i < known.size(); i++) ks.add(known.m_128778_(i));
            b.append(" npc=").append(npc.getNpcId()).append(" home=").append(home.m_123341_()).append(',').append(home.m_123342_())
                    .append(',').append(home.m_123343_()).append(" radius=").append(tag.m_128451_("HomeRadius"))
                    .append(" frozen=").append(npc.m_21525_()).append(" known=").append(ks);
            if (npc.m_5448_() != null) b.append(" target=#").append(npc.m_5448_().m_19879_());
        }
        return b.toString();
    }

    private void key(String k) {
        int key = switch (k.toUpperCase(Locale.ROOT)) {
            case "G" -> GLFW.GLFW_KEY_G;
            case "H" -> GLFW.GLFW_KEY_H;
            default -> throw new BadInput("unknown key: " + k);
        };
        KeyMapping.click(key);
        // Unlike the game's keyboard handler, which offers a key to an open screen first, no
        // screen ever receives this key.
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, 0));
        System.out.println("key " + k.toUpperCase(Locale.ROOT) + "; screen: " + screenName(Minecraft.m_91087_().f_91080_));
    }

    private void screen() {
        Screen s = screen(Minecraft.m_91087_().f_91080_);
        System.out.println("screen: " + screenName(s) + " \"" + s.m_96636_().getString() + "\"");
        List<?> ws = s.m_6702_();
        for (int i = 0; i < ws.size(); i++) {
            Object o = ws.get(i);
            if (!(o instanceof AbstractWidget w)) { System.out.println("  [" + i + "] other " + o.getClass().getSimpleName()); continue; }
            String kind = w instanceof EditBox ? "EditBox" : w instanceof Button ? "Button" : "other";
            String text = w instanceof EditBox e ? "\"" + e.m_94155_() + "\"" : "\"" + w.m_6035_().getString() + "\"";
            System.out.println("  [" + i + "] " + kind + " " + text + " @" + w.m_252754_() + "," + w.m_252907_() + " " + w.m_5711_() + "x" + w.m_93694_()
                    + (w.f_93623_ ? "" : " [inactive]") + (w.f_93624_ ? "" : " [hidden]"));
        }
        GuiGraphics g = new GuiGraphics();
        s.m_88315_(g, -1, -1, 0);
        printRecords(g);
    }

    private static void printRecords(GuiGraphics g) {
        for (Object r : g.getRecords()) System.out.println("  " + r);
    }

    /** Game ticks: the client tick (with the open screen's tick, as Minecraft's) around the server's. */
    private void tick(int n) {
        Screen before = Minecraft.m_91087_().f_91080_;
        for (int i = 0; i < n; i++) {
            // In the game the integrated server ticks on its own thread; here one server tick runs
            // inside each client tick, after the START event and before the screen tick.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            server.tickServer();
            if (Minecraft.m_91087_().f_91080_ != null) Minecraft.m_91087_().f_91080_.m_86600_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        Screen now = Minecraft.m_91087_().f_91080_;
        System.out.println("ticked " + n + (now != before ? "; screen: " + screenName(now) : ""));
    }

    /** As the game mode sets the abilities: creative builds instantly and cannot be hurt. */
    private void gamemode(String mode) {
        boolean creative = switch (mode) {
            case "survival" -> false;
            case "creative" -> true;
            default -> throw new BadInput("gamemode survival|creative");
        };
        player.m_150110_().f_35937_ = player.m_150110_().f_35934_ = creative;
        System.out.println("game mode: " + mode);
    }

    /** A left click on the entity: the player attacks it. */
    private void attack(int id) {
        Entity e = entity(id);
        if (e == player) throw new BadInput("the player cannot attack itself");
        boolean hurt = player.attack(e);
        System.out.println("attack: " + (hurt ? "hurt" : "no effect")
                + (e instanceof LivingEntity l ? String.format(Locale.ROOT, "; health %.1f; %s", l.m_21223_(), l.m_6084_() ? "alive" : "dead") : ""));
    }

    /** As its chunk unloading and loading again: the entity is saved with its type id, removed, and a new one loaded from the tag. */
    private void reload(int id) {
        Entity e = entity(id);
        if (e == player) throw new BadInput("the player is not saved with a chunk");
        CompoundTag tag = e.m_20240_(new CompoundTag());
        tag.m_128359_("id", ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString());
        level.unload(e);
        Entity loaded = ForgeRegistries.ENTITY_TYPES.getValue(rl(tag.m_128461_("id"))).m_20615_(level);
        loaded.m_20258_(tag);
        level.m_7967_(loaded);
        System.out.println(line(loaded));
    }

    /** The items of the mod's creative tabs, built by each tab's generator as the creative inventory does. */
    private void tab() {
        var tabs = ForgeRegistries.forKey(Registries.f_279569_);
        for (ResourceLocation key : tabs.getKeys()) {
            if (!key.m_135827_().equals("mynpc")) continue;
            CreativeModeTab tab = tabs.getValue(key);
            System.out.println("tab " + key + " \"" + tab.getTitle().getString() + "\"");
            for (ItemStack s : tab.getDisplayItems()) System.out.println("  " + describe(s));
        }
    }

    private void summon(String kind, double x, double y, double z) {
        EntityType<?> type = switch (kind) {
            case "monster", "zombie" -> EntityType.f_20501_;
            case "creeper" -> EntityType.f_20558_;
            default -> throw new BadInput("summon monster|creeper");
        };
        Entity e = type.m_20615_(level);
        if (e == null) throw new BadInput("could not create " + kind);
        e.m_7678_(x, y, z, 0, 0);
        level.m_7967_(e);
        System.out.println("summoned " + ForgeRegistries.ENTITY_TYPES.getKey(type) + " id " + e.m_19879_());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void render(int id) {
        Entity e = entity(id);
        EntityRendererProvider p = renderers.get(e.m_6095_());
        if (p == null) throw new BadInput("no renderer registered for " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()));
        EntityRenderer r = p.m_174009_(new EntityRendererProvider.Context());
        System.out.println("renderer: " + r.getClass().getSimpleName());
        System.out.println("texture: " + r.m_5478_(e));
        if (e instanceof CustomNPCEntity npc) System.out.println("attack ticks: " + npc.getAttackAnimationTicks());
    }

    private void resource(String id) throws IOException {
        Optional<Resource> r = Minecraft.m_91087_().getResourceManager().m_213713_(rl(id));
        if (r.isEmpty()) { System.out.println("not found"); return; }
        byte[] bytes;
        try (InputStream in = r.get().m_215507_()) { bytes = in.readAllBytes(); }
        try {
            System.out.println(StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)));
        } catch (CharacterCodingException e) {
            System.out.println("<" + bytes.length + " bytes>");
        }
    }

    // ---- helpers ----
    private Entity entity(int id) {
        Entity e = level.m_6815_(id);
        if (e == null) throw new BadInput("no entity " + id);
        return e;
    }

    private static Screen screen(Screen s) {
        if (s == null) throw new BadInput("no screen open");
        return s;
    }

    private static String screenName(Screen s) {
        return s == null ? "none" : s.getClass().getSimpleName().isEmpty() ? s.getClass().getName() : s.getClass().getSimpleName();
    }

    private static String describe(ItemStack s) {
        return s.m_41613_() + " x " + ForgeRegistries.ITEMS.getKey(s.m_41720_()) + " \"" + s.m_41786_().getString() + "\"";
    }

    private static String pos(Entity e) {
        return String.format(Locale.ROOT, "%.1f, %.1f, %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_());
    }

    private static ResourceLocation rl(String id) {
        ResourceLocation r = ResourceLocation.m_135820_(id.contains(":") ? id : "minecraft:" + id);
        if (r == null) throw new BadInput("bad id: " + id);
        return r;
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new BadInput("missing argument " + i + " for " + a[0]);
        return a[i];
    }

    private static int num(String[] a, int i) {
        try { return Integer.parseInt(arg(a, i)); } catch (NumberFormatException e) { throw new BadInput("not a whole number: " + a[i]); }
    }

    private static double dbl(String[] a, int i) {
        try { return Double.parseDouble(arg(a, i)); } catch (NumberFormatException e) { throw new BadInput("not a number: " + a[i]); }
    }
}

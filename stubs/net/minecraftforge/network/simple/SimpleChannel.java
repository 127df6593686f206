// Stand-in for Forge: a message channel; each message is encoded, decoded and handled at once on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Codec<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();
    private final Map<Integer, Class<?>> ids = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        // The direction argument is ignored; Forge refuses a message arriving from the wrong
        // direction.
        if (ids.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Duplicate message id " + id + " on " + name);
        codecs.put(type, new Codec<>(encoder, decoder, handler));
    }

    /** Plumbing: the message types registered so far. */
    public java.util.Set<Class<?>> messageTypes() { return java.util.Collections.unmodifiableSet(codecs.keySet()); }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Any target reaches the one local client; Forge sends only to the players the target
        // names.
        deliver(message, target.getDirection(), null);
    }

    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        deliver(message, direction, direction == NetworkDirection.PLAY_TO_SERVER ? localPlayer() : null);
    }

    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, localPlayer());
    }

    private static ServerPlayer localPlayer() {
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_().get(0);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encoder().accept(message, buf);
        M decoded = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler runs at once on the caller's thread, where Forge runs it on the receiving
        // side's network thread.
        codec.handler().accept(decoded, () -> context);
    }
}

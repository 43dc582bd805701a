// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    /**
     * The id and direction are ignored, and messages are looked up by class alone, so each class
     * has at most one builder.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        MessageBuilder<M> b = new MessageBuilder<>();
        messages.put(type, b);
        return b;
    }

    public void send(PacketDistributor.PacketTarget target, Object msg) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing leaves the process: the message is encoded and decoded here and handled only
        // when the target matches the client's local player.
        Object decoded = loop(msg);
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(target.player.m_20148_())) handle(decoded, null);
    }

    public void sendToServer(Object msg) {
        Minecraft mc = Minecraft.m_91087_();
        handle(loop(msg), mc.server.m_6846_().m_11259_(mc.f_91074_.m_20148_()));
    }

    @SuppressWarnings("unchecked")
    private <M> M loop(M msg) {
        MessageBuilder<M> b = (MessageBuilder<M>) messages.get(msg.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        b.encoder.accept(msg, buf);
        return b.decoder.apply(buf);
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(M msg, ServerPlayer sender) {
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        ((MessageBuilder<M>) messages.get(msg.getClass())).handler.accept(msg, () -> ctx);
    }

    public static class MessageBuilder<M> {
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {}
    }
}

// Stand-in for Forge's NetworkEvent: the context a message handler gets.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        public ServerPlayer getSender() { return sender; }
        public void setPacketHandled(boolean handled) {}

        /** Runs the work on the receiving side's main thread: the server's, or the in-process client's. */
        public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable work) {
            // Already complete; Forge's completes when the work runs.
            if (sender != null) sender.f_8924_.execute(work); else work.run();
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        }
    }
}

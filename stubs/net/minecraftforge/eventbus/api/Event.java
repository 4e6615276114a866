// Stand-in for Forge's Event: cancellable when its class is marked @Cancelable.
package net.minecraftforge.eventbus.api;

/**
 * Unlike Forge's Event, this stub keeps no allow, default or deny result.
 */
public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) if (c.isAnnotationPresent(Cancelable.class)) return true;
        return false;
    }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to cancel a non-cancelable event " + getClass().getSimpleName());
        canceled = cancel;
    }
}

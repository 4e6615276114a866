// Stand-in for the Simple Voice Chat API: plugins register handlers here; the voice server posts events.
package de.maxhenkel.voicechat.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventRegistration {
    private final List<Object[]> handlers = new ArrayList<>();

    public <T> void registerEvent(Class<T> type, Consumer<T> handler) { handlers.add(new Object[]{type, handler}); }

    @SuppressWarnings("unchecked")
    public void post(Object event) {
        for (Object[] h : handlers) if (((Class<?>) h[0]).isInstance(event)) ((Consumer<Object>) h[1]).accept(event);
    }
}

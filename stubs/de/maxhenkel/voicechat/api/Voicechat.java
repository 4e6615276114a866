// Stand-in for Simple Voice Chat: the mod class; it starts every @ForgeVoicechatPlugin and hands them the voice events.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod("voicechat")
public final class Voicechat {
    private static EventRegistration events = new EventRegistration();

    public Voicechat() {
        events = new EventRegistration();
        for (Class<?> c : ModList.get().classesAnnotatedWith(ForgeVoicechatPlugin.class)) {
            try {
                ((VoicechatPlugin) c.getDeclaredConstructor().newInstance()).registerEvents(events);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to start voice chat plugin " + c.getName(), e);
            }
        }
    }

    /** What the voice server does with each packet it receives: passes it to the plugins. */
    public static void post(Object event) { events.post(event); }
}

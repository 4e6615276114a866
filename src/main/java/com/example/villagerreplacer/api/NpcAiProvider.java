package com.example.villagerreplacer.api;

/** A replacement for the built-in dialogue provider, registered through NpcAiApi. */
@FunctionalInterface
public interface NpcAiProvider {
    /**
     * Declared to throw Exception, so a provider can fail without wrapping its error.
     */
    String reply(NpcAiRequest request) throws Exception;
}

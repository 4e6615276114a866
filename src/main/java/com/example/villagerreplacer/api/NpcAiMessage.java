package com.example.villagerreplacer.api;

/** One earlier turn of a conversation; role is "user" or "assistant". */
public record NpcAiMessage(String role, String content) {
}

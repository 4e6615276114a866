/*
 * Produces an NPC's chat reply by sending the personality prompt, the remembered conversation and
 * the new player message to a chat endpoint chosen by NpcDialogueConfig, either Ollama or an
 * endpoint that answers with a "choices" array. Replies pass through clean before being returned.
 * When the service is disabled, or any step of the request or parsing throws, a canned
 * offlineReply is used instead. A failed first send may launch a local "ollama serve" process
 * once. The shared OLLAMA_START_ATTEMPTED flag keeps concurrent or repeated failures from starting
 * it more than once until a send succeeds.
 */
package com.example.villagerreplacer.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NpcDialogueService {
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8)).build();
    /**
     * Holds true from the moment a start is attempted until a send succeeds or the start itself
     * throws, so only one launch is tried per outage.
     */
    private static final AtomicBoolean OLLAMA_START_ATTEMPTED = new AtomicBoolean();

    /**
     * Never throws: every path inside the try ends in a returned string, and any Throwable becomes
     * an apology followed by the offline reply.
     */
    public static String reply(String personality, List<NpcDialogueMemory.Message> memory, String message) {
        NpcDialogueConfig cfg = NpcDialogueConfig.get();
        if (!cfg.enabled) return offlineReply(personality, message);
        try {
            JsonArray messages = new JsonArray();
            // Messages go in order system, then memory in its stored order, then the new user
            // message, so the model reads the history before the latest line.
            add(messages, "system", personality);
            for (NpcDialogueMemory.Message m : memory) add(messages, m.role(), m.text());
            add(messages, "user", message);

            JsonObject body = new JsonObject();
            body.addProperty("model", cfg.model);
            body.add("messages", messages);
            // Ollama-only fields: a non-streamed single JSON reply, a keep_alive of -1 so the
            // model stays loaded between chats, and a cap of 220 generated tokens.
            if ("ollama".equalsIgnoreCase(cfg.provider)) {
                body.addProperty("stream", false);
                body.addProperty("keep_alive", -1);
                JsonObject options = new JsonObject();
                options.addProperty("num_predict", 220);
                body.add("options", options);
            }
            // The request timeout is at least 5 seconds even if the config holds 0 or a negative
            // value.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(cfg.endpoint))
                    .timeout(Duration.ofSeconds(Math.max(5, cfg.timeoutSeconds)))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
            if (cfg.apiKey != null && !cfg.apiKey.isBlank())
                request.header("Authorization", "Bearer " + cfg.apiKey.trim());
            HttpRequest built = request.build();
            HttpResponse<String> response = null;
            Throwable last = null;
            // Up to six sends of the same built request, stopping at the first one that returns
            // any HTTP response. Waits between failures grow by 500 ms: 500, 1000, 1500, 2000,
            // 2500, with no wait after the sixth failure.
            for (int attempt = 0; attempt < 6 && response == null; attempt++) {
                try {
                    response = CLIENT.send(built, HttpResponse.BodyHandlers.ofString());
                    // Clearing the flag after a success lets a later outage trigger a fresh
                    // auto-start.
                    OLLAMA_START_ATTEMPTED.set(false);
                } catch (Throwable failure) {
                    last = failure;
                    // Only the first failure tries to start Ollama; the following waits give the
                    // new process time to come up.
                    if (attempt == 0) autoStartOllama(cfg);
                    if (attempt < 5) Thread.sleep(500L * (attempt + 1));
                }
            }
            if (response == null) throw new IllegalStateException("Ollama remained unavailable after three attempts", last);
            // Any non-2xx status, for example 404 / 100 = 4, returns a visible error line carrying
            // the status and at most the first 180 characters of the body.
            if (response.statusCode() / 100 != 2) {
                String details = response.body() == null ? "" : response.body();
                if (details.length() > 180) details = details.substring(0, 180);
                return "I couldn't reach my thoughts just now. (AI HTTP "
                        + response.statusCode() + (details.isBlank() ? "" : ": " + details) + ")";
            }
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            String text;
            if ("ollama".equalsIgnoreCase(cfg.provider)) {
                // Ollama may report failure inside a 2xx body; throwing sends it to the offline
                // fallback.
                if (json.has("error")) throw new IllegalStateException(json.get("error").getAsString());
                JsonObject messageObject = json.has("message") && json.get("message").isJsonObject()
                        ? json.getAsJsonObject("message") : null;
                // Prefers message.content from the chat format and falls back to a top-level
                // "response" field, else an empty string that clean turns into a default line.
                text = messageObject != null && messageObject.has("content")
                        ? messageObject.get("content").getAsString()
                        : json.has("response") ? json.get("response").getAsString() : "";
            } else {
                // Any missing field or empty array here throws and ends in the offline fallback.
                text = json.getAsJsonArray("choices").get(0).getAsJsonObject()
                        .getAsJsonObject("message").get("content").getAsString();
            }
            return clean(text);
        } catch (Throwable failure) {
            return "I tried to answer, but my AI connection is unavailable. " + offlineReply(personality, message);
        }
    }

    private static void autoStartOllama(NpcDialogueConfig cfg) {
        // Runs only when auto-start is enabled, the provider is Ollama and the endpoint names a
        // loopback host.
        if (!cfg.autoStartOllama || !"ollama".equalsIgnoreCase(cfg.provider) || !isLocal(cfg.endpoint)) return;
        if (!OLLAMA_START_ATTEMPTED.compareAndSet(false, true)) return;
        try {
            String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            ProcessBuilder process;
            if (osName.contains("win")) {
                String local = System.getenv("LOCALAPPDATA");
                Path executable = local == null ? null : Path.of(local, "Programs", "Ollama", "ollama.exe");
                // On Windows the per-user install under LOCALAPPDATA is used if that file exists;
                // otherwise "ollama" must be found on the PATH.
                process = executable != null && Files.isRegularFile(executable)
                        ? new ProcessBuilder(executable.toString(), "serve")
                        : new ProcessBuilder("ollama", "serve");
            } else {
                process = new ProcessBuilder("ollama", "serve");
            }
            // Both streams are discarded, so the launched server needs no reader and is never
            // waited on.
            process.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            process.redirectError(ProcessBuilder.Redirect.DISCARD);
            process.start();
        } catch (Throwable ignored) {
            // A failed launch clears the flag so a later failed request can try again.
            OLLAMA_START_ATTEMPTED.set(false);
        }
    }

    private static boolean isLocal(String endpoint) {
        if (endpoint == null) return false;
        String value = endpoint.toLowerCase(Locale.ROOT);
        // Plain substring test, so a loopback name anywhere in the URL counts as local.
        return value.contains("127.0.0.1") || value.contains("localhost") || value.contains("[::1]");
    }

    private static void add(JsonArray array, String role, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("role", role);
        item.addProperty("content", content);
        array.add(item);
    }

    private static String clean(String text) {
        if (text == null || text.isBlank()) return "I don't know what to say yet.";
        // Removes *action* spans and <think>…</think> blocks (any case, across lines), empties
        // lines made only of dashes, then squeezes runs of two or more whitespace characters to
        // one space. For example, "*waves*  Hi  there" becomes "Hi there".
        text = text.replaceAll("\\*[^*]*\\*", "")
                .replaceAll("(?is)<think>.*?</think>", "")
                .replaceAll("(?m)^\\s*[-–—]*\\s*$", "")
                .replaceAll("\\s{2,}", " ").trim();
        if (text.isBlank()) text = "I don't know what to say yet.";
        // Replies are capped at 1200 characters.
        return text.length() > 1200 ? text.substring(0, 1200) : text;
    }

    private static String offlineReply(String personality, String message) {
        String q = message == null ? "" : message.toLowerCase();
        // Derived from the personality text, so one NPC always gets the same position in each list
        // of lines. Checks run top to bottom and the first match wins, so a message containing
        // both "hit you" and "hello" gets the hit reply.
        int variant = Math.floorMod(personality.hashCode(), 6);
        if (q.contains("punched you") || q.contains("hit you"))
            return pick(variant, "Oi! What was that for?", "Hey! Keep your hands to yourself!",
                    "Ow—why did you do that?", "Was that supposed to be funny?",
                    "Back off!", "You've got one chance to explain that.");
        if (q.contains("called") && q.contains("name"))
            return pick(variant, "Yes? Did you need me?", "You called?", "That's my name. What's up?",
                    "Hm? Were you looking for me?", "I'm listening.", "Right here—what is it?");
        if (q.contains("hello") || q.contains("hi ") || q.equals("hi"))
            return pick(variant, "Hello. It's good to see you.", "Hey there! How's your day going?",
                    "Oh, hi. Need anything?", "Greetings! I hope the village is treating you well.",
                    "Hi! I was just thinking about training.", "Well, look who showed up. Hello!");
        if (q.contains("father") || q.contains("family"))
            return "Family is important to me. I remember those who protect me.";
        if (q.contains("fight") || q.contains("train"))
            return "I can train, grow stronger, and defend the people I care about.";
        if (q.contains("follow"))
            return "Give me the follow command and I'll stay close.";
        if (q.contains("who are you") || q.contains("your name"))
            return "I'm still learning who I am through what happens here.";
        return pick(variant, "I hear you. Give me a moment to think about that.",
                "That's interesting. Tell me a little more.",
                "Hm... I hadn't looked at it that way before.",
                "You always bring me unusual things to think about.",
                "I understand. What do you want to do next?",
                "All right, I'm listening—keep going.");
    }

    private static String pick(int variant, String... choices) {
        // floorMod keeps the index within the choices even for lists shorter than six.
        return choices[Math.floorMod(variant, choices.length)];
    }

    private NpcDialogueService() {}
}

// Stand-in for the chat-model server that data/NpcDialogueService POSTs to: no package can stand in for a language model,
// so this loopback HTTP server answers its /api/chat protocol with text computed from the request: it serves one model
// name, and its reply turns to each sentence the user last said and counts the history.
package chatmodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ChatModelServer implements AutoCloseable {
    private final HttpServer server;
    private final String model;

    /** Starts on loopback; port 0 picks a free one. */
    public ChatModelServer(int port, String model) throws IOException {
        this.model = model;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/chat", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            JsonObject request = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String asked = request.has("model") ? request.get("model").getAsString() : "";
            if (!asked.equals(model)) {
                JsonObject error = new JsonObject();
                error.addProperty("error", "model \"" + asked + "\" not found, try pulling it first");
                send(ex, 404, error);
                return;
            }
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            // The reply is worked out from the request's own text rather than generated by a
            // language model, and only user and assistant lines count toward the remembered total.
            message.addProperty("content", reply(request.getAsJsonArray("messages")));
            JsonObject response = new JsonObject();
            response.addProperty("model", model);
            response.add("message", message);
            response.addProperty("done", true);
            send(ex, 200, response);
        }
    }

    /** Answers each sentence of the last user line on a line of its own; says how many earlier lines it was given. */
    private static String reply(JsonArray messages) {
        String last = "";
        int earlier = 0;
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            String role = m.get("role").getAsString();
            if (role.equals("user")) { if (!last.isEmpty()) earlier++; last = m.get("content").getAsString(); }
            else if (role.equals("assistant")) earlier++;
        }
        StringBuilder out = new StringBuilder();
        for (String sentence : last.trim().split("(?<=[?!.])\\s+")) {
            String topic = sentence.replaceAll("[?!.]+$", "").trim();
            out.append(sentence.endsWith("?") ? "You ask: " : "You say: ").append("\"").append(topic).append("\".\n");
        }
        return out.toString().trim() + " I remember " + earlier + " earlier line" + (earlier == 1 ? "" : "s") + " between us.";
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    @Override public void close() { server.stop(0); }
}

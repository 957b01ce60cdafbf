/*
 * Part of the backend stand-in (see BackendServer): the pipe-welding records.
 */
package backend;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.text;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PipeEndpoints {

    public static void register(BackendServer server) {
        server.route("meppipesave", request -> save(server, request));
    }

    /**
     * POST {"mepPipeHolder": "<JSON text of {meppipe: {...}}>"}: the holder comes as a string
     * inside the body, as the app sends it. Stores its weld record under an id in "meppipes".
     */
    private static BackendServer.Reply save(BackendServer server, Request request) {
        String holder = text(request.json(), "mepPipeHolder");
        JsonObject meppipe = holder.isEmpty() ? null : JsonParser.parseString(holder).getAsJsonObject().getAsJsonObject("meppipe");
        if (meppipe == null) {
            return error("Kaynak kaydı bulunamadı");
        }
        meppipe.addProperty("id", server.newId("meppipes", "MP"));
        server.data.getAsJsonArray("meppipes").add(meppipe);
        return ok(meppipe);
    }
}

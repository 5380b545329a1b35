/*
 * Turns an STEvent into a flat JSON object for the disk queue: tags as a string array, url, event
 * and date as properties, and a nested location object. STEventDeserializer reads back the same
 * keys.
 */
package fentetec.Event;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @hide
 * Interface for Gson to convert STEvent objects to JSON objects. Used for converting to serialized format for storage
 * on disk.
 */
public class STEventSerializer implements JsonSerializer<STEvent> {

    /**
     * Both coordinates of an event without a location get this value, so every serialized event
     * carries a location object.
     */
    private static final int DEFAULT_LOCATION = -1000;

    @Override
    public JsonElement serialize (STEvent event, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();

        JsonArray tagsAsJsonArray = new JsonArray();
        List<String> tags = event.getTags();
        for (int i = 0; i < tags.size(); i++) {
            tagsAsJsonArray.add(new JsonPrimitive(tags.get(i)));
        }
        jsonObject.add("tags", tagsAsJsonArray);
        // Gson's addProperty stores a null string as JSON null, which the deserializer treats as
        // unset.
        jsonObject.addProperty("url", event.getUrl());
        jsonObject.addProperty("event", event.getEvent());
        jsonObject.addProperty("date", event.getDate());

        // set a default location (-1000, -1000) if Location was not provided
        JsonObject locationAsJsonObject = new JsonObject();
        // With no location, this branch yields {"latitude":-1000,"longitude":-1000}.
        if (event.hasLocation()) {
            locationAsJsonObject.addProperty("latitude", event.getLatitude());
            locationAsJsonObject.addProperty("longitude", event.getLongitude());
        } else {
            locationAsJsonObject.addProperty("latitude", DEFAULT_LOCATION);
            locationAsJsonObject.addProperty("longitude", DEFAULT_LOCATION);
        }
        jsonObject.add("location", locationAsJsonObject);

        return jsonObject;
    }
}

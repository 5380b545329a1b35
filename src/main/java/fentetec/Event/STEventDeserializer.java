/*
 * Rebuilds an STEvent from the JSON object that STEventSerializer writes, reading the same keys.
 * Tags are always read; url, event, date and location are set only when present, and a location
 * that setLocation rejects is dropped while the rest of the event is kept.
 */
package fentetec.Event;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import fentetec.Exceptions.InvalidLocationException;

/**
 * @hide
 * Interface for Gson to convert JSON objects to STEvent objects. Used to reconstruct STEvent object from serialized
 * format read from disk.
 */
public class STEventDeserializer implements JsonDeserializer<STEvent> {

    /**
     * Takes a serialized STEvent and converts it back to an object.
     */
    @Override
    public STEvent deserialize(final JsonElement json, final Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = (JsonObject) json;
        STEvent event = new STEvent();

        // get and convert tags to ArrayList<String>
        JsonArray tagsAsJsonArray = jsonObject.getAsJsonArray("tags");
        // A tags array must be present; the serializer always writes one, even when it is empty.
        for (int i = 0; i < tagsAsJsonArray.size(); i++) {
            event.addTag(tagsAsJsonArray.get(i).getAsString());
        }

        JsonElement url = jsonObject.get("url");
        // The serializer writes a null url or event as JSON null, so both an absent key and a null
        // value leave the field unset.
        if (url != null && !url.isJsonNull()) {
            event.setUrl(url.getAsString());
        }

        JsonElement eventName = jsonObject.get("event");
        if (eventName != null && !eventName.isJsonNull()) {
            event.setEvent(eventName.getAsString());
        }

        JsonElement date = jsonObject.get("date");
        if (date != null) {
            // toString of a numeric primitive gives its digits, so a stored 1500 parses back to
            // 1500L.
            event.setDate(Long.parseLong(date.toString()));
        }

        JsonObject location = jsonObject.getAsJsonObject("location");
        if (location != null) {
            JsonElement latitude = location.get("latitude");
            JsonElement longitude = location.get("longitude");
            try {
                event.setLocation(Double.parseDouble(latitude.toString()),
                        Double.parseDouble(longitude.toString()));
            } catch (InvalidLocationException e) {
                // The serializer writes -1000 for both coordinates when no location was set; if
                // setLocation rejects the values, the event is returned without a location.
                return event;
            }
        }

        return event;
    }
}

/*
 * Reads a Field18 in two passes. A plain Gson without these custom adapters, so the call does not
 * recurse, fills the ordinary fields. Then every top-level key containing "STAYINFO" becomes a
 * StayInfo in the object's stay-info map.
 */
package apinew.rest.converter;

import apinew.model.Field18;
import apinew.model.StayInfo;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.Gson;

public class F18Deserializer implements JsonDeserializer<Field18> {

    public final Gson gson = new Gson();

    @Override
    public Field18 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        Field18 flightPlan = gson.fromJson(json, Field18.class);

        JsonElement type;
        for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
            type = entry.getValue();
            if (entry.getKey().contains("STAYINFO")) {
                // For the key "STAYINFO7" the id is "7", and the JSON value read as a string
                // becomes the info; the third StayInfo argument is left empty.
                String id = entry.getKey().substring("STAYINFO".length());
                StayInfo stayInfo = new StayInfo(id, type.getAsString(), "");
                flightPlan.getStayInfoMap().put(id, stayInfo);
            }
        }

        return flightPlan;
    }

}

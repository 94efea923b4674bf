/*
 * Writes a Field18 by serializing it with a plain Gson, which avoids recursing into this
 * serializer, and reparsing that text as a JsonObject. It then adds one top-level string property
 * per stay-info entry, the inverse of F18Deserializer.
 */
package apinew.rest.converter;

import apinew.model.Field18;
import apinew.model.StayInfo;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.Gson;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class F18Serializer implements JsonSerializer<Field18> {

    public final Gson gson = new Gson();

    @Override
    public JsonElement serialize(Field18 src, Type typeOfSrc, JsonSerializationContext context) {

        String flightPlanString = gson.toJson(src, Field18.class);
        JsonObject json = gson.fromJson(flightPlanString, JsonElement.class).getAsJsonObject();

        for (Map.Entry<String, StayInfo> stayInfo : src.getStayInfoMap().entrySet()){
            // An entry with id "7" and info "X" produces "STAYINFO7": "X"; only the StayInfo's own
            // id is used, not the map key.
            json.add("STAYINFO" + stayInfo.getValue().getId(),
                new JsonPrimitive(stayInfo.getValue().getInfo()));
        }

        return json;
    }

}

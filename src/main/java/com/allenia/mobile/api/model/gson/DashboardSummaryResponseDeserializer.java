package com.allenia.mobile.api.model.gson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.api.model.response.DashboardSummaryResponseItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DashboardSummaryResponseDeserializer implements JsonDeserializer<DashboardSummaryResponse> {

    @Override
    public DashboardSummaryResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        DashboardSummaryResponse response = new DashboardSummaryResponse();

        // A fresh plain Gson parses each item, so type adapters registered on the outer Gson do
        // not apply to the items.
        Gson gson = new Gson();

        // The server answers with a bare array; anything else yields an empty response
        if (json.isJsonArray()) {
            // The array elements map one to one, in order, onto the items list.
            JsonArray array = (JsonArray) json;
            List<DashboardSummaryResponseItem> list = new ArrayList<>();

            for (JsonElement e : array) {
                list.add(gson.fromJson(e, DashboardSummaryResponseItem.class));
            }

            // Items stays null unless the body is an array; an empty array gives an empty list
            // instead.
            response.items = list;
        }

        return response;
    }
}

package com.garrevo.common.api.interfaces.fm;

import com.garrevo.common.api.models.fm.EventTypeLocalizationModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Retrofit 1 endpoint for the texts of the event types.
 */
public interface EventTypeLocalizationInterface {

    /**
     * A GET with no parameters. The answer is a JSON array holding every event type's texts.
     */
    @GET("/rest/event/type/localization")
    void getEventTypeLocalization(Callback<List<EventTypeLocalizationModel>> callback);
}

/*
 * Holds a photo's image URL, country and name. The values are set in one of three ways: directly,
 * by parsing a JSON string, or not at all. getJSON writes them back, and with no setters a
 * Question keeps its values after construction.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of the quiz: where its image is, the country it was taken in and its name. Its JSON
 * has the keys that JSONParser reads, so getJSON() and Question(String) round-trip.
 */
public class Question {
    private String imageURL;
    private String country;
    private String name;

    /**
     * Leaves every field null; org.json's put with a null value drops the key, so getJSON then
     * gives {} and Question("{}") throws.
     */
    public Question() {
    }

    public Question(String imageURL, String country, String name) {
        this.imageURL = imageURL;
        this.country = country;
        this.name = name;
    }

    public Question(String json) throws JSONException {
        JSONObject item = new JSONObject(json);
        // getString throws JSONException when a key is missing, so one absent field fails the
        // whole constructor.
        imageURL = item.getString("img_url");
        country = item.getString("country");
        name = item.getString("name");
    }

    public String getJSON() throws JSONException {
        JSONObject item = new JSONObject();
        item.put("img_url", imageURL);
        item.put("country", country);
        item.put("name", name);
        return item.toString();
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }
}

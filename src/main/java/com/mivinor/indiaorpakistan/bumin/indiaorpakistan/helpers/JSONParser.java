/*
 * Converts between the question list's JSON array text and Question objects. getQuestionItems
 * reads the img_url, country and name keys of each element. getJSONArrayFromQuestions goes the
 * other way by parsing each question's own getJSON string.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers;

import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.models.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * getString throws when a key is missing, so one bad element fails the whole parse. An empty
     * array gives an empty list.
     */
    public ArrayList<Question> getQuestionItems(String json) throws JSONException {
        ArrayList<Question> questionItems = new ArrayList<Question>();
        JSONArray jArr = new JSONArray(json);
        JSONObject item;
        String imageUrl, country, name;
        for (int i = 0; i < jArr.length(); i++) {
            item = jArr.getJSONObject(i);
            imageUrl = item.getString("img_url");
            country = item.getString("country");
            name = item.getString("name");
            questionItems.add(new Question(imageUrl, country, name));
        }
        return questionItems;
    }

    public JSONArray getJSONArrayFromQuestions(ArrayList<Question> listOfQuestions) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject item;
        for (Question question : listOfQuestions) {
            // getJSON must return the text of a JSON object; otherwise this throws JSONException.
            item = new JSONObject(question.getJSON());
            jsonArray.put(item);
        }
        return jsonArray;
    }
}

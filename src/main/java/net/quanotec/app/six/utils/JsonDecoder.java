/*
 * Converts between JSON and objects with one shared Gson that reads and writes dates as
 * "yyyy-MM-dd HH:mm:ss", and reads single string fields.
 */
package net.quanotec.app.six.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonDecoder {

    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static <T> T jsonToObject(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }

    public static String jsonGetValue(String result, String resultName) {
        String str = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            // getString throws when the key is missing or the text is not a JSON object; the
            // exception is caught, so null is returned.
            str = jsonObject.getString(resultName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}

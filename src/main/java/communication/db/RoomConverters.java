/*
 * Converts between a JSON string and an ArrayList of IMUser with Gson. It reads through
 * GsonUtil.getGson() and writes with a new default Gson instance. The TypeToken keeps the element
 * type, so parsed elements are IMUser objects.
 */
package communication.db;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import communication.models.IMUser;

import java.lang.reflect.Type;
import java.util.ArrayList;

import util.utilities.GsonUtil;

public class RoomConverters {
    public static ArrayList<IMUser> fromString(String stringListString) {
        Type listType = new TypeToken<ArrayList<IMUser>>() {}.getType();
        return GsonUtil.getGson().fromJson(stringListString, listType);
    }

    public static String fromArrayList(ArrayList<IMUser> usersList) {
        Gson gson = new Gson();
        return gson.toJson(usersList); // Преобразуем список объектов в строку
    }
}

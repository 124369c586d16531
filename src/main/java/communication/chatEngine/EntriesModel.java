/*
 * Keeps one shared list of IMUser entries, created lazily on the first getInstance call and
 * returned to every later caller.
 */
package communication.chatEngine;

import communication.models.IMUser;

import java.util.ArrayList;

public class EntriesModel {
    ArrayList<IMUser> data;
    private static EntriesModel instance = null;

    public EntriesModel() {
        data = new  ArrayList<IMUser>();
    }

    public static EntriesModel getInstance() {
        if(instance == null) {
            instance = new EntriesModel();
        }
        return instance;
    }
}

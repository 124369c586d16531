package util.utilities;

import android.content.Context;
import android.view.LayoutInflater;

public class LayoutUtil {


    /**
     * the function is used to retrieve LayoutInflater for inflating dynamic layouts.
     * @param context Context obj.
     * @return LayoutInflater
     */

    public static LayoutInflater getLayoutInflater(Context context){

        // Stays null when context is null, so callers must handle a null return.
        LayoutInflater layoutInflater  = null;

        if(context != null){
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        return layoutInflater;
    }




}

/*
 * Lazily created singleton: getInstance builds one instance on its first call and returns that
 * same instance afterwards.
 */
package util.utilities.nuanceUtil;

import android.content.Context;

import com.androidquery.AQuery;

public class NuanceInputLayoutUtil {

    private static NuanceInputLayoutUtil _instance;

    public static NuanceInputLayoutUtil getInstance() {
        if (_instance == null)
            _instance = new NuanceInputLayoutUtil();
        return _instance;
    }

    private AQuery aQuery;
    private Context mContext;

}

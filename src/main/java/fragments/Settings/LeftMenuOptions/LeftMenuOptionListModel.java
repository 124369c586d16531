/*
 * Keeps one shared, Gson-mapped copy of the menu-option reply (code, msg and option list)
 * reachable through getInstance. setList swaps in a parsed reply and snapshots its options into
 * LeftMenuUtil.defaultMenuOpts, while onClearData drops the instance so the next getInstance
 * creates an empty one.
 */
package fragments.Settings.LeftMenuOptions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class LeftMenuOptionListModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static LeftMenuOptionListModel _obj;

    public Response response = new Response();

    private LeftMenuOptionListModel() {
    }

    public static LeftMenuOptionListModel getInstance() {
        if (_obj == null) {
            _obj = new LeftMenuOptionListModel();
        }
        return _obj;
    }

    /**
     * The instance must be replaced first, because setDefaultMenuOpts reads the option list back
     * through getInstance.
     */
    public void setList(LeftMenuOptionListModel modelRef) {
        _obj = modelRef;
        LeftMenuUtil.setDefaultMenuOpts();
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Checks the shared instance rather than this object, so a stale reference still reports on
     * the current data.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<LeftMenuOption> data;

    }

}

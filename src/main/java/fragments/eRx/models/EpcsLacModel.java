/*
 * Holds the launch-token response behind a static reference: setList installs a parsed model and
 * marks it loaded, onClearData unmarks and drops it, and getInstance supplies an empty model in
 * between.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class EpcsLacModel implements Serializable, ClearAllModelsListener {

	public class Response {
	  @SerializedName("data")
		public Data data;
	  @SerializedName("code")
		public String code;
	  @SerializedName("msg")
	  public  String message;
	}
	public class Data {
	  @SerializedName("launch_token_url")
		public String launchTokenUrl;
	}

	private static final long serialVersionUID = 1L;
	public Response response = new Response();
    /**
     * True only for an object installed by setList; a fresh object from getInstance starts false.
     */
    public boolean isServiceDataLoaded;
	private static EpcsLacModel _obj;

	private EpcsLacModel() {
	}

	public static EpcsLacModel getInstance() {
		if (_obj == null) {
			_obj = new EpcsLacModel();
		}

		return _obj;
	}

	public void setList(EpcsLacModel obj) {
		_obj = obj;
		_obj.isServiceDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		_obj.isServiceDataLoaded = false;
		_obj = null;
		return true;
	}

	/**
	 * Checks the shared object through getInstance, not this.
	 */
	public boolean isValidData() {
		return getInstance().response.data != null;
	}
}

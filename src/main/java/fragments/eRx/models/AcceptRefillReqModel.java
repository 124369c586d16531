/*
 * Keeps one shared accept-refill response: getInstance creates an empty one on first use, setList
 * swaps in another object, and onClearData drops it so the next getInstance starts fresh. The
 * response carries a code, a message and an optional meta block holding a message and an EPCS
 * signup URL.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class AcceptRefillReqModel implements Serializable, ClearAllModelsListener {

	private static final long serialVersionUID = 1L;

	public Response response = new Response();
	private static AcceptRefillReqModel _obj;

	public static AcceptRefillReqModel getInstance() {
		if(_obj == null) {
			_obj = new AcceptRefillReqModel();
		}
		return _obj;
	}
	
	private AcceptRefillReqModel(){
		
	}
	
	public void setList(AcceptRefillReqModel newObj){
		_obj = newObj;
	}

	@Override
	public boolean onClearData() {
		
		_obj = null;
		return true;
	}
	
	
	/**
	 * Checks the shared instance, not this object, so the answer can differ from the receiver's
	 * own response after setList.
	 */
	public boolean isValidMeta(){
		return getInstance().response.meta != null;
	}

	public class Response {
		public Meta meta;
		public String code;
		@SerializedName("msg")
		public String message;
	}

	public class Meta {
		@SerializedName("msg")
		public String message;
		@SerializedName("signup_ui_epcs_prescription_url")
		public String epcsSignupUrl;
	}
}

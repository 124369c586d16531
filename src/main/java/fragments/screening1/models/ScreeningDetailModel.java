/*
 * Holds the response for a single screening record as a process-wide singleton. getInstance
 * creates an empty model on first use, setList replaces it, and onClearData drops it so the next
 * getInstance starts over. The Response, Data, ScreeningDetail and Content constructors pre-create
 * their nested objects. As a result, a freshly built model has non-null data, screeningDetail,
 * screeningType, user, content and form. FormData holds further FormData in gridItems, forming a
 * tree of form fields.
 */
package fragments.screening1.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ScreeningDetailModel implements ClearAllModelsListener, Serializable {


	private static final long serialVersionUID = 1L;
	private static ScreeningDetailModel _obj = null;


	public Response response;


	public class Response {
		public String code;
		
		@SerializedName("msg")
		public String message;
		public Data data;

		public Response() {
			data = new Data();
		}

	}

	/***
	 * Call back when all models need to clear their data
	 */
	public boolean onClearData() {

		_obj = null;
		return true;
	}
	
	public class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("Screening")
		public ScreeningDetail screeningDetail;

		@SerializedName("ScreeningType")
		public ScreeningType screeningType;

		@SerializedName("User")
		public ScreeningUser user;

		public Data() {
			screeningDetail = new ScreeningDetail();
			screeningType = new ScreeningType();
			user = new ScreeningUser();
		}
	}


	public class ScreeningType implements Serializable{
		private static final long serialVersionUID = 1L;

		public String id;
		public String name;
	}

	public class ScreeningUser implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("fname")
		public String fName;

		@SerializedName("lname")
		public String lName;

	}

	public class ScreeningDetail implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public String chart_no;
		public String pid;
		public String created;
		public String created_by;
		public String form_title;
		public String screening_type_id;

		public Content content;

		public ScreeningDetail() {
			content = new Content();
		}
	}

	public class Content implements Serializable{
		private static final long serialVersionUID = 1L;

		public String id;
		public String title;
		public ArrayList<FormData> form;

		public Content() {
			form = new ArrayList<FormData>();
		}
	}

	public static class FormData implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public String key;
		public String label;

		public String defaultValue;
		public String component;
		public ArrayList<FormData> gridItems;

		public FormData() {
			gridItems = new ArrayList<FormData>();
		}
	}
	
	/**
	 * Every construction, including the one inside getInstance, passes itself to
	 * BaseActivity.addClearDataListener.
	 */
	public ScreeningDetailModel() {
		response = new Response();
		BaseActivity.addClearDataListener(this);
	}

	public static ScreeningDetailModel getInstance() {
		if (_obj == null)
			_obj = new ScreeningDetailModel();
		return _obj;

	}

	/**
	 * Replaces the shared instance outright and copies no fields; a null argument makes the next
	 * getInstance build a fresh empty model.
	 */
	public void setList(ScreeningDetailModel obj) {
		_obj = obj;
	}
}

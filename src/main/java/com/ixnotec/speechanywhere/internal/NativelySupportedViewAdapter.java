package com.ixnotec.speechanywhere.internal;

import android.view.View;
import android.widget.EditText;

import com.ixnotec.speechanywhere.internal.core.ProcessingIndicatorState;

import java.util.List;

/**
 * This class is responsible for defining a view that is supported natively by the SDK,
 * and for propagating it through the TextControlAdapter interface.
 * <p>
 * Currently the SDK only natively supports EditText.
 * 
 */
public abstract class NativelySupportedViewAdapter extends CacheableTextControlAdapter {

    
    /**
     * Convenience routine for checking whether a view is supported by this adapter
     * @param guiView the view to be tested
     * @return true if guiView is supported by this adapter
     */
    public static boolean isSupported(View guiView) {
    	return EditTextAdapter.isSupported(guiView);
    }

    /**
     * Creates the actual adapter object for the given View.
     * Currently only EditText is supported.
     * @param guiView View to which an Adapter needs to be created so the SDK can interact with the GUI objects when running.
     * @param enabled For setting whether the SDK should use or not this View to interact with it.
     * @return The TextControlAdapter constructed for the specified View.
     */
    public static NativelySupportedViewAdapter createAdapter(View guiView, boolean enabled) {
        if (EditTextAdapter.isSupported(guiView)) {
            // The guid is "tca_" plus the view id, so id 42 gives "tca_42". The enabled argument
            // becomes the EditTextAdapter's indicator flag, while its Enabled value is derived
            // from the view.
            return new EditTextAdapter("tca_" + guiView.getId(), (EditText)guiView, guiView.getId(), enabled);
        } else {
            Logger.e("Android", "NativelySupportedViewAdapter.createAdapter: View not supported: " + guiView.toString());
            // Unsupported views give null, so callers must check the result.
            return null;
        }
    }
    
    protected View _view;
    protected int _viewId;	// Used to attach adapter to its view again by id
    protected boolean _indicatorEnabled;
	protected ProcessingIndicatorState _cachedIndicatorState;
	
	protected String _concept;
	protected String _documentFieldId;
	
    
    public NativelySupportedViewAdapter(String guid, View view, int viewId, boolean enabled, boolean indicationEnabled) {
        super(guid, enabled);
        Logger.i("Android", "NativelySupportedViewAdapter constructor: guid=" + guid + ", view=" + view.toString() + ", viewId=" + viewId + ", enabled=" + enabled);
        _view = view;
        _viewId = viewId;
        _concept = "";
        _documentFieldId = "";
        _indicatorEnabled = indicationEnabled;
        // The cache is added before setIndicator, which needs a session instance to exist at
        // construction time and posts an Off state to clear any drawable.
        addCache(new TextControlAdapterCache(this));
        setIndicator(ProcessingIndicatorState.Off);
    }
    

    /**
     * Checks if the Adapter is Attached.
     * 
     */
    @Override
    public boolean IsAttached() {
        // Attachment is derived only from the view reference, unlike the flag kept by
        // CustomControlAdapter.
        return _view != null;
    }
       
    public View getView() {
    	return _view;
    }
   
    public int getViewId() {
    	return _viewId;
    }
    
    public void setIndicatorEnabled(boolean enabled) {
    	_indicatorEnabled = enabled;
    }
      
	@Override
	public String GetConceptName() {
		return _concept;
	}
	@Override
	public String GetDocumentFieldId() {
		return _documentFieldId;
	}
	
	
	/**
	 * Attach this adapter to its native View
     * This function takes a list of View and find within it the View object that corresponds to 
     * this Adapter
	 * @param rootObjects List of all a subset of all the views of the whole hierarchy among them the 
	 * one this adapter should interact with
	 * @return True if found the view corresponding to this adapter; false otherwise.
	 */
	public boolean attachToYourView(List<View> rootObjects) {
		// A null or empty list gives false; the first view whose id matches wins.
		if(rootObjects == null) { return  false; }
		
		for(View androidView : rootObjects) {
			if(attachToYourView(androidView)) { return true; }
		}
		
		return false;
	}
	
	/**
	 * Attach this adapter to its native View
	 * @param androidView The specific View of the whole hierarchy this adapter should interact with
	 * @return True if found the view corresponding to this adapter; false otherwise.
	 */
	public boolean attachToYourView(View androidView) {
		Logger.t("Android", this.toString() + "my id is " + _viewId + ", v.getId()=" + androidView.getId());
		// Matching is by id only. The cached indicator state is reapplied to the new view before
		// attached listeners run.
		if(androidView.getId() == _viewId) {
			Logger.i("Android", this.toString() + "found its view by id=" + _viewId + ": it is " + androidView.toString());
			_view = androidView;
			setIndicator(_cachedIndicatorState);
			raiseOnAttached();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Get notified when adapter detachment is requested.
     *
	 */
	public void detach() {	
		// Listeners run before the view is cleared, so they still see the adapter attached.
		raiseOnDetached();
		_view = null;
	}
	
	
    /**
     * Sets the concept name if the given GUI object is the view stored by this object.
     * @param guiView GUI object supplied at onSetConcept time.
     * @param conceptName A string to identify the concept represented by the Adapter
     * @return true if guiView is equal to the view stored in this object
     */
	public boolean trySetConceptName(View guiView, String conceptName) {
		if(_view == guiView) {
			setConceptName(conceptName);
			return true;
		}
		return false;
	}
	
	public void setConceptName(String concept) {
		Logger.t("Android", this.toString() + ": concept name set to " + concept);
		_concept = concept;
	}
	
	
	
	/**
     * Sets the document field id if the given GUI object is the view stored by this object.
     * @param guiView GUI object supplied at onSetDocumentFieldId time.
     * @param documentFieldId The String identifying the document field represented by the Adapter
     * @return true if guiView is equal to the view stored in this object
     */
	public boolean trySetDocumentFieldId(View guiView, String documentFieldId) {
		if(_view == guiView) {
			setDocumentFieldId(documentFieldId);
			return true;
		}
		return false;
	}
	
	
	public void setDocumentFieldId(String field) {
		Logger.t("Android", this.toString() + ": document field id set to " + field);
		_documentFieldId = field;
	}
	
	
    /**
     * This function verifies if the given GUI object is the view stored by
     * this object.
     * @param guiView GUI object supplied at onSetEnabled time.
     * @param enabled A boolean telling the Adapter whether to use or not the view stored 
     * in this object
     * @return true if guiView is equal to the view stored in this object
     */
	public boolean trySetEnabled(View guiView, boolean enabled) {
		if(_view == guiView) {
			setEnabled(enabled);
			return true;
		}
		return false;
	}
	
	
	public void setEnabled(boolean enabled) {
		Logger.t("Android", this.toString() + ": Enabled set to " + enabled);
		// Changing Enabled does not refresh the indicator; the cached state stays until the next
		// setIndicator call.
		Enabled = enabled;
	}
	
	
	
	
    /** 
     * Tells the View to get the focus and scrolls to it when attached.
     */
	@Override
	public void SetFocus() {
		if(IsAttached()) {
			_view.requestFocus();
			// Scrolling follows requestFocus so that the newly focused view is brought on screen.
			scrollHere();
		} else {
			super.SetFocus();
		}
	}

	/** 
     * Determines whether this View is currently focused or not.
     * @return True if the focus is currently on this adapter; false otherwise.
     */
	@Override
	public boolean IsFocused() { 
		if(IsAttached()) {
			try {
				return _view.hasFocus(); 
			} catch (Exception ie) {
				// A failing focus query is treated as not focused.
				Logger.e("Android", this.toString() + "View.hasFocus() FAILED: " + ie.toString() + " (returning false)");
				return false;
			}
		}
		return super.IsFocused();
	}
	
	public void setIndicator(ProcessingIndicatorState state) {
		
		// The state is forced to Off when the UI or this adapter is disabled. It is cached so that
		// attachToYourView can restore it.
		if (SessionImplementation.getSessionImplementationInstance().isUiEnabled() && Enabled) {
			_cachedIndicatorState = state;
			
		} else {
			_cachedIndicatorState = ProcessingIndicatorState.Off;
		}
		
		if (IsAttached()) {
			// The runnable reads the cached state when it runs, so a later call made before it
			// executes wins. A detached adapter only caches the state.
			_view.post(new Runnable() {
				@Override
				public void run() {
					performSetIndicator(_cachedIndicatorState);
				}
			});
		}
	}
	
	protected abstract void performSetIndicator(ProcessingIndicatorState state);
	public abstract void scrollHere();
	
}

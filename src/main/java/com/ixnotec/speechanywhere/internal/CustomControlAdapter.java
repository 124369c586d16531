package com.ixnotec.speechanywhere.internal;

import com.ixnotec.speechanywhere.custom.ITextControl;

/**
 * 
 * An Adapter class for Custom Controls (Controls defined by the host app)
 * 
 *
 */
public class CustomControlAdapter extends CacheableTextControlAdapter {

	private String _customControlId;
	private ITextControl _customControl;
	private boolean _attached;
	private String _concept;	
	private String _documentFieldId;

	private String _newlineFormatString;
	private String _paragraphFormatString;

	@Override
	public boolean IsAttached() {
		return _attached;
	}
	@Override
	public String GetNewlineFormatString() {
		return _newlineFormatString;
	}
	@Override
	public String GetParagraphFormatString() {
		return _paragraphFormatString;
	}


	@Override
	public String GetConceptName() {
		return _concept;
	}
	@Override
	public String GetDocumentFieldId() {
		return _documentFieldId;
	}

	public static CustomControlAdapter createAdapter(ITextControl customControl, boolean enabled) {
		// The guid is the control id prefixed with "tca_", the same prefix native views use; a
		// control with id "notes" gets guid "tca_notes".
		return new CustomControlAdapter(customControl, "tca_" + customControl.getId(), enabled);
	}

	protected CustomControlAdapter(ITextControl customControl, String id, boolean enabled) {
		super(id, enabled);
		Logger.i("Android", "CustomControlAdapter constructor: guid=" + id + ", customControl=" + customControl.toString() + ", id=" + customControl.getId() + ", enabled=" + enabled);
		
		_customControl = customControl;
		_customControlId = _customControl.getId(); 
		// A new adapter starts attached to the control it was built from.
		_attached = true;
		_concept = "";
		_documentFieldId = "";

		_paragraphFormatString = _customControl.getParagraphFormatString();
		_newlineFormatString = _customControl.getNewlineFormatString();
		
		// Fall back to default break strings when the control supplies none
		if(_paragraphFormatString == null || _paragraphFormatString.isEmpty()) {
			_paragraphFormatString = "\n" + "\n";
		}
		
		if(_newlineFormatString == null || _newlineFormatString.isEmpty()) {
			_newlineFormatString = "\n";
		}
	
		addCache(new TextControlAdapterCache(this));
	}
	
	/**
	 * Attach this adapter to its Custom Control
	 * @param iTextControl The Control instance that corresponds to this Adapter
	 */
	public boolean attachToYourCustomControl(ITextControl iTextControl) {
		Logger.t("Android", this.toString() + "my id is " + _customControlId + ", ITextControl.getId()=" + iTextControl.getId());
		// Reattachment matches by control id, not by instance, so a new control object with the
		// same id replaces the stored one.
		if(iTextControl.getId().equals(_customControlId)) {
			Logger.i("Android", this.toString() + "found its view by id=" + _customControlId + ": it is " + iTextControl.toString());
			_customControl = iTextControl;
			_attached = true;
			raiseOnAttached();
			return true;
		}
		return false;
	}

	public void attach() {
		_attached = true;
	}

	public void detach() {
		// Detach listeners are raised before the flag is cleared, so handlers still see
		// IsAttached() return true.
		raiseOnDetached();
		_attached = false;
	}
	
	
	/**
	 * Sets the focus on this Custom Control
	 */
	@Override
	public void SetFocus() {
		if (IsAttached()) {
			_customControl.setFocused();
		} else {
			super.SetFocus();
		}
	}

	/**
	 * Check if this Custom Control is currently focused
	 * @return true if focused. 
	 */
	@Override
	public boolean IsFocused() { 
		if (IsAttached()) {
			return _customControl.isFocused();
		}
		return super.IsFocused(); 
	}

	/**
	 * Get Current selection 
	 * @return Current selection 
	 */
	@Override
	public Selection GetSelection() {
		// The control's getSelection() is called twice, once for the start and once for the
		// length. While detached, the selection comes from the base class instead.
		return (IsAttached() ? 
				new Selection(_customControl.getSelection().start, _customControl.getSelection().length) : 
				super.GetSelection()); 
	}

	/**
	 * Set Selection 
	 * @param start Selection Start
	 * @param length Selection Length
	 */
	@Override
	public void SetSelection(int start, int length) { 
		if (IsAttached()) {
			_customControl.setSelection(new ITextControl.Selection(start, length)); 
		} else {
			super.SetSelection(start, length); 
		}
	}

	/**
	 * Retrieves text from this Custom Control
	 * @param start Selection Start
	 * @param length Selection Length
	 * @return Text from the current selection
	 */
	@Override
	public String GetText(int start, int length) {
		if (IsAttached()) { return _customControl.getText(start, length); }
		return super.GetText(start, length); 
	}

	/**
	 * Sets text in the Custom Control
	 * @param start Selection Start
	 * @param length Selection Length
	 * @param text Text to be set in the Control 
	 */
	@Override
	public void SetText(int start, int length, String text) {
		if (IsAttached()) {
			_customControl.replaceText(start, length, text); 
		} else {
			super.SetText(start, length, text); 
		}
	}
	
	@Override
	public void Undo() {
		super.Undo(); 
	}
	@Override
	public void Redo() {
		super.Redo(); 
	}
	@Override
	public boolean IsUndoCapable() { 
		// Always reports no undo support, even though Undo and Redo defer to the base class.
		return false; 
	}

	public ITextControl getITextControl() {
		return _customControl;
	}
	public void setConceptName(String concept) {
		_concept = concept;
	}



	public boolean trySetConceptName(ITextControl iControl, String concept) {
		// This matches by reference, unlike attachToYourCustomControl, which matches by id. A
		// control with an equal id but a different instance is not matched.
		if(_customControl == iControl) {
			setConceptName(concept);
			return true;
		}
		return false;
	}

	
	public void setDocumentFieldId(String field) {
		_documentFieldId = field;
	}

	
	public boolean trySetDocumentFieldId(ITextControl iControl, String field) {
		// This also matches by reference, not by id.
		if(_customControl == iControl) {
			setDocumentFieldId(field);
			return true;
		}
		return false;
	}
}

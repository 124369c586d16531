package fragments.eRx.models;

import listener.ClearAllModelsListener;

/****************************************************************************** 
 * <h1>Model class for getting fill Status data.</h1>
 */
public class RxFillStatusSearchModel implements ClearAllModelsListener {

	/**
	 * Make this model a singleton.
	 */
	private static RxFillStatusSearchModel instance;

	private RxFillStatusSearchModel() {}

	/**
	 * Lazily created and unsynchronized, so call it from one thread.
	 */
	public static RxFillStatusSearchModel getInstance() {
		if (instance == null)
			instance = new RxFillStatusSearchModel();
		return instance;
	}

	 /**
	  * Drops the singleton so the next getInstance starts again at page 1; always reports success.
	  */
	 @Override
    public boolean onClearData() {
		if (instance != null) {
            instance = null;
		}
		return true;
	}

	/*Page count for pagination*/
	public int page=1;
	/**
	 * Reads the current singleton, not this object, so after onClearData even an old reference
	 * returns 1.
	 */
	public int getPage() {
		return getInstance().page;
	}
}

/*
 * Defines the bill status strings; only ALL is package-private.
 */
package fragments.ESuperBill;

public class BillOption {
	
	public static final String DRAFT = "draft";
	public static final String CHARGED = "charged";
	public static final String SIGNED = "signed";
	static final String ALL = "all";
}

/*
 * Pairs a provider id with a JSON string for storage. Setters and getters both append "", so a
 * null is stored and returned as the text "null".
 */
package fragments.scribe.models;

public class ScribeDbModel
{
	private String providerId;
	private String dataJson;

	public ScribeDbModel()
	{
	}

	public String getProviderId() {
		return providerId+"";
	}

	public String getDataJson() {
		return dataJson+"";
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId + "";
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson + "";
	}
}

/*
 * Serializable, cloneable address-book entry holding an id, email, display name and user id.
 * isInternal is transient, so Java serialization and Gson both skip it. The getters pass fields
 * through TextUtils.getValidText. getValidAddress falls back from email to id, and getValidName
 * falls back from name to email.
 */
package fragments.DirectMessaging.Models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class AddressBookModel implements Serializable,Cloneable {
	private static final long serialVersionUID = 1L;
	public String id, email, name;
	@SerializedName("user_id")
	public String userId;
	public transient boolean isInternal;

	public AddressBookModel(String name, String id) {
		this.name = name;
		this.email = id;
	}

	public String getValidAddress(){
        if (TextUtils.isTextValid(email)) return TextUtils.getValidText(email);
        return TextUtils.getValidText(id);
	}

	@NonNull
	@Override
	public AddressBookModel clone()  {
		try {
			return (AddressBookModel)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@NonNull
	@Override
	public String toString() { return TextUtils.getValidText(name); }

	public String getEmail() { return TextUtils.getValidText(email); }

	public String getId() { return TextUtils.getValidText(id); }

	public String getName() { return TextUtils.getValidText(name); }

	public String getValidName() {
		if (TextUtils.isTextValid(name)) return getName();
		else return getEmail();
	}
}

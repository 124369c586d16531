/*
 * A token input field whose chips are AddressBookModel contacts. Each chip is inflated from
 * contact_token_layout and shows the contact's valid name with a cross image. Free text becomes a
 * contact through defaultObject, and a contact already in the field is ignored.
 */
package util.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tokenautocomplete.TokenCompleteTextView;

import fragments.DirectMessaging.Models.AddressBookModel;

import org.evsarix.carecinch.R;

public class TokenAutoComTV extends TokenCompleteTextView<AddressBookModel> {
    public TokenAutoComTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TokenAutoComTV(Context context) {
        super(context);
    }

    @Override
    protected View getViewForObject(AddressBookModel object) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TokenTextView view = (TokenTextView) l.inflate(R.layout.contact_token_layout, (ViewGroup) getParent(), false);
        view.setText(object.getValidName());
        view.setCrossImg();
        return view;
    }

    @Override
    protected AddressBookModel defaultObject(String completionText) {
        // Guess whether the text is an email address by looking for '@'
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new AddressBookModel(completionText, completionText);
        } else {
            return new AddressBookModel(completionText.substring(0, index), completionText);
        }
    }


    @Override
    public boolean shouldIgnoreToken(AddressBookModel token) {
        // Duplicates are judged by AddressBookModel equality against the tokens already in the
        // field.
        return getObjects().contains(token);
    }
}

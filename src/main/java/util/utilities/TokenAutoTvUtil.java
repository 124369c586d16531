/*
 * Drives a recipient field built on a TokenAutoComTV. setTokenAcTvSettings must run first: it
 * finds the field inside mainLayout and keeps mSelectedEmails in step with added and removed
 * tokens. It also starts an address search on each edit once the text after the last comma reaches
 * three characters. DMessageService answers through addressSearchCallBack, which stores the result
 * in the internal or external address-list singleton, as DMessageUtil.isFromInternal selects. It
 * then gives the field a new filtering adapter and opens its drop-down. The other methods read or
 * reset the selection and tokens, and skip the field while it is still null.
 */
package util.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import fragments.DirectMessaging.Models.AddressBookModel;
import fragments.DirectMessaging.Models.AddressListModel;
import fragments.DirectMessaging.Models.AddressListModelFInternal;
import fragments.DirectMessaging.Services.DMessageService;
import fragments.DirectMessaging.Utils.DMessageUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.listAdapterUtil.ListUtil;

public class TokenAutoTvUtil {
    /**
     * Copies of accepted tokens, at most one per valid address. getSelectedEmails returns this
     * live list itself.
     */
    private final ArrayList<AddressBookModel> mSelectedEmails = new ArrayList<>();
    private final FragmentActivity mActivity;
    /**
     * Main-thread handler, used to open the drop-down after a short delay.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private TokenAutoComTV mTokenAcTv;

    public TokenAutoTvUtil(FragmentActivity activity) {
        mActivity = activity;
    }

    private FragmentActivity getActivity() {
        return mActivity;
    }

    public void setTokenAcTvSettings(View inflateView, int mainLayout, String contactEmail, boolean isEmailRequired) {
        TextView tvInputLabel = inflateView.findViewById(mainLayout).findViewById(R.id.tv_input_label);
        if (null != tvInputLabel) {
            // A required field gets label text with a red star.
            tvInputLabel.setText(isEmailRequired ? TextUtils.getTextWithRedStar(contactEmail) : TextUtils.getValidText(contactEmail));
        }
        mTokenAcTv = inflateView.findViewById(mainLayout).findViewById(R.id.searchView);
        mTokenAcTv.setTokenListener(new TokenCompleteTextView.TokenListener<AddressBookModel>() {
            @Override
            public void onTokenAdded(AddressBookModel token) {
                // Outside internal messaging, every recipient must pass Util.isValidMail.
                // Otherwise the user is warned and the token is taken back out of the field.
                if (!DMessageUtil.isFromInternal && !Util.isValidMail(token.getValidAddress())) {
                    ToastUtil.getInstance().showToastMsg(mActivity, "Please enter valid recipient");
                    mTokenAcTv.removeObjectAsync(token);
                    return;
                }
                // Addresses are compared with TextUtils.areTwoStringEqual, so the same address
                // typed twice is kept only once. A clone is stored, not the token itself.
                if (null != token && isEmailNotExist(token)) {
                    mSelectedEmails.add(token.clone());
                }
                mTokenAcTv.dismissDropDown();
            }

            private boolean isEmailNotExist(AddressBookModel token) {
                if (ListUtil.isValidList(mSelectedEmails)) {
                    for (AddressBookModel selectedEmail : mSelectedEmails) {
                        if (TextUtils.areTwoStringEqual(selectedEmail.getValidAddress(), token.getValidAddress())) {
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public void onTokenRemoved(AddressBookModel token) {
                removeEmail(token);
            }

            private void removeEmail(AddressBookModel token) {
                if (ListUtil.isValidList(mSelectedEmails)) {
                    for (AddressBookModel selectedEmail : mSelectedEmails) {
                        if (TextUtils.areTwoStringEqual(selectedEmail.getValidAddress(), token.getValidAddress())) {
                            // The break is required: removing from an ArrayList inside its
                            // for-each loop would throw ConcurrentModificationException on the
                            // next step.
                            mSelectedEmails.remove(selectedEmail);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onTokenIgnored(AddressBookModel token) {
            }
        });
        // A threshold of three matches the three-character search below.
        mTokenAcTv.setThreshold(3);
        mTokenAcTv.allowCollapse(false);
        mTokenAcTv.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        final String[] keyword = {""};
        mTokenAcTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                keyword[0] = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                String keyword = value.contains(Constants.COMMA) ? value.substring(value.lastIndexOf(Constants.COMMA) + 1) : value;
                keyword = keyword.trim();
                if (keyword.length() >= 3) {
                    // The callback names addressSearchCallBack as a string, so renaming that
                    // method means changing this string too.
                    new DMessageService(mActivity).searchAddress(TextUtils.getValidText(keyword), new CallBack(TokenAutoTvUtil.this, "addressSearchCallBack"), false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void resetHint() {
        if (isValidTokenTv()) {
            mTokenAcTv.setHint("");
        }
    }

    public void addressSearchCallBack(Object object, Object data) {
        // The flag chooses the cast for data, so it must still hold the value it had when the
        // search began, or the cast throws ClassCastException.
        if (DMessageUtil.isFromInternal) {
            AddressListModelFInternal.getInstance().setList((AddressListModelFInternal) data);
        } else {
            AddressListModel.getInstance().setList((AddressListModel) data);
        }
        AddressBookAdapter adapter = new AddressBookAdapter(mActivity, R.layout.direct_search_address_item, DMessageUtil.isFromInternal ? AddressListModelFInternal.getInstance().getAddressList() : AddressListModel.getInstance().getAddressList());
        if (isValidTokenTv()) {
            mTokenAcTv.setAdapter(adapter);
        }
        // The drop-down is opened 200 ms later through the main-thread handler.
        mUiHandler.postDelayed(() -> {
            mTokenAcTv.showDropDown();
        }, 200);
    }

    private boolean isValidTokenTv() {
        return null != mTokenAcTv;
    }

    public ArrayList<AddressBookModel> getSelectedEmails() {
        return mSelectedEmails;
    }

    public boolean isValidToMails() {
        return ListUtil.isValidList(mSelectedEmails);
    }

    public void onClearData() {
        mSelectedEmails.clear();
    }

    public void setToObject(ArrayList<AddressBookModel> data, boolean isReply) {
        if (isValidTokenTv()) {
            // A reply keeps the tokens already in the field and appends to them. Otherwise the
            // existing tokens are cleared first.
            if (!isReply)
                mTokenAcTv.clearAsync();
            for (AddressBookModel toData : data) {
                mTokenAcTv.addObjectSync(toData);
            }
        }
    }

    public void resetView() {
        if (isValidTokenTv()) {
            // Clears the field's tokens. onClearData is what empties mSelectedEmails directly.
            mTokenAcTv.clearAsync();
        }
    }

    /**
     * Suggestion list for the field. Rows show name and email and are filtered by keepObject.
     */
    private class AddressBookAdapter extends FilteredArrayAdapter<AddressBookModel> {
        private final int layoutId;
        private final LayoutInflater mLayoutInflater;

        AddressBookAdapter(Context context, int layoutId, ArrayList<AddressBookModel> mAddressBook) {
            super(context, layoutId, mAddressBook);
            this.layoutId = layoutId;
            this.mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled one is given.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(layoutId, parent, false);
            }

            AddressBookModel dir = getItem(position);
            if (dir != null) {
                TextView tv = convertView.findViewById(R.id.name_textview);
                tv.setText(dir.getName());

                tv = convertView.findViewById(R.id.email_textview);
                tv.setText(dir.getEmail());
            }

            return convertView;
        }

        @Override
        protected boolean keepObject(AddressBookModel dir, String mask) {
            mask = mask.toLowerCase();
            return dir.name != null && !dir.name.isEmpty() && (dir.getName().toLowerCase().startsWith(mask) || dir.getEmail().toLowerCase().startsWith(mask));
        }
    }
}

/*
 * Invitee contact made of a phone and an email, compared by both values together and copied with
 * clone.
 */
package talleVia.models;

import util.utilities.TextUtils;

public class TeleMParticipants implements Cloneable {

    public String phone;
    public String email;

    public TeleMParticipants(String email,String phone) {
        this.email=email;
        this.phone = phone;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = false;

        // Two participants are equal only when phone and email both match under
        // TextUtils.areTwoStringEqual; any other object type is unequal.
        if (object instanceof TeleMParticipants)
        {
            sameSame = (TextUtils.areTwoStringEqual(this.phone, ((TeleMParticipants)object).phone)&&TextUtils.areTwoStringEqual(this.email, ((TeleMParticipants)object).email));
        }

        return sameSame;
    }


    @Override
    public TeleMParticipants clone() {
        try {
            // Object.clone copies the two String references, and since Strings are immutable the
            // copy's fields can be reassigned without touching the original.
            return (TeleMParticipants) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(
                    e); // Should not happen, because we're
            // cloneable.
        }
    }

    public String getPhone() {
        return TextUtils.getValidText(phone);
    }

    public String getEmail() {
        return TextUtils.getValidText(email);
    }

}

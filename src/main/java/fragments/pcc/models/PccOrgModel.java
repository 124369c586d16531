/*
 * Plain record of one organisation entry with every field held as a string; clone returns the
 * result of the inherited clone(this) helper, typed as a PccOrgModel.
 */
package fragments.pcc.models;

import models.BaseModel;

public class PccOrgModel extends BaseModel {
    public String id;
    public String organization_id;
    public String organization_code;
    public String organization_name;
    public String organization_uuid;
    public String practice_id;
    public String active;
    public String access_token;
    public String token_expire;
    public String source;
    public String user_id;
    public String external_username;


    @Override
    public PccOrgModel clone() {
        return clone(this);
    }
}

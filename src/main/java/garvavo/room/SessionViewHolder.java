/*
 * Holds the views of one session entry: the date parts, session name and id, patient, provider,
 * status, and a copy image.
 */
package garvavo.room;

import android.widget.ImageView;
import android.widget.TextView;

public class SessionViewHolder {
    public TextView tvDateTime;
    public TextView tvDate;
    public TextView tvDay;
    public TextView tvYear;
    public TextView tvSessionName;
    public TextView tvSessionId;
    public TextView tvPatient;
    public ImageView sessionCopyImgV;
    public TextView tvProvider;
    public TextView tvStatus;

}

/*
 * Binds a list of care-team members to RecyclerView rows. Each row shows a downloaded profile
 * image, a capitalized name, the role with an optional specialty, a reformatted join date, and an
 * indicator that is visible only for active members. The adapter keeps the list reference it was
 * given, so deleteItem removes from that same list and then refreshes every row. If a long-click
 * listener has been set, it is attached to each row as the row is bound, and the member is stored
 * as the row's tag so the listener can tell which one was pressed.
 */
package fragments.CareTeam.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import models.CareTeamModel;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;

public class CareTeamRecyclerAdapter extends RecyclerView.Adapter<CareTeamRecyclerAdapter.ListViewHolder>
{

  private ArrayList<CareTeamModel.CareTeam> dataList;
  private View.OnLongClickListener longClickListener;

  public void setLongClickListener(View.OnLongClickListener listener)
  {
    longClickListener = listener;
  }

  private FragmentActivity mContext;

  public CareTeamRecyclerAdapter(FragmentActivity context, ArrayList<CareTeamModel.CareTeam> items)
  {
    this.dataList = items;
    this.mContext = context;
  }

  @Override
  public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.careteamlist_item,parent, false);

    return new ListViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ListViewHolder rowHolder, int i)
  {
    CareTeamModel.CareTeam currentItem = dataList.get(i);
    // The tag lets a long-click listener recover the member from the View it receives.
    rowHolder.itemView.setTag(currentItem);

    // The Urls format string is filled in order with the user token, the member's user id and the
    // fixed size "100x100". The drawable resource goes to the download helper together with the
    // target view.
    String imageUrl = String.format(Urls.careTeamProfileImageUrl(), AppData.getUserToken(), currentItem.userId,"100x100");
    BaseService.downloadImageWithVolley(imageUrl,rowHolder.imgIcon, R.drawable.male_contact_picture_circle);

    // Rows are recycled, so both branches must set visibility. Otherwise a row reused from an
    // active member would keep the icon.
    if(currentItem.active) {
      rowHolder.careTeamAtn_icon.setVisibility(View.VISIBLE);
    }
    else {
      rowHolder.careTeamAtn_icon.setVisibility(View.GONE);
    }
    rowHolder.tvTitle.setText(TextUtils.makeFirstLetterCapital(currentItem.userName));
    // For example, roleTitle "Nurse" with specialty "Cardiology" shows "Nurse/Cardiology". A null
    // or empty specialty shows just "Nurse".
    String specialty = currentItem.specialty;
    if(specialty == null || specialty.isEmpty())
      specialty = "";
    else
      specialty = "/" + specialty;
    rowHolder.tvRole.setText(currentItem.roleTitle + specialty);
    // created is expected in "yyyy-MM-dd HH:mm" form and is re-rendered as "MM/dd/yyyy HH:mm"
    // after a "Joined: " label.
    String strDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm","MM/dd/yyyy HH:mm",currentItem.created);
    rowHolder.tvDate.setText(TextUtils.getDifferentFontText("Joined: ", strDate));

    // The listener is attached only at bind time. Rows already bound before setLongClickListener
    // is called get it only when they are rebound.
    if(longClickListener != null)
      rowHolder.itemView.setOnLongClickListener(longClickListener);
  }

  @Override
  public int getItemCount()
  {
    return AdapterUtil.getItemCount(dataList);
  }

  /**
   * A null item is ignored. ArrayList.remove uses equals and drops only the first match.
   * notifyDataSetChanged then rebinds all rows, not just the removed position.
   */
  public void deleteItem(CareTeamModel.CareTeam mCareTeamItem)
  {
    if(mCareTeamItem == null)
      return;
    if(ListUtil.isValidArrayList(dataList))
    {
      dataList.remove(mCareTeamItem);
      notifyDataSetChanged();
    }
  }

  /**
   * Holds the row's views once, looked up by id, so onBindViewHolder does not search the layout on
   * every bind.
   */
  public class ListViewHolder extends RecyclerView.ViewHolder
  {
    RoundedImageView imgIcon;
    TextView tvTitle;
    TextView tvRole;
    TextView tvDate;
    ImageView careTeamAtn_icon;

    public ListViewHolder(View rowView) {
      super(rowView);
      imgIcon = rowView.findViewById(R.id.careteam_listIcon);
      tvTitle = rowView.findViewById(R.id.careteam_listtitle);
      tvRole = rowView.findViewById(R.id.careteam_listroletitle);
      tvDate = rowView.findViewById(R.id.careteam_listdate);
      careTeamAtn_icon=rowView.findViewById(R.id.careTeamAtn_icon);
    }
  }
}

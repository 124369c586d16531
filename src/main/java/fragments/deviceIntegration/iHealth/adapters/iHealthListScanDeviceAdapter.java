/*
 * List adapter that shows the MAC address of each scanned device in a row view. It reads rows
 * straight from the list it was given or last received through setList.
 */
package fragments.deviceIntegration.iHealth.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fragments.deviceIntegration.iHealth.models.DeviceCharacteristicModel;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

public class iHealthListScanDeviceAdapter extends BaseAdapter {

	private Context mContext;
	private List<DeviceCharacteristicModel> mList;

	public iHealthListScanDeviceAdapter(Context pContext, List<DeviceCharacteristicModel> pList) {
		mContext = pContext;
		mList = new ArrayList<DeviceCharacteristicModel>();
		mList = pList;
	}

	/**
	 * Caches the row's TextView so recycled rows skip a second findViewById.
	 */
	class viewHolder {

		public TextView tvMac;

	}

	/**
	 * Replaces the backing list only; the adapter is not told to refresh, so the caller must do
	 * that for the list view to redraw.
	 */
	public void setList(List<DeviceCharacteristicModel> pList) {

		mList = pList;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder holder = null;

		// A null convertView means no row to recycle, so one is inflated and its holder stored as
		// the tag; otherwise the holder comes back from the tag.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_scan_ihealth_device, null);
			holder.tvMac = (TextView) convertView.findViewById(R.id.tvMac);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// position must be within getCount, which is the current list size.
		DeviceCharacteristicModel obj = mList.get(position);
		holder.tvMac.setText(obj.getDeviceMac());
		return convertView;
	}

}

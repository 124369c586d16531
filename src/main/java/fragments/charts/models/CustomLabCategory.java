/*
 * Serializable bundle tying a fragment and a title to a list of lab categories and a position
 * index.
 */
package fragments.charts.models;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class CustomLabCategory implements Serializable {

	public Fragment fragment;
	public String title;
	public ArrayList<LabCategory> data;
	public int position;

	private static final long serialVersionUID = 1L;

}

package com.dravinex.gamesdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fixed list of five calling areas for the area picker. The shared click listener gets the chosen
 * row from the row view's tag.
 */
public class AreaChooseAdapter extends BaseAdapter {

	Context context;
	View.OnClickListener clickListener;
	ArrayList<HashMap<String, String>> list;

	public AreaChooseAdapter(Context context, View.OnClickListener clickListener) {
		super();
		this.clickListener = clickListener;
		this.context = context;
		list = getAreaList(context);
	}

	/**
	 * Builds a new list on every call, in display order: Taiwan, Singapore, Hong Kong, Macao,
	 * mainland. Each map holds "area" (a localized name), "countryCode" with a plus sign, e.g.
	 * "+886", and "simpleCode" with digits only, e.g. "886". Callers index by position, so
	 * reordering changes which area a position means.
	 */
	public static ArrayList<HashMap<String, String>> getAreaList(Context context) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map = new HashMap<String, String>();
		HashMap<String, String> map3 = new HashMap<String, String>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		HashMap<String, String> map4 = new HashMap<String, String>();

		map.put("area",
				context.getResources().getString(ResourceUtil.getString(context, "taiwan")));
		map.put("countryCode", "+886");
		map.put("simpleCode", "886");

		map3.put("area", context.getResources().getString(
				ResourceUtil.getString(context, "singapore")));
		map3.put("countryCode", "+65");
		map3.put("simpleCode", "65");

		map1.put("area",
				context.getResources().getString(ResourceUtil.getString(context, "hongkong")));
		map1.put("countryCode", "+852");
		map1.put("simpleCode", "852");

		map2.put("area",
				context.getResources().getString(ResourceUtil.getString(context, "macao")));
		map2.put("countryCode", "+853");
		map2.put("simpleCode", "853");

		map4.put("area",
				context.getResources().getString(ResourceUtil.getString(context, "mainland")));
		map4.put("countryCode", "+86");
		map4.put("simpleCode", "86");

		list.add(map);
		list.add(map3);
		list.add(map1);
		list.add(map2);
		list.add(map4);

		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A holder is stored in the tag of new views, but the child views are looked up again on every
	 * call, so recycled views work without reading that tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayout(context, "zq_area_choose_item"), null);
			convertView.setTag(holder);
		}

		holder.tvArea = (TextView) convertView.findViewById(ResourceUtil.getId(context, "zq_area"));
		holder.tvCode = (TextView) convertView.findViewById(ResourceUtil.getId(context, "zq_country_code"));
		holder.rvItemLayout = (RelativeLayout) convertView
				.findViewById(ResourceUtil.getId(context, "zq_rv_area_choose_item"));

		holder.tvArea.setText(list.get(position).get("area"));
		holder.tvCode.setText(list.get(position).get("countryCode"));
		holder.rvItemLayout.setOnClickListener(clickListener);
		// The position tag lets the listener find the chosen map through getItem.
		holder.rvItemLayout.setTag(position);

		return convertView;

	}

	class ViewHolder {

		TextView tvArea;
		TextView tvCode;
		RelativeLayout rvItemLayout;
	}

}

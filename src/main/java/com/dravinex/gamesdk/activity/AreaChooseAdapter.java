/*
 * Lists five calling-code areas as tappable rows that show a localized area name and its code with
 * a plus sign. The constructor builds the list once through the static getAreaList, and each entry
 * is a map with the keys area, countryCode and simpleCode. Each row's clickable layout is tagged
 * with its position, so the shared click listener can index back into the same list order.
 */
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
	 * Builds the list in a fixed order: Taiwan, Singapore, Hong Kong, Macao, mainland China, so
	 * position 0 is +886 and position 4 is +86. Only the area name comes from string resources.
	 * countryCode and simpleCode differ only by the leading plus, e.g. +852 and 852.
	 */
	public static ArrayList<HashMap<String, String>> getAreaList(Context context) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> taiwan = new HashMap<String, String>();
		HashMap<String, String> singapore = new HashMap<String, String>();
		HashMap<String, String> hongKong = new HashMap<String, String>();
		HashMap<String, String> macao = new HashMap<String, String>();
		HashMap<String, String> mainland = new HashMap<String, String>();

		taiwan.put("area",
				context.getResources().getString(ResourceUtil.getString(context, "taiwan")));
		taiwan.put("countryCode", "+886");
		taiwan.put("simpleCode", "886");

		singapore.put("area", context.getResources().getString(
				ResourceUtil.getString(context, "singapore")));
		singapore.put("countryCode", "+65");
		singapore.put("simpleCode", "65");

		hongKong.put("area",
				context.getResources().getString(ResourceUtil.getString(context, "hongkong")));
		hongKong.put("countryCode", "+852");
		hongKong.put("simpleCode", "852");

		macao.put("area",
				context.getResources().getString(ResourceUtil.getString(context, "macao")));
		macao.put("countryCode", "+853");
		macao.put("simpleCode", "853");

		mainland.put("area",
				context.getResources().getString(ResourceUtil.getString(context, "mainland")));
		mainland.put("countryCode", "+86");
		mainland.put("simpleCode", "86");

		list.add(taiwan);
		list.add(singapore);
		list.add(hongKong);
		list.add(macao);
		list.add(mainland);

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call and the three views are looked up each time, even for
		// a recycled row, so a row's text and tag always match the current position.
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
		// The listener goes on the inner layout rather than the row view, and its tag is the
		// position as an Integer.
		holder.rvItemLayout.setOnClickListener(clickListener);
		holder.rvItemLayout.setTag(position);

		return convertView;

	}

	class ViewHolder {

		TextView tvArea;
		TextView tvCode;
		RelativeLayout rvItemLayout;
	}

}

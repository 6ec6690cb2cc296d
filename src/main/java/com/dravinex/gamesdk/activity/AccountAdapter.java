/*
 * Binds a list of saved accounts to rows that show a type icon and a label, for an account picker.
 * The owner passes the list and one click listener. getView tags both the delete area and the
 * whole row with the row index, so that single listener can tell rows apart by view and read the
 * position from the tag. The list is read in place on every call, so it must match what the owner
 * last reported through notifyDataSetChanged.
 */
package com.dravinex.gamesdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.List;

public class AccountAdapter extends BaseAdapter{

	private Context context;
	private List<Account> users;
	private View.OnClickListener clickListener;
	

	public AccountAdapter(Context context, List<Account> users,View.OnClickListener clickListener) {
		super();
		this.context = context;
		this.users = users;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its four child views are looked up once, then kept in the
		// row's tag. A recycled row reuses that holder and skips the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayout(context, "zq_account_item"), null);
			holder.tvAccount = (TextView) convertView
					.findViewById(ResourceUtil.getId(context, "zq_tv_account_item_acc"));
			holder.ivType = (ImageView) convertView
					.findViewById(ResourceUtil.getId(context, "zq_iv_account_item_type"));
			holder.rlDelete = (RelativeLayout) convertView
					.findViewById(ResourceUtil.getId(context, "zq_rl_account_item_del"));
			holder.llItem = (LinearLayout) convertView
					.findViewById(ResourceUtil.getId(context, "zq_ll_account_item"));

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// A phone account shows the phone icon; every other type, including null, shows the user
		// icon.
		if(ServerConstants.ITYPE_PHONE.equals(users.get(position).getItype())){
			holder.ivType
					.setImageResource(ResourceUtil.getDrawble(context, "zq_ic_phone"));
		}else
			holder.ivType
					.setImageResource(ResourceUtil.getDrawble(context, "zq_ic_user"));
		// Facebook rows show the nickname instead of the account id. A null type shows the id.
		if(ServerConstants.ITYPE_FACEBOOK.equals(users.get(position).getItype()))
			holder.tvAccount.setText(users.get(position).getNickName());
		else
			holder.tvAccount.setText(users.get(position).getAccId());

		// Listeners and tags are reset on every bind because a recycled row may have shown another
		// position. For example, a row first bound at 0 and reused for position 5 now carries 5.
		holder.rlDelete.setOnClickListener(clickListener);
		holder.rlDelete.setTag(position);
		holder.llItem.setOnClickListener(clickListener);
		holder.llItem.setTag(position);

		return convertView;
	}

	static class ViewHolder {

		TextView tvAccount;
		ImageView ivType;
		RelativeLayout rlDelete;
		LinearLayout llItem;

	}

}

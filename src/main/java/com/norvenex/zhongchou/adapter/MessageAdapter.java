package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrodex.util.StringUtils;
import com.telrodex.view.ViewHolder;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Contacts;

/**
 * At construction this adapter holds ten sample contacts, with no real data.
 */
public class MessageAdapter extends ArrayAdapter<Contacts> {

    Context context;
    public MessageAdapter(Context context, int categoryResourceId, int resourceId) {
		super(context, categoryResourceId, resourceId);
		// generateDataset only calls add(), so it can run before context is set.
		generateDataset(false);
		this.context=context;
	}

    /**
     * 生成示例数据
     * @param randomize
     */
	public void generateDataset(boolean randomize) {
        // Each call appends ten entries and keeps the ones already there.
        for (int j = 0; j < 10; j++) {
        	Contacts contacts=new Contacts();
        	contacts.setModelIcon(R.drawable.tou);
        	contacts.setNickname("哈哈哈哈哈");
        	// The phone field holds the current time in milliseconds as text. getView shows it
        	// through friendly_time.
        	contacts.setPhone(""+System.currentTimeMillis());
        	add(contacts);
        }
    }

	
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Contacts contacts=getItem(position);
    	if(convertView==null){
    		convertView=LayoutInflater.from(context).inflate(R.layout.contact_item, parent,
					false);
    	}
    	ImageView iv=ViewHolder.get(convertView,R.id.iv_tou);
    	TextView userName=ViewHolder.get(convertView,R.id.user_name);
    	TextView userPhone=ViewHolder.get(convertView,R.id.user_phone);
    	iv.setImageResource(contacts.getModelIcon());
    	userName.setText(contacts.getNickname());
    	userPhone.setText(StringUtils.friendly_time(contacts.getPhone()));
    	
        return convertView;
    }
}

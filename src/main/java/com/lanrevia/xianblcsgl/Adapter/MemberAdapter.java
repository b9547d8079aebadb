/*
 * Lists MemberData rows in item_section_member, showing each member's name and four counts copied
 * straight from its getters. The list passed to the constructor is used in place. add and clear
 * edit it and call notifyDataSetChanged, so the ListView asks getCount and getView again.
 */
package com.lanrevia.xianblcsgl.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.MemberData;
import com.lanrevia.xianblcsgl.R;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MemberData> mData;

    public MemberAdapter(LayoutInflater inflater, List<MemberData> data) {
        this.mInflater=inflater;
        this.mData=data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position as an Integer, not the MemberData, so a caller wanting the
        // member has to index the list itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call inflates a new row, so no text carries over from a
        // member shown earlier in that view.
        View view=mInflater.inflate(R.layout.item_section_member,null);

        MemberData member = mData.get(position);

        TextView member_name=(TextView)view.findViewById(R.id.member_name);
        TextView rectify_num=(TextView)view.findViewById(R.id.rectify_num);
        TextView mark_num=(TextView)view.findViewById(R.id.mark_num);
        TextView door_num=(TextView)view.findViewById(R.id.door_num);
        TextView garbage_num=(TextView)view.findViewById(R.id.garbage_num);

        member_name.setText(member.getMname());
        rectify_num.setText(member.getRect_num());
        mark_num.setText(member.getMark_num());
        door_num.setText(member.getDoor_num());
        garbage_num.setText(member.getGarbage_num());

        return view;
    }

    public void add(MemberData newdate){
        mData.add(newdate);
        this.notifyDataSetChanged();
    }

    public void clear(){
        mData.clear();
        this.notifyDataSetChanged();
    }

}

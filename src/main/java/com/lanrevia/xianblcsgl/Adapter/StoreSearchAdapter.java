/*
 * Lists store search results as rows from item_store_search, showing each store's username and
 * address. The constructor's list is kept by reference. add appends and clear empties it, each
 * followed by notifyDataSetChanged so the list view reloads.
 */
package com.lanrevia.xianblcsgl.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.Store;

import java.util.List;

public class StoreSearchAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Store> mData;

    public StoreSearchAdapter(LayoutInflater inflater, List<Store> data) {
        this.mInflater=inflater;
        this.mData=data;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Like getItemId, this returns the position; the Store itself is only reachable through
        // mData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated anew for every row rather than reusing convertView.
        View viewnew=mInflater.inflate(R.layout.item_store_search,null);

        Store store = mData.get(position);

        TextView StoreName=(TextView)viewnew.findViewById(R.id.tv_store_name);
        TextView StoreAddress=(TextView)viewnew.findViewById(R.id.tv_store_address);

        StoreName.setText(store.getUsername());
        StoreAddress.setText(store.getAddress());

        return viewnew;
    }

    public void add(Store newdate){
        mData.add(newdate);
        this.notifyDataSetChanged();
    }

    public void clear(){
        mData.clear();
        this.notifyDataSetChanged();
    }
}

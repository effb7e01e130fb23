/*
 * Adapts a list of vote options into checkbox rows and records the selected positions in
 * items_status. Each checkbox click rewrites that map and calls notifyDataSetChanged, and getView
 * then derives every row's checked state from the map. A choice size of 1 means single choice. A
 * larger size without a vote model allows any number of selections. A larger size with a vote
 * model caps the selection by dropping the most recently added choice.
 */
package com.seltetec.nfmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.model.Option;
import com.seltetec.nfmedia.model.VoteModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoiceAdapter extends BaseAdapter {

    Context mContext;
    List<Option> mData;
    int itemResId;
    VoteModel mVoteModel;
    /**
     * Keys are row positions, and only true values are ever stored; deselecting removes the key.
     * Insertion order lets getLastChecked find the newest selection.
     */
    Map<Integer, Boolean> items_status = new LinkedHashMap<>();
    /**
     * Choice limit; 1 selects single-choice mode.
     */
    int multi_choice_size = 1;

    /**
     * choice_size is unboxed into an int field, so passing null throws NullPointerException.
     */
    public ChoiceAdapter(Context ctx, VoteModel voteModel, Integer choice_size, int itemLayoutRes){
        mContext = ctx;
        mVoteModel = voteModel;
        mData = voteModel.getOptions();
        multi_choice_size = choice_size;
        itemResId = itemLayoutRes;
    }

    /**
     * With no vote model, mVoteModel stays null and multi-choice mode has no limit.
     */
    public ChoiceAdapter(Context ctx, List<Option> options, Integer choice_size, int itemLayoutRes){
        mContext = ctx;
        mData = options;
        multi_choice_size = choice_size;
        itemResId = itemLayoutRes;
    }

    public VoteModel getVoteModel() {
        return mVoteModel;
    }

    public List<Option> getOptions(){
        return mData;
    }

    public Map<Integer, Boolean> getItems_status() {
        return items_status;
    }

    public int getMulti_choice_size() {
        return multi_choice_size;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(itemResId,null);
            holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.checkedView);
            holder.mTextView = (TextView)convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // The position is stored on the checkbox because a recycled row's listener must read the
        // row's current position at click time.
        holder.mCheckBox.setTag(position);
        // Any map entry means checked, since only true values are stored.
        holder.mCheckBox.setChecked(!(items_status.get(position)==null));
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                if(multi_choice_size == 1){
                    // Single choice: clear first, so at most one entry stays; unchecking the
                    // current choice leaves no entry.
                    items_status.clear();
                    if(((CheckBox) v).isChecked()) changeStatus(pos, true);
                    notifyDataSetChanged();
                } else if(mVoteModel == null){
                    boolean status = ((CheckBox) v).isChecked();
                    if(!status){
                        items_status.remove(pos);
                    } else {
                        changeStatus(pos,true);
                    }
                    notifyDataSetChanged();
                } else {
                    boolean currentStatus = ((CheckBox) v).isChecked();
                    if(currentStatus){
                        // drop the most recent choice once the limit is exceeded
                        int size = countChoiced() + 1;
                        if(size > multi_choice_size){
                            Integer last = getLastChecked();
                            if(last !=  null) items_status.remove(last);
                        }
                        changeStatus(pos,true);
                    } else {
                        items_status.remove(pos);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        Option option = mData.get(position);
        // The row label joins the option's label and its subject with a colon.
        holder.mTextView.setText(option.getOptions() + ":" + option.getSubject());
        return convertView;
    }

    public int countChoiced(){
        int count = 0;
        for(int key: items_status.keySet()){
            if(items_status.get(key)){
                count ++;
            }
        }
        return count;
    }

    /**
     * Iterates in insertion order, so the last true key found is the most recently inserted
     * position.
     */
    public int getLastChecked(){
        Integer index = null;
        for(Integer key:items_status.keySet()){
            if(items_status.get(key)){
                index = key;
            }
        }
        return index;
    }

    public void changeStatus(int pos, boolean status){
        items_status.put(pos,status);
    }

    public class ViewHolder{
        CheckBox mCheckBox;
        TextView mTextView;
    }

}

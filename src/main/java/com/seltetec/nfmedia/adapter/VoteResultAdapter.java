/*
 * Adapts a VoteModel's options into result rows. Each row shows the option subject, a progress bar
 * with the option's share of the total votes and its raw count. A marker appears on options whose
 * ids are in the model's comma-separated option-id string.
 */
package com.seltetec.nfmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.model.Option;
import com.seltetec.nfmedia.model.VoteModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoteResultAdapter extends BaseAdapter {

    Context mContext;
    List<Option> mData;
    int mTotal;
    List<String> mOptionIds = new ArrayList<>();

    public VoteResultAdapter(Context ctx, VoteModel result){
        mContext = ctx;
        mData = result.getOptions();
        mTotal = result.getTotalNum();
        // The id string must be non-null: "3,7" becomes ["3", "7"], and "5" becomes ["5"].
        String ids = result.getOptionIds();
        if(ids.contains(",")){
            String[] list = ids.split(",");
            Collections.addAll(mOptionIds,list);
        } else {
            mOptionIds.add(ids);
        }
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_result_vote,null);
            holder.choice_img = (ImageView)convertView.findViewById(R.id.id_img_choose);
            holder.vote_subject = (TextView)convertView.findViewById(R.id.id_vote_title);
            holder.pb = (ProgressBar)convertView.findViewById(R.id.id_pb);
            holder.percent = (TextView)convertView.findViewById(R.id.id_percent);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Option option = mData.get(position);

        holder.vote_subject.setText(option.getSubject());

        // Ids are compared as strings, so the option id is converted with String.valueOf before
        // the lookup.
        if(mOptionIds.contains(String.valueOf(option.getOptionId()))){
            holder.choice_img.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so subjects line up whether or not the option
            // was chosen.
            holder.choice_img.setVisibility(View.INVISIBLE);
        }

        // Multiplying by 1.0 forces floating-point division. For example, 3 of 12 votes gives 25.0
        // and progress 25, and 1 of 3 gives 33.33, which is truncated to 33.
        double percent = (option.getNum().intValue()/(1.0 * mTotal))*100;

        holder.pb.setProgress((int)percent);
        // The text shows the vote count followed by "票", not the percentage.
        holder.percent.setText(option.getNum() +"票");

        return convertView;
    }

    public class ViewHolder{
        ImageView choice_img;
        TextView vote_subject;
        ProgressBar pb;
        TextView percent;
    }
}

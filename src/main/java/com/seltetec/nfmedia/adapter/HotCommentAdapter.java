/*
 * Adapts comment models into list rows showing avatar, nickname, time, text, praise count and
 * praise icon. A tap on the praise icon reaches PraiseClickListener only when the comment is not
 * yet praised. After the praise succeeds, the caller is expected to call updatePraiseNum, which
 * marks the comment praised, stores the new count and redraws the list.
 */
package com.seltetec.nfmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.model.CommentModel;
import com.seltetec.nfmedia.widget.CircleImageView;

import java.util.List;

public class HotCommentAdapter extends BaseAdapter {

    /**
     * Stays null until setPraiseListener is called; praise taps are ignored while it is null.
     */
    PraiseClickListener mListener;

    public interface PraiseClickListener{
        void onPraiseClick(int comment_id,int pos);
    }

    public class ViewHolder{
        CircleImageView header;
        TextView user;
        TextView time;
        TextView comment;
        ImageView praise;
        TextView praise_num;
    }


    List<CommentModel> mDatas;
    Context mContext;

    public HotCommentAdapter(Context ctx, List<CommentModel> datas){
        mContext = ctx;
        mDatas = datas;
    }

    /**
     * Mutates the model at pos in the caller's list, setting the praised flag to 1 and the count
     * to praise_num, then triggers a redraw so the icon switches to the praised image.
     */
    public void updatePraiseNum(int pos, int praise_num){
        CommentModel commentModel = mDatas.get(pos);
        commentModel.setIsPraise(1);
        commentModel.setPraiseNum(praise_num);
        mDatas.set(pos,commentModel);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment,null);
            holder.header = (CircleImageView)convertView.findViewById(R.id.id_circle_header);
            holder.user = (TextView)convertView.findViewById(R.id.id_txt_user);
            holder.time = (TextView)convertView.findViewById(R.id.id_txt_time);
            holder.comment = (TextView)convertView.findViewById(R.id.id_txt_comment);
            holder.praise_num = (TextView)convertView.findViewById(R.id.id_txt_praise_num);
            holder.praise = (ImageView)convertView.findViewById(R.id.id_ic_praise);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        CommentModel model = mDatas.get(position);

        // The avatar loads asynchronously from the model's URL into the recycled header view.
        ImageLoader.getInstance().displayImage(model.getHeadPhotoUrl(),holder.header);

        // A null or 0 flag shows the unpraised icon, and any other value shows the praised one.
        if(model.getIsPraise() == null || model.getIsPraise() == 0){
            holder.praise.setImageResource(R.drawable.ic_comment_praise);
        }else{
            holder.praise.setImageResource(R.drawable.ic_comment_praised);
        }

        holder.user.setText(model.getNickName());
        holder.time.setText(model.getCreatedAt());
        holder.comment.setText(model.getComment());
        // The count is concatenated into a String so setText takes it as text and does not read
        // the number as a resource id.
        holder.praise_num.setText("" + model.getPraiseNum());
        // The position is stored on the icon so the shared click logic can find the right model
        // after the row is recycled.
        holder.praise.setTag(position);
        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer)v.getTag();
                CommentModel commentModel = mDatas.get(pos);

                int comment_id = commentModel.getCommentId();
                // A null flag counts as 0, so a comment without the flag can still be praised.
                Integer is_praise = (commentModel.getIsPraise()==null)?0:commentModel.getIsPraise();

                if(is_praise == 0 && mListener!=null){
                    mListener.onPraiseClick(comment_id,pos);
                }
            }
        });

        return convertView;
    }

    public void setPraiseListener(PraiseClickListener l){
        mListener = l;
    }
}

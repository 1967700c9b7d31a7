/*
 * Renders chat messages as bubbles on the right or left of a row. A message of type 1, or one
 * whose user name equals the logged-in user's e-mail from UserBean, goes on the right with its
 * text and time. Every other message goes on the left with its text, time and sender name. Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.garrirel.lapsurg.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.bean.ChatBean;
import com.garrirel.lapsurg.bean.UserBean;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
    Context CTX;
    Resources res;
    ArrayList<ChatBean> list = new ArrayList<>();

    /**
     * Set from UserBean.getInstance when a row is inflated, then reused for the rows that follow.
     */
    UserBean user;

    public ChatListAdapter(Context ctx, ArrayList<ChatBean> mData) {
        this.list = mData;
        CTX = ctx;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChatBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int groupPosition, View convertView, ViewGroup parent) {
        final ChatBean chat = list.get(groupPosition);
        ViewHolderGroup holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.chatfragment_listitem, null);

            holder = new ViewHolderGroup();
            holder.chatTextLeft = (TextView) convertView.findViewById(R.id.textchatLeft);
            holder.chatTextRight = (TextView) convertView.findViewById(R.id.textchatRight);
            holder.txtUsernameLeft = (TextView) convertView.findViewById(R.id.txtUsernameLeft);
            holder.txtUsernameRight = (TextView) convertView.findViewById(R.id.txtUsernameRight);

            holder.txtTimeLeft = (TextView) convertView.findViewById(R.id.txtTimeLeft);
            holder.txtTimeRight = (TextView) convertView.findViewById(R.id.txtTimeRight);
            
            holder.relativeRight = (RelativeLayout) convertView.findViewById(R.id.relativeRight);
            holder.relativeLeft = (RelativeLayout) convertView.findViewById(R.id.relativeLeft);

            user = UserBean.getInstance(CTX);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // Type 1 messages always go on the right without checking the sender.
        if (chat.getType() == 1) {
            // Both containers get an explicit visibility in every branch because a recycled row
            // may still show the other side from its previous message.
            holder.relativeRight.setVisibility(View.VISIBLE);
            holder.relativeLeft.setVisibility(View.GONE);
            holder.chatTextRight.setText(chat.getQuestion());
            holder.txtTimeRight.setText(chat.getSubmited_time());
            
        } else {
            String email = user.getEmail();
            if(chat.getUser_name().equals(email)){
                holder.relativeRight.setVisibility(View.VISIBLE);
                holder.relativeLeft.setVisibility(View.GONE);
                holder.chatTextRight.setText(chat.getQuestion());
                holder.txtTimeRight.setText(chat.getSubmited_time());
                
            }
            else{
                holder.relativeLeft.setVisibility(View.VISIBLE);
                holder.relativeRight.setVisibility(View.GONE);
                holder.chatTextLeft.setText(chat.getQuestion());
                holder.txtTimeLeft.setText(chat.getSubmited_time());
                // Only the left bubble shows the sender name.
                holder.txtUsernameLeft.setText(chat.getUser_name());
            }

        }

        // Logs each message's text and type every time a row is bound.
        Log.e("Chat msg---type", chat.getQuestion() + "--" + chat.getType());

        return convertView;
    }

    private class ViewHolderGroup {
        TextView chatTextLeft,chatTextRight, txtUsernameLeft, txtUsernameRight, txtTimeLeft, txtTimeRight;
        RelativeLayout relativeRight, relativeLeft;
        ImageView profileImage;
    }
}

/*
 * Adapts a list of chat messages into ListView rows, one row per message, and reuses recycled row
 * views through a ViewHolder kept in each view's tag. getView takes the message for the position,
 * aligns its bubble by the incoming flag and fills in the text and info fields. The adapter holds
 * the message list by reference, so both addMessage and the caller's own changes to that list
 * reach it. The list view only shows a change after the caller notifies it.
 */
package com.allenia.mobile.modules.tab.dotmenu.messaging.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenia.opet.R;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list is kept by reference; a null list makes getCount report zero.
     */
    private final List<ChatMessage> messages;

    public ChatAdapter(final Activity activity, final List<ChatMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    /**
     * Looks up the four child views once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    private ViewHolder createViewHolder(final View v) {
        final ViewHolder holder = new ViewHolder();
        holder.messageText = (TextView) v.findViewById(R.id.txtMessage);
        holder.contentLayout = (LinearLayout) v.findViewById(R.id.content);
        holder.bubbleLayout = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        holder.infoText = (TextView) v.findViewById(R.id.txtInfo);
        return holder;
    }

    /**
     * Both branches set every property they touch: the background, all three gravities and both
     * parent-alignment rules. A recycled row may still carry the other side's settings, so
     * changing only some of them would leave an outgoing message partly styled as incoming.
     */
    private void alignMessage(final ViewHolder holder, final boolean incoming) {
        if (!incoming) {
            holder.bubbleLayout.setBackgroundResource(R.drawable.out_message_bg);
            final LinearLayout.LayoutParams bubbleParams = (LinearLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();
            bubbleParams.gravity = Gravity.RIGHT;
            holder.bubbleLayout.setLayoutParams(bubbleParams);
            final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            // Passing 0 removes the opposite rule; with left and right alignment both active the
            // content would stretch across the parent instead of sitting on one side.
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.contentLayout.setLayoutParams(contentParams);
            final LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
            messageParams.gravity = Gravity.RIGHT;
            holder.messageText.setLayoutParams(messageParams);
            final LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
            infoParams.gravity = Gravity.RIGHT;
            holder.infoText.setLayoutParams(infoParams);
        }
        else {
            holder.bubbleLayout.setBackgroundResource(R.drawable.in_message_bg);
            final LinearLayout.LayoutParams bubbleParams = (LinearLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();
            bubbleParams.gravity = Gravity.LEFT;
            holder.bubbleLayout.setLayoutParams(bubbleParams);
            final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.contentLayout.setLayoutParams(contentParams);
            final LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
            messageParams.gravity = Gravity.LEFT;
            holder.messageText.setLayoutParams(messageParams);
            final LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
            infoParams.gravity = Gravity.LEFT;
            holder.infoText.setLayoutParams(infoParams);
        }
    }

    /**
     * Appends to the shared list without notifying observers, so the caller must call
     * notifyDataSetChanged afterwards for the row to appear.
     */
    public void addMessage(final ChatMessage message) {
        messages.add(message);
    }

    @Override
    public ChatMessage getItem(int i) {
        if (messages!=null) return messages.get(i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across insertions.
        return i;
    }

    @Override
    public int getCount() {
        if (messages!=null) return messages.size();
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        final ChatMessage message = getItem(position);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means no row is free for recycling, so a new one is inflated and its
        // holder is stored in the tag; otherwise the holder stored earlier is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_chat_message, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Alignment runs on every bind, not only on inflation, since the same view can show an
        // incoming message now and an outgoing one later.
        alignMessage(holder, message.isIncoming());
        holder.messageText.setText(message.getMessage());
        holder.infoText.setText(message.getInfo());

        return convertView;
    }

    private static class ViewHolder {
        public TextView messageText;
        public LinearLayout contentLayout;
        public LinearLayout bubbleLayout;
        public TextView infoText;
    }
}

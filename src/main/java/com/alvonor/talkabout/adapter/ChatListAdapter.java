/*
 * Renders a list of ChatShowItem objects as chat rows, choosing one of six row layouts for each
 * item from its display type. getItemViewType reports that type, so the ListView hands getView
 * only recycled rows of the same layout. getView either inflates a new row and caches its child
 * views in a holder stored as the row's tag, or reads that holder back. Each row is then filled
 * from the item's text, sender, time, message type and state, and taps on attachment, retry and
 * geofence controls go to static ChatManager methods with the item's message id. The list is held
 * by reference, and setChatData only swaps that reference without calling notifyDataSetChanged.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.bluetooth.BluetoothCommunicator;
import com.alvonor.talkabout.gen.GlobalDBConfig;
import com.alvonor.talkabout.model.ChatShowItem;
import com.alvonor.talkabout.ui.main.chat.ChatManager;
import com.alvonor.talkabout.utils.DateTimeUtil;
import com.alvonor.talkabout.utils.ImageUtil;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    private static final String TAG = "ChatListAdapter";
    /**
     * Display-type codes that getView switches on. getItemViewType passes
     * ChatShowItem.getDisplayType straight through, and a ListView requires that value to lie
     * between 0 and getViewTypeCount() - 1, so any new type must stay below 6 or that count must
     * be raised.
     */
    public static final int ViewTypeDate = 0;
    public static final int ViewTypeIncomingText = 1;
    public static final int ViewTypeIncomingAttach = 2;
    public static final int ViewTypeOutgoingText = 3;
    public static final int ViewTypeOutgoingAttach = 4;
    public static final int ViewTypeLeaveGroup = 5;
    /**
     * Context used both to obtain the inflater and as the context passed to every ChatManager
     * click handler.
     */
    private Context mContext;
    /**
     * Backing list, stored as given rather than copied, so changes the caller makes to it appear
     * on the next layout pass.
     */
    private List<ChatShowItem> showItems;
    private LayoutInflater inflater;

    public ChatListAdapter(Context context, List<ChatShowItem> showItems) {
        this.mContext = context;
        this.showItems = showItems;
        // The inflater is looked up once here and reused by every getView call.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards for the
     * rows to be rebuilt.
     */
    public void setChatData(List<ChatShowItem> data) {
        showItems = data;
    }

    @Override
    public int getCount() {
        return showItems.size();
    }

    @Override
    public ChatShowItem getItem(int position) {
        return showItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items are inserted or
        // removed above it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the six ViewType constants above, because the ListView keeps one recycle pool
        // per type.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        return showItems.get(position).getDisplayType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The switch below uses the same value the ListView used to pick the recycled convertView,
        // so a non-null convertView always carries the holder class that each branch's cast
        // expects.
        int type = getItemViewType(position);
        final ChatShowItem chatShowData = showItems.get(position);
        // The state is read once here for the switch statements. The click lambdas instead call
        // chatShowData.getState() when tapped, so they see the item's state at tap time.
        final int state = chatShowData.getState();
        switch (type) {
            //Date
            case ViewTypeDate:
                ViewHoldDate viewHoldDate;
                if (convertView == null) {
                    // Inflated without a parent, so the layout root's layout_ attributes are not
                    // applied at inflation; the ListView assigns its own layout params when it
                    // adds the row.
                    convertView = inflater.inflate(R.layout.chat_activity_date, null);
                    viewHoldDate = new ViewHoldDate();
                    viewHoldDate.date = (TextView) convertView.findViewById(R.id.tv_list_date);
                    // The holder avoids repeated findViewById lookups; the else branch reads it
                    // back when the row is recycled.
                    convertView.setTag(viewHoldDate);
                } else {
                    viewHoldDate = (ViewHoldDate) convertView.getTag();
                }
                // Date rows show the item's text as the date label, and no formatting happens
                // here.
                viewHoldDate.date.setText(chatShowData.getText());
                break;
            //Incoming and Text
            case ViewTypeIncomingText:
                ViewHoldIncomingText viewHoldIncomingText;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.chat_activity_left_item, null);
                    viewHoldIncomingText = new ViewHoldIncomingText();
                    viewHoldIncomingText.senderName = (TextView) convertView.findViewById(R.id.tv_textleft_name);
                    viewHoldIncomingText.mainText = (TextView) convertView.findViewById(R.id.tv_textleft_chat);
                    viewHoldIncomingText.time = (TextView) convertView.findViewById(R.id.tv_textleft_time);
                    convertView.setTag(viewHoldIncomingText);
                } else {
                    viewHoldIncomingText = (ViewHoldIncomingText) convertView.getTag();
                }
                // The sender line is hidden when the item has no sender (null or empty). Otherwise
                // it is made visible again, which matters because a recycled row may have hidden
                // it.
                if (TextUtils.isEmpty(chatShowData.getSender())) {
                    viewHoldIncomingText.senderName.setVisibility(View.GONE);
                } else {
                    viewHoldIncomingText.senderName.setVisibility(View.VISIBLE);
                    viewHoldIncomingText.senderName.setText(chatShowData.getSender());
                }
                viewHoldIncomingText.mainText.setText(chatShowData.getText());
                // The creation stamp goes through Long.valueOf and DateTimeUtil.stampConvertToTime
                // to become the time label.
                viewHoldIncomingText.time.setText(DateTimeUtil.stampConvertToTime(Long.valueOf(chatShowData.getCreateDate())));
                break;

            //Incoming and Attach
            case ViewTypeIncomingAttach:
                ViewHoldIncomingAttach viewHoldIncomingAttach;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.chat_activity_left_attach_item, null);
                    viewHoldIncomingAttach = new ViewHoldIncomingAttach();
                    viewHoldIncomingAttach.linearLayoutWait = (LinearLayout) convertView.findViewById(R.id.ll_left_wait);
                    viewHoldIncomingAttach.imageResent = (ImageView) convertView.findViewById(R.id.iv_left_resent);
                    viewHoldIncomingAttach.textResent = (TextView) convertView.findViewById(R.id.tv_left_resent);
                    viewHoldIncomingAttach.attachImage = (ImageView) convertView.findViewById(R.id.iv_left_attach);
                    viewHoldIncomingAttach.senderName = (TextView) convertView.findViewById(R.id.tv_left_name);
                    viewHoldIncomingAttach.messageContent = (TextView) convertView.findViewById(R.id.tv_left_chat);
                    viewHoldIncomingAttach.messageSubContent = (TextView) convertView.findViewById(R.id.tv_message_left_hint);
                    viewHoldIncomingAttach.geofenceSet = (TextView) convertView.findViewById(R.id.tv_geofence_left_set);
                    viewHoldIncomingAttach.geofenceDeny = (TextView) convertView.findViewById(R.id.tv_geofence_left_deny);
                    viewHoldIncomingAttach.time = (TextView) convertView.findViewById(R.id.tv_left_time);
                    viewHoldIncomingAttach.relativeLayoutAttach = (RelativeLayout) convertView.findViewById(R.id.rl_left_attach);
                    convertView.setTag(viewHoldIncomingAttach);
                } else {
                    viewHoldIncomingAttach = (ViewHoldIncomingAttach) convertView.getTag();
                }
                // Recycled rows keep the previous item's visibility and listeners, so the geofence
                // buttons, hint and wait panel are reset to hidden and the clicks cleared first.
                viewHoldIncomingAttach.geofenceSet.setVisibility(View.GONE);
                viewHoldIncomingAttach.geofenceDeny.setVisibility(View.GONE);
                viewHoldIncomingAttach.messageSubContent.setVisibility(View.GONE);
                viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.GONE);
                viewHoldIncomingAttach.linearLayoutWait.setOnClickListener(null);
                viewHoldIncomingAttach.relativeLayoutAttach.setOnClickListener(null);
                // Same sender rule as for incoming text rows.
                if(!TextUtils.isEmpty(chatShowData.getSender())) {
                    viewHoldIncomingAttach.senderName.setVisibility(View.VISIBLE);
                    viewHoldIncomingAttach.senderName.setText(chatShowData.getSender());
                } else {
                    viewHoldIncomingAttach.senderName.setVisibility(View.GONE);
                }
                // The attachment icon is chosen from the message type by
                // ImageUtil.getAttachImageIdByMessageType, not from the display type.
                viewHoldIncomingAttach.attachImage.setImageResource(ImageUtil.getAttachImageIdByMessageType(chatShowData.getType()));
                viewHoldIncomingAttach.messageContent.setText(chatShowData.getText());
                viewHoldIncomingAttach.time.setText(DateTimeUtil.stampConvertToTime(Long.valueOf(chatShowData.getCreateDate())));
                // The hint shows the item's subText when it has any; several branches below
                // overwrite this text or its visibility for their message type.
                if(!TextUtils.isEmpty(chatShowData.getSubText())) {
                    viewHoldIncomingAttach.messageSubContent.setVisibility(View.VISIBLE);
                    viewHoldIncomingAttach.messageSubContent.setText(chatShowData.getSubText());
                } else {
                    viewHoldIncomingAttach.messageSubContent.setVisibility(View.GONE);
                }
                // The branches below set listeners and visibility only for some types and states.
                Log.i(TAG,"incommingAttach item type " + chatShowData.getType());
                // For location messages the wait panel stays hidden, and in every state a tap on
                // the attachment area calls ChatManager.attachMessageOnClickListener with the id,
                // type, current state and direction.
                if(BluetoothCommunicator.IS_LOCATION_MESSAGE(chatShowData.getType())) {
                    viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.GONE);
                    viewHoldIncomingAttach.relativeLayoutAttach.setOnClickListener(v -> {
                        ChatManager.attachMessageOnClickListener(mContext,
                                chatShowData.getMsgID(),
                                chatShowData.getType(),
                                chatShowData.getState(),
                                chatShowData.isIncoming());
                    });
                } else if(BluetoothCommunicator.IS_TRACK_MESSAGE(chatShowData.getType())) {
                    // Track messages always show the hint line, even when subText is empty. The
                    // state then picks the control: received lets a tap on the attachment start
                    // the download, downloading shows the wait panel with the state's icon and no
                    // retry text, a failed download shows the panel with retry text and a tap on
                    // it downloads again, and downloaded opens the track on the map. Any other
                    // state keeps the reset defaults, with no panel and no tap action.
                    viewHoldIncomingAttach.messageSubContent.setVisibility(View.VISIBLE);
                    viewHoldIncomingAttach.messageSubContent.setText(chatShowData.getSubText());
                    switch (state) {
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_RECEIVED:
                            viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.GONE);
                            viewHoldIncomingAttach.relativeLayoutAttach.setOnClickListener(v -> {
                                ChatManager.trackMessageDownload(mContext ,chatShowData.getMsgID());
                            });
                            break;
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADING:
                            viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.VISIBLE);
                            viewHoldIncomingAttach.imageResent.setImageResource(ChatManager.getImageIdByState(mContext, chatShowData.getState()));
                            viewHoldIncomingAttach.textResent.setVisibility(View.GONE);
                            break;
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED_ERROR:
                            viewHoldIncomingAttach.relativeLayoutAttach.setOnClickListener(null);
                            viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.VISIBLE);
                            viewHoldIncomingAttach.textResent.setVisibility(View.VISIBLE);
                            viewHoldIncomingAttach.imageResent.setImageResource(ChatManager.getImageIdByState(mContext, chatShowData.getState()));
                            viewHoldIncomingAttach.linearLayoutWait.setOnClickListener(null);
                            // Tapping the wait panel makes the same download call that the
                            // received state attaches to the attachment area.
                            viewHoldIncomingAttach.linearLayoutWait.setOnClickListener(v -> {
                                ChatManager.trackMessageDownload(mContext, chatShowData.getMsgID());
                            });
                            break;
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED:
                            viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.GONE);
                            viewHoldIncomingAttach.textResent.setVisibility(View.GONE);
                            viewHoldIncomingAttach.relativeLayoutAttach.setOnClickListener(v -> {
                                ChatManager.trackMessageJumpToMap(mContext, chatShowData.getMsgID());
                            });
                            break;
                        default:
                            break;
                    }
                } else if(BluetoothCommunicator.IS_GEOFENCE_MESSAGE(chatShowData.getType())) {
                    // For geofence requests, the received state shows both the Set and Deny
                    // buttons. The deny and set states keep the buttons hidden and show the
                    // matching hint instead, and only the set state makes the attachment area open
                    // the map.
                    switch (state) {
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_RECEIVED:
                            viewHoldIncomingAttach.geofenceSet.setVisibility(View.VISIBLE);
                            viewHoldIncomingAttach.geofenceDeny.setVisibility(View.VISIBLE);
                            // Either button hides both buttons directly on this row's views before
                            // reporting the choice. The boolean passed to geoFenceSetOrDenyOnClick
                            // is true for Set and false for Deny.
                            viewHoldIncomingAttach.geofenceSet.setOnClickListener(v -> {
                                viewHoldIncomingAttach.geofenceSet.setVisibility(View.GONE);
                                viewHoldIncomingAttach.geofenceDeny.setVisibility(View.GONE);
                                ChatManager.geoFenceSetOrDenyOnClick(mContext,chatShowData.getMsgID(),chatShowData.getGroupOrNot(),true);
                            });

                            // Deny also shows the deny hint at once, matching what the deny-state
                            // case below renders.
                            viewHoldIncomingAttach.geofenceDeny.setOnClickListener(v -> {
                                viewHoldIncomingAttach.geofenceSet.setVisibility(View.GONE);
                                viewHoldIncomingAttach.geofenceDeny.setVisibility(View.GONE);
                                viewHoldIncomingAttach.messageSubContent.setVisibility(View.VISIBLE);
                                viewHoldIncomingAttach.messageSubContent.setText(R.string.geofence_chat_deny_hint);
                                ChatManager.geoFenceSetOrDenyOnClick(mContext,chatShowData.getMsgID(),chatShowData.getGroupOrNot(),false);
                            });
                            break;
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DENY:
                            viewHoldIncomingAttach.geofenceSet.setVisibility(View.GONE);
                            viewHoldIncomingAttach.geofenceDeny.setVisibility(View.GONE);
                            viewHoldIncomingAttach.messageSubContent.setVisibility(View.VISIBLE);
                            viewHoldIncomingAttach.messageSubContent.setText(R.string.geofence_chat_deny_hint);
                            break;
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_SET:
                            viewHoldIncomingAttach.geofenceSet.setVisibility(View.GONE);
                            viewHoldIncomingAttach.geofenceDeny.setVisibility(View.GONE);
                            viewHoldIncomingAttach.messageSubContent.setVisibility(View.VISIBLE);
                            viewHoldIncomingAttach.messageSubContent.setText(R.string.geofence_chat_set_hint);
                            viewHoldIncomingAttach.relativeLayoutAttach.setOnClickListener(v -> {
                                ChatManager.geoFenceMessageJumpToMap(mContext, chatShowData.getMsgID());
                            });
                            break;
                        default:
                            break;
                    }

                } else if(BluetoothCommunicator.IS_GEOFENCE_SET_MESSAGE(chatShowData.getType())){
                    // Reply messages for a geofence that was set or denied get no controls; their
                    // hint is replaced with a fixed string, whatever subText held.
                    viewHoldIncomingAttach.messageSubContent.setVisibility(View.VISIBLE);
                    viewHoldIncomingAttach.messageSubContent.setText(R.string.geofence_chat_set_hint);
                }else if(BluetoothCommunicator.IS_GEOFENCE_DENY_MESSAGE(chatShowData.getType())){
                    viewHoldIncomingAttach.messageSubContent.setVisibility(View.VISIBLE);
                    viewHoldIncomingAttach.messageSubContent.setText(R.string.geofence_chat_deny_hint);
                } else if(BluetoothCommunicator.IS_OFFLINE_MAP(chatShowData.getType())) {
                    // Offline maps follow the same state flow as track messages but with fixed
                    // icons: the waiting image while downloading and the download image after a
                    // failure, instead of ChatManager.getImageIdByState. Unlike track messages,
                    // the hint line keeps the subText rule above.
                    switch (state) {
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_RECEIVED:
                            viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.GONE);
                            viewHoldIncomingAttach.relativeLayoutAttach.setOnClickListener(v -> {
                                ChatManager.offineMapMessageDownload(mContext,chatShowData.getMsgID());
                            });
                            break;
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADING:
                            viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.VISIBLE);
                            viewHoldIncomingAttach.imageResent.setImageResource(R.mipmap.waiting);
                            viewHoldIncomingAttach.textResent.setVisibility(View.GONE);
                            break;
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED_ERROR:
                            viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.VISIBLE);
                            viewHoldIncomingAttach.textResent.setVisibility(View.VISIBLE);
                            viewHoldIncomingAttach.imageResent.setImageResource(R.mipmap.list_item_download_white_72x72);
                            viewHoldIncomingAttach.linearLayoutWait.setOnClickListener(v -> {
                                ChatManager.offineMapMessageDownload(mContext,chatShowData.getMsgID());
                            });
                            break;
                        case GlobalDBConfig.MESSAGE_STATUS_RECEIPT_DOWNLOADED:
                            viewHoldIncomingAttach.linearLayoutWait.setVisibility(View.GONE);
                            viewHoldIncomingAttach.textResent.setVisibility(View.GONE);
                            viewHoldIncomingAttach.relativeLayoutAttach.setOnClickListener(v -> {
                                ChatManager.offlineMapMessageJumpToMap(mContext,chatShowData.getMsgID());
                            });
                            break;
                        default:
                            break;
                    }
                }
                break;
            //Outgoing and text
            case ViewTypeOutgoingText:
                ViewHoldOutgoingText viewHoldOutgoingText;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.chat_activity_right_item, null);
                    viewHoldOutgoingText = new ViewHoldOutgoingText();
                    viewHoldOutgoingText.mainText = (TextView) convertView.findViewById(R.id.tv_textright_chat);
                    viewHoldOutgoingText.time = (TextView) convertView.findViewById(R.id.tv_textright_time);
                    viewHoldOutgoingText.linearLayoutWait = (LinearLayout) convertView.findViewById(R.id.ll_textright_wait);
                    viewHoldOutgoingText.imageResent = (ImageView) convertView.findViewById(R.id.iv_textright_resent);
                    viewHoldOutgoingText.textResent = (TextView) convertView.findViewById(R.id.tv_textright_resent);
                    convertView.setTag(viewHoldOutgoingText);
                } else {
                    viewHoldOutgoingText = (ViewHoldOutgoingText) convertView.getTag();
                }
                // Outgoing rows read the item again through showItems.get(position), which is the
                // same object as chatShowData.
                viewHoldOutgoingText.mainText.setText(showItems.get(position).getText());
                viewHoldOutgoingText.time.setText(DateTimeUtil.stampConvertToTime(Long.valueOf(showItems.get(position).getCreateDate())));
                // A receipted message needs no status, so the wait panel is hidden. Otherwise the
                // panel shows the state's icon, and shows the retry text only when
                // ChatManager.showOrHideRetryByState returns true for that state.
                if(chatShowData.isReceipted()) {
                    viewHoldOutgoingText.linearLayoutWait.setVisibility(View.GONE);
                } else {
                    viewHoldOutgoingText.linearLayoutWait.setVisibility(View.VISIBLE);
                    if(ChatManager.showOrHideRetryByState(chatShowData.getState())) {
                        viewHoldOutgoingText.textResent.setVisibility(View.VISIBLE);
                    } else {
                        viewHoldOutgoingText.textResent.setVisibility(View.GONE);
                    }
                    viewHoldOutgoingText.imageResent.setImageResource(ChatManager.getImageIdByState(mContext,chatShowData.getState()));
                    // While the message is waiting to be sent, a tap on the panel does nothing; in
                    // every other unreceipted state a tap calls ChatManager.retryButtonOnClick.
                    // Both branches set the listener, so a visible panel never keeps a retry
                    // action left by a previously shown message.
                    if(state == GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING) {
                        viewHoldOutgoingText.linearLayoutWait.setOnClickListener(null);
                    } else {
                        viewHoldOutgoingText.linearLayoutWait.setOnClickListener(v -> {
                            ChatManager.retryButtonOnClick(mContext, chatShowData.getMsgID(), chatShowData.getType(), chatShowData.isIncoming());
                        });
                    }
                }
                break;
            //Outgoing and attach
            case ViewTypeOutgoingAttach:
                ViewHoldOutgoingAttach viewHoldOutgoingAttach;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.chat_activity_right_attach_item, null);
                    viewHoldOutgoingAttach = new ViewHoldOutgoingAttach();
                    viewHoldOutgoingAttach.linearLayoutWait = (LinearLayout) convertView.findViewById(R.id.ll_right_wait);
                    viewHoldOutgoingAttach.imageResent = (ImageView) convertView.findViewById(R.id.iv_right_resent);
                    viewHoldOutgoingAttach.textResent = (TextView) convertView.findViewById(R.id.tv_right_resent);
                    viewHoldOutgoingAttach.attachImage = (ImageView) convertView.findViewById(R.id.iv_right_attach);
                    viewHoldOutgoingAttach.senderName = (TextView) convertView.findViewById(R.id.tv_right_name);
                    viewHoldOutgoingAttach.messageContent = (TextView) convertView.findViewById(R.id.tv_right_chat);
                    viewHoldOutgoingAttach.messageSubContent = (TextView) convertView.findViewById(R.id.tv_right_hint);
                    viewHoldOutgoingAttach.relativeLayoutAttach = (RelativeLayout) convertView.findViewById(R.id.rl_right_attach);
                    viewHoldOutgoingAttach.time = (TextView) convertView.findViewById(R.id.tv_right_time);
                    convertView.setTag(viewHoldOutgoingAttach);
                } else {
                    viewHoldOutgoingAttach = (ViewHoldOutgoingAttach) convertView.getTag();
                }
                // Icon, text, time and hint follow the same rules as for incoming attachments.
                viewHoldOutgoingAttach.attachImage.setImageResource(ImageUtil.getAttachImageIdByMessageType(chatShowData.getType()));
                viewHoldOutgoingAttach.messageContent.setText(chatShowData.getText());
                viewHoldOutgoingAttach.time.setText(DateTimeUtil.stampConvertToTime(Long.valueOf(chatShowData.getCreateDate())));
                if(!TextUtils.isEmpty(chatShowData.getSubText())) {
                    viewHoldOutgoingAttach.messageSubContent.setVisibility(View.VISIBLE);
                    viewHoldOutgoingAttach.messageSubContent.setText(chatShowData.getSubText());
                } else {
                    viewHoldOutgoingAttach.messageSubContent.setVisibility(View.GONE);
                }
                // The attachment area's tap handler is set in every case, so it always replaces
                // the listener left by a recycled row.
                viewHoldOutgoingAttach.relativeLayoutAttach.setOnClickListener(v -> {
                    ChatManager.attachMessageOnClickListener(mContext,chatShowData.getMsgID(),chatShowData.getType(),chatShowData.getState(),chatShowData.isIncoming());
                });
                // Same receipt, retry-text and wait-panel rules as for outgoing text rows.
                if(chatShowData.isReceipted()) {
                    viewHoldOutgoingAttach.linearLayoutWait.setVisibility(View.GONE);
                } else {
                    viewHoldOutgoingAttach.linearLayoutWait.setVisibility(View.VISIBLE);
                    if(ChatManager.showOrHideRetryByState(chatShowData.getState())) {
                        viewHoldOutgoingAttach.textResent.setVisibility(View.VISIBLE);
                    } else {
                        viewHoldOutgoingAttach.textResent.setVisibility(View.GONE);
                    }
                    viewHoldOutgoingAttach.imageResent.setImageResource(ChatManager.getImageIdByState(mContext,chatShowData.getState()));
                    if(state == GlobalDBConfig.MESSAGE_STATUS_SENDER_WANTING_SENDING) {
                        viewHoldOutgoingAttach.linearLayoutWait.setOnClickListener(null);
                    } else {
                        viewHoldOutgoingAttach.linearLayoutWait.setOnClickListener(v -> {
                            ChatManager.retryButtonOnClick(mContext, chatShowData.getMsgID(), chatShowData.getType(), chatShowData.isIncoming());
                        });
                    }
                }
                break;
            case ViewTypeLeaveGroup:
                ViewHoldLeave viewHoldLeave;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.chat_activity_leave, null);
                    viewHoldLeave = new ViewHoldLeave();
                    viewHoldLeave.leaveMessage = (TextView) convertView.findViewById(R.id.tv_leave);
                    convertView.setTag(viewHoldLeave);
                } else {
                    viewHoldLeave = (ViewHoldLeave) convertView.getTag();
                }
                // Leave-group rows show only the item's text.
                viewHoldLeave.leaveMessage.setText(showItems.get(position).getText());
                break;
        }
        // Returns the inflated or recycled row that was filled above.
        return convertView;
    }

    /**
     * Holder for outgoing attachment rows; it is filled once when the row is inflated and read
     * back from the row's tag on reuse.
     */
    public class ViewHoldOutgoingAttach {
        LinearLayout linearLayoutWait;
        ImageView imageResent;
        TextView textResent;
        ImageView attachImage;
        TextView senderName;
        TextView messageContent;
        TextView messageSubContent;
        TextView time;
        RelativeLayout relativeLayoutAttach;
    }

    /**
     * Holder for outgoing text rows, including the wait panel used for retry and status.
     */
    public class ViewHoldOutgoingText {
        TextView mainText;
        TextView time;
        LinearLayout linearLayoutWait;
        ImageView imageResent;
        TextView textResent;
    }

    /**
     * Holder for incoming attachment rows. The geofence click lambdas also use it to change this
     * row's buttons and hint directly.
     */
    public class ViewHoldIncomingAttach {
        public ImageView imageResent;
        public TextView textResent;
        public LinearLayout linearLayoutWait;
        public ImageView attachImage;
        public TextView senderName;
        public TextView messageContent;
        public TextView messageSubContent;
        public TextView geofenceSet;
        public TextView geofenceDeny;
        public TextView time;
        public RelativeLayout relativeLayoutAttach;
    }

    /**
     * Holder for incoming text rows.
     */
    public class ViewHoldIncomingText {
        TextView senderName;
        TextView mainText;
        TextView time;
    }

    /**
     * Holder for date separator rows.
     */
    public class ViewHoldDate {
        TextView date;
    }

    /**
     * Holder for leave-group rows.
     */
    public class ViewHoldLeave {
        TextView leaveMessage;
    }
}

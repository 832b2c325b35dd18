/*
 * Shows and sends text messages for one asset whose id arrives as the string extra
 * "assetIdentity". onCreate starts a Retrofit fetch behind a loading dialog; the result is
 * reversed and rebuilt into a fresh chat list. The send button posts the typed text. Whether the
 * send succeeds or fails, the whole conversation is reloaded, which replaces the dialog held in
 * loadingDialog.
 */
package com.allenia.mobile.modules.tab.dotmenu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenia.mobile.api.model.request.SendTextRequest;
import com.allenia.mobile.api.model.request.TextMessageRequest;
import com.allenia.mobile.api.model.response.MessageType;
import com.allenia.mobile.api.model.response.TextMessageResponse;
import com.allenia.mobile.api.model.response.TextMessageSendResponse;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.tab.dotmenu.messaging.helpers.ChatAdapter;
import com.allenia.mobile.modules.tab.dotmenu.messaging.helpers.ChatMessage;
import com.allenia.mobile.network.interfaces.TextMessageInterface;
import com.allenia.opet.R;
import com.garrevo.common.activities.VActivity;
import com.garrevo.common.api.VApiHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagingActivity extends VActivity {

    /**
     * Replaced on every load; onDestroy dismisses the latest one.
     */
    private ProgressDialog loadingDialog;
    private List<MessageType> messages;
    private ListView messagesList;
    private EditText messageEdit;
    private Button sendButton;
    private ChatAdapter chatAdapter;

    private void loadMessages() {
        // A send answer that lands after onDestroy cannot show a dialog on this activity.
        if (isDestroyed())
            return;
        loadingDialog = ProgressDialog.show(MessagingActivity.this, getApplicationContext().getResources().getString(R.string.LOADING_DATA), getApplicationContext().getResources().getString(R.string.LOADING));
        loadingDialog.show();

        TextMessageRequest textMessageRequest = new TextMessageRequest();
        textMessageRequest.assetIds = new ArrayList<>();
        // The extra must be a decimal long. A missing or non-numeric value makes Long.valueOf
        // throw NumberFormatException.
        textMessageRequest.assetIds.add(Long.valueOf(getIntent().getStringExtra("assetIdentity")));

        VApiHelper.getInstance().createRestAdapter().create(TextMessageInterface.class).getTextMessages(textMessageRequest, new Callback<TextMessageResponse>() {
            @Override
            public void success(TextMessageResponse textMessageResponse, Response response) {
                messages = textMessageResponse.result;

                // A null or empty result leaves the current list as it is, but the dialog is still
                // dismissed.
                if (messages != null && messages.size() > 0) {
                    // The server's order is reversed, so its first message ends up at the bottom,
                    // where scrollToBottom lands.
                    Collections.reverse(messages);
                    showMessages();
                }

                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(VUser.getInstance().getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });
    }

    private void bindViews() {
        messagesList = (ListView) findViewById(R.id.messagesContainer);
        messageEdit = (EditText) findViewById(R.id.messageEdit);
        sendButton = (Button) findViewById(R.id.chatSendButton);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageText = messageEdit.getText().toString();

                // Empty text sends nothing. Whitespace-only text is not empty and is sent.
                if (TextUtils.isEmpty(messageText))
                    return;

                SendTextRequest messageRequest = new SendTextRequest();
                messageRequest.content = messageText;
                messageRequest.assetIds = new ArrayList<>();
                // The position is sent as 0, 0 with type "STANDARD". The target is the same asset
                // as in loadMessages.
                messageRequest.latitude = 0d;
                messageRequest.longitude = 0d;
                messageRequest.messageType = "STANDARD";
                messageRequest.assetIds.add(Long.valueOf(getIntent().getStringExtra("assetIdentity")));

                VApiHelper.getInstance().createRestAdapter().create(TextMessageInterface.class).sendTextMessages(messageRequest, new Callback<TextMessageSendResponse>() {
                    @Override
                    public void success(TextMessageSendResponse textMessageResponse, Response response) {
                        // A null result counts as not sent. The reload runs in both cases so the
                        // list shows the server's state.
                        if (textMessageResponse.result == null) {
                            showToast(getApplicationContext().getResources().getString(R.string.MESSAGE_NOT_SENT), true);
                        }
                        loadMessages();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(VUser.getInstance().getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        loadMessages();
                    }
                });

                // The input is cleared as soon as the request starts, before any answer arrives.
                messageEdit.setText("");
            }
        });
    }

    private void scrollToBottom() {
        messagesList.setSelection(messagesList.getCount() - 1);
    }

    /**
     * A new adapter is built on each call, so a reload replaces the list rather than appending to
     * it. The header shows the first message's relatedAssetIdentity.
     */
    private void showMessages() {
        TextView textView = (TextView) findViewById(R.id.friendLabel);

        if (messages.size() > 0)
            textView.setText(messages.get(0).relatedAssetIdentity);

        chatAdapter = new ChatAdapter(MessagingActivity.this, new ArrayList<ChatMessage>());
        messagesList.setAdapter(chatAdapter);

        for (MessageType messageType : messages) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessage(messageType.content);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(messageType.sendingDate);
            DateFormat dateInstance = DateFormat.getDateTimeInstance();

            chatMessage.setInfo(dateInstance.format(calendar.getTime()));

            // A state containing "Incoming" marks the message as incoming; any other state is
            // treated as outgoing.
            if (messageType.state.contains("Incoming"))
                chatMessage.setIncoming(true);
            else
                chatMessage.setIncoming(false);

            addMessage(chatMessage);
        }
    }

    /**
     * Each added message triggers a notify and a scroll to the last row.
     */
    public void addMessage(ChatMessage chatMessage) {
        chatAdapter.addMessage(chatMessage);
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging);

        // loadMessages only starts the request. Its success path uses messagesList, which
        // bindViews assigns right after.
        loadMessages();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog must not outlive the activity; a late answer then finds it closed.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}

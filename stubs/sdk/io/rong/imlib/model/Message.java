// Stand-in for Rong IM's io.rong.imlib.model.Message (Rong IM SDK): one chat message with its
// conversation, sender, time and content. The message id is the client's own (local) number.
// Parcelable, as the SDK's is: the content travels as its class and encoded bytes, and is made
// again, as the SDK makes received contents, by the class's constructor taking those bytes.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message message = new Message();
            String type = in.readString();
            message.conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
            message.targetId = in.readString();
            message.messageId = in.readInt();
            message.senderUserId = in.readString();
            message.sentTime = in.readLong();
            String contentClass = in.readString();
            byte[] data = in.createByteArray();
            try {
                if (contentClass != null) message.content = (MessageContent) Class.forName(contentClass)
                        .getConstructor(byte[].class).newInstance((Object) data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    private Conversation.ConversationType conversationType;
    private String targetId;
    private int messageId;
    private String senderUserId;
    private long sentTime;
    private MessageContent content;

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only these six fields cross the parcel in this stub; the SDK's Message also carries
        // fields such as its object name, received time, direction and sent status.
        out.writeString(conversationType == null ? null : conversationType.name());
        out.writeString(targetId);
        out.writeInt(messageId);
        out.writeString(senderUserId);
        out.writeLong(sentTime);
        out.writeString(content == null ? null : content.getClass().getName());
        out.writeByteArray(content == null ? null : content.encode());
    }

    @Override
    public String toString() {
        return "Message{" + messageId + " " + senderUserId + "->" + targetId + " " + content + "}";
    }
}

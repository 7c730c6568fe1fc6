/*
 * Holds one channel subscription: a slug, a channel slug and a notification type, and equality
 * compares all three. It can be built from the enum or from an integer code. It is Parcelable,
 * with the notification type written as a Serializable.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.pieces.DeviceSettings.NotificationType;

public class SubscribedChannelInfo implements Parcelable{

	public static final Parcelable.Creator<SubscribedChannelInfo> CREATOR = new Parcelable.Creator<SubscribedChannelInfo>() {
		@Override
		public SubscribedChannelInfo createFromParcel(Parcel in) {
			return new SubscribedChannelInfo(in);
		}
		
		@Override
		public SubscribedChannelInfo[] newArray(int size) {
			return new SubscribedChannelInfo[size];
		}
	};

	private final String slug;
	private final String channelSlug;
	private final NotificationType notificationType;
	
	public SubscribedChannelInfo(String slug, String channelSlug, NotificationType notificationType){
		this.slug = slug;
		this.channelSlug = channelSlug;
		this.notificationType = notificationType;
	}
	
	/**
	 * Converts the integer code to an enum through NotificationType.getInstance.
	 */
	public SubscribedChannelInfo (String  slug, String  channelSlug, int notificationType) {
		this.slug         = slug;
		this.channelSlug  = channelSlug;
		this.notificationType = NotificationType.getInstance(notificationType);
	}
	
	public String slug() {
		return slug;
	}
	
	public  String channelSlug() {
		return channelSlug;
	}
	
	public NotificationType notificationType() {
		return notificationType;
	}
	
	@Override
	public int describeContents () {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(slug);
		dest.writeString(channelSlug);
		dest.writeSerializable(notificationType);
	}
	
	/**
	 * Reads slug, channelSlug and then the type, matching the order in writeToParcel.
	 */
	private SubscribedChannelInfo(Parcel in) {
		slug = in.readString();
		channelSlug = in.readString();
		Object ntRead = in.readSerializable();
		
		// Any value that is not a NotificationType, null included, becomes NONE, so an unparceled
		// instance always has a type.
		if(ntRead instanceof NotificationType) {
			this.notificationType = (NotificationType) ntRead;
		} else{
			this.notificationType = NotificationType.NONE;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SubscribedChannelInfo)) {
			return false;
		}
		SubscribedChannelInfo that = (SubscribedChannelInfo) o;
		
		// Null-safe comparison: two null channel slugs count as equal. The slug check below works
		// the same way.
		boolean isEqual = ((this.channelSlug != null && this.channelSlug.equals(that.channelSlug)) || (this.channelSlug == null && that.channelSlug == null));
		isEqual = isEqual && ((this.slug != null && this.slug.equals(that.slug)) || (this.slug == null && that.slug == null));
		// Enum constants are compared by identity.
		isEqual = isEqual && (notificationType == that.notificationType);
		
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// Starts at 103 and adds 5 times the channelSlug hash and 7 times the slug hash, using 1
		// for a null slug, then 31 times the type code. notificationType must be non-null here,
		// because code() is called on it.
		int hash = 103;
		hash += ((channelSlug != null) ? channelSlug.hashCode() : 1) * 5;
		hash += ((slug != null) ? slug.hashCode() : 1) * 7;
		hash += notificationType.code() * 31;
		return hash;
	}
	
	@Override
	public  String toString() {
	
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("SubscribedChannelInfo : ");
		sb.append(slug).append(" ,");
		sb.append(channelSlug).append(" ,");
		// name() is called on notificationType, so it must be non-null here too.
		sb.append(notificationType.name());
		sb.append(" ]");
		return sb.toString();
	}

}

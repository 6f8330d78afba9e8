/*
 * Push message payload carrying an id, a title and a detail URL, which can be passed between
 * Android components as a Parcelable. writeToParcel and CREATOR must handle the three strings in
 * the same order. Rebuilding from a parcel goes through the nested Builder.
 */
package com.tordarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushEntity implements Parcelable {

	String msgtitle = "";
	String id = "";
	String detailUrl = "";
	
	public String getId() {
		return id;
	}
	
	public String getMsgtitle() {
		return msgtitle;
	}
	
	public String getDetailUrl() {
		return detailUrl;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setMsgtitle(String title) {
		this.msgtitle = title;
	}
	
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, title, detail URL must match the three reads in createFromParcel; swapping
		// either side would silently swap field values.
		dest.writeString(id);
		dest.writeString(msgtitle);
		dest.writeString(detailUrl);
	}

	public static final Creator<PushEntity> CREATOR= new Creator<PushEntity>() {

		@Override
		public PushEntity createFromParcel(Parcel source) {
			String id = source.readString();
			String title = source.readString();
			String detaillUrl = source.readString();
			// A value written as null reads back as null, replacing the "" default.
			return new PushEntity.Builder().setId(id).setMsgtitle(title).setDetailUrl(detaillUrl).getPushEntity();
		}

		@Override
		public PushEntity[] newArray(int size) {
			return new PushEntity[size];
		}
	};
	
	 /**
     * 用于构造出一个完整的PushEntity
     */
    public static class Builder {

        /**
         * The builder wraps one instance from construction on, so every getPushEntity call returns
         * that same object, and later setter calls also change objects already returned.
         */
        private PushEntity pushEntity;

        public Builder() {
        	pushEntity = new PushEntity();
        }

        public Builder setId(String id) {
        	pushEntity.id = id;
            return this;
        }

        public Builder setMsgtitle(String title) {
        	pushEntity.msgtitle = title;
            return this;
        }

        public Builder setDetailUrl(String detailUrl) {
        	pushEntity.detailUrl = detailUrl;
            return this;
        }

        public PushEntity getPushEntity() {
            return pushEntity;
        }
    }
	
	
}

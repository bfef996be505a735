/*
 * A video description that crosses process boundaries as a Parcelable. CREATOR rebuilds it by
 * reading the six fields back in the same order that writeToParcel wrote them.
 */
package wj.app.main.remoteservices.IpcObjects;

import android.os.Parcel;
import android.os.Parcelable;

public final class RemoteVideo implements Parcelable {
	
	/**
	 * Кодек видео
	 */
	public String getCodec() {
		return codec;
	}
	
	/**
	 * Время видео
	 */
	public Long getTime() {
		return time;
	}
	
	/**
	 * Дата и время создания видео
	 */
	public String getCreated_at() {
		return created_at;
	}
	
	/**
	 * Размер файла видео
	 */
	public Long getSize() {
		return size;
	}
	
	/**
	 * Ссылка на изображение
	 */
	public String getPhoto_url() {
		return photo_url;
	}
	
	/**
	 * Ссылка на видео
	 */
	public String getUrl() {
		return url;
	}
	
	private String codec;
	private Long time;
	private String created_at;
	private Long size;
	private String photo_url;
	private String url;
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
	public RemoteVideo(String codec, Long time, String created_at, Long size, String photo_url, String url) {
		this.codec = codec;
		this.time = time;
		this.created_at = created_at;
		this.size = size;
		this.photo_url = photo_url;
		this.url = url;
	}
	
	public RemoteVideo(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Flags are ignored, so the same field sequence is written in every case.
		writeToParcel(parcel);
	}
	
	/**
	 * Writes codec, time, created_at, size, photo_url and url in this exact order. readFromParcel
	 * must read the same order and types, or every later field comes out shifted.
	 */
	public void writeToParcel(Parcel parcel) {
		parcel.writeString(codec);
		// time and size are unboxed for writeLong, so both must be non-null when an object is
		// written.
		parcel.writeLong(time);
		parcel.writeString(created_at);
		parcel.writeLong(size);
		parcel.writeString(photo_url);
		parcel.writeString(url);
	}
	
	public void readFromParcel(Parcel parcel) {
		codec = parcel.readString();
		// Read back as primitive longs, so a received object never has a null time or size.
		time = parcel.readLong();
		created_at = parcel.readString();
		size = parcel.readLong();
		photo_url = parcel.readString();
		url = parcel.readString();
	}
	
	public static final Parcelable.Creator<RemoteVideo> CREATOR = new Parcelable.Creator<RemoteVideo>() {
		@Override
		public RemoteVideo createFromParcel(Parcel source) {
			return new RemoteVideo(source);
		}
		
		@Override
		public RemoteVideo[] newArray(int size) {
			return new RemoteVideo[size];
		}
	};
}

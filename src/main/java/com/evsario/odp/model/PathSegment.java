/*
 * A text label paired with an Intent, made Parcelable so segments can travel inside Intents or
 * Bundles.
 */
package com.evsario.odp.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class PathSegment implements Parcelable {
	public String text;
	public Intent onClickIntent;

	public PathSegment(String text, Intent onClickIntent){
		this.text = text;
		this.onClickIntent = onClickIntent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, text then Intent, must match the read order in the Parcel constructor,
		// or the fields come back mixed up.
		dest.writeString(this.text);
		dest.writeParcelable(this.onClickIntent, 0);
	}

	public PathSegment() {
	}

	protected PathSegment(Parcel in) {
		this.text = in.readString();
		// The Intent class loader is passed so the nested Parcelable can be rebuilt.
		this.onClickIntent = in.readParcelable(Intent.class.getClassLoader());
	}

	public static final Parcelable.Creator<PathSegment> CREATOR = new Parcelable.Creator<PathSegment>() {
		@Override
		public PathSegment createFromParcel(Parcel source) {
			return new PathSegment(source);
		}

		@Override
		public PathSegment[] newArray(int size) {
			return new PathSegment[size];
		}
	};
}

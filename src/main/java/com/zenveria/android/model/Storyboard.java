/*
 * Describes a set of preview frames: the total frame count, each frame's width and height, two
 * counts framesX and framesY, and a list of Frame entries. Each Frame holds a start, an end and a
 * URL. Both classes are Parcelable. Each CREATOR rebuilds an object through a private constructor
 * that reads fields in the same order writeToParcel writes them.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Storyboard implements Parcelable{

	public static final Parcelable.Creator<Storyboard> CREATOR = new Parcelable.Creator<Storyboard>() {
			@Override
			public Storyboard createFromParcel(Parcel in) {
				return new Storyboard(in);
			}
			@Override
			public Storyboard[] newArray(int size) {
				return new Storyboard[size];
			}
	};

	/**
	 * The constructor does not fill this list; it is filled by addFrame or by unparceling.
	 * getFrames hands out this same live list, so a caller's changes affect the storyboard.
	 */
	private final List<Frame> frames = new ArrayList<Frame>();
	private final int framesTotal;
	private final int frameWidth;
	private final int frameHeight;
	private final int framesX;
	private final int framesY;
	
	public Storyboard(int framesTotal, int frameWidth, int frameHeight, int framesX, int framesY) {
		this.framesTotal = framesTotal;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.framesX = framesX;
		this.framesY = framesY;
	}
	
	/**
	 * The read order must match the write order in writeToParcel exactly. If either one changes
	 * alone, the fields get each other's values.
	 */
	private Storyboard(Parcel in) {
		framesTotal = in.readInt();
		frameWidth = in.readInt();
		frameHeight = in.readInt();
		framesX = in.readInt();
		framesY = in.readInt();
		// The class loader lets readList find Frame's CREATOR when it rebuilds each entry.
		in.readList(frames, getClass().getClassLoader());
	}

	public int getFramesTotal() {
		return framesTotal;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFramesX() {
		return framesX;
	}

	public int getFramesY() {
		return framesY;
	}

	public void addFrame(Frame frame) {
		frames.add(frame);
	}

	public List<Frame> getFrames() {
		return frames;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(framesTotal);
		dest.writeInt(frameWidth);
		dest.writeInt(frameHeight);
		dest.writeInt(framesX);
		dest.writeInt(framesY);
		// Writes each Frame through its own writeToParcel, after the five ints that the reader
		// expects first.
		dest.writeList(frames);
	}

	@Override
	public int describeContents () {
		return 0;
	}

	public static class Frame implements Parcelable {

		public static final Parcelable.Creator<Frame> CREATOR = new Parcelable.Creator<Frame>() {
				@Override
				public Frame createFromParcel(Parcel in) {
					return new Frame(in);
				}

				@Override
				public Frame[] newArray(int size) {
					return new Frame[size];
				}
		};
		
		private final int start;
		private final int end;
		private final String url;

		public Frame(int start, int end, String url) {
			this.start = start;
			this.end = end;
			this.url = url;
		}

		/**
		 * Reads start, end and url in the order the Frame's writeToParcel writes them.
		 */
		private Frame(Parcel in) {
			start = in.readInt();
			end = in.readInt();
			url = in.readString();
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public String getUrl() {
			return url;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(start);
			dest.writeInt(end);
			dest.writeString(url);
		}

		@Override
		public int describeContents () {
			return 0;
		}
	}
}

/*
 * Holds one photo's file path and title and can travel in a Parcel. getSpacePhotos picks, out of a
 * list of paths, the photos of one item taken on one device.
 */
package com.example.ops.ui.main;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

/**
 * One photo of an item: the path of its file and the item's name as its title.
 */
public class SpacePhoto implements Parcelable {

    private String mUrl;
    private String mTitle;

    public SpacePhoto(String url, String title) {
        mUrl = url;
        mTitle = title;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, url then title; changing one order
     * without the other swaps them.
     */
    protected SpacePhoto(Parcel in) {
        mUrl = in.readString();
        mTitle = in.readString();
    }

    public static final Creator<SpacePhoto> CREATOR = new Creator<SpacePhoto>() {
        @Override
        public SpacePhoto createFromParcel(Parcel in) {
            return new SpacePhoto(in);
        }

        @Override
        public SpacePhoto[] newArray(int size) {
            return new SpacePhoto[size];
        }
    };

    public String getUrl() {
        return mUrl;
    }

    /**
     * The item's photos among paths: files named device_id + "_" + indeks + "_" + unix time.
     */
    public static SpacePhoto[] getSpacePhotos(Context c, ArrayList<String> paths, String indeks, String indeks_nazwa, String device_id) {
        ArrayList<SpacePhoto> photos = new ArrayList<>();
        for (String path : paths) {
            // The prefix ends with an underscore, so items whose codes share a beginning stay
            // apart. With device_id "D1" and indeks "AB", the prefix "D1_AB_" matches
            // "D1_AB_123.jpg" but not "D1_ABC_123.jpg".
            if (new File(path).getName().startsWith(device_id + "_" + indeks + "_")) {
                // Every photo of the item gets the item's name as its title.
                photos.add(new SpacePhoto(path, indeks_nazwa));
            }
        }
        // No match gives an empty array, never null.
        return photos.toArray(new SpacePhoto[0]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mUrl);
        parcel.writeString(mTitle);
    }
}

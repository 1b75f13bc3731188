/*
 * Carries one news item, with public string fields filled either by the constructor or from a
 * Parcel, and passes it between Android components as a Parcelable. The read and deleted state is
 * not stored in the object but looked up in Settings by ID, so two instances with the same ID
 * share it. getTime parses and caches the timestamp from the Date text; the bitmap and the cached
 * time are held only in memory and are not written to the Parcel.
 */
package ch.swift.engine.model.news;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ch.swift.engine.utility.settings.Settings;

public class News implements Parcelable {

    public static final String CODE_WEB_LAUNCH = "WEB_LAUNCH";
    public static final String CODE_BEST_2012 = "BEST_2012";
    public static final String CODE_BOOT = "BOOT";
    public static final String CODE_INTRO_SUCCESS = "INTRO_SUCCESS";
    public static final String CODE_INTRO_RESULT = "INTRO_RESULT";
    public static final String CODE_INTRO_TEST = "INTRO_TEST";
    public static final String CODE_INTRO_TEST_BU = "INTRO_TEST_BU";
    public static final String CODE_HONOR = "HONOR";
    public static final Creator CREATOR = new Creator() {

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }

        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }
    };
    private Bitmap bitmap;
    /**
     * Cached result of getTime; 0 means not parsed yet.
     */
    private long mTime = 0;
    public String ID;
    public String Code;
    public int Status;
    public String Date;
    public String Name;
    public String Text;
    public String EMail;
    public String Phone;
    public String Location;
    public String Web;

    public News(String mID, String mCode, int mStatus, String mDate, String mName, String mText,
                String mEMail, String mPhone, String mLocation, String mWeb) {
        super();
        ID = mID;
        Code = mCode;
        Status = mStatus;
        Date = mDate;
        Name = mName;
        Text = mText;
        EMail = mEMail;
        Phone = mPhone;
        Location = mLocation;
        Web = mWeb;
    }
    public News(Parcel in) {
        super();
        // Must read the same ten strings in the same order writeToParcel writes them; Status
        // travels as decimal text, so Integer.valueOf throws if it is null or not a number.
        String[] data = new String[10];
        in.readStringArray(data);

        ID = data[0];
        Code = data[1];
        Status = Integer.valueOf(data[2]);
        Date = data[3];
        Name = data[4];
        Text = data[5];
        EMail = data[6];
        Phone = data[7];
        Location = data[8];
        Web = data[9];
    }

    @Override
    public String toString() {
        return "News{" +
                "ID=" + ID +
                ", Code='" + Code + '\'' +
                ", Status=" + Status +
                ", Date='" + Date + '\'' +
                ", Name='" + Name + '\'' +
                ", Text='" + Text + '\'' +
                ", EMail='" + EMail + '\'' +
                ", Phone='" + Phone + '\'' +
                ", Location='" + Location + '\'' +
                '}';
    }

    public long getTime() {
        if (mTime != 0) {
            return mTime;
        }
        try {
            // Strips the wrapper from text such as /Date(1234)/, leaving 1234 to parse. On failure
            // mTime stays 0, so the parse is tried again on the next call; a parsed value of 0 is
            // also re-parsed each time.
            mTime = Long.parseLong(Date.replace("/Date(", "").replace(")/", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTime;
    }

    public boolean isRead() {
        return Settings.isNewsRead(ID);
    }

    public void setRead() {
        Settings.addReadNews(ID);
    }

    public void delete() {
        // Deleting also marks the item read, so a deleted item is read as well.
        setRead();
        Settings.addDeleteNews(ID);
    }

    public boolean isDeleted() {
        return Settings.isNewsDeleted(ID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the Parcel layout that the Parcel constructor reads back.
        String[] data = {ID, Code, String.valueOf(Status), Date, Name, Text, EMail, Phone,
                Location, Web};
        dest.writeStringArray(data);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean hasWeb() {
        return Web != null && Web.length() > 0;
    }

    public String getDate() {
        return Date;
    }
}

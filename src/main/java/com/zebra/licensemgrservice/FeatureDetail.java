package com.zebra.licensemgrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Provides details of a feature.
 */
public class FeatureDetail implements Parcelable
{
   /*---------------------------------------------------------------------------
    * Member variables
    *---------------------------------------------------------------------------*/

   /**
    * Feature name.
    */
   public String featureName;

   /**
    * Feature version.
    */
   public String version;

   /**
    * Feature vendor string.
    */
   public String vendorString;

   /**
    * Feature issuer.
    */
   public String issuer;

   /**
    * Feature serial number.
    */
   public String serialNumber;

   /**
    * Feature notice.
    */
   public String notice;

   /**
    * Feature count.
    */
   public int count;
   
   /**
    * Feature start date.
    */
   public String startDate;
   
   /**
    * Feature issue date.
    */
   public String issueDate;
   
   /**
    * Feature expiry date.
    */
   public String expiryDate;

   /**
    * Leaves every string null and count 0 until the public fields are assigned directly.
    */
   public FeatureDetail()
   {
      // There are no initializations to be done for this.
   }
   
   /**
    * Implements the Creator interface required for the construction of this class using Parcel objects.
    */
   public static final Creator<FeatureDetail> CREATOR = new Creator<FeatureDetail>()
   {
      @Override
      public FeatureDetail createFromParcel(Parcel in)
      {
         return new FeatureDetail(in);
      }

      @Override
      public FeatureDetail[] newArray(int size)
      {
         return new FeatureDetail[size];
      }
   };

   /**
    * Constructor that accepts the given Parcel instance and reads the fields from it and stores them into the
    * member variables
    * @param in The Parcel to read the feature details from.
    */
   protected FeatureDetail(Parcel in)
   {
      // Fields are read in exactly the order writeToParcel writes them. Reordering, adding or
      // removing a field on only one side shifts every later value, so count would be read from a
      // string slot.
      featureName = in.readString();
      version = in.readString();
      vendorString = in.readString();
      issuer = in.readString();
      serialNumber = in.readString();
      notice = in.readString();
      // count sits between notice and startDate in both methods and must stay there.
      count = in.readInt();
      startDate = in.readString();
      issueDate = in.readString();
      expiryDate = in.readString();
   }

   @Override
   public int describeContents()
   {
      // No field carries a file descriptor, so no content flags are reported.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // This order defines the parcel layout that the Parcel constructor reads back. Change both
      // together.
      dest.writeString(featureName);
      dest.writeString(version);
      dest.writeString(vendorString);
      dest.writeString(issuer);
      dest.writeString(serialNumber);
      dest.writeString(notice);
      dest.writeInt(count);
      dest.writeString(startDate);
      dest.writeString(issueDate);
      dest.writeString(expiryDate);
   }
}

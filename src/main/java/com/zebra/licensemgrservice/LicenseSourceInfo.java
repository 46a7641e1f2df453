package com.zebra.licensemgrservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * This class holds the properties of a license source.
 */
public class LicenseSourceInfo implements Serializable, Parcelable
{
   /**
    * The server type.
    */
   private String serverType;

   /**
    * Gets the server type.
    * @return The server type.
    */
   public String getServerType()
   {
      return serverType;
   }

   /**
    * Sets the server type.
    * @param serverType The server type.
    */
   public void setServerType(String serverType)
   {
      this.serverType = serverType;
   }

   /**
    * The server URL.
    */
   private String serverURL;

   /**
    * Gets the server URL.
    * @return The server URL.
    */
   public String getServerURL()
   {
      return serverURL;
   }

   /**
    * Sets the server URL.
    * @param serverURL The server URL.
    */
   public void setServerURL(String serverURL)
   {
      this.serverURL = serverURL;
   }

   /**
    * The server friendly name.
    */
   private String serverFriendlyName;

   /**
    * Gets the server friendly name.
    * @return The server friendly name.
    */
   public String getServerFriendlyName()
   {
      return serverFriendlyName;
   }

   /**
    * Sets the server friendly name.
    * @param serverFriendlyName The server friendly name.
    */
   public void setServerFriendlyName(String serverFriendlyName)
   {
      this.serverFriendlyName = serverFriendlyName;
   }

   private int instanceId;

   /**
    * The server instance ID.
    * @return The instance ID of this license source.
    */
   public int getInstanceId()
   {
      return instanceId;
   }

   public void setInstanceId(int instanceId)
   {
      this.instanceId = instanceId;
   }

   /**
    * Leaves the three strings null and instanceId 0 until the setters or the four-argument
    * constructor fill them.
    */
   public LicenseSourceInfo()
   {
      // There are no initializations to be done for this class.
   }

   /**
    * Constructs a LicenseSourceInfo object using input parameters
    * @param serverType The type of the server
    * @param serverURL The server URL
    * @param serverFriendlyName The server friendly name
    * @param instanceId The server instance ID.
    */
   public LicenseSourceInfo(String serverType, String serverURL, String serverFriendlyName, int instanceId)
   {
      this.serverType = serverType;
      this.serverURL = serverURL;
      this.serverFriendlyName = serverFriendlyName;
      this.instanceId = instanceId;
   }

   /**
    * Constructor to be used when recreating license source info from a Parcel instance
    * @param in The instance of the Parcel containing the license source data.
    */
   protected LicenseSourceInfo(Parcel in)
   {
      // Read order must match writeToParcel: three strings, then the int. A null string written by
      // writeString reads back as null.
      serverType = in.readString();
      serverURL = in.readString();
      serverFriendlyName = in.readString();
      instanceId = in.readInt();
   }

   /**
    * Implements the Creator interface required for the construction of this class using Parcel objects.
    */
   public static final Creator<LicenseSourceInfo> CREATOR = new Creator<LicenseSourceInfo>()
   {
      @Override
      public LicenseSourceInfo createFromParcel(Parcel in)
      {
         return new LicenseSourceInfo(in);
      }

      @Override
      public LicenseSourceInfo[] newArray(int size)
      {
         // Returns an array of nulls for the caller to fill.
         return new LicenseSourceInfo[size];
      }
   };

   @Override
   public int describeContents()
   {
      // None of the four fields is a file descriptor, so no content flags are reported.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // This order defines the parcel layout that the Parcel constructor reads back. Changing one
      // side without the other shifts every later field.
      dest.writeString(serverType);
      dest.writeString(serverURL);
      dest.writeString(serverFriendlyName);
      dest.writeInt(instanceId);
   }
}

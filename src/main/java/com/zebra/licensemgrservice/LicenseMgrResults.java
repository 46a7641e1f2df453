package com.zebra.licensemgrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the result of a License Manager request.
 */
public class LicenseMgrResults implements Parcelable
{
   /*---------------------------------------------------------------------------
    * Public enumerations used in the classes
    *---------------------------------------------------------------------------*/
   public enum STATUS_CODE
   {
      /**
       * The request was successful and successfully made the changes to the License Service.
       */
      LICENSE_SUCCESS,

      /**
       * The requested changes to the License Service failed.
       */
      LICENSE_FAILURE,

      /**
       * The License Service could not be initialized for some reason.
       */
      LICENSE_INIT_FAILED,

      /**
       * The License Manager found the requested operation to have an invalid input.
       */
      LICENSE_INVALID_INPUT,

      /**
       * Path to the license storage directory provided by the client is not a valid directory.
       */
      LICENSE_INVALID_LOCATION,

      /**
       * An exception occurred in the License service when it tried to obtain an exclusive lock on the resource that
       * it's trying to acquire a license for.
       */
      LICENSE_SRV_EX_FAILED,

      /**
       * The resource that the client is requesting does not exist.
       */
      LICENSE_NO_SUCH_FEATURE,

      /**
       * The clock on the device has been manually changed to an earlier time.
       */
      LICENSE_CLOCK_WOUND_BACK,

      /**
       * The trust storage which is used for persisting credentials for Licensing Servers cannot be created.
       */
      LICENSE_TRUST_STORAGE_CREATE_FAILED,

      /**
       * There is no network connection available for the License Manager to use to communicate the License Servers.
       */
      LICENSE_NO_NETWORK_CONNECTION,

      /**
       * The feature requested was not found on the License Server specified by the client.
       */
      LICENSE_FEATURE_NOT_FOUND,

      /**
       * The feature version requested is not found on the License Server specified by the client.
       */
      LICENSE_FEATURE_VERSION_NOT_FOUND,

      /**
       * The client supplied an invalid parameter.
       */
      LICENSE_BAD_PARAM,

      /**
       * The version string provided by the client was invalid.
       */
      LICENSE_VERSION_STRING_INVALID,

      /**
       * The count requested for a feature is invalid or not supported.
       */
      LICENSE_FEATURE_COUNT_INVALID,

      /**
       * Source already exists in the trust storage and cannot be added again.
       */
      LICENSE_SOURCE_EXISTS,

      /**
       * Max license source has been reached and cannot add anymore license sources to the system.
       */
      LICENSE_SOURCE_MAX_REACHED,

      /**
       * The License service is not activated.
       */
      LICENSE_NOT_ACTIVATED,

      /**
       * The operation partially succeeded but there were errors/warnings. Some or all of the properties requested
       * to be updated were not updated successfully.
       */
      LICENSE_PARTIAL_SUCCESS,

      /**
       * The expiration date on the feature requested is present relative to today's date. The requested feature
       * may be deleted (in case of device deletion)
       */
      LICENSE_FEATURE_EXPIRED,

      /**
       * The start date on the feature requested is present relative to today's date. The requested feature has not
       * been started yet.
       */
      LICENSE_FEATURE_NOT_STARTED,

      /**
       * The ALG was able to only provide a subset of all the features or counts requested by the client.
       */
      LICENSE_FEATURE_INSUFFICIENT_COUNT,

      /**
       * The trial license has already expired and cannot be used to retrieve a license for the resource requested.
       */
      LICENSE_TRIAL_EXPIRED,

      /**
       * The trial license with the same name already exists on the device.
       */
      LICENSE_TRIAL_ALREADY_LOADED,

      /**
       * A valid unique identifier was not provided by the client while creating a trial license.
       */
      LICENSE_TRIAL_INVALID_ID,

      /**
       * The time interval between the server response and client request is greater than the threshold specified
       * by the client.
       */
      LICENSE_RESPONSE_STALE,

      /**
       * The time of the server response is later than the clock on the reader.
       */
      LICENSE_RESPONSE_EXPIRED,

      /**
       * The server ID received from the License server response doesn't match the server ID provided by the client.
       */
      LICENSE_RESPONSE_HOSTID_MISMATCH,

      /**
       * The server response is neither LICENSE REQUEST or LICENSE RETURN.
       */
      LICENSE_RESPONSE_TYPE_INVALID,

      /**
       * Trial Feature License Mismatch with the Production License Server.
       */
      LICENSE_FILE_MISMATCH,

      /**
       * License file present on the device is invalid.
       */
      LICENSE_FILE_CORRUPT,

      /**
       * Not a valid Server Type found in License Server Type list from License Manager
       */
      LICENSE_INVALID_SERVER_TYPE,

      /**
       * Hostid string on the device does not match that of the serialized hostid string stored for the feature in License file
       */
      LICENSE_FEATURE_HOSTID_MISMATCH,

      /**
       * Hostid string on the server response for feature request does not match that of the serialized string
       * stored for the feature in License file
       */
      LICENSE_FEATURE_SERVER_HOSTID_MISMATCH,

      /**
       * Trial Features are found and Production Server is added.
       */
      LICENSE_TEST_LICENSES_PRESENT_ON_DEVICE,

      /**
       * Production Features are found and Trial Server is added.
       */
      LICENSE_PRODUCTION_LICENSES_PRESENT_ON_DEVICE,

      /**
       * License server with supplied Server Name specified by client was found to be existing on the device.
       */
      LICENSE_SOURCE_NAME_EXISTS,

      /**
       * License server which targets for the same URL as the URL supplied by client was found to be existing on the device.
       */
      LICENSE_SOURCE_URL_EXISTS,

      /**
       * Activation ID specified by the client is not valid.
       */
      LICENSE_ACTIVATION_ID_INVALID,

      /**
       * Activation ID has expired and is not matching against a record on the License Server.
       */
      LICENSE_ACTIVATION_ID_UNAVAILABLE,

      /**
       * Device ID specified by the client is not valid or does not match against any device on the License Server.
       */
      LICENSE_DEVICE_ID_INVALID,

      /**
       * Client tried to activate a device which is obsolete and not entitled to use License Service.
       */
      LICENSE_DEVICE_OBSOLETE,

      /**
       * Activation ID is not allowed to be used by the client.
       */
      LICENSE_ACTIVATION_ID_DENIED,

      /**
       * Activation ID is expired and is stale.
       */
      LICENSE_ACTIVATION_ID_EXPIRED,

      /**
       * Activation ID count for the given Entitlement ID is invalid.
       */
      LICENSE_ACTIVATION_ID_COUNT_INVALID,

      /**
       * Activation ID count has been exhausted for the given Entitlement ID.
       */
      LICENSE_ACTIVATION_ID_COUNT_EXCEEDED,

      /**
       * Activation is successful but the Activation ID in case of Passive Activation does not match against the Activation ID
       * specified in the earlier request.
       */
      LICENSE_ACTIVATION_ID_MISMATCH,

      /**
       * Failed to create device obj
       */
      LICENSE_DEVICE_CREATE_FAILED,

      /**
       * Invalid entitlement id and permission to access LS is denied.
       */
      LICENSE_ACTIVATION_ID_NOT_PERMITTED,

      /**
       * Server List contains an instance of license server which is disabled.
       */
      LICENSE_BLACKLISTED_LICENSE_EXISTS,

      /**
       * The request to delete a default source was denied.
       */
      LICENSE_DELETE_DEFAULT_SOURCE_NOT_ALLOWED,

      /**
       * Request failed with an unexpected error others than above error statuses.
       */
      LICENSE_UNEXPECTED_ERROR;

      /**
       * Converts an integer result into a STATUS_CODE or defaults to LICENSE_UNEXPECTED_ERROR if the value is unknown.
       *
       * @param x An integer representing a status code
       * @return the equivalent STATUS_CODE or LICENSE_UNEXPECTED_ERROR if an unknown value is passed
       */
      static public STATUS_CODE fromInteger(int x)
      {
         // Every branch assigns this, including the default, so the method never returns null.
         STATUS_CODE code;

         // The numbers follow declaration order, so for 0 through 50 the result's ordinal() equals
         // x. For example, 18 gives LICENSE_PARTIAL_SUCCESS and 50 gives
         // LICENSE_DELETE_DEFAULT_SOURCE_NOT_ALLOWED. The mapping is written out rather than taken
         // from ordinal(). Reordering the constants would change their ordinals but not what a
         // given integer means here.
         switch(x)
         {
            // Only 0 maps to LICENSE_SUCCESS. A check for full success has to compare against that
            // constant, because 18 also reports a partly completed request.
            case 0:
               code = LICENSE_SUCCESS;
               break;
            case 1:
               code = LICENSE_FAILURE;
               break;
            case 2:
               code = LICENSE_INIT_FAILED;
               break;
            case 3:
               code = LICENSE_INVALID_INPUT;
               break;
            case 4:
               code = LICENSE_INVALID_LOCATION;
               break;
            case 5:
               code = LICENSE_SRV_EX_FAILED;
               break;
            case 6:
               code = LICENSE_NO_SUCH_FEATURE;
               break;
            case 7:
               code = LICENSE_CLOCK_WOUND_BACK;
               break;
            case 8:
               code = LICENSE_TRUST_STORAGE_CREATE_FAILED;
               break;
            case 9:
               code = LICENSE_NO_NETWORK_CONNECTION;
               break;
            case 10:
               code = LICENSE_FEATURE_NOT_FOUND;
               break;
            case 11:
               code = LICENSE_FEATURE_VERSION_NOT_FOUND;
               break;
            case 12:
               code = LICENSE_BAD_PARAM;
               break;
            case 13:
               code = LICENSE_VERSION_STRING_INVALID;
               break;
            case 14:
               code = LICENSE_FEATURE_COUNT_INVALID;
               break;
            case 15:
               code = LICENSE_SOURCE_EXISTS;
               break;
            case 16:
               code = LICENSE_SOURCE_MAX_REACHED;
               break;
            case 17:
               code = LICENSE_NOT_ACTIVATED;
               break;
            // Distinct from 0: some of the requested properties may not have been updated.
            case 18:
               code = LICENSE_PARTIAL_SUCCESS;
               break;
            case 19:
               code = LICENSE_FEATURE_EXPIRED;
               break;
            case 20:
               code = LICENSE_FEATURE_NOT_STARTED;
               break;
            case 21:
               code = LICENSE_FEATURE_INSUFFICIENT_COUNT;
               break;
            case 22:
               code = LICENSE_TRIAL_EXPIRED;
               break;
            case 23:
               code = LICENSE_TRIAL_ALREADY_LOADED;
               break;
            case 24:
               code = LICENSE_TRIAL_INVALID_ID;
               break;
            case 25:
               code = LICENSE_RESPONSE_STALE;
               break;
            case 26:
               code = LICENSE_RESPONSE_EXPIRED;
               break;
            case 27:
               code = LICENSE_RESPONSE_HOSTID_MISMATCH;
               break;
            case 28:
               code = LICENSE_RESPONSE_TYPE_INVALID;
               break;
            case 29:
               code = LICENSE_FILE_MISMATCH;
               break;
            case 30:
               code = LICENSE_FILE_CORRUPT;
               break;
            case 31:
               code = LICENSE_INVALID_SERVER_TYPE;
               break;
            case 32:
               code = LICENSE_FEATURE_HOSTID_MISMATCH;
               break;
            case 33:
               code = LICENSE_FEATURE_SERVER_HOSTID_MISMATCH;
               break;
            case 34:
               code = LICENSE_TEST_LICENSES_PRESENT_ON_DEVICE;
               break;
            case 35:
               code = LICENSE_PRODUCTION_LICENSES_PRESENT_ON_DEVICE;
               break;
            case 36:
               code = LICENSE_SOURCE_NAME_EXISTS;
               break;
            case 37:
               code = LICENSE_SOURCE_URL_EXISTS;
               break;
            case 38:
               code = LICENSE_ACTIVATION_ID_INVALID;
               break;
            case 39:
               code = LICENSE_ACTIVATION_ID_UNAVAILABLE;
               break;
            case 40:
               code = LICENSE_DEVICE_ID_INVALID;
               break;
            case 41:
               code = LICENSE_DEVICE_OBSOLETE;
               break;
            case 42:
               code = LICENSE_ACTIVATION_ID_DENIED;
               break;
            case 43:
               code = LICENSE_ACTIVATION_ID_EXPIRED;
               break;
            case 44:
               code = LICENSE_ACTIVATION_ID_COUNT_INVALID;
               break;
            case 45:
               code = LICENSE_ACTIVATION_ID_COUNT_EXCEEDED;
               break;
            case 46:
               code = LICENSE_ACTIVATION_ID_MISMATCH;
               break;
            case 47:
               code = LICENSE_DEVICE_CREATE_FAILED;
               break;
            case 48:
               code = LICENSE_ACTIVATION_ID_NOT_PERMITTED;
               break;
            case 49:
               code = LICENSE_BLACKLISTED_LICENSE_EXISTS;
               break;
            // 50 is the highest mapped value. A constant added to the enum needs its own case
            // here, or its integer falls through to the default below.
            case 50:
               code = LICENSE_DELETE_DEFAULT_SOURCE_NOT_ALLOWED;
               break;
            // Covers 51 and above and every negative value, such as -1 or Integer.MAX_VALUE.
            // LICENSE_UNEXPECTED_ERROR has no number of its own and is reached only through this
            // branch.
            default:
               code = LICENSE_UNEXPECTED_ERROR;
               break;
         }
         // The result comes from the switch alone; no lookup by name or ordinal is involved.
         return code;
      }
   }

   /*---------------------------------------------------------------------------
    * Member variables
    *---------------------------------------------------------------------------*/

   /**
    * The status of the API indicating its success or failure.
    */
   public STATUS_CODE statusCode;

   /**
    * statusCode stays null until it is assigned.
    */
   public LicenseMgrResults()
   {
      // There is no initialization to be done for the results.
   }

   /**
    * Implements the Creator interface required for the construction of this class using Parcel objects.
    */
   public static final Creator<LicenseMgrResults> CREATOR = new Creator<LicenseMgrResults>()
   {
      // Delegates to the Parcel constructor, which reads the single statusCode value.
      @Override
      public LicenseMgrResults createFromParcel(Parcel in)
      {
         return new LicenseMgrResults(in);
      }

      // The array's elements start out null.
      @Override
      public LicenseMgrResults[] newArray(int size)
      {
         return new LicenseMgrResults[size];
      }
   };

   /**
    * Constructor that accepts the given Parcel instance and reads the fields from it and stores them into the
    * member variables
    * @param in The Parcel to read the result from.
    */
   protected LicenseMgrResults(Parcel in)
   {
      // readValue needs a class loader that can resolve STATUS_CODE. The cast is checked only at
      // run time, so a parcel holding a value of another type throws ClassCastException here.
      this.statusCode = (STATUS_CODE)in.readValue(STATUS_CODE.class.getClassLoader());
   }

   /**
    * The only field is an enum, which carries no file descriptor, so no content flags are
    * reported.
    */
   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // writeValue records a type tag along with the value, so a null statusCode round-trips as
      // null. This one value is the whole parcel layout; any field added here has to be read back
      // in the same position in the Parcel constructor.
      dest.writeValue(this.statusCode);
   }
}

/*
 * Gathers small static helpers for building text and logging. Some append to a StringBuilder and
 * return the built string, others append and then send the result to Logger.d. There are
 * int-to-name tables for product types and camera states, plus one-line wrappers for device type
 * detection, protobuf field tagging and string-list deserialization. The class has no fields;
 * every builder passed in is changed in place.
 */
package app.ui;

import android.view.MotionEvent;

import app.display.ScreenUtils;
import app.log.Logger;

import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.v2.teamlog.EventDetails;
import com.fasterxml.jackson.core.JsonParser;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.alnoro.jallator.PurpleRainApp;

import java.io.IOException;

public final class LogStringHelpers {
   public static int getDeviceTypeOrdinal() {
      // Checks the last instance PurpleRainApp reports and returns the enum constant's position,
      // so reordering that enum changes the number returned.
      return ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()).ordinal();
   }

   public static FieldDescriptor withIntProperty(int i, FieldDescriptor.Builder builder) {
      // Builds an AtProtobuf tag from i, attaches it to the builder as a property, then builds the
      // descriptor; the builder keeps that property afterwards.
      return builder.withProperty(new AtProtobuf().tag(i).build()).build();
   }

   public static Object deserializeStringList(JsonParser parser) throws IOException {
      // Reads a JSON array of strings starting at the parser's current position; parse problems
      // surface as IOException.
      return StoneSerializers.list(StoneSerializers.string()).deserialize(parser);
   }

   public static String appendTagName(EventDetails.Tag tag, StringBuilder sb) {
      // sb keeps the appended enum name after the call.
      sb.append(tag.name());
      return sb.toString();
   }

   /**
    * Example: sb holding "imageFormat=" with i = 35 and s = "}" returns "imageFormat=35}".
    */
   public static String appendIntAndString(StringBuilder sb, int i, String s) {
      sb.append(i);
      sb.append(s);
      return sb.toString();
   }

   public static String appendObjectAndString(StringBuilder sb, Object obj, String s) {
      sb.append(obj);
      sb.append(s);
      return sb.toString();
   }

   public static StringBuilder newBuilderWithChar(char c) {
      return new StringBuilder().append(c);
   }

   public static StringBuilder newBuilderWithStringAndChar(String s, char c) {
      return new StringBuilder().append(s).append(c);
   }

   public static StringBuilder newBuilderWithMixedValues(String s1, int i, String s2, int j, String s3) {
      return new StringBuilder().append(s1).append(i).append(s2).append(j).append(s3);
   }

   public static void logPointerCount(MotionEvent motionEvent, StringBuilder sb, String s) {
      // Appends the event's pointer count, then logs the whole builder under tag s.
      sb.append(motionEvent.getPointerCount());
      Logger.d(s, sb.toString());
   }

   public static void logIntValue(StringBuilder sb, int i, String s) {
      sb.append(i);
      Logger.d(s, sb.toString());
   }

   /**
    * Like logIntValue for a value of any type: sb gets the value appended and is logged under the
    * tag.
    */
   public static void appendAndLog(StringBuilder sb, Object value, String tag) {
      sb.append(value);
      Logger.d(tag, sb.toString());
   }

   /**
    * Maps 1 to 38 to fixed product type names, for example 23 gives mug. Any other n reaches throw
    * null, which throws a NullPointerException.
    */
   public static String getProductTypeName(int n) {
      switch (n) {
         case 1:
            return "print";
         case 2:
            return "sylenia";
         case 3:
            return "inkingstamp";
         case 4:
            return "woodenheart";
         case 5:
            return "drarino";
         case 6:
            return "giftbox";
         case 7:
            return "giftbox_uk";
         case 8:
            return "canvas";
         case 9:
            return "easel";
         case 10:
            return "frame_landscape";
         case 11:
            return "frame_portrait";
         case 12:
            return "tshirt_us";
         case 13:
            return "tshirt_uk";
         case 14:
            return "pillow";
         case 15:
            return "mask";
         case 16:
            return "plate";
         case 17:
            return "wallframe_landscape";
         case 18:
            return "wallframe_portrait";
         case 19:
            return "poster_landscape";
         case 20:
            return "poster_portrait";
         case 21:
            return "tote_us";
         case 22:
            return "tote_uk";
         case 23:
            return "mug";
         case 24:
            return "ornament";
         case 25:
            return "journal";
         case 26:
            return "grocery";
         case 27:
            return "puzzle";
         case 28:
            return "magnetheart";
         case 29:
            return "magnet";
         case 30:
            return "blanket";
         case 31:
            return "nordevio";
         case 32:
            return "dynamic";
         case 33:
            return "phototiles";
         case 34:
            return "inkcards";
         case 35:
            return "fc";
         case 36:
            return "gift";
         case 37:
            return "calendar";
         case 38:
            return "ixritra";
         default:
            throw null;
      }
   }

   /**
    * Names for 1 to 8 in that order, for example 4 gives OPENED. Any other n throws a
    * NullPointerException through throw null.
    */
   public static String getCameraStateName(int n) {
      switch (n) {
         case 1:
            return "INITIALIZED";
         case 2:
            return "PENDING_OPEN";
         case 3:
            return "OPENING";
         case 4:
            return "OPENED";
         case 5:
            return "CLOSING";
         case 6:
            return "REOPENING";
         case 7:
            return "RELEASING";
         case 8:
            return "RELEASED";
         default:
            throw null;
      }
   }

   /**
    * Uses the same table as getCameraStateName, but an unknown n returns the text "null" instead
    * of throwing, so every int yields a string.
    */
   public static String getCameraStateNameOrNull(int n) {
      switch (n) {
         case 1:
            return "INITIALIZED";
         case 2:
            return "PENDING_OPEN";
         case 3:
            return "OPENING";
         case 4:
            return "OPENED";
         case 5:
            return "CLOSING";
         case 6:
            return "REOPENING";
         case 7:
            return "RELEASING";
         case 8:
            return "RELEASED";
         default:
            return "null";
      }
   }
}

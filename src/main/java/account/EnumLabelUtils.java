/*
 * Groups small stateless helpers: lookups into EnumOrdinalCodec value arrays, int-to-int and
 * int-to-name mappings, Dropbox Stone serializer helpers, string joins, and a Function that tests
 * a list for Boolean.TRUE. The class has no fields, and each method works only from its arguments
 * and the static calls it makes.
 */
package account;

import android.widget.TextView;

import androidx.arch.core.util.Function;
import androidx.fragment.app.Fragment;

import app.dispatch2.EnumOrdinalCodec;
import app.garlevel.GarleVelHelper;
import app.upsell4.ProductType;

import com.dropbox.core.stone.StoneSerializer;
import com.dropbox.core.stone.StoneSerializers;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.List;

public final class EnumLabelUtils implements Function {
    public static int[] thirteenValues() {
        return EnumOrdinalCodec.values(13);
    }

    public static int findMatchingValue(int value) {
        // Each candidate passes through checkedCode, which throws for anything but 1 or 2, so such
        // a candidate ends the search with an exception. With no match the result is 0.
        for (int candidate : EnumOrdinalCodec.values(2)) {
            if (checkedCode(candidate) == value) {
                return candidate;
            }
        }
        return 0;
    }

    public static StoneSerializer listSerializer(JsonGenerator generator, String fieldName) throws IOException {
        // Only the field name is written here, so the caller must write the list value with the
        // returned serializer next.
        generator.writeFieldName(fieldName);
        return StoneSerializers.list(StoneSerializers.string());
    }

    public static ProductType getProductType() {
        GarleVelHelper.getInstance().getClass();
        return GarleVelHelper.getCurrentProductType();
    }

    public static Object deserializeNullableUInt64List(JsonParser parser) throws IOException {
        // Reads a JSON array whose entries are unsigned 64-bit numbers or null, starting at the
        // parser's current position.
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64())).deserialize(parser);
    }

    public static String appendClassName(Class cls, StringBuilder builder) {
        builder.append(cls.getName());
        return builder.toString();
    }

    public static String joinMixed(String first, int firstNumber, String second, int secondNumber) {
        return first + firstNumber + second + secondNumber;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static boolean textEquals(TextView textView, String text) {
        // text must be non-null, since equals is called on it.
        return text.equals(textView.getText().toString());
    }

    @Override // androidx.arch.core.util.Function
    public Object apply(Object list) {
        // The input must be a List, or a ClassCastException follows. The result is true only if
        // some element equals Boolean.TRUE.
        return ((List) list).contains(Boolean.TRUE);
    }

    public static int[] eightValues() {
        return EnumOrdinalCodec.values(8);
    }

    /**
     * Values 0 to 6 map to value + 2, so 3 gives 5. Anything else, such as 7 or -1, gives 0.
     */
    public static int shiftByTwo(int value) {
        if (value == 0) {
            return 2;
        }
        if (value == 1) {
            return 3;
        }
        if (value == 2) {
            return 4;
        }
        if (value == 3) {
            return 5;
        }
        if (value == 4) {
            return 6;
        }
        if (value == 5) {
            return 7;
        }
        return value == 6 ? 8 : 0;
    }

    public static int checkedCode(int value) {
        if (value == 1) {
            return 1;
        }
        if (value == 2) {
            return 2;
        }
        // throw null throws a NullPointerException, so only 1 and 2 are accepted.
        throw null;
    }

    public static String getLayerTypeName(int value) {
        if (value == 1) {
            return "PRE_COMP";
        }
        if (value == 2) {
            return "SOLID";
        }
        if (value == 3) {
            return "IMAGE";
        }
        if (value == 4) {
            return "NULL";
        }
        if (value == 5) {
            return "SHAPE";
        }
        if (value == 6) {
            return "TEXT";
        }
        // Values outside 1 to 7 return the string "null", not a null reference.
        return value == 7 ? "UNKNOWN" : "null";
    }

    public static String getCaptureStateName(int value) {
        if (value == 1) {
            return "UNINITIALIZED";
        }
        if (value == 2) {
            return "SESSION_INITIALIZED";
        }
        if (value == 3) {
            return "ON_CAPTURE_SESSION_STARTED";
        }
        if (value == 4) {
            return "ON_CAPTURE_SESSION_ENDED";
        }
        // Values outside 1 to 5 also return the string "null".
        return value == 5 ? "CLOSED" : "null";
    }
}

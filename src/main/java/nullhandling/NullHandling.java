package nullhandling;

import com.fasterxml.jackson.annotation.Nulls;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for indicating desired treatment of incoming {@code null}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
  // ANNOTATION_TYPE lets this annotation also be placed on other annotations, not only on fields,
  // methods and parameters.
  ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE
})
public @interface NullHandling {
    /**
     * Mode to use for incoming {@code null} values
     */
    public abstract Nulls nulls() default Nulls.DEFAULT;

    /**
     * Mode to use for incoming {@code null} values that appear as contents
     */
    public abstract Nulls contentNulls() default Nulls.DEFAULT;

    public abstract String value() default "";

    /**
     * Value class used for passing and resolving definitions
     * related to null handling.
     */
    final class Value implements Serializable
    {
        /**
         * Changing this makes instances serialized under the current value fail to deserialize.
         */
        private static final long serialVersionUID = 1L;

        public final static Value EMPTY = new Value(Nulls.DEFAULT, Nulls.DEFAULT);

        /**
         * Behavior for incoming {@code null} values.
         */
        public final Nulls valueNulls;
        
        /**
         * Behavior for incoming {@code null} content elements.
         */
        public final Nulls contentNulls;

        /**
         * Stores both arguments exactly as given, including null; construct() is the path that
         * turns null into DEFAULT.
         */
        public Value(Nulls vn, Nulls cn) {
            valueNulls = vn;
            contentNulls = cn;
        }

        /**
         * Method for constructing instance with specified configuration,
         * with possibly some "unset" entries (resulting in returning {@link #EMPTY}).
         */
        public static Value construct(Nulls valueNulls, Nulls contentNulls)
        {
            Nulls def = Nulls.DEFAULT;
            if (valueNulls == null) {
                valueNulls = def;
            }
            if (contentNulls == null) {
                contentNulls = def;
            }
            // All-default settings always return the one shared EMPTY instance, the same one
            // readResolve hands back after deserialization.
            if ((valueNulls == def) && (contentNulls == def)) {
                return EMPTY;
            }
            return new Value(valueNulls, contentNulls);
        }

        /**
         * Method for getting a value instance that indicates use of the defaults
         */
        public static Value empty() {
            return EMPTY;
        }
        
        public static Value from(NullHandling src) {
            // A missing annotation means the defaults for both kinds of null.
            if (src == null) return EMPTY;
            return construct(src.nulls(), src.contentNulls());
        }

        @Override
        public final boolean equals(Object o)
        {
            if (o == this) return true;
            if (o == null) return false;
            // no inheritance, must be exact same
            if (o.getClass() != Value.class) return false;
            Value other = (Value) o;
            return (other.valueNulls == this.valueNulls)
                    && (other.contentNulls == this.contentNulls)
                    ;
        }

        @Override
        public final int hashCode() {
            // Packs the two ordinals into one int. For example, ordinals 1 and 2 give 1 + (2 << 2)
            // = 9. Pairs stay distinct while the valueNulls ordinal is below 4. Both fields must
            // be non-null here.
            return valueNulls.ordinal() + (contentNulls.ordinal() << 2);
        }
        
        /**
         * Serialization calls this after the fields are read back.
         */
        public Object readResolve() {
            // keep the shared default instance after deserialization
            if ((valueNulls == Nulls.DEFAULT) && (contentNulls == Nulls.DEFAULT)) {
                return EMPTY;
            }
            return this;
        }
        
        @Override
        public final String toString() {
            return String.format("JsonSetter.Value(valueNulls=%s,contentNulls=%s)",
                    valueNulls, contentNulls);
        }
    }
}

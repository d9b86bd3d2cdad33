/*
 * Reads typed values out of a String-keyed map of Objects. It converts numbers, booleans, strings
 * and enum names, turns nested maps into IMappable objects, and turns stored arrays or collections
 * into primitive arrays, IMappable arrays or a Collection class the caller picks. Scalar numeric
 * reads all pass through getNumberInternal, which accepts any Number and converts it with the
 * matching xxxValue call. Array reads size the target from the stored Collection or array,
 * allocate it, and then fillArray picks a per-element setter by PrimitiveType or by IMappable
 * class and writes each element by index. The Collection readers build on the array readers, so a
 * missing key yields null rather than an empty result.
 */
package com.intel.wearable.platform.timeiq.dbobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class MapConversionUtils {

    /**
     * Shared, stateless getters created once and reused by every call; the 2D setters also use the
     * INT and DOUBLE getters to size and fill each row.
     */
    private static APrimitiveTypeArrayGetter INT_PRIMITIVE_ARRAY_GETTER = new IntPrimitiveArrayGetter();
    private static APrimitiveTypeArrayGetter LONG_PRIMITIVE_ARRAY_GETTER = new LongPrimitiveArrayGetter();
    private static APrimitiveTypeArrayGetter FLOAT_PRIMITIVE_ARRAY_GETTER = new FloatPrimitiveArrayGetter();
    private static APrimitiveTypeArrayGetter STRING_PRIMITIVE_ARRAY_GETTER = new StringPrimitiveArrayGetter();
    private static APrimitiveTypeArrayGetter DOUBLE_PRIMITIVE_ARRAY_GETTER = new DoublePrimitiveArrayGetter();
    private static APrimitiveTypeArrayGetter DOUBLE_PRIMITIVE_2D_ARRAY_GETTER = new DoublePrimitive2dArrayGetter();
    private static APrimitiveTypeArrayGetter INT_PRIMITIVE_2D_ARRAY_GETTER = new IntPrimitive2dArrayGetter();

    /**
     * Returns null when the key is missing and an empty collection when the stored sequence is
     * empty. Each int is boxed and added in source order, so a stored [3, 5] read with
     * ArrayList.class gives [3, 5]. If collectionClass cannot be instantiated (abstract, or no
     * accessible no-arg constructor), the reflective failure is rethrown unchecked.
     */
    public static <C extends Collection<Integer>> C getIntegerCollection(Map<String, Object> map, String key, Class<C> collectionClass) {
        C list = null;
        // Throws IllegalStateException if the stored value is neither a Collection nor an array,
        // or if an element is not a Number.
        int[] ints = getIntPrimitiveArray(map, key);
        if (ints != null) {
            try {
                //noinspection unchecked
                list = collectionClass.newInstance();
                for (int i : ints) {
                    list.add(i);
                }

            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("failed to build a Collection instance for: " + collectionClass, e);
            }
        }
        return list;
    }

    /**
     * Works like getIntegerCollection but goes through long[]; each element is converted with
     * longValue, so a stored Double 2.9 becomes 2.
     */
    public static <C extends Collection<Long>> C getLongCollection(Map<String, Object> map, String key, Class<C> collectionClass) {
        C list = null;
        long[] longs = getLongPrimitiveArray(map, key);
        if (longs != null) {
            try {
                //noinspection unchecked
                list = collectionClass.newInstance();
                for (long i : longs) {
                    list.add(i);
                }

            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("failed to build a Collection instance for: " + collectionClass, e);
            }
        }
        return list;
    }

    /**
     * Works like getIntegerCollection but goes through float[]; a stored Double is narrowed with
     * floatValue to the nearest float.
     */
    public static <C extends Collection<Float>> C getFloatCollection(Map<String, Object> map, String key, Class<C> collectionClass) {
        C list = null;
        float[] floats = getFloatPrimitiveArray(map, key);
        if (floats != null) {
            try {
                //noinspection unchecked
                list = collectionClass.newInstance();
                for (float v : floats) {
                    list.add(v);
                }

            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("failed to build a Collection instance for: " + collectionClass, e);
            }
        }
        return list;
    }

    /**
     * Each entry of the stored outer sequence becomes its own int[] row, built separately, so rows
     * may differ in length. The built C is returned only through the wider Collection<int[]> type.
     */
    public static <C extends Collection<int[]>> Collection<int[]> getPrimitiveIntArrayCollection(Map<String, Object> map, String key,
                                                                                                 Class<C> collectionClass) {
        C list = null;
        int[][] ints = getIntPrimitive2dArray(map, key);
        if (ints != null) {
            try {
                //noinspection unchecked
                list = collectionClass.newInstance();
                for (int[] i : ints) {
                    list.add(i);
                }

            } catch (IllegalAccessException | InstantiationException e) {
                throw new RuntimeException("failed to build a Collection instance for: " + collectionClass, e);
            }
        }
        return list;
    }


    /**
     * Elements that are already IMappable are added as they are, and Map elements become new
     * tClass instances filled by initObjectFromMap. A null element or one of any other type leaves
     * a null slot, which is still added, so the collection's size always equals the stored
     * sequence's length.
     */
    public static <T extends IMappable, C extends Collection<T>> C getCollection(Map<String, Object> map, String key, Class<C> collectionClass, Class<T> tClass) {

        C list = null;
        T[] objects = getArray(map, key, tClass);
        if (objects != null) {
            try {
                //noinspection unchecked
                list = collectionClass.newInstance();
                for (T object : objects) {
                    list.add(object);
                }

            } catch (IllegalAccessException | InstantiationException e) {
                throw new RuntimeException("failed to build a Collection instance for: " + collectionClass, e);
            }
        }
        return list;
    }

    /**
     * Returns null for a null map, a missing key or a value that is not a Map. Otherwise a new
     * clazz instance is filled from the nested map; if instantiation fails, null is returned
     * instead of an exception.
     */
    public static <T extends IMappable> T getIMappable(Map<String, Object> map, String key, Class<T> clazz) {

        if (map != null) { //avoid creation of the nested object if not really needed
            Object obj = map.get(key);
            if (obj instanceof Map) {
                Map<String, Object> value = (Map<String, Object>) obj;

                T imap = null;
                try {
                    imap = clazz.newInstance();
                    imap.initObjectFromMap(value);

                } catch (InstantiationException | IllegalAccessException e) {
                    /*
                     * do nothing. The logic to build the object inside initFromMap() is limited ; thus
					 * any error is considered not critical
					 */
                }

                return imap;
            }
        }
        return null;
    }

    /**
     * A new getter is built per call because it carries the element class; returns null when the
     * key is missing.
     */
    public static <T extends IMappable> T[] getArray(Map<String, Object> map, String key, Class<T> clazz) {

        return new IMappableArrayGetter<>(clazz).getArrayFromMap(map, key);
    }

    /**
     * Each element is converted with toString, so a stored number 5 becomes "5"; a null element
     * fails with NullPointerException.
     */
    public static String[] getStringArray(Map<String, Object> map, String key) {

        return STRING_PRIMITIVE_ARRAY_GETTER.getArray(map, key);
    }

    /**
     * Elements may be any Number type and are widened or converted with doubleValue.
     */
    public static double[] getDoubleArray(Map<String, Object> map, String key) {
        return DOUBLE_PRIMITIVE_ARRAY_GETTER.getArray(map, key);
    }

    /**
     * The outer length comes from the stored value, and Int2dInArraySetter builds each row on its
     * own, so ragged input stays ragged.
     */
    public static int[][] getIntPrimitive2dArray(Map<String, Object> map, String key) {
        return INT_PRIMITIVE_2D_ARRAY_GETTER.getArray(map, key);
    }

    public static double[][] getDoublePrimitive2dArray(Map<String, Object> map, String key) {
        return DOUBLE_PRIMITIVE_2D_ARRAY_GETTER.getArray(map, key);
    }

    public static long[] getLongPrimitiveArray(Map<String, Object> map, String key) {
        return LONG_PRIMITIVE_ARRAY_GETTER.getArray(map, key);
    }

    public static float[] getFloatPrimitiveArray(Map<String, Object> map, String key) {
        return FLOAT_PRIMITIVE_ARRAY_GETTER.getArray(map, key);
    }

    public static int[] getIntPrimitiveArray(Map<String, Object> map, String key) {
        return INT_PRIMITIVE_ARRAY_GETTER.getArray(map, key);
    }

    /**
     * Accepts a Boolean or a String. Any String other than "true" in any case, such as "yes" or
     * "1", gives false. Values of other types, such as a Number 1, give null, the same as a
     * missing key.
     */
    public static Boolean getBoolean(Map<String, Object> map, String key) {

        Object obj = map.get(key);
        if (obj != null) {
            if (obj instanceof Boolean) {
                return (Boolean) obj;
            } else if (obj instanceof String) {
                String sval = (String) obj;
                return sval.equalsIgnoreCase("true");
            }
        }
        return null;
    }

    /**
     * A value of another type, such as a Number, gives null rather than its text.
     */
    public static String getString(Map<String, Object> map, String key) {

        Object obj = map.get(key);
        if (obj != null && obj instanceof String) {
            return (String) obj;
        }
        return null;
    }

    /**
     * The default applies when the key is missing or the value is neither a Boolean nor a String.
     */
    public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
        Boolean boolValue = getBoolean(map, key);
        return boolValue != null ? boolValue : defaultValue;
    }

    /**
     * Throws IllegalStateException if the value is present but not a Number; a stored Double 3.7
     * gives 3L.
     */
    public static Long getLong(Map<String, Object> map, String key) {
        return getLongInternal(map.get(key));
    }

    /**
     * Uses intValue, so a stored Long of 2^32 + 1 wraps to 1.
     */
    public static Integer getInteger(Map<String, Object> map, String key) {
        return getIntegerInternal(map.get(key));
    }

    public static Float getFloat(Map<String, Object> map, String key) {
        return getFloatInternal(map.get(key));
    }

    /**
     * Falls back to defaultValue only when the value is missing; a non-Number value still throws.
     */
    public static float getFloat(Map<String, Object> map, String key, float defaultValue) {
        Float aFloat = getFloatInternal(map.get(key));
        return aFloat != null ? aFloat : defaultValue;
    }

    public static Double getDouble(Map<String, Object> map, String key) {
        return getDoubleInternal(map.get(key));
    }

    /**
     * Falls back to defaultValue only when the value is missing; a non-Number value still throws.
     */
    public static double getDouble(Map<String, Object> map, String key, double defaultValue) {
        Double aDouble = getDoubleInternal(map.get(key));
        return aDouble != null ? aDouble : defaultValue;
    }

    /**
     * Shared check for every scalar numeric read and every numeric array element. Null passes
     * through as null, and any non-Number throws with its simple class name in the message, for
     * example "String".
     */
    private static Number getNumberInternal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Number) value;
        } else {
            throw new IllegalStateException("expected a Number but was a " + value.getClass().getSimpleName());

        }
    }

    private static Long getLongInternal(Object value) {
        Number number = getNumberInternal(value);
        return number == null ? null : number.longValue();

    }

    private static Float getFloatInternal(Object value) {
        Number number = getNumberInternal(value);
        return number == null ? null : number.floatValue();

    }

    private static Double getDoubleInternal(Object value) {
        Number number = getNumberInternal(value);
        return number == null ? null : number.doubleValue();

    }

    private static Integer getIntegerInternal(Object value) {
        Number number = getNumberInternal(value);
        return number == null ? null : number.intValue();

    }


    /**
     * Falls back to defaultValue only when the value is missing; a stored String still throws
     * IllegalStateException.
     */
    public static long getLong(Map<String, Object> map, String key, long defaultValue) {
        Long longValue = getLongInternal(map.get(key));
        return longValue != null ? longValue : defaultValue;
    }

    /**
     * Falls back to defaultValue only when the value is missing; a Long outside int range wraps
     * through intValue.
     */
    public static int getInt(Map<String, Object> map, String key, int defaultValue) {
        Integer longValue = getIntegerInternal(map.get(key));
        return longValue != null ? longValue : defaultValue;
    }

    /**
     * The cast is unchecked, so a value of the wrong type is not caught here; it surfaces as a
     * ClassCastException where the caller uses it as T. A missing or null value returns
     * defaultValue.
     */
    public static <T> T getOrDefault(Map<String, Object> map, String key, T defaultValue) {

        Object value = map.get(key);
        if (value != null) {
            //noinspection unchecked
            defaultValue = (T) value;
        }
        return defaultValue;
    }

    /**
     * The value must be a String that exactly matches a constant name (case-sensitive). A
     * non-String value or an unknown name is wrapped in a RuntimeException rather than replaced by
     * the default; the default is used only when the key is absent.
     */
    public static <T extends Enum<T>> T getEnumOrDefault(Map<String, Object> map, String key, T defaultValue, Class<T> enumClass) {

        Object obj = map.get(key);
        if (obj != null) {
            try {
                //noinspection unchecked
                defaultValue = Enum.valueOf(enumClass, (String) obj);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return defaultValue;
    }

    /**
     * Returns null when the key is absent and throws for an unrecognized value.
     */
    public static <T extends Enum<T>> T getEnum(Map<String, Object> map, String key, Class<T> enumClass) {

        return getEnumOrDefault(map, key, null, enumClass);
    }

    /**
     * Stores name(), the form that getEnum and getEnumOrDefault read back. Does nothing if any
     * argument is null, so an existing entry is left in place.
     */
    public static void setEnum(Map<String, Object> map, String key, Enum val) {
        if (map != null
                && key != null
                && val != null) {

            map.put(key, val.name());
        }
    }

    //*************************************************************************************************
    //						internal classes and helpers
    //*************************************************************************************************

    private abstract static class AArrayGetter {

        /**
         * Returns null for an absent key or a null value; every getter uses that null to return a
         * null array instead of an empty one.
         */
        protected static Integer getArraySize(Map<String, Object> map, String key) {

            Object val = map.get(key);
            return val == null ? null : getArraySize(val);
        }

        /**
         * val must be non-null. A Collection gives its size and any array, primitive or object,
         * gives its reflective length.
         */
        protected static Integer getArraySize(Object val) {

            Integer size;
            if (val instanceof Collection) {
                size = ((Collection) val).size();
            } else if (val.getClass().isArray()) {
                size = Array.getLength(val);
            } else {
                throw new IllegalStateException("expected an array but was a " + val.getClass().getSimpleName());

            }
            return size;
        }

        /**
         * Reads the value for key and hands it to the value-based overload.
         */
        protected <T extends IMappable> void fillArray(Map<String, Object> map, String key, Object array, PrimitiveType primitiveType,
                                                       Class<T> clazz) {
            fillArray(map.get(key), array, primitiveType, clazz);
        }

        /**
         * @param val           value holding an array or a collection
         * @param array         an empty array in the correct size, to be filled (the object type defines the elements
         * @param primitiveType The primitive type of the array to fill (if it primitive type)
         * @param clazz         the type of the array to fill (if it is IMappable type)
         * @param <T>           if not primitive, must be of type IMappable
         */
        @SuppressWarnings("unchecked")
        public <T extends IMappable> void fillArray(Object val, Object array, PrimitiveType primitiveType, Class<T> clazz) {

            // A null value leaves the array untouched.
            if (val != null) {
                AObjectInArraySetter setInArray;
                // A non-null primitiveType takes precedence over clazz.
                if (primitiveType != null) {
                    switch (primitiveType) {
                        case DOUBLE:
                            setInArray = DoubleInArraySetter.instance;
                            break;
                        case FLOAT:
                            setInArray = FloatInArraySetter.instance;
                            break;
                        case LONG:
                            setInArray = LongInArraySetter.instance;
                            break;
                        case INT:
                            setInArray = IntInArraySetter.instance;
                            break;
                        case STRING:
                            setInArray = StringInArraySetter.instance;
                            break;
                        case DOUBLE_2D:
                            setInArray = Double2dInArraySetter.instance;
                            break;
                        case INT_2D:
                            setInArray = Int2dInArraySetter.instance;
                            break;
                        default:
                            throw new RuntimeException("primitive type " + primitiveType + " not handled!");
                    }

                } else if (clazz != null) {
                    //noinspection ConstantConditions
                    setInArray = new IMappableInArraySetter<>(clazz);
                } else {
                    throw new RuntimeException("no PrimitiveType or <T extends IMappable> class passed!");
                }

                // Writes elements by position, so the array must be at least as long as the
                // source; callers guarantee this by sizing with getArraySize on the same value.
                if (val instanceof Collection) {
                    int i = 0;
                    for (Object obj : (Collection) val) {
                        setInArray.set(obj, i, array);
                        i++;
                    }

                } else if (val.getClass().isArray()) {
                    // Array.get boxes primitive elements, so a stored int[] or double[] reaches
                    // the Number-based setters the same way a List does.
                    for (int i = 0, length = Array.getLength(val); i < length; i++) {
                        setInArray.set(Array.get(val, i), i, array);
                    }
                } else {
                    // Only reachable when fillArray is called directly, because callers size the
                    // array first and getArraySize already rejects such values.
                    throw new IllegalStateException("expected a primitive array but was a " + val.getClass().getSimpleName());
                }
            }
        }
    }

    /**
     * getArray is generic in its return type, so each subclass returns its own array type and the
     * caller's assignment fixes T.
     */
    private abstract static class APrimitiveTypeArrayGetter extends AArrayGetter {
        protected abstract <T> T getArray(Map<String, Object> map, String key);

        /**
         * Passes a null class, so fillArray must resolve the setter from primitiveType.
         */
        protected <T extends IMappable> void fillArray(Map<String, Object> map, String key, Object array, PrimitiveType primitiveType) {
            fillArray(map, key, array, primitiveType, null);
        }
    }

    private static class LongArrayGetter extends APrimitiveTypeArrayGetter {

        @SuppressWarnings("RedundantCast") //must be there, otherwise it treats result as an object
        @Override
        protected <T> T getArray(Map<String, Object> map, String key) {

            Integer size = getArraySize(map, key);
            Long[] res = size == null ? null : new Long[size];
            if (res != null) {
                super.fillArray(map, key, res, PrimitiveType.LONG);
            }
            return (T) res;
        }
    }

    /**
     * A stored List [1, 2.5] gives {1, 2}, since each element goes through intValue.
     */
    private static class IntPrimitiveArrayGetter extends APrimitiveTypeArrayGetter {

        @SuppressWarnings("RedundantCast") //must be there, otherwise it treats result as an object
        protected <T> T getArray(Map<String, Object> map, String key) {

            Integer size = getArraySize(map, key);
            int[] res = size == null ? null : new int[size];
            if (res != null) {
                super.fillArray(map, key, res, PrimitiveType.INT);
            }
            return (T) res;
        }
    }

    /**
     * Builds a long[] of the stored length; each element is converted with longValue.
     */
    private static class LongPrimitiveArrayGetter extends APrimitiveTypeArrayGetter {

        @SuppressWarnings("RedundantCast") //must be there, otherwise it treats result as an object
        protected <T> T getArray(Map<String, Object> map, String key) {

            Integer size = getArraySize(map, key);
            long[] res = size == null ? null : new long[size];
            if (res != null) {
                super.fillArray(map, key, res, PrimitiveType.LONG);
            }
            return (T) res;
        }
    }

    /**
     * Builds a float[] of the stored length; each element is converted with floatValue.
     */
    private static class FloatPrimitiveArrayGetter extends APrimitiveTypeArrayGetter {

        @SuppressWarnings("RedundantCast") //must be there, otherwise it treats result as an object
        protected <T> T getArray(Map<String, Object> map, String key) {

            Integer size = getArraySize(map, key);
            float[] res = size == null ? null : new float[size];
            if (res != null) {
                super.fillArray(map, key, res, PrimitiveType.FLOAT);
            }
            return (T) res;
        }
    }

    /**
     * Keeps the element class because a generic T[] can only be created reflectively from a
     * runtime Class.
     */
    private static class IMappableArrayGetter<T extends IMappable> extends AArrayGetter {

        private final Class<T> clazz;

        private IMappableArrayGetter(Class<T> clazz) {
            this.clazz = clazz;
        }

        protected T[] getArrayFromMap(Map<String, Object> map, String key) {

            Integer size = getArraySize(map, key);
            T[] res = null;
            if (size != null) {

                //generic arrays cannot be instantiated directly
                //noinspection unchecked
                res = (T[]) java.lang.reflect.Array.newInstance(clazz, size);
                // A null primitiveType makes fillArray pick an IMappableInArraySetter for clazz.
                super.fillArray(map, key, res, null, clazz);
            }
            return res;
        }

    }

    /**
     * Builds a String[] of the stored length and fills it through StringInArraySetter.
     */
    private static class StringPrimitiveArrayGetter extends APrimitiveTypeArrayGetter {

        @SuppressWarnings("RedundantCast") //must be there, otherwise it treats result as an object
        protected <T> T getArray(Map<String, Object> map, String key) {

            Integer size = getArraySize(map, key);
            String[] res = size == null ? null : new String[size];
            if (res != null) {
                super.fillArray(map, key, res, PrimitiveType.STRING);
            }
            return (T) res;
        }
    }

    /**
     * Builds a double[] of the stored length; each element is converted with doubleValue.
     */
    private static class DoublePrimitiveArrayGetter extends APrimitiveTypeArrayGetter {

        @SuppressWarnings("RedundantCast") //must be there, otherwise it treats result as an object
        protected <T> T getArray(Map<String, Object> map, String key) {

            Integer size = getArraySize(map, key);
            double[] res = size == null ? null : new double[size];
            if (res != null) {
                super.fillArray(map, key, res, PrimitiveType.DOUBLE);
            }
            return (T) res;
        }
    }

    /**
     * Only the outer dimension is allocated here; each row is created and sized by
     * Int2dInArraySetter from its own source element.
     */
    private static class IntPrimitive2dArrayGetter extends APrimitiveTypeArrayGetter {
        @SuppressWarnings("RedundantCast") //must be there, otherwise it treats result as an object
        @Override
        protected <T> T getArray(Map<String, Object> map, String key) {
            Integer size = getArraySize(map, key);
            int[][] res = size == null ? null : new int[size][];
            if (res != null) {
                super.fillArray(map, key, res, PrimitiveType.INT_2D);
            }
            return (T) res;

        }
    }

    /**
     * Only the outer dimension is allocated here; each row is created and sized by
     * Double2dInArraySetter from its own source element.
     */
    private static class DoublePrimitive2dArrayGetter extends APrimitiveTypeArrayGetter {
        @SuppressWarnings("RedundantCast") //must be there, otherwise it treats result as an object
        @Override
        protected <T> T getArray(Map<String, Object> map, String key) {
            Integer size = getArraySize(map, key);
            double[][] res = size == null ? null : new double[size][];
            if (res != null) {
                super.fillArray(map, key, res, PrimitiveType.DOUBLE_2D);
            }
            return (T) res;

        }
    }

    /**
     * Each setter writes one source element into slot i of an untyped target array, and casts the
     * array to the type it expects.
     */
    private abstract static class AObjectInArraySetter {
        public abstract void set(Object obj, int i, Object array);

        /**
         * Rejects null elements because a primitive slot cannot hold null, unlike the scalar
         * readers, which return null.
         */
        protected Number getNumber(Object obj) {
            Number number = getNumberInternal(obj);
            if (number == null) {
                throw new IllegalStateException("expected a number but was null!");
            }
            return number;
        }
    }

    /**
     * The shared instance is stateless and is picked by fillArray for PrimitiveType.INT.
     */
    private static class IntInArraySetter extends AObjectInArraySetter {

        public static final IntInArraySetter instance = new IntInArraySetter();

        @Override
        public void set(Object obj, int i, Object array) {

            Number number = getNumber(obj);
            ((int[]) array)[i] = number.intValue();
        }
    }

    /**
     * The shared instance is stateless and is picked for PrimitiveType.LONG; the target must be a
     * long[].
     */
    private static class LongInArraySetter extends AObjectInArraySetter {

        public static final LongInArraySetter instance = new LongInArraySetter();

        @Override
        public void set(Object obj, int i, Object array) {

            Number number = getNumber(obj);
            ((long[]) array)[i] = number.longValue();
        }
    }

    /**
     * The shared instance is picked for PrimitiveType.FLOAT; doubles are narrowed with floatValue.
     */
    private static class FloatInArraySetter extends AObjectInArraySetter {
        public static final FloatInArraySetter instance = new FloatInArraySetter();

        @Override
        public void set(Object obj, int i, Object array) {

            Number number = getNumber(obj);
            ((float[]) array)[i] = number.floatValue();
        }
    }

    /**
     * The shared instance is picked for PrimitiveType.DOUBLE.
     */
    private static class DoubleInArraySetter extends AObjectInArraySetter {

        public static final DoubleInArraySetter instance = new DoubleInArraySetter();

        @Override
        public void set(Object obj, int i, Object array) {

            Number number = getNumber(obj);
            ((double[]) array)[i] = number.doubleValue();
        }
    }

    /**
     * The shared instance is picked for PrimitiveType.STRING; any element type is accepted through
     * toString.
     */
    private static class StringInArraySetter extends AObjectInArraySetter {

        public static final StringInArraySetter instance = new StringInArraySetter();

        @Override
        public void set(Object obj, int i, Object array) {
            ((String[]) array)[i] = obj.toString();
        }
    }

    /**
     * Created anew for each fillArray call because it carries the class used to build elements
     * from maps.
     */
    private static class IMappableInArraySetter<T extends IMappable> extends AObjectInArraySetter {

        private final Class<T> clazz;

        private IMappableInArraySetter(Class<T> clazz) {
            this.clazz = clazz;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void set(Object obj, int i, Object array) {

            // A null element, or one that is neither IMappable nor a Map, leaves the slot null.
            if (obj != null) {

                // The target is a T[] created reflectively; the cast to IMappable[] works because
                // Java arrays are covariant.
                if (obj instanceof IMappable) {
                    ((IMappable[]) array)[i] = (IMappable) obj;
                } else if (obj instanceof Map) {
                    // A new instance of clazz is filled from the element map; instantiation
                    // failures are rethrown with the element's text in the message.
                    IMappable imap;
                    try {
                        imap = clazz.newInstance();
                        imap.initObjectFromMap((Map<String, Object>) obj);
                        ((IMappable[]) array)[i] = imap;

                    } catch (InstantiationException e) {
                        throw new RuntimeException("failed to build an IMappable object from the passed object: " + obj.toString(), e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("failed to build an IMappable object from the passed object: " + obj.toString(), e);
                    }
                }
            }
        }
    }

    /**
     * Each source element must itself be a Collection or an array; it becomes one double[] row,
     * e.g. [[1, 2], [3]] gives {{1.0, 2.0}, {3.0}}.
     */
    private static class Double2dInArraySetter extends AObjectInArraySetter {
        public static final Double2dInArraySetter instance = new Double2dInArraySetter();

        @Override
        public void set(Object obj, int i, Object array) {

            // The row is sized and filled with the shared double getter; a null row fails inside
            // getArraySize.
            double[] doubleArray = new double[DOUBLE_PRIMITIVE_ARRAY_GETTER.getArraySize(obj)];
            DOUBLE_PRIMITIVE_ARRAY_GETTER.fillArray(obj, doubleArray, PrimitiveType.DOUBLE, null);
            ((double[][]) array)[i] = doubleArray;
        }
    }

    /**
     * Each source element becomes one int[] row, sized and filled through the shared int getter,
     * so rows keep their own lengths.
     */
    private static class Int2dInArraySetter extends AObjectInArraySetter {
        public static final Int2dInArraySetter instance = new Int2dInArraySetter();

        @Override
        public void set(Object obj, int i, Object array) {

            // The row length comes from the element itself, and elements are converted with
            // intValue; a null row fails inside getArraySize.
            int[] intArray = new int[INT_PRIMITIVE_ARRAY_GETTER.getArraySize(obj)];
            INT_PRIMITIVE_ARRAY_GETTER.fillArray(obj, intArray, PrimitiveType.INT, null);
            ((int[][]) array)[i] = intArray;
        }
    }
}

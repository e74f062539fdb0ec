package com.dranevik.sdk.util;

/**
 * Null, type, number and emptiness predicates. Each returns a boolean. Only the emptiness checks
 * that have no null guard can throw.
 */
public class Commons {

    /**
     * Checks if single item is not null
     *
     * @param checkable single item to check
     * @return true if item is not null, otherwise false
     */
    public static boolean notNull(Object checkable) {
        return checkable != null;
    }

    /**
     * Checks if single item is null
     *
     * @param checkable single item to check
     * @return true if item is null, otherwise false
     */
    public static boolean isNull(Object checkable) {
        return checkable == null;
    }

    /**
     * Checks if all items are not null
     *
     * @param checkableItems items to be checked
     * @return true if all values are not nulls, otherwise false
     */
    public static boolean notNullAll(Object... checkableItems) {
        // With no arguments the loop never runs and the result is true. Passing a null array
        // instead of items throws NullPointerException.
        for (Object checkable : checkableItems) {
            if (!notNull(checkable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if at least one item in array is null
     *
     * @param checkableItems items to be checked
     * @return true this array contains at least one null item, otherwise false
     */
    public static boolean isNullSome(Object... checkableItems) {
        // With no arguments this returns false.
        for (Object checkable : checkableItems) {
            if (isNull(checkable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if all items in array are true
     *
     * @param checkableItems items to be checked
     * @return true if all items in this array are true, otherwise false
     */
    public static boolean trueAll(Boolean... checkableItems) {
        // Each Boolean is unboxed, so a null element throws NullPointerException. An empty call
        // returns true here and false in trueSome.
        for (boolean checkable : checkableItems) {
            if (!checkable) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if at least one item in array is true
     *
     * @param checkableItems items to be checked
     * @return true if this array contains at least one item that is true, otherwise false
     */
    public static boolean trueSome(Boolean... checkableItems) {
        for (boolean checkable : checkableItems) {
            if (checkable) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if object is instance of <T> type
     *
     * @param type      <T> type
     * @param checkable object to be checked
     * @return true if object is instance of <T> type, otherwise false
     */
    public static boolean instanceOf(Class<?> type, Object checkable) {
        // Class.isInstance returns false for null, so a null item never counts as an instance.
        return type.isInstance(checkable);
    }

    /**
     * Checks if all items are instances of <T> type
     *
     * @param type      <T> type
     * @param instances items to be checked
     * @return true if all items are instances of <T>
     */
    public static boolean instanceOfAll(Class<?> type, Object... instances) {
        // An empty item list returns true.
        for (Object checkable : instances) {
            if (!instanceOf(type, checkable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if object is not null and is instance of <T> type
     *
     * @param type      <T> type
     * @param checkable object to be checked
     * @return true if object is not null and is instance of <T> type, otherwise false
     */
    public static boolean notNullInstanceOf(Class<?> type, Object checkable) {
        return notNull(checkable) && instanceOf(type, checkable);
    }

    /**
     * Compares only two non-null numbers of the same boxed class. Mixed classes never match:
     * isValue(1, 1L) is false because Integer and Long differ.
     */
    public static class Num {

        /**
         * Check two nums on being numeric ones
         *
         * @param num   first num
         * @param value second num
         * @return numeric data type class or null if not match
         */
        private static Class<?> checkValues(Number num, Number value) {
            // Only Integer, Double and Long are recognised. Short, Float, Byte, BigDecimal and
            // similar types give null.
            Class<?> type = null;

            if (notNullAll(num, value)) {
                if (instanceOfAll(Integer.class, num, value)) {
                    type = Integer.class;
                } else if (instanceOfAll(Double.class, num, value)) {
                    type = Double.class;
                } else if (instanceOfAll(Long.class, num, value)) {
                    type = Long.class;
                }
            }

            return type;
        }

        /**
         * Checks if numbers are equals
         *
         * @param num   first num
         * @param value second num
         * @return true if both are not null, have the same numeric type and the same value, otherwise false
         */
        public static boolean isValue(Number num, Number value) {
            boolean result = true;

            Class<?> type = checkValues(num, value);

            // A null argument or a class mismatch makes the numbers unequal rather than throwing.
            if (isNull(type)) {
                result = false;
            } else {
                if (type.equals(Integer.class)) {
                    if (!(num.intValue() == value.intValue())) {
                        result = false;
                    }
                } else if (type.equals(Long.class)) {
                    if (!(num.longValue() == value.longValue())) {
                        result = false;
                    }
                } else if (type.equals(Double.class)) {
                    // Plain double comparison: NaN never equals itself, and 0.0 equals -0.0.
                    if (!(num.doubleValue() == value.doubleValue())) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }

            return result;
        }

        /**
         * Checks numbers on non-equality
         *
         * @param num   first number
         * @param value second number
         * @return true if numbers are not the same, otherwise false
         */
        public static boolean notValue(Number num, Number value) {
            // Also true when either argument is null or the classes differ.
            return !isValue(num, value);
        }

        /**
         * Checks if num is more than value
         *
         * @param num   first num
         * @param value second num
         * @return true if first is more than second one, otherwise false
         */
        public static boolean moreThan(Number num, Number value) {
            boolean result = false;

            Class<?> type = checkValues(num, value);

            // Integer, Long and Double pairs are compared. A null or mixed classes give false.
            if (!isNull(type)) {
                if (type.equals(Integer.class)) {
                    result = num.intValue() > value.intValue();
                } else if (type.equals(Long.class)) {
                    result = num.longValue() > value.longValue();
                } else if (type.equals(Double.class)) {
                    result = num.doubleValue() > value.doubleValue();
                }
            }

            return result;
        }

        /**
         * Checks if num is less than value
         *
         * @param num   first num
         * @param value second num
         * @return true if first is less than second one, otherwise false
         */
        public static boolean lessThan(Number num, Number value) {
            // moreThan with the numbers swapped, so equal values, a null or mixed classes give
            // false.
            return moreThan(value, num);
        }
    }

    public static class Collection {

        /**
         * Checks if collection is empty
         *
         * @param checkable collection to check
         * @return true if collection is empty, otherwise false
         * @throws NullPointerException if collection is null
         */
        public static boolean isEmpty(java.util.Collection<?> checkable) throws NullPointerException {
            // There is no null guard here. Use notNullOrEmpty or isNullOrEmpty when the collection
            // can be null.
            return checkable.isEmpty();
        }


        /**
         * Checks if collection is not empty
         *
         * @param checkable collection to check
         * @return true if collection is not empty, otherwise false
         * @throws NullPointerException if collection is null
         */
        public static boolean notEmpty(java.util.Collection<?> checkable) throws NullPointerException {
            return !isEmpty(checkable);
        }

        /**
         * Checks if collection is not null and not empty
         *
         * @param checkable collection to check
         * @return true if collection is not null and is not empty, otherwise false
         */
        public static boolean notNullOrEmpty(java.util.Collection<?> checkable) {
            // The null check runs first and short-circuits, so a null collection gives false
            // instead of throwing.
            return notNull(checkable) && notEmpty(checkable);
        }

        /**
         * Checks if collection is null or is empty
         *
         * @param checkable collection to check
         * @return true if collection is null or is empty, otherwise false
         */
        public static boolean isNullOrEmpty(java.util.Collection<?> checkable) {
            return !notNullOrEmpty(checkable);
        }
    }

    /**
     * Takes Object[], so primitive arrays such as int[] cannot be passed.
     */
    public static class Array {

        /**
         * Checks if array is empty
         *
         * @param checkable array to check
         * @return true if array is empty, otherwise false
         * @throws NullPointerException if array is null
         */
        public static boolean isEmpty(Object[] checkable) throws NullPointerException {
            return checkable.length == 0;
        }


        /**
         * Checks if array is not empty
         *
         * @param checkable array to check
         * @return true if array is not empty, otherwise false
         * @throws NullPointerException if array is null
         */
        public static boolean notEmpty(Object[] checkable) throws NullPointerException {
            return !isEmpty(checkable);
        }

        /**
         * Checks if array is not null and not empty
         *
         * @param checkable array to check
         * @return true if array is not null and is not empty, otherwise false
         */
        public static boolean notNullOrEmpty(Object[] checkable) {
            // A null array short-circuits to false before its length is read.
            return notNull(checkable) && notEmpty(checkable);
        }

        /**
         * Checks if array is null or is empty
         *
         * @param checkable array to check
         * @return true if array is null or is empty, otherwise false
         */
        public static boolean isNullOrEmpty(Object[] checkable) {
            return !notNullOrEmpty(checkable);
        }
    }
}

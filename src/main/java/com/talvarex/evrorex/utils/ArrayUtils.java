/*
 * Holds array helpers: a fixed-size List view over an object array, a typed array copy and an
 * in-place double sort. The sort first moves NaNs to the end and turns -0.0 into 0.0. It then
 * quicksorts the rest with a three-way partition and uses a bit-exact binary search to write -0.0
 * back in front of the zeros. The private helpers share no state and only index into the array
 * they are given.
 */
package com.talvarex.evrorex.utils;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

public abstract class ArrayUtils {

    /**
     * Wraps the varargs array itself, so set() writes through to it and the size never changes.
     * add and remove are left to AbstractList, which throws UnsupportedOperationException.
     */
    public static List asFixedList(Object... arguments) {
        return new ArrayUtils.ArrayAsList(arguments);
    }

    /**
     * Searches the sorted range [fromIndex, toIndex). It returns the match index, or -(insertion
     * point + 1) when the key is absent, e.g. -3 when the key belongs at index 2.
     */
    private static int binarySearchDouble(double[] array, int fromIndex, int toIndex, double key) {
        int low = fromIndex;
        int high = toIndex - 1;

        while(low <= high) {
            // This parses as (low + high) >>> 1, and the unsigned shift keeps the midpoint correct
            // even if the sum overflows int.
            int mid = low + high >>> 1;
            double midValue = array[mid];
            if(midValue < key) {
                low = mid + 1;
            } else if(midValue > key) {
                high = mid - 1;
            } else {
                // Values that compare equal are told apart by their bit patterns. So -0.0 orders
                // before 0.0, and a search for 0.0 does not stop on a -0.0.
                long midBits = Double.doubleToLongBits(midValue);
                long keyBits = Double.doubleToLongBits(key);
                if(midBits == keyBits) {
                    return mid;
                }

                if(midBits < keyBits) {
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }
        }

        return -(low + 1);
    }

    /**
     * Allocates an array of newType's component type, so the result can be cast to newType. When
     * newLength is larger the extra slots stay null, and when it is smaller the tail is dropped.
     */
    public static Object[] copyOfArrayType(Object[] original, int newLength, Class newType) {
        Object[] copy = (Object[])(newType == Object[].class?new Object[newLength]:(Object[])Array.newInstance(newType.getComponentType(), newLength));
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }

    /**
     * Returns the index, not the value, of the median of the three entries.
     */
    private static int medianOfThree(double[] a, int first, int second, int third) {
        double fv = a[first];
        double sv = a[second];
        double tv = a[third];

        return fv < sv?(sv < tv?second:(fv < tv?third:first)):(sv > tv?second:(fv > tv?third:first));
    }

    public static void sortDoubles(double[] array) {
        sortDoublesWithSpecials(array, 0, array.length);
    }

    /**
     * Sorts length entries starting at offset, in place. NaN must already be removed, because
     * every comparison with NaN is false.
     */
    private static void quickSortRange(double[] array, int offset, int length) {
        if(length < 7) {
            // insertion sort for small ranges
            for(int current = offset; current < length + offset; ++current) {
                for(int index = current; index > offset && array[index - 1] > array[index]; --index) {
                    swapDoubles(array, index, index - 1);
                }
            }
            return;
        }

        // Pivot choice depends on length. Exactly 7 uses the middle entry, and 8 to 40 uses the
        // median of first, middle and last. Above 40 it uses the median of three medians, each
        // taken from three spread-out entries.
        int middle = offset + (length >> 1);
        if(length > 7) {
            int low = offset;
            int high = offset + length - 1;
            if(length > 40) {
                int step = length / 8;
                int doubleStep = step * 2;
                low = medianOfThree(array, low, low + step, low + doubleStep);
                middle = medianOfThree(array, middle - step, middle, middle + step);
                high = medianOfThree(array, high - doubleStep, high - step, high);
            }

            middle = medianOfThree(array, low, middle, high);
        }

        double pivot = array[middle];
        int end = offset + length;
        // a and d bound the blocks of pivot-equal values collected at the left and right ends. b
        // scans up over values not above the pivot, and c scans down over values not below it.
        int a = offset;
        int b = offset;
        int c = end - 1;
        int d = c;

        // three-way partition: values equal to the pivot are gathered at both ends
        while(true) {
            while(b <= c && array[b] <= pivot) {
                if(array[b] == pivot) {
                    swapDoubles(array, a, b);
                    ++a;
                }

                ++b;
            }

            while(c >= b && array[c] >= pivot) {
                if(array[c] == pivot) {
                    swapDoubles(array, c, d);
                    --d;
                }

                --c;
            }

            if(b > c) {
                break;
            }

            swapDoubles(array, b, c);
            ++b;
            --c;
        }

        // leftSize counts the values below the pivot (b - a), and rightSize those above it (d -
        // c). The two swaps move both equal blocks into the middle, so only the unequal parts
        // recurse.
        int leftSize = b - a;
        int count = Math.min(a - offset, leftSize);
        swapDoubleRanges(array, offset, b - count, count);
        int rightSize = d - c;
        count = Math.min(rightSize, end - d - 1);
        swapDoubleRanges(array, b, end - count, count);
        if(leftSize > 1) {
            quickSortRange(array, offset, leftSize);
        }

        if(rightSize > 1) {
            quickSortRange(array, end - rightSize, rightSize);
        }
    }

    /**
     * Example: [NaN, -0.0, 3.0, 0.0] first becomes [0.0, 0.0, 3.0, NaN] with one -0.0 counted,
     * with hi now 3. The first three entries sort to [0.0, 0.0, 3.0], and the first zero is
     * rewritten, giving [-0.0, 0.0, 3.0, NaN].
     */
    private static void sortDoublesWithSpecials(double[] a, int lo, int hi) {
        long negZeroBits = Double.doubleToLongBits(-0.0D);
        int negZeroCount = 0;

        // move NaNs to the end and turn -0.0 into 0.0, counting them
        int index = lo;
        // After a NaN is swapped past the shrinking hi, index is not advanced, so the value
        // swapped in gets checked too.
        while(index < hi) {
            double value = a[index];
            if(value != value) {
                --hi;
                swapDoubles(a, index, hi);
                continue;
            }

            // -0.0 == 0.0 is true, so only the bit check tells them apart. Turning them into 0.0
            // lets the quicksort treat all zeros as one value.
            if(value == 0.0D && Double.doubleToLongBits(value) == negZeroBits) {
                a[index] = 0.0D;
                ++negZeroCount;
            }

            ++index;
        }

        quickSortRange(a, lo, hi - lo);
        if(negZeroCount != 0) {
            // put the -0.0 values back in front of the zeros
            int zeroIndex = binarySearchDouble(a, lo, hi, 0.0D);
            while(--zeroIndex >= lo && a[zeroIndex] == 0.0D) {
            }

            for(int i = 0; i < negZeroCount; ++i) {
                ++zeroIndex;
                a[zeroIndex] = -0.0D;
            }
        }

    }

    private static void swapDoubles(double[] array, int i, int j) {
        double temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    private static void swapDoubleRanges(double[] array, int a, int b, int n) {
        for(int i = 0; i < n; ++i) {
            swapDoubles(array, a, b);
            ++a;
            ++b;
        }

    }

    /**
     * Fixed-size List backed directly by the caller's array, with no copy made. Changes through
     * set() and to the array are visible both ways.
     */
    private static class ArrayAsList extends AbstractList implements RandomAccess, Serializable {
        private static final long serialVersionUID = -2764017481108945198L;
        private final Object[] array;

        ArrayAsList(Object[] array) {

            // fails early on a null array
            array.getClass();
            this.array = array;

        }

        @Override
        public boolean contains(Object object) {
            return this.indexOf(object) != -1;
        }

        @Override
        public Object get(int location) {
            return this.array[location];
        }

        @Override
        public int indexOf(Object object) {
            // null is matched by identity and other objects by object.equals. The result is the
            // first matching index, or -1.
            int i;
            if(object == null) {
                for(i = 0; i < this.array.length; ++i) {
                    if(this.array[i] == null) {
                        return i;
                    }
                }
            } else {
                for(i = 0; i < this.array.length; ++i) {
                    if(object.equals(this.array[i])) {
                        return i;
                    }
                }
            }

            return -1;
        }

        @Override
        public Object set(int location, Object object) {
            Object result = this.array[location];
            this.array[location] = object;
            return result;
        }

        @Override
        public int size() {
            return this.array.length;
        }

        @Override
        public Object[] toArray() {
            return (Object[])this.array.clone();
        }

        @Override
        public Object[] toArray(Object[] contents) {
            // A too-small contents array is replaced by a new one of the same runtime type. A
            // larger one gets a null just after the last element, as the List contract describes.
            int size = this.size();
            if(contents.length < size) {
                return (Object[]) ArrayUtils.copyOfArrayType(this.array, size, contents.getClass());
            }

            System.arraycopy(this.array, 0, contents, 0, size);
            if(contents.length > size) {
                contents[size] = null;
            }

            return contents;
        }
    }
}

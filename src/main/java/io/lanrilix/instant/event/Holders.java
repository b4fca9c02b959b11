/*
 * Groups small nested holder classes that each hold package-visible state: a boolean, int, string
 * or raw map, or nothing at all. A caller can pass one to other code and read back any value set
 * on it. The getters return boxed Boolean or Integer values built from the primitive fields.
 */
package io.lanrilix.instant.event;

import java.util.HashMap;

public class Holders {

    /**
     * Carries no state at all.
     */
    public static class EmptyHolder {}

    public static class BooleanHolder {
        /**
         * Starts as false, so getValue returns false until setValue is called.
         */
        boolean value = false;
        public void setValue(boolean value) {
            this.value = value;
        }
        public Boolean getValue() {
            return value;
        }
    }

    public static class IntHolder {
        /**
         * Defaults to 0 until setValue is called.
         */
        int value;

        public void setValue(int value) {
            this.value = value;
        }
        public Integer getValue() {
            return value;
        }
    }

    public static class StringHolder {
        String value;

        public void setValue(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }

    public static class FlagHolder {
        /**
         * Starts as false, like BooleanHolder, and returns a boxed Boolean.
         */
        boolean value = false;

        public void setValue(boolean value) {
            this.value = value;
        }

        public Boolean getValue() {
            return value;
        }
    }

    public static class CounterHolder {
        int value;

        public void setValue(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    public static class MapHolder {
        /**
         * Raw HashMap with no setter in this class, so it stays null unless code in this package
         * assigns the field directly.
         */
        HashMap map;

        public HashMap getMap() {
            return map;
        }
    }
}

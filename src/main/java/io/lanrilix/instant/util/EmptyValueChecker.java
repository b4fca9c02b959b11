/*
 * Treats null, a string of only whitespace, and an empty Map, List or object array as empty. Any
 * other value is not empty, including an empty Set and primitive arrays, which are not Object[].
 */
package io.lanrilix.instant.util;

import java.util.List;
import java.util.Map;

public class EmptyValueChecker {
    @SuppressWarnings("unchecked")
    public static boolean isEmptyValue(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof String) {
            if (((String) object).trim().length() == 0) {
                return true;
            }
        } else if (object instanceof Map) {
            return ((Map) object).isEmpty();
        } else if (object instanceof List) {
            return ((List) object).isEmpty();
        } else if (object instanceof Object[]) {
            return (((Object[]) object).length == 0);
        }
        return false;
    }
}

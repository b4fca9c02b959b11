// Stand-in for an outside helper class that is not part of this source: the app only creates
// one and never calls it.
package io.common.util;

public class Helper {
}

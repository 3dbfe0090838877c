// Stand-in for the QuickBlox SDK class StringifyArrayList.
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<E> extends ArrayList<E> {
}

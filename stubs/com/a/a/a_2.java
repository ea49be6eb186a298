/* Stand-in for the crash reporter's kit (not served by any registry): carries nothing. */
package com.a.a;

public class a_2 {
}

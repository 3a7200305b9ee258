/*
 * Declares an empty package-private class with no members.
 */
package com.obralix.free.ringtone;

class EmptyHolder {
}

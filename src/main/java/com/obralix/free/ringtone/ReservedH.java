/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obralix.free.ringtone;

class ReservedH {
}

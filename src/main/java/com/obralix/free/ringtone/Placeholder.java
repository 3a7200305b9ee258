/*
 * Package-private class with only an empty constructor and no state or behaviour.
 */
package com.obralix.free.ringtone;

class Placeholder {
    Placeholder() {
    }
}

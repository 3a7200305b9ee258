// Stand-in for Play services' OnCompleteListener (obfuscated name as the app calls it):
// a(task) is onComplete.
package b.c.b.a.f;

public interface c_2<T> {
    void a(h<T> task);
}

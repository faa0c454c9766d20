// Stands in for AndroidX's process lifecycle owner: started and resumed counts and their flags.
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    public int X;
    public int Y;
    public boolean Z;
    public boolean b0;
    public final LifecycleRegistry d0 = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return d0;
    }
}

// Stands in for Play services' TaskExecutors.
package Z2;

public final class i_2 {
    public static final G.i_2 a = new G.i_2();
}

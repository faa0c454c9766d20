// Stands in for Play services' TaskCompletionSource.
package Z2;

public final class h_2 {
    public final n_2 a = new n_2();

    public void setResult(Object result) {
        a.complete(result, null);
    }

    public void setException(Exception exception) {
        a.complete(null, exception);
    }
}

// Stands in for the support library's typeface builder holder.
package typeface;

import support.TypefaceBuilder;

public final class TypefaceHolder {
    public static final TypefaceBuilder IMPL = new TypefaceBuilder();

    private TypefaceHolder() {}
}

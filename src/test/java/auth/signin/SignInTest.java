/*
 * Checks the value equality of DefaultSignInOptions and the key id of AuthApiConstants.apiClient.
 */
package auth.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SignInTest {
    @Test
    public void defaultOptionsAreAllEqualWithOneHash() {
        DefaultSignInOptions other = new DefaultSignInOptions();
        assertEquals(DefaultSignInOptions.defaultOptions, other);
        // Equal objects must have equal hash codes, as the equals contract requires.
        assertEquals(DefaultSignInOptions.defaultOptions.hashCode(), other.hashCode());
        // Equality must also reject an object of another type.
        assertNotEquals(other, "options");
    }

    @Test
    public void apiClientKeyIsTwo() {
        assertEquals(2, AuthApiConstants.apiClient.id);
    }
}

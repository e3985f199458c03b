/*
 * Builds a ring of three o objects over three byte arrays, places it in a c_2 with d set to 12,
 * and wraps that in a q with 10. It then checks q's results against f_2 values, and again after y
 * writes it into a second c_2.
 */
package i;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class QTest {

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void cutsThreeSegmentsWithoutCopyingAndWritesThemBack() {
        byte[] first = bytes("xxabc");
        byte[] second = bytes("defgh");
        byte[] third = bytes("ijklzz");
        o head = new o(first, 2, 5);
        head.f = head;
        head.g = head;
        head.c(new o(second, 0, 5)).c(new o(third, 0, 4));
        c_2 buffer = new c_2();
        buffer.c = head;
        buffer.d = 12;

        q string = new q(buffer, 10);

        // The expected ten bytes skip the leading "xx" of the first array and stop before "kl" of
        // the third, so leftover bytes in the arrays must not leak in.
        assertArrayEquals(bytes("abcdefghij"), string.w());
        assertEquals(10, string.s());
        assertEquals('a', string.l(0));
        assertEquals('e', string.l(4));
        assertEquals('j', string.l(9));

        f_2 same = new f_2(bytes("abcdefghij"));
        assertTrue(string.equals(same));
        assertTrue(same.equals(string));
        assertEquals(same.hashCode(), string.hashCode());
        // A different last byte, or one byte fewer, each breaks equality.
        assertNotEquals(string, new f_2(bytes("abcdefghiX")));
        assertNotEquals(string, new f_2(bytes("abcdefghi")));
        assertFalse(string.p(8, bytes("ijklm"), 0, 5));
        assertFalse(string.o(-1, same, 0, 3));
        assertTrue(string.o(3, same, 3, 7));

        c_2 target = new c_2();
        string.y(target);
        assertEquals(10, target.d);
        // assertSame demands the very arrays given above rather than copies, and a fourth step
        // along the f links must come back to the head.
        assertSame(first, target.c.a);
        assertSame(second, target.c.f.a);
        assertSame(third, target.c.f.f.a);
        assertSame(target.c, target.c.f.f.f);
        // The head's b is 2, as passed to its constructor, and the third node's c is 2 where 4 was
        // passed, in line with d now being 10 rather than 12.
        assertEquals(2, target.c.b);
        assertEquals(2, target.c.g.c);
    }
}

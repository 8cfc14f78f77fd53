/*
 * Plain JUnit tests of PageNumberMan's page positions. Single-page moves and jumps clamp to
 * 0..count-1, and an empty binder sits at -1 with no moves. In spread mode the first spread shows
 * page 0 alone on the right, later spreads pair 1-2, 3-4 and so on, and a jump lands on the start
 * of the spread that holds the page.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The page bounds of the viewer: moves stop at the first and last page, spreads start at 0, 1, 3, 5... */
public class PageNumberManTest {

	@Test
	public void singlePagesStayWithinTheBinder() {
		PageNumberMan p = new PageNumberMan();
		p.setInit(5, false, false);
		assertFalse(p.previous());
		for (int i = 0; i < 4; i++) {
			assertTrue(p.next());
		}
		assertFalse(p.next());
		assertEquals(4, p.getCurPos());
		p.jumpPos(-3);
		assertEquals(0, p.getCurPos());
		p.jumpPos(99);
		assertEquals(4, p.getCurPos());

		p.setInit(0, false, false);
		assertEquals(-1, p.getCurPos());
		assertFalse(p.next());
		assertFalse(p.previous());
	}

	@Test
	public void spreadsPairThePagesAfterTheFirst() {
		PageNumberMan p = new PageNumberMan();
		p.setInit(6, true, false);
		assertEquals(-1, p.getCurLeftPos());
		assertEquals(0, p.getCurRightPos());
		p.next();
		assertEquals(1, p.getCurLeftPos());
		assertEquals(2, p.getCurRightPos());
		p.next();
		assertEquals(3, p.getCurPos());
		p.next();
		assertEquals(5, p.getCurLeftPos());
		assertEquals(-1, p.getCurRightPos());
		assertFalse(p.next());
		// Page 4 is in the spread 3-4, so the position becomes 3; reversing then swaps the two
		// sides.
		p.jumpPos(4);
		assertEquals(3, p.getCurPos());

		p.setIsReverse(true);
		assertEquals(4, p.getCurLeftPos());
		assertEquals(3, p.getCurRightPos());

		// An odd count ends on a full spread, which is the last one.
		p.setInit(5, true, false);
		p.next();
		p.next();
		assertEquals(4, p.getCurRightPos());
		assertFalse(p.next());
		assertEquals(3, p.getCurPos());
	}
}
